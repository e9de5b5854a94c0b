// Stand-in for Minecraft's KineticWeaponComponent (class_12123): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Optional;

/**
 * The charge attack of a spear: timing, the conditions under which a charge dismounts, knocks back
 * or damages, the forward movement, the damage multiplier and its sounds.
 */
public record class_12123(
        int comp_5145,  // contactCooldownTicks
        int comp_4957,  // delayTicks
        Optional<class_12123.class_12124> comp_4958,  // dismountConditions
        Optional<class_12123.class_12124> comp_4959,  // knockbackConditions
        Optional<class_12123.class_12124> comp_4960,  // damageConditions
        float comp_4961,  // forwardMovement
        float comp_4962,  // damageMultiplier
        Optional<class_6880<class_3414>> comp_4963,  // sound
        Optional<class_6880<class_3414>> comp_4964) {  // hitSound

    /**
     * How long a charge lasts and the speeds it needs for its effect.
     */
    public record class_12124(int hostMaxDurationTicks, float hostMinSpeed, float hostMinRelativeSpeed) {
    }

    JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        json.addProperty("contact_cooldown_ticks", comp_5145);
        json.addProperty("delay_ticks", comp_4957);
        comp_4958.ifPresent(c -> json.add("dismount_conditions", hostConditionJson(c)));
        comp_4959.ifPresent(c -> json.add("knockback_conditions", hostConditionJson(c)));
        comp_4960.ifPresent(c -> json.add("damage_conditions", hostConditionJson(c)));
        json.addProperty("forward_movement", comp_4961);
        json.addProperty("damage_multiplier", comp_4962);
        comp_4963.ifPresent(s -> json.addProperty("sound", s.method_55840()));
        comp_4964.ifPresent(s -> json.addProperty("hit_sound", s.method_55840()));
        return json;
    }

    static class_12123 hostFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        return new class_12123(
                o.has("contact_cooldown_ticks") ? o.get("contact_cooldown_ticks").getAsInt() : 10,
                o.has("delay_ticks") ? o.get("delay_ticks").getAsInt() : 0,
                hostCondition(o, "dismount_conditions"), hostCondition(o, "knockback_conditions"), hostCondition(o, "damage_conditions"),
                o.has("forward_movement") ? o.get("forward_movement").getAsFloat() : 0.0F,
                o.has("damage_multiplier") ? o.get("damage_multiplier").getAsFloat() : 1.0F,
                hostSound(o, "sound"), hostSound(o, "hit_sound"));
    }

    private static JsonObject hostConditionJson(class_12124 c) {
        JsonObject json = new JsonObject();
        json.addProperty("max_duration_ticks", c.hostMaxDurationTicks());
        json.addProperty("min_speed", c.hostMinSpeed());
        json.addProperty("min_relative_speed", c.hostMinRelativeSpeed());
        return json;
    }

    private static Optional<class_12124> hostCondition(JsonObject o, String key) {
        if (!o.has(key)) return Optional.empty();
        JsonObject c = o.getAsJsonObject(key);
        return Optional.of(new class_12124(c.get("max_duration_ticks").getAsInt(),
                c.has("min_speed") ? c.get("min_speed").getAsFloat() : 0.0F,
                c.has("min_relative_speed") ? c.get("min_relative_speed").getAsFloat() : 0.0F));
    }

    private static Optional<class_6880<class_3414>> hostSound(JsonObject o, String key) {
        return o.has(key) ? Optional.ofNullable(class_7923.field_41172.hostEntry(o.get(key).getAsString())) : Optional.empty();
    }
}
