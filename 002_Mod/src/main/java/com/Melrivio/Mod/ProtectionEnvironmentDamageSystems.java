/*
 * Decides whether a player's incoming damage should be cancelled by sorting it into lava,
 * suffocation or void damage, using the source's string form, its reflective type or name, and the
 * player's position. Each kind is rate-limited per player by wall-clock time through its own
 * timestamp map, so hits closer together than the interval are dropped. Void damage is also
 * reduced by an armor formula, and when it would leave the player at or below 1 health an item
 * found by findTotem is used up instead.
 */
package com.Melrivio.Mod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2680;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3486;
import net.minecraft.class_5134;

public final class ProtectionEnvironmentDamageSystems {

	private static final Map<UUID, Long> LAST_LAVA = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> LAST_SUFF = new ConcurrentHashMap<>();
	private static final Map<UUID, Long> LAST_VOID = new ConcurrentHashMap<>();

	public static final long LAVA_INTERVAL_MS = 400L;
	public static final long SUFFOCATE_INTERVAL_MS = 500L;
	public static final long VOID_INTERVAL_MS = 400L;

	private ProtectionEnvironmentDamageSystems() {}

	public static void register() {}

	/**
	 * Kinds are checked in the order lava, suffocation, void; the first one still inside its
	 * interval returns true, so later kinds are not recorded for that hit. Example: lava accepted
	 * at 1000 ms, a hit at 1300 ms (300 < 400) is cancelled, and one at 1400 ms is accepted and
	 * stored.
	 */
	public static boolean shouldCancel(class_3222 player, Object source, float amount) {
		long now = System.currentTimeMillis();
		UUID id = player.method_5667();
		String key = sourceKey(source);
		boolean lava = isLava(key, source) || standingInLava(player);
		boolean suffocation = isSuffocation(key, source) || stuckInWall(player);
		boolean voidDamage = isVoid(key, source) || inVoid(player);

		if (lava) {
			Long last = LAST_LAVA.get(id);
			if (last != null && now - last < LAVA_INTERVAL_MS) return true;
			LAST_LAVA.put(id, now);
		}
		if (suffocation) {
			Long last = LAST_SUFF.get(id);
			if (last != null && now - last < SUFFOCATE_INTERVAL_MS) return true;
			LAST_SUFF.put(id, now);
		}
		if (voidDamage) {
			Long last = LAST_VOID.get(id);
			if (last != null && now - last < VOID_INTERVAL_MS) return true;
			LAST_VOID.put(id, now);
			// A non-positive amount is treated as 4 for this check, and the reduced amount is
			// compared with the health sum below.
			float reduced = applyFullArmor(player, amount <= 0 ? 4.0F : amount);
			float health = player.method_6032() + player.method_6067();
			// When the hit would leave 1 or less, popTotemHere decides: true cancels the damage
			// after the item is used, and false lets it through.
			if (health - reduced <= 1.0F) return popTotemHere(player);
		}
		return false;
	}

	public static void markAllowed(class_3222 player, Object source) {}

	/**
	 * Non-void damage passes unchanged; void damage gets the same armor reduction used in
	 * shouldCancel.
	 */
	public static float modifyIncoming(class_3222 player, Object source, float amount) {
		if (!isVoid(sourceKey(source), source) && !inVoid(player)) return amount;
		return applyFullArmor(player, amount);
	}

	public static float applyFullArmor(class_3222 player, float amount) {
		float armor = 0.0F;
		float toughness = 0.0F;
		try { armor = player.method_6096(); } catch (Throwable ignored) {}
		try { toughness = (float) player.method_45325(class_5134.field_23725); } catch (Throwable ignored) {}
		// Reduction is clamp(max(armor / 5, armor − amount / (2 + toughness / 4)), 0, 20) / 25.
		// Example: armor 20, toughness 8 and amount 10 give 10 / 4 = 2.5, then 20 − 2.5 = 17.5, a
		// reduction of 0.7 and so 3.0 damage. A getter that throws leaves its value at 0.
		float raw = Math.max(armor / 5.0F, armor - amount / (2.0F + toughness / 4.0F));
		float reduction = Math.min(20.0F, Math.max(0.0F, raw)) / 25.0F;
		return Math.max(0.0F, amount * (1.0F - reduction));
	}

