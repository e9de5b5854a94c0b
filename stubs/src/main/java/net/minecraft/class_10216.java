// Stand-in for Minecraft's DeathProtectionComponent (class_10216): plain state, intermediary names only.
package net.minecraft;

import java.util.List;

/**
 * Keeps its holder from dying (the totem of undying) and applies its death effects: optionally
 * clearing every status effect, then giving the listed effects.
 */
public final class class_10216 {
    // The totem of undying: clear all effects, then regeneration II 45 s, absorption II 5 s,
    // fire resistance 40 s.
    static final class_10216 HOST_TOTEM = new class_10216(true, List.of(
            new HostEffect("minecraft:regeneration", 900, 1), new HostEffect("minecraft:absorption", 100, 1), new HostEffect("minecraft:fire_resistance", 800, 0)));

    private final boolean hostClearEffects;
    private final List<HostEffect> hostEffects;

    private class_10216(boolean clearEffects, List<HostEffect> effects) {
        this.hostClearEffects = clearEffects;
        this.hostEffects = effects;
    }

    /**
     * Unlike Minecraft, which runs each death effect in its listed order, this stub always clears
     * first and then gives every listed effect; an effect id missing from the registry is skipped
     * here.
     */
    public void method_64201(class_1799 a0, class_1309 a1) {  // applyDeathEffects
        if (hostClearEffects) a1.method_6012();
        for (HostEffect effect : hostEffects) {
            class_6880<class_1291> type = class_7923.field_41174.hostEntry(effect.hostId());
            if (type != null) a1.method_6092(new class_1293(type, effect.hostDuration(), effect.hostAmplifier()));
        }
    }

    com.google.gson.JsonElement hostToJson() {
        com.google.gson.JsonArray effects = new com.google.gson.JsonArray();
        if (hostClearEffects) {
            com.google.gson.JsonObject clear = new com.google.gson.JsonObject();
            clear.addProperty("type", "minecraft:clear_all_effects");
            effects.add(clear);
        }
        if (!hostEffects.isEmpty()) {
            com.google.gson.JsonArray list = new com.google.gson.JsonArray();
            for (HostEffect effect : hostEffects) {
                com.google.gson.JsonObject e = new com.google.gson.JsonObject();
                e.addProperty("id", effect.hostId());
                e.addProperty("duration", effect.hostDuration());
                e.addProperty("amplifier", effect.hostAmplifier());
                list.add(e);
            }
            com.google.gson.JsonObject apply = new com.google.gson.JsonObject();
            apply.addProperty("type", "minecraft:apply_effects");
            apply.add("effects", list);
            effects.add(apply);
        }
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.add("death_effects", effects);
        return json;
    }

    static class_10216 hostFromJson(com.google.gson.JsonElement json) {
        boolean clear = false;
        List<HostEffect> effects = new java.util.ArrayList<>();
        com.google.gson.JsonObject o = json.getAsJsonObject();
        if (o.has("death_effects")) {
            for (com.google.gson.JsonElement element : o.getAsJsonArray("death_effects")) {
                com.google.gson.JsonObject effect = element.getAsJsonObject();
                String type = effect.get("type").getAsString();
                // Only clear_all_effects and apply_effects are read, and effects from several
                // apply_effects entries merge into one list; other death effect types and an
                // apply_effects probability are ignored, unlike Minecraft's codec, which keeps
                // them.
                if (type.endsWith("clear_all_effects")) clear = true;
                if (type.endsWith("apply_effects")) {
                    for (com.google.gson.JsonElement e : effect.getAsJsonArray("effects")) {
                        com.google.gson.JsonObject instance = e.getAsJsonObject();
                        effects.add(new HostEffect(class_2960.hostParse(instance.get("id").getAsString()).toString(),
                                instance.has("duration") ? instance.get("duration").getAsInt() : 0,
                                instance.has("amplifier") ? instance.get("amplifier").getAsInt() : 0));
                    }
                }
            }
        }
        return new class_10216(clear, effects);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_10216 other && hostClearEffects == other.hostClearEffects && hostEffects.equals(other.hostEffects);
    }

    @Override
    public int hashCode() {
        return 31 * Boolean.hashCode(hostClearEffects) + hostEffects.hashCode();
    }

    private record HostEffect(String hostId, int hostDuration, int hostAmplifier) {
    }
}
