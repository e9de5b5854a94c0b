// Stand-in for Minecraft's PotionContentsComponent (class_1844): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * What a potion, splash/lingering potion or tipped arrow holds: a registered potion and/or custom
 * effects, a custom color and a custom name.
 */
public final class class_1844 {
    // The color of an uncolored potion with no effects.
    private static final int HOST_DEFAULT_COLOR = -13083194;
    // Each status effect's particle color, for mixing a potion's color.
    private static final Map<String, Integer> HOST_EFFECT_COLORS = Map.ofEntries(
            Map.entry("minecraft:speed", 0x33EBFF), Map.entry("minecraft:slowness", 0x8BAFE0),
            Map.entry("minecraft:haste", 0xD9C043), Map.entry("minecraft:mining_fatigue", 0x4A4217),
            Map.entry("minecraft:strength", 0xFFC700), Map.entry("minecraft:instant_health", 0xF82423),
            Map.entry("minecraft:instant_damage", 0xA9656A), Map.entry("minecraft:jump_boost", 0xFDFF84),
            Map.entry("minecraft:nausea", 0x551D4A), Map.entry("minecraft:regeneration", 0xCD5CAB),
            Map.entry("minecraft:resistance", 0x9146F0), Map.entry("minecraft:fire_resistance", 0xFF9900),
            Map.entry("minecraft:water_breathing", 0x98DAC0), Map.entry("minecraft:invisibility", 0xF6F6F6),
            Map.entry("minecraft:blindness", 0x1F1F23), Map.entry("minecraft:night_vision", 0xC2FF66),
            Map.entry("minecraft:hunger", 0x587653), Map.entry("minecraft:weakness", 0x484D48),
            Map.entry("minecraft:poison", 0x87A363), Map.entry("minecraft:wither", 0x736156),
            Map.entry("minecraft:absorption", 0x2552A5), Map.entry("minecraft:glowing", 0x94A061),
            Map.entry("minecraft:levitation", 0xCEFFFF), Map.entry("minecraft:luck", 0x59C106),
            Map.entry("minecraft:slow_falling", 0xF3CFB9), Map.entry("minecraft:darkness", 0x292721),
            Map.entry("minecraft:wind_charged", 0xBDC9FF), Map.entry("minecraft:weaving", 0x78695A),
            Map.entry("minecraft:oozing", 0x99FFA3), Map.entry("minecraft:infested", 0x8C9B8C));

    private final Optional<class_6880<class_1842>> hostPotion;
    private final Optional<Integer> hostCustomColor;
    private final List<class_1293> hostCustomEffects;
    private final Optional<String> hostCustomName;

    public class_1844(Optional<class_6880<class_1842>> a0, Optional<Integer> a1, List<class_1293> a2, Optional<String> a3) {
        this.hostPotion = a0;
        this.hostCustomColor = a1;
        this.hostCustomEffects = List.copyOf(a2);
        this.hostCustomName = a3;
    }

    public class_1844(class_6880<class_1842> a0) {
        this(Optional.of(a0), Optional.empty(), List.of(), Optional.empty());
    }

    public Optional<class_6880<class_1842>> comp_2378() { return hostPotion; }  // potion

    public Optional<Integer> comp_2379() { return hostCustomColor; }  // customColor

    public List<class_1293> comp_2380() { return hostCustomEffects; }  // customEffects

    public Optional<String> hostCustomName() {
        return hostCustomName;
    }

    public int method_8064() {  // getColor
        if (hostCustomColor.isPresent()) return hostCustomColor.get();
        int r = 0, g = 0, b = 0, weight = 0;
        for (class_1293 effect : method_57397()) {
            if (!effect.method_5581()) continue;
            // An effect id missing from the color table mixes in as white in this stub, whereas
            // Minecraft takes each status effect's own color.
            int color = HOST_EFFECT_COLORS.getOrDefault(effect.method_5579().method_55840(), 0xFFFFFF);
            int w = effect.method_5578() + 1;
            r += w * (color >> 16 & 255);
            g += w * (color >> 8 & 255);
            b += w * (color & 255);
            weight += w;
        }
        return weight == 0 ? HOST_DEFAULT_COLOR : 0xFF000000 | (r / weight) << 16 | (g / weight) << 8 | (b / weight);
    }

    public Iterable<class_1293> method_57397() {  // getEffects
        List<class_1293> effects = new ArrayList<>();
        hostPotion.ifPresent(potion -> effects.addAll(potion.comp_349().hostEffects()));
        effects.addAll(hostCustomEffects);
        return effects;
    }

    public static class_1799 method_57400(class_1792 a0, class_6880<class_1842> a1) {  // createStack
        class_1799 stack = new class_1799(a0);
        stack.method_57379(class_9334.field_49651, new class_1844(a1));
        return stack;
    }

