/*
 * Holds a fixed table of 3×3 item grids keyed by effect name, and finds which key a set of nine
 * ingredients fits. The static block fills PATTERNS once through register, which rejects any grid
 * that is not exactly nine cells. match then walks the table and asks matches to compare each grid
 * cell by cell. Because PATTERNS is a LinkedHashMap, iteration follows the order of the register
 * calls, so if two grids ever fit the same input, the earlier one wins.
 */
package com.Melrivio.Mod;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

/** Crafting patterns for potion-effect infusing (3×3 item grids). */
final class ProtectionInfuseRecipes {

	/** effect id → 9 cells, row-major (null = empty). */
	static final Map<String, class_1792[]> PATTERNS = new LinkedHashMap<>();

	static {
		// Each grid is passed row-major: the first three items are the top row, the next three the
		// middle row and the last three the bottom row, so index 4 is the centre cell. None of
		// these calls passes a literal null, so none of them uses the empty-cell branch in
		// matches.
		register("strength",
				class_1802.field_8575, class_1802.field_41956, class_1802.field_8575,
				class_1802.field_8802, class_1802.field_17515, class_1802.field_8556,
				class_1802.field_8575, class_1802.field_41956, class_1802.field_8575);
		register("thunder",
				class_1802.field_49818, class_1802.field_23256, class_1802.field_49818,
				class_1802.field_8547, class_1802.field_8681, class_1802.field_8547,
				class_1802.field_49818, class_1802.field_23256, class_1802.field_49818);
		register("haste",
				class_1802.field_8773, class_1802.field_8494, class_1802.field_8773,
				class_1802.field_8377, class_1802.field_8603, class_1802.field_8250,
				class_1802.field_8773, class_1802.field_8494, class_1802.field_8773);
		register("emerald",
				class_1802.field_41950, class_1802.field_50140, class_1802.field_41950,
				class_1802.field_8466, class_1802.field_8733, class_1802.field_8466,
				class_1802.field_41950, class_1802.field_50140, class_1802.field_41950);
		register("heart",
				class_1802.field_8574, class_1802.field_8463, class_1802.field_8574,
				class_1802.field_8288, class_1802.field_8367, class_1802.field_8288,
				class_1802.field_8574, class_1802.field_8463, class_1802.field_8574);
		register("feather",
				class_1802.field_49821, class_1802.field_8153, class_1802.field_49821,
				class_1802.field_8614, class_1802.field_49813, class_1802.field_8614,
				class_1802.field_49821, class_1802.field_8153, class_1802.field_49821);
		register("invisibility",
				class_1802.field_8449, class_1802.field_43198, class_1802.field_8449,
				class_1802.field_38973, class_1802.field_50139, class_1802.field_38747,
				class_1802.field_8449, class_1802.field_43198, class_1802.field_8449);
		register("fire",
				class_1802.field_8477, class_1802.field_41946, class_1802.field_8477,
				class_1802.field_23141, class_1802.field_23984, class_1802.field_23141,
				class_1802.field_8477, class_1802.field_41946, class_1802.field_8477);
		register("ocean",
				class_1802.field_8547, class_1802.field_41954, class_1802.field_8547,
				class_1802.field_8207, class_1802.field_8140, class_1802.field_8207,
				class_1802.field_8547, class_1802.field_41954, class_1802.field_8547);
		register("ender",
				class_1802.field_8712, class_1802.field_41957, class_1802.field_8712,
				class_1802.field_41957, class_1802.field_8449, class_1802.field_41957,
				class_1802.field_8712, class_1802.field_41957, class_1802.field_8712);
		register("thief",
				class_1802.field_8367, class_1802.field_22020, class_1802.field_8367,
				class_1802.field_8575, class_1802.field_22022, class_1802.field_8575,
				class_1802.field_8367, class_1802.field_22020, class_1802.field_8367);
		register("speed",
				class_1802.field_8745, class_1802.field_8285, class_1802.field_8745,
				class_1802.field_41948, class_1802.field_8603, class_1802.field_41948,
				class_1802.field_8745, class_1802.field_8285, class_1802.field_8745);
		register("frost",
				class_1802.field_49817, class_1802.field_8426, class_1802.field_49817,
				class_1802.field_39057, class_1802.field_51628, class_1802.field_39057,
				class_1802.field_49817, class_1802.field_8426, class_1802.field_49817);
		register("regeneration",
				class_1802.field_8301, class_1802.field_8574, class_1802.field_8301,
				class_1802.field_8463, class_1802.field_28354, class_1802.field_8463,
				class_1802.field_8301, class_1802.field_8574, class_1802.field_8301);
	}

	private ProtectionInfuseRecipes() {
	}

	/**
	 * Registering the same effect twice replaces the earlier grid but keeps that effect's original
	 * position in the iteration order.
	 */
	private static void register(String effect, class_1792... grid) {
		// Checked here so that matches can read pattern indexes 0 to 8 without a bounds check.
		if (grid.length != 9) {
			throw new IllegalArgumentException("Infuse recipe for " + effect + " needs exactly 9 grid entries");
		}
		PATTERNS.put(effect, grid);
	}

	/**
	 * Returns the first effect key whose grid fits ings, or null when none does. ings must hold at
	 * least nine non-null entries laid out row-major like the patterns, and entries past index 8
	 * are ignored.
	 */
	static String match(class_1799[] ings) {
		for (Map.Entry<String, class_1792[]> e : PATTERNS.entrySet()) {
			if (matches(e.getValue(), ings)) {
				return e.getKey();
			}
		}
		return null;
	}

	private static boolean matches(class_1792[] pattern, class_1799[] ings) {
		for (int i = 0; i < 9; i++) {
			class_1792 expect = pattern[i];
			class_1799 in = ings[i];
			// A null cell requires the slot to report method_7960. A filled cell requires a slot
			// that does not report method_7960, whose method_7909 is the very same object as the
			// expected entry, and whose method_7947 is at least 1. The first mismatch returns
			// false at once.
			if (expect == null) {
				if (!in.method_7960()) {
					return false;
				}
			} else if (in.method_7960() || in.method_7909() != expect || in.method_7947() < 1) {
				return false;
			}
		}
		// Reached only when all nine cells agree.
		return true;
	}
}
