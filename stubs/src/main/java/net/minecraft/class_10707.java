// Stand-in for Minecraft's BlocksAttacksComponent (class_10707): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Lets an item block attacks while it is raised (the shield): the raise delay, how long an axe
 * disables it, how much damage it stops, how much durability a block costs, which damage gets
 * through and its sounds.
 */
public record class_10707(
        float comp_3586,  // blockDelaySeconds
        float comp_3587,  // disableCooldownScale
        List<class_10707.class_10708> comp_3588,  // damageReductions
        class_10707.class_10709 comp_3589,  // itemDamage
        Optional<class_6862<?>> comp_3637,  // bypassedBy
        Optional<class_6880<class_3414>> comp_3590,  // blockSound
        Optional<class_6880<class_3414>> comp_3591) {  // disableSound

    private static final class_5321<class_2378<Object>> HOST_DAMAGE_TYPE = class_5321.hostOfRegistry(class_2960.method_60656("damage_type"));

    // The shield's component: raised after 0.25 s, stops all damage within 90 degrees, costs
    // 1 durability per point of blocked damage of 3 or more, bypassed by #bypasses_shield.
    static class_10707 hostShield() {
        return new class_10707(0.25F, 1.0F, List.of(new class_10708(90.0F, 0.0F, 1.0F)), new class_10709(3.0F, 1.0F, 1.0F),
                Optional.of(class_6862.method_40092(HOST_DAMAGE_TYPE, class_2960.method_60656("bypasses_shield"))),
                Optional.ofNullable(class_7923.field_41172.hostEntry("item.shield.block")),
                Optional.ofNullable(class_7923.field_41172.hostEntry("item.shield.break")));
    }

    /**
     * The share of damage stopped from within an angle: base + factor * damage (capped by it).
     */
    public record class_10708(float hostHorizontalBlockingAngle, float hostBase, float hostFactor) {
    }

    /**
     * Durability lost per block: nothing under threshold, else base + factor * damage.
     */
    public record class_10709(float hostThreshold, float hostBase, float hostFactor) {
    }

    JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        json.addProperty("block_delay_seconds", comp_3586);
        json.addProperty("disable_cooldown_scale", comp_3587);
        JsonArray reductions = new JsonArray();
        for (class_10708 r : comp_3588) {
            JsonObject o = new JsonObject();
            o.addProperty("horizontal_blocking_angle", r.hostHorizontalBlockingAngle());
            o.addProperty("base", r.hostBase());
            o.addProperty("factor", r.hostFactor());
            reductions.add(o);
        }
        json.add("damage_reductions", reductions);
        JsonObject damage = new JsonObject();
        damage.addProperty("threshold", comp_3589.hostThreshold());
        damage.addProperty("base", comp_3589.hostBase());
        damage.addProperty("factor", comp_3589.hostFactor());
        json.add("item_damage", damage);
        comp_3637.ifPresent(tag -> json.addProperty("bypassed_by", "#" + tag.comp_327()));
        comp_3590.ifPresent(sound -> json.addProperty("block_sound", sound.method_55840()));
        comp_3591.ifPresent(sound -> json.addProperty("disabled_sound", sound.method_55840()));
        return json;
    }

    static class_10707 hostFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        List<class_10708> reductions = new ArrayList<>();
        if (o.has("damage_reductions")) {
            for (JsonElement e : o.getAsJsonArray("damage_reductions")) {
                JsonObject r = e.getAsJsonObject();
                // A reduction's "type" list is not read, so each reduction here covers every
                // damage type; in Minecraft such a list limits it to those types.
                reductions.add(new class_10708(hostFloat(r, "horizontal_blocking_angle", 90.0F), hostFloat(r, "base", 0.0F), hostFloat(r, "factor", 1.0F)));
            }
        }
        JsonObject d = o.has("item_damage") ? o.getAsJsonObject("item_damage") : new JsonObject();
        Optional<class_6862<?>> bypassedBy = o.has("bypassed_by")
                ? Optional.of(class_6862.method_40092(HOST_DAMAGE_TYPE, class_2960.hostParse(o.get("bypassed_by").getAsString().replace("#", ""))))
                : Optional.empty();
        return new class_10707(hostFloat(o, "block_delay_seconds", 0.0F), hostFloat(o, "disable_cooldown_scale", 1.0F), List.copyOf(reductions),
                new class_10709(hostFloat(d, "threshold", 1.0F), hostFloat(d, "base", 0.0F), hostFloat(d, "factor", 1.0F)),
                bypassedBy, hostSound(o, "block_sound"), hostSound(o, "disabled_sound"));
    }

    private static float hostFloat(JsonObject o, String key, float fallback) {
        return o.has(key) ? o.get(key).getAsFloat() : fallback;
    }

    private static Optional<class_6880<class_3414>> hostSound(JsonObject o, String key) {
        return o.has(key) ? Optional.ofNullable(class_7923.field_41172.hostEntry(o.get(key).getAsString())) : Optional.empty();
    }
}