    public boolean method_57401(class_6880<class_1842> a0) {  // matches
        return hostPotion.isPresent() && hostPotion.get() == a0 && hostCustomEffects.isEmpty();
    }

    public void method_62839(class_1309 a0, float a1) {  // apply
        if (!(a0.method_73183() instanceof class_3218 world)) return;
        for (class_1293 effect : method_57397()) {
            String id = effect.method_5579().method_55840();
            int amplifier = effect.method_5578();
            // This stub always heals for instant_health and always deals magic damage for
            // instant_damage. Minecraft swaps the two for entities with inverted healing and harm,
            // such as undead.
            if (id.equals("minecraft:instant_health")) {
                a0.method_6025((float) Math.max(4 << amplifier, 0));
            } else if (id.equals("minecraft:instant_damage")) {
                class_1282 magic = a0.method_48923().hostOf("magic", null, null);
                if (magic != null) a0.method_64397(world, magic, (float) (6 << amplifier));
            } else {
                // Every effect other than the two handled above becomes a timed status effect
                // here, including other instant effects. Minecraft applies any instant effect at
                // once rather than adding it as a lasting effect.
                a0.method_6092(new class_1293(effect.method_5579(), (int) Math.floor(effect.method_5584() * a1), amplifier,
                        effect.method_5591(), effect.method_5581(), effect.method_5592()));
            }
        }
    }

    // The name part the potion gives its item: "Swiftness" for minecraft:long_swiftness.
    String hostNameSuffix() {
        if (hostCustomName.isPresent()) return hostCustomName.get();
        return hostPotion.map(p -> p.comp_349().hostBaseName()).orElse("empty");
    }

    JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        hostPotion.ifPresent(p -> json.addProperty("potion", p.method_55840()));
        hostCustomColor.ifPresent(c -> json.addProperty("custom_color", c));
        if (!hostCustomEffects.isEmpty()) {
            JsonArray effects = new JsonArray();
            for (class_1293 effect : hostCustomEffects) {
                JsonObject e = new JsonObject();
                e.addProperty("id", effect.method_5579().method_55840());
                e.addProperty("amplifier", effect.method_5578());
                e.addProperty("duration", effect.method_5584());
                e.addProperty("ambient", effect.method_5591());
                e.addProperty("show_particles", effect.method_5581());
                e.addProperty("show_icon", effect.method_5592());
                effects.add(e);
            }
            json.add("custom_effects", effects);
        }
        hostCustomName.ifPresent(n -> json.addProperty("custom_name", n));
        return json;
    }

    static class_1844 hostFromJson(JsonElement json) {
        if (json.isJsonPrimitive()) return new class_1844(hostPotion(json.getAsString()));
        JsonObject o = json.getAsJsonObject();
        List<class_1293> effects = new ArrayList<>();
        if (o.has("custom_effects")) {
            for (JsonElement element : o.getAsJsonArray("custom_effects")) {
                JsonObject e = element.getAsJsonObject();
                class_6880<class_1291> type = class_7923.field_41174.hostEntry(e.get("id").getAsString());
                if (type == null) throw new IllegalArgumentException("Unknown effect: " + e.get("id"));
                effects.add(new class_1293(type, e.has("duration") ? e.get("duration").getAsInt() : 0,
                        e.has("amplifier") ? e.get("amplifier").getAsInt() : 0,
                        e.has("ambient") && e.get("ambient").getAsBoolean(),
                        !e.has("show_particles") || e.get("show_particles").getAsBoolean(),
                        !e.has("show_icon") || e.get("show_icon").getAsBoolean()));
            }
        }
        return new class_1844(o.has("potion") ? Optional.of(hostPotion(o.get("potion").getAsString())) : Optional.empty(),
                o.has("custom_color") ? Optional.of(o.get("custom_color").getAsInt()) : Optional.empty(), effects,
                o.has("custom_name") ? Optional.of(o.get("custom_name").getAsString()) : Optional.empty());
    }

    private static class_6880<class_1842> hostPotion(String id) {
        class_6880<class_1842> potion = class_7923.field_41179.hostEntry(id);
        if (potion == null) throw new IllegalArgumentException("Unknown potion: " + id);
        return potion;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_1844 other && hostPotion.equals(other.hostPotion) && hostCustomColor.equals(other.hostCustomColor)
                && hostCustomEffects.equals(other.hostCustomEffects) && hostCustomName.equals(other.hostCustomName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostPotion, hostCustomColor, hostCustomEffects, hostCustomName);
    }

    @Override
    public String toString() {
        return "PotionContents[potion=" + hostPotion.map(class_6880::method_55840).orElse("none") + ", customColor=" + hostCustomColor
                + ", customEffects=" + hostCustomEffects.size() + ", customName=" + hostCustomName.orElse("none") + "]";
    }
}
