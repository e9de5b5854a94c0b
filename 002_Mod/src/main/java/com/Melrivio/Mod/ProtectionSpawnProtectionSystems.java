/*
 * Refuses block breaking, block use, player-versus-player attacks, damage to players and
 * explosions inside circular zones centred on the server world's spawn point. One static set of
 * settings, changed through the setters below, is read by every handler that register() installs
 * and by the two shouldCancel methods. Each check passes through isInside, which compares the
 * squared horizontal distance from spawn with the squared radius and can also require a Y band.
 * Each handler lets the action through when the master switch is off, its own prevent flag is off
 * or the matching ProtectionConfig switch returns true.
 */
package com.Melrivio.Mod;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ProtectionSpawnProtectionSystems {
	/**
	 * Master switch; when false, every handler allows the action and both shouldCancel methods
	 * return false.
	 */
	private static boolean enabled = true;
	private static int breakRadius = 128;
	private static int damageRadius = 128;
	/**
	 * While true, minY and maxY are ignored and the zones reach from bottom to top.
	 */
	private static boolean verticalUnlimited = true;
	private static int minY = Integer.MIN_VALUE;
	private static int maxY = Integer.MAX_VALUE;
	private static boolean preventBlockBreak = true;
	private static boolean preventBlockPlace = true;
	private static boolean preventPvp = true;
	private static boolean preventAllDamage = true;
	private static boolean preventExplosions = true;

	private ProtectionSpawnProtectionSystems() {}

	public static void register() {
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
			// Returning true lets the break go ahead, so each bypass condition here leaves the
			// block breakable.
			if (!enabled || ProtectionConfig.pvpDisableSpawnBlockBreak() || !preventBlockBreak || world.method_8608() || !(player instanceof class_3222 serverPlayer)) return true;
			// Players for whom this check holds bypass the zone completely.
			if (serverPlayer.field_13974.method_14257().method_8386()) return true;
			if (!isInsideBreakZone(world, pos)) return true;
			serverPlayer.method_7353(class_2561.method_43470("You cannot break blocks in spawn protection.").method_27692(class_124.field_1061), true);
			return false;
		});

		UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
			if (!enabled || ProtectionConfig.pvpDisableSpawnBlockPlace() || !preventBlockPlace || world.method_8608() || !(player instanceof class_3222 serverPlayer)) return class_1269.field_5811;
			if (serverPlayer.field_13974.method_14257().method_8386()) return class_1269.field_5811;
			// The position tested is the block next to the clicked face, where a placed block
			// would go. Any block use aimed there is refused, not only placement.
			class_2338 targetPos = hitResult.method_17777().method_10093(hitResult.method_17780());
			if (!isInsideBreakZone(world, targetPos)) return class_1269.field_5811;
			serverPlayer.method_7353(class_2561.method_43470("You cannot place blocks in spawn protection.").method_27692(class_124.field_1061), true);
			return class_1269.field_5814;
		});

		AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
			if (!enabled || ProtectionConfig.pvpDisableSpawnPvp() || !preventPvp || world.method_8608() || !(player instanceof class_3222 attacker)) return class_1269.field_5811;
			if (!(entity instanceof class_3222)) return class_1269.field_5811;
			// Refused if either the attacker or the target player stands in the damage zone, so
			// attacks into the zone and out of it are both stopped.
			if (!isInsideDamageZone(world, attacker.method_24515()) && !isInsideDamageZone(world, entity.method_24515())) return class_1269.field_5811;
			attacker.method_7353(class_2561.method_43470("PvP is disabled in spawn protection.").method_27692(class_124.field_1061), true);
			return class_1269.field_5814;
		});

		// Cancels all damage to a player standing in the damage zone, except for players who pass
		// the same bypass check as the break handler.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
			if (!enabled || ProtectionConfig.pvpDisableSpawnDamage() || !preventAllDamage || !(entity instanceof class_3222 player) || player.field_13974.method_14257().method_8386()) return true;
			return !isInsideDamageZone(player.method_51469(), player.method_24515());
		});

		// Runs as a second filter on where damage comes from. If the direct or the causing entity
		// stands in the zone, the player is protected wherever they stand. This filter has no
		// bypass check, and any exception lets the damage through.
		ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
			if (!enabled || ProtectionConfig.pvpDisableSpawnDamage() || !preventAllDamage || !(entity instanceof class_3222 player)) return true;
			try {
				class_1297 src = source.method_5526(); // direct source entity
				class_1297 attacker = source.method_5529();
				if (src != null && isInsideDamageZone(src.method_73183(), src.method_24515())) return false;
				if (attacker != null && isInsideDamageZone(attacker.method_73183(), attacker.method_24515())) return false;
			} catch (Throwable ignored) {}
			return true;
		});
	}

	public static boolean shouldCancelExplosion(class_1937 world, class_2338 pos) {
		if (!enabled) return false;
		if (!shouldBlockExplosions()) return false;
		// Both zones share the same centre, so this tests the larger radius. For example, with
		// break 128 and damage 200, an explosion 150 blocks away is cancelled through the damage
		// zone.
		return isInsideDamageZone(world, pos) || isInsideBreakZone(world, pos);
	}

	public static boolean shouldCancelDamage(class_3222 player, class_1282 source) {
		// Applies the same rule as the first damage handler, for callers that are not inside the
		// event.
		if (!enabled || ProtectionConfig.pvpDisableSpawnDamage() || !preventAllDamage || player.field_13974.method_14257().method_8386()) return false;
		return isInsideDamageZone(player.method_51469(), player.method_24515());
	}

	public static boolean isInsideBreakZone(class_1937 world, class_2338 pos) { return isInside(world, pos, breakRadius); }
	public static boolean isInsideDamageZone(class_1937 world, class_2338 pos) { return isInside(world, pos, damageRadius); }

	private static boolean isInside(class_1937 world, class_2338 pos, int radius) {
		// Any world that is not a server world has no zone.
		if (!(world instanceof class_3218 serverWorld)) return false;
		class_2338 spawn = serverWorld.method_74854().method_74897();
		// The band is inclusive at both ends and only applies once the vertical limit is turned
		// on.
		if (!verticalUnlimited && (pos.method_10264() < minY || pos.method_10264() > maxY)) return false;
		long dx = (long) pos.method_10263() - spawn.method_10263();
		long dz = (long) pos.method_10260() - spawn.method_10260();
		// Long arithmetic keeps the squares from overflowing. With spawn at (0,0) and radius 128,
		// (90,90) gives 16200 ≤ 16384, which is inside, while (91,91) gives 16562, which is
		// outside.
		return dx * dx + dz * dz <= (long) radius * radius;
	}

	public static boolean isEnabled() { return enabled; }
	public static void setEnabled(boolean value) { enabled = value; }
	public static int breakRadius() { return breakRadius; }
	/**
	 * Clamped to 0..1024: 5000 becomes 1024 and -3 becomes 0. A radius of 0 leaves only the spawn
	 * column.
	 */
	public static void setBreakRadius(int radius) { breakRadius = Math.max(0, Math.min(1024, radius)); }
	public static int damageRadius() { return damageRadius; }
	public static void setDamageRadius(int radius) { damageRadius = Math.max(0, Math.min(1024, radius)); }
	public static boolean verticalUnlimited() { return verticalUnlimited; }
	public static void setVerticalUnlimited(boolean value) { verticalUnlimited = value; }
	/**
	 * Stored as given, with no ordering check, and used only after setVerticalUnlimited(false).
	 */
	public static void setYBounds(int min, int max) { minY = min; maxY = max; }
	public static int minY() { return minY; }
	public static int maxY() { return maxY; }
	public static boolean preventPvp() { return preventPvp; }
	public static void setPreventPvp(boolean v) { preventPvp = v; }
	public static boolean preventAllDamage() { return preventAllDamage; }
	public static void setPreventAllDamage(boolean v) { preventAllDamage = v; }
	/**
	 * With the default flags, setPreventExplosions(false) alone still leaves this returning true.
	 */
	public static boolean shouldBlockExplosions() {
		// Explosions in spawn should always be prevented when blocks/damage are prevented
		return preventExplosions || preventAllDamage || preventBlockBreak;
	}
	public static boolean preventExplosions() { return preventExplosions; }
	public static void setPreventExplosions(boolean v) { preventExplosions = v; }
	public static boolean preventBlockBreak() { return preventBlockBreak; }
	public static void setPreventBlockBreak(boolean v) { preventBlockBreak = v; }
	public static boolean preventBlockPlace() { return preventBlockPlace; }
	public static void setPreventBlockPlace(boolean v) { preventBlockPlace = v; }
}
