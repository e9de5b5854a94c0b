/*
 * Holds the Infuse recipes as effect names mapped to 9-item arrays, and finds which recipe a
 * filled 3x3 grid forms. The static block fills PATTERNS through register when the class is first
 * loaded, so a wrong-sized pattern stops class initialisation with an IllegalArgumentException
 * carrying the effect name. match walks PATTERNS in insertion order and compares cell by cell
 * through itemMatches, which adds two looser rules on top of exact item equality.
 * ProtectionInfuseRecipeBrowser reads the same map's key order to lay out its icons, so the order
 * of the register calls is also the browser's slot order.
 */
package com.Melrivio.Mod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_7923;

/**
 * Recipe registry for the Infuse machine. Each effect maps to a flat 9-cell item pattern
 * (row by row). Some cells also accept related items, see {@link #itemMatches}.
 */
final class ProtectionInfuseRecipes {

    /** Effect name → 9-cell item pattern, in registration order. */
    static final Map<String, class_1792[]> PATTERNS = new LinkedHashMap<>();
    static {
        // The corners are field_8575, so itemMatches lets any item whose id path contains "head"
        // or "skull" fill them, not only field_8575 itself.
        register("strength",
                net.minecraft.class_1802.field_8575, net.minecraft.class_1802.field_41956, net.minecraft.class_1802.field_8575,
                net.minecraft.class_1802.field_8802, net.minecraft.class_1802.field_17515, net.minecraft.class_1802.field_8556,
                net.minecraft.class_1802.field_8575, net.minecraft.class_1802.field_41956, net.minecraft.class_1802.field_8575);
        register("thunder",
                net.minecraft.class_1802.field_49818, net.minecraft.class_1802.field_23256, net.minecraft.class_1802.field_49818,
                net.minecraft.class_1802.field_8547, net.minecraft.class_1802.field_8681, net.minecraft.class_1802.field_8547,
                net.minecraft.class_1802.field_49818, net.minecraft.class_1802.field_23256, net.minecraft.class_1802.field_49818);
        register("haste",
                net.minecraft.class_1802.field_8773, net.minecraft.class_1802.field_8494, net.minecraft.class_1802.field_8773,
                net.minecraft.class_1802.field_8377, net.minecraft.class_1802.field_8603, net.minecraft.class_1802.field_8250,
                net.minecraft.class_1802.field_8773, net.minecraft.class_1802.field_8494, net.minecraft.class_1802.field_8773);
        register("emerald",
                net.minecraft.class_1802.field_41950, net.minecraft.class_1802.field_50140, net.minecraft.class_1802.field_41950,
                net.minecraft.class_1802.field_8466, net.minecraft.class_1802.field_8733, net.minecraft.class_1802.field_8466,
                net.minecraft.class_1802.field_41950, net.minecraft.class_1802.field_50140, net.minecraft.class_1802.field_41950);
        // The four corners are field_8574, so either of its two variants accepted by itemMatches
        // also fits there.
        register("heart",
                net.minecraft.class_1802.field_8574, net.minecraft.class_1802.field_8463, net.minecraft.class_1802.field_8574,
                net.minecraft.class_1802.field_8288, net.minecraft.class_1802.field_8367, net.minecraft.class_1802.field_8288,
                net.minecraft.class_1802.field_8574, net.minecraft.class_1802.field_8463, net.minecraft.class_1802.field_8574);
        register("feather",
                net.minecraft.class_1802.field_49821, net.minecraft.class_1802.field_8153, net.minecraft.class_1802.field_49821,
                net.minecraft.class_1802.field_8614, net.minecraft.class_1802.field_49813, net.minecraft.class_1802.field_8614,
                net.minecraft.class_1802.field_49821, net.minecraft.class_1802.field_8153, net.minecraft.class_1802.field_49821);
        register("invisibility",
                net.minecraft.class_1802.field_8449, net.minecraft.class_1802.field_43198, net.minecraft.class_1802.field_8449,
                net.minecraft.class_1802.field_38973, net.minecraft.class_1802.field_50139, net.minecraft.class_1802.field_38747,
                net.minecraft.class_1802.field_8449, net.minecraft.class_1802.field_43198, net.minecraft.class_1802.field_8449);
        register("fire",
                net.minecraft.class_1802.field_8477, net.minecraft.class_1802.field_41946, net.minecraft.class_1802.field_8477,
                net.minecraft.class_1802.field_23141, net.minecraft.class_1802.field_23984, net.minecraft.class_1802.field_23141,
                net.minecraft.class_1802.field_8477, net.minecraft.class_1802.field_41946, net.minecraft.class_1802.field_8477);
        register("ocean",
                net.minecraft.class_1802.field_8547, net.minecraft.class_1802.field_41954, net.minecraft.class_1802.field_8547,
                net.minecraft.class_1802.field_8207, net.minecraft.class_1802.field_8140, net.minecraft.class_1802.field_8207,
                net.minecraft.class_1802.field_8547, net.minecraft.class_1802.field_41954, net.minecraft.class_1802.field_8547);
        register("ender",
                net.minecraft.class_1802.field_8712, net.minecraft.class_1802.field_41957, net.minecraft.class_1802.field_8712,
                net.minecraft.class_1802.field_41957, net.minecraft.class_1802.field_8449, net.minecraft.class_1802.field_41957,
                net.minecraft.class_1802.field_8712, net.minecraft.class_1802.field_41957, net.minecraft.class_1802.field_8712);
        // The left and right cells of the middle row are field_8575 and follow the head-or-skull
        // rule.
        register("thief",
                net.minecraft.class_1802.field_8367, net.minecraft.class_1802.field_22020, net.minecraft.class_1802.field_8367,
                net.minecraft.class_1802.field_8575, net.minecraft.class_1802.field_22022, net.minecraft.class_1802.field_8575,
                net.minecraft.class_1802.field_8367, net.minecraft.class_1802.field_22020, net.minecraft.class_1802.field_8367);
        register("speed",
                net.minecraft.class_1802.field_8745, net.minecraft.class_1802.field_8285, net.minecraft.class_1802.field_8745,
                net.minecraft.class_1802.field_41948, net.minecraft.class_1802.field_8603, net.minecraft.class_1802.field_41948,
                net.minecraft.class_1802.field_8745, net.minecraft.class_1802.field_8285, net.minecraft.class_1802.field_8745);
        register("frost",
                net.minecraft.class_1802.field_49817, net.minecraft.class_1802.field_8426, net.minecraft.class_1802.field_49817,
                net.minecraft.class_1802.field_39057, net.minecraft.class_1802.field_51630, net.minecraft.class_1802.field_39057,
                net.minecraft.class_1802.field_49817, net.minecraft.class_1802.field_8426, net.minecraft.class_1802.field_49817);
        // Cells 1 and 7 (top middle and bottom middle) are field_8574 and accept its two variants.
        register("regeneration",
                net.minecraft.class_1802.field_8301, net.minecraft.class_1802.field_8574, net.minecraft.class_1802.field_8301,
                net.minecraft.class_1802.field_8463, net.minecraft.class_1802.field_28354, net.minecraft.class_1802.field_8463,
                net.minecraft.class_1802.field_8301, net.minecraft.class_1802.field_8574, net.minecraft.class_1802.field_8301);
    }

