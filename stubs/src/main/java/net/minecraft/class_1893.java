// Stand-in for Minecraft's Enchantments (class_1893): plain state, intermediary names only.
package net.minecraft;

/**
 * The keys of the vanilla enchantments; registers every vanilla enchantment (with its highest
 * level) in the server's minecraft:enchantment registry.
 */
public class class_1893 {
    /**
     * Only SILK_TOUCH has a key here; the game declares a key for every vanilla enchantment.
     */
    public static final class_5321<class_1887> field_9099 = class_5321.method_29179(class_7924.field_41265, class_2960.method_60656("silk_touch"));  // SILK_TOUCH 

    static {
        class_2378<class_1887> registry = class_7923.hostRegistry(class_7924.field_41265);
        String[] ids = {
                "protection", "fire_protection", "feather_falling", "blast_protection", "projectile_protection", "respiration", "aqua_affinity",
                "thorns", "depth_strider", "frost_walker", "binding_curse", "soul_speed", "swift_sneak", "sharpness",
                "smite", "bane_of_arthropods", "knockback", "fire_aspect", "looting", "sweeping_edge", "efficiency",
                "silk_touch", "unbreaking", "fortune", "power", "punch", "flame", "infinity",
                "luck_of_the_sea", "lure", "loyalty", "impaling", "riptide", "channeling", "multishot",
                "quick_charge", "piercing", "density", "breach", "wind_burst", "lunge", "mending",
                "vanishing_curse"
        };
        int[] maxLevels = {4, 4, 4, 4, 4, 3, 1, 3, 3, 2, 1, 3, 3, 5, 5, 5, 2, 2, 3, 3, 5, 1, 3, 3, 5, 2, 1, 1, 3, 3, 3, 5, 3, 1, 1, 3, 4, 5, 4, 3, 3, 1, 1};
        for (int i = 0; i < ids.length; i++) registry.hostRegister(ids[i], new class_1887(maxLevels[i]));
    }
}
