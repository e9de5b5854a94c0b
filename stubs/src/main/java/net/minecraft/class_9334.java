// Stand-in for Minecraft's DataComponentTypes (class_9334): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

/**
 * The item stack component types, each under its id with the JSON form the item codec writes.
 */
public class class_9334 {
    private static final Map<class_2960, class_9331<?>> HOST_BY_ID = new LinkedHashMap<>();

    /**
     * Only the types registered in this class are known, so hostType gives null for any other
     * component type, such as food or tool, which the game does register.
     */
    public static final class_9331<class_9279> field_49628 = hostRegister("custom_data", class_9279::hostToJson, class_9279::hostFromJson);  // CUSTOM_DATA 
    /**
     * Any int is read back here, while the game's codecs take only positive values for max damage
     * and only non-negative ones for damage and repair cost.
     */
    public static final class_9331<Integer> field_50072 = hostRegister("max_damage", JsonPrimitive::new, JsonElement::getAsInt);  // MAX_DAMAGE 
    public static final class_9331<Integer> field_49629 = hostRegister("damage", JsonPrimitive::new, JsonElement::getAsInt);  // DAMAGE 
    public static final class_9331<class_2561> field_49631 = hostRegister("custom_name", class_2561::hostToJson, class_2561::hostFromJson);  // CUSTOM_NAME 
    public static final class_9331<class_2960> field_54199 = hostRegister("item_model", id -> new JsonPrimitive(id.toString()), json -> class_2960.hostParse(json.getAsString()));  // ITEM_MODEL 
    public static final class_9331<class_9290> field_49632 = hostRegister("lore", class_9290::hostToJson, class_9290::hostFromJson);  // LORE 
    public static final class_9331<class_9304> field_49633 = hostRegister("enchantments", class_9304::hostToJson, class_9304::hostFromJson);  // ENCHANTMENTS 
    public static final class_9331<class_9285> field_49636 = hostRegister("attribute_modifiers", class_9285::hostToJson, class_9285::hostFromJson);  // ATTRIBUTE_MODIFIERS 
    public static final class_9331<Integer> field_49639 = hostRegister("repair_cost", JsonPrimitive::new, JsonElement::getAsInt);  // REPAIR_COST 
    public static final class_9331<Boolean> field_49641 = hostRegister("enchantment_glint_override", JsonPrimitive::new, JsonElement::getAsBoolean);  // ENCHANTMENT_GLINT_OVERRIDE 
    public static final class_9331<class_10215> field_54273 = hostRegister("damage_resistant", class_9334::hostDamageResistantJson, class_9334::hostDamageResistant);  // DAMAGE_RESISTANT 
    public static final class_9331<class_10216> field_54274 = hostRegister("death_protection", class_10216::hostToJson, class_10216::hostFromJson);  // DEATH_PROTECTION 
    public static final class_9331<Object> field_55878 = hostRegister("weapon", w -> ((HostWeapon) w).hostToJson(), HostWeapon::hostFromJson);  // WEAPON 
    public static final class_9331<class_10707> field_56396 = hostRegister("blocks_attacks", class_10707::hostToJson, class_10707::hostFromJson);  // BLOCKS_ATTACKS 
    public static final class_9331<class_12123> field_63632 = hostRegister("kinetic_weapon", class_12123::hostToJson, class_12123::hostFromJson);  // KINETIC_WEAPON 
    public static final class_9331<class_9304> field_49643 = hostRegister("stored_enchantments", class_9304::hostToJson, class_9304::hostFromJson);  // STORED_ENCHANTMENTS 
    public static final class_9331<class_1844> field_49651 = hostRegister("potion_contents", class_1844::hostToJson, class_1844::hostFromJson);  // POTION_CONTENTS 
    public static final class_9331<class_8053> field_49607 = hostRegister("trim", class_8053::hostToJson, class_8053::hostFromJson);  // TRIM 
    public static final class_9331<class_11580<class_2591<?>>> field_49611 = hostRegister("block_entity_data", class_11580::hostToJson, class_11580::hostFromJson);  // BLOCK_ENTITY_DATA 
    public static final class_9331<class_9284> field_49616 = hostRegister("fireworks", class_9284::hostToJson, class_9284::hostFromJson);  // FIREWORKS 
    public static final class_9331<class_1767> field_49620 = hostRegister("base_color", c -> new JsonPrimitive(c.toString()), class_9334::hostColor);  // BASE_COLOR 
    public static final class_9331<class_9307> field_49619 = hostRegister("banner_patterns", class_9307::hostToJson, class_9307::hostFromJson);  // BANNER_PATTERNS 
    public static final class_9331<class_9288> field_49622 = hostRegister("container", class_9288::hostToJson, class_9288::hostFromJson);  // CONTAINER 
    public static final class_9331<class_10192> field_54196 = hostRegister("equippable", class_9334::hostEquippableJson, class_9334::hostEquippable);  // EQUIPPABLE 