	public static boolean popTotemHere(class_3222 player) {
		class_1799 totem = findTotem(player);
		if (totem.method_7960()) return false;
		// Once an item is found the method returns true, even if any later step throws.
		try { totem.method_7934(1); } catch (Throwable ignored) {}
		try {
			player.method_6033(1.0F);
			try { player.method_6012(); } catch (Throwable ignored) {}
			// Three effects with durations 900, 100 and 800 and amplifiers 1, 1 and 0.
			player.method_6092(new class_1293(class_1294.field_5924, 900, 1));
			player.method_6092(new class_1293(class_1294.field_5898, 100, 1));
			player.method_6092(new class_1293(class_1294.field_5918, 800, 0));
			player.method_51469().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
					class_3417.field_14931, class_3419.field_15248, 1.0F, 1.0F);
		} catch (Throwable ignored) {}
		return true;
	}

	private static class_1799 findTotem(class_3222 player) {
		try {
			// Checks method_6079, then method_6047, then every inventory slot, and returns the
			// live stack so the decrement in popTotemHere changes the inventory.
			if (player.method_6079().method_31574(class_1802.field_8288)) return player.method_6079();
			if (player.method_6047().method_31574(class_1802.field_8288)) return player.method_6047();
			class_1661 inv = player.method_31548();
			for (int i = 0; i < inv.method_5439(); i++) {
				class_1799 stack = inv.method_5438(i);
				if (!stack.method_7960() && stack.method_31574(class_1802.field_8288)) return stack;
			}
		} catch (Throwable ignored) {}
		return class_1799.field_8037;
	}

	public static boolean inVoid(class_3222 player) {
		try {
			int bottom = player.method_51469().method_31607();
			// True below one block above the world's bottom; if that lookup throws, a fixed -63 is
			// used instead.
			return player.method_23318() < bottom + 1;
		} catch (Throwable ignored) {}
		return player.method_23318() < -63.0D;
	}

	public static boolean standingInLava(class_3222 player) {
		try {
			return player.method_5771()
					|| player.method_51469().method_8316(player.method_24515()).method_15767(class_3486.field_15518);
		} catch (Throwable ignored) {}
		return false;
	}

	public static boolean stuckInWall(class_3222 player) {
		try {
			// The block at eye height is tested with method_26228, and method_5757 is the fallback
			// when that throws.
			class_2338 eye = class_2338.method_49637(player.method_23317(), player.method_23320(), player.method_23321());
			class_2680 state = player.method_51469().method_8320(eye);
			return state.method_26228(player.method_51469(), eye);
		} catch (Throwable ignored) {}
		try { return player.method_5757(); } catch (Throwable ignored) {}
		return false;
	}

	private static String sourceKey(Object source) {
		try { return String.valueOf(source).toLowerCase(); } catch (Throwable ignored) {}
		return "";
	}

	// Matches the damage source's type or name, looked up reflectively, against the given fragments.
	private static boolean typeName(Object source, String... parts) {
		try {
			// Tries a public getType method first, then getName; a missing method or any exception
			// skips that step, and matching is by lowercase substring.
			Object type = source.getClass().getMethod("getType").invoke(source);
			String typeText = String.valueOf(type).toLowerCase();
			for (String part : parts) if (typeText.contains(part)) return true;
		} catch (Throwable ignored) {}
		try {
			Object nameValue = source.getClass().getMethod("getName").invoke(source);
			String nameText = String.valueOf(nameValue).toLowerCase();
			for (String part : parts) if (nameText.contains(part)) return true;
		} catch (Throwable ignored) {}
		return false;
	}

	public static boolean isLava(String key, Object source) {
		return key.contains("lava") || typeName(source, "lava");
	}

	public static boolean isSuffocation(String key, Object source) {
		return key.contains("in_wall") || key.contains("cramming")
				|| typeName(source, "in_wall", "inwall", "cramming");
	}

	public static boolean isVoid(String key, Object source) {
		return key.contains("out_of_world") || key.contains("outside")
				|| key.contains("void") || typeName(source, "out_of_world", "outofworld", "outside_border", "void");
	}
}