    /** Adds a pattern; it must have exactly nine cells. */
    private static void register(String effect, class_1792... grid) {
        // The length check runs before put, so a pattern of the wrong size never enters the map.
        if (grid.length != 9) {
            throw new IllegalArgumentException(effect);
        }
        // Calling put again with a name already present replaces the grid but keeps the name's
        // first position in the LinkedHashMap order.
        PATTERNS.put(effect, grid);
    }

    /**
     * Returns the first effect, in registration order, whose nine cells all match cells index for
     * index. It returns null for a null array, a length other than nine, or no match. Stack counts
     * are not compared, so a stack of several items counts as one filled cell.
     */
    static String match(class_1799[] cells) {
        if (cells == null || cells.length != 9) return null;
        for (Map.Entry<String, class_1792[]> e : PATTERNS.entrySet()) {
            class_1792[] need = e.getValue();
            boolean ok = true;
            for (int i = 0; i < 9; i++) {
                class_1799 cell = cells[i];
                // Every pattern needs all nine cells filled, so a null or empty cell fails at
                // once; the break skips the rest of this pattern and moves on to the next.
                if (cell == null || cell.method_7960()) { ok = false; break; }
                if (!itemMatches(need[i], cell)) { ok = false; break; }
            }
            // Because the first full match returns, a grid that fits two patterns through the
            // looser rules yields the one registered earlier.
            if (ok) return e.getKey();
        }
        return null;
    }

    /**
     * Match by item; a field_8574 cell also accepts its two variants, and a field_8575 cell
     * accepts any item whose id contains "head" or "skull".
     */
    private static boolean itemMatches(class_1792 need, class_1799 cell) {
        // Exact item identity is tried first. The two special cases below only widen matching for
        // their own need items, and every other need falls through to false.
        if (cell.method_7909() == need) return true;
        if (need == net.minecraft.class_1802.field_8574) {
            return cell.method_31574(net.minecraft.class_1802.field_8574)
                    || cell.method_31574(net.minecraft.class_1802.field_8436)
                    || cell.method_31574(net.minecraft.class_1802.field_8150);
        }
        if (need == net.minecraft.class_1802.field_8575) {
            // Only the path part of the cell's registry id is checked, so an id path such as
            // "x_head" matches whatever its namespace. The contains test is case-sensitive.
            String p = net.minecraft.class_7923.field_41178
                    .method_10221(cell.method_7909()).method_12832();
            return p.contains("head") || p.contains("skull");
        }
        return false;
    }

    private ProtectionInfuseRecipes() {}
}