    private static <T> class_9331<T> hostRegister(String id, Function<T, JsonElement> encoder, Function<JsonElement, T> decoder) {
        class_9331<T> type = new class_9331<>(id, encoder, decoder);
        HOST_BY_ID.put(type.hostId(), type);
        return type;
    }

    // The component type with an id such as "minecraft:custom_name" or "custom_name", or null.
    public static class_9331<?> hostType(String id) {
        class_2960 parsed = class_2960.method_12829(id);
        return parsed == null ? null : HOST_BY_ID.get(parsed);
    }

    /**
     * A weapon's attack wear: durability lost per hit and how long a hit disables a shield.
     */
    record HostWeapon(int hostItemDamagePerAttack, float hostDisableBlockingForSeconds) {
        JsonElement hostToJson() {
            com.google.gson.JsonObject json = new com.google.gson.JsonObject();
            json.addProperty("item_damage_per_attack", hostItemDamagePerAttack);
            json.addProperty("disable_blocking_for_seconds", hostDisableBlockingForSeconds);
            return json;
        }

        static Object hostFromJson(JsonElement json) {
            com.google.gson.JsonObject o = json.getAsJsonObject();
            return new HostWeapon(o.has("item_damage_per_attack") ? o.get("item_damage_per_attack").getAsInt() : 1,
                    o.has("disable_blocking_for_seconds") ? o.get("disable_blocking_for_seconds").getAsFloat() : 0.0F);
        }
    }

    private static JsonElement hostDamageResistantJson(class_10215 component) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        json.addProperty("types", "#" + component.hostTypes().comp_327());
        return json;
    }

    private static class_10215 hostDamageResistant(JsonElement json) {
        String tag = json.getAsJsonObject().get("types").getAsString().replace("#", "");
        return new class_10215(class_6862.method_40092(class_5321.hostOfRegistry(class_2960.method_60656("damage_type")), class_2960.hostParse(tag)));
    }

    private static class_1767 hostColor(JsonElement json) {
        class_1767 color = class_1767.hostById(json.getAsString());
        if (color == null) throw new IllegalArgumentException("Unknown color: " + json);
        return color;
    }

    private static JsonElement hostEquippableJson(class_10192 component) {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        // The JSON carries only the slot, unlike the game's equippable component, which also holds
        // sounds, a model and other fields.
        json.addProperty("slot", hostSlotId(component.comp_3174()));
        return json;
    }

    private static class_10192 hostEquippable(JsonElement json) {
        String slot = json.getAsJsonObject().get("slot").getAsString();
        for (class_1304 s : class_1304.values()) if (hostSlotId(s).equals(slot)) return new class_10192(s);
        throw new IllegalArgumentException("Unknown slot: " + slot);
    }

    private static String hostSlotId(class_1304 slot) {
        if (slot == class_1304.field_6169) return "head";
        if (slot == class_1304.field_6174) return "chest";
        if (slot == class_1304.field_6172) return "legs";
        if (slot == class_1304.field_6166) return "feet";
        if (slot == class_1304.field_6171) return "offhand";
        return "mainhand";
    }
}
