package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1295;
import net.minecraft.class_1303;
import net.minecraft.class_1308;
import net.minecraft.class_1542;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_2170;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Time stop for nearby players.
 *
 * <p>Activation source:
 * <ul>
 *   <li><b>Bound item</b>: {@code /pts <seconds> item} tags the held item.
 *       Using it triggers the stop, with an item-cooldown of twice the duration.</li>
 *   <li><b>Bare command</b>: {@code /pts <seconds>} triggers the stop directly.
 *       No item-cooldown applies.</li>
 * </ul>
 * Range is {@link #rangeBlocks}, clamped to 160..640 blocks in the same dimension.
 * Teammates excluded; ops excluded.
 *
 * <h3>What freezing actually means</h3>
 * Every server tick each frozen player's position, rotation and velocity are re-asserted,
 * status effects are reapplied and item use is cancelled. Block interaction, item use,
 * entity use, breaking and attacking are refused. While any stop is active, other
 * entities in all worlds are held still.
 */
public final class ProtectionTimeStopSystems {
	private static final String TAG = "ProtectionTimeStop";
	public static int rangeBlocks = 320;
	public static final int RANGE_MIN = 160;
	public static final int RANGE_MAX = 640;
	/**
	 * Keyed by player UUID so an entry survives the player object being replaced; entries are
	 * removed only by expiry in the end-of-tick loop.
	 */
	private static final Map<UUID, Freeze> FROZEN = new ConcurrentHashMap<>();
	/**
	 * Holds the absolute millisecond time each player's bound item becomes usable again.
	 */
	private static final Map<UUID, Long> ITEM_CD = new ConcurrentHashMap<>();
	/**
	 * Mobs whose AI a stop switched off; they get it back once no freeze is left.
	 */
	private static final Set<class_1308> AI_STOPPED = ConcurrentHashMap.newKeySet();
	/**
	 * Their UUIDs, kept for a mob that a chunk unload saved without AI until it loads again.
	 */
	private static final Set<UUID> AI_STOPPED_IDS = ConcurrentHashMap.newKeySet();

	private ProtectionTimeStopSystems() {}

	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> dispatcher.register(class_2170.method_9247("pts")
				.requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
				.then(class_2170.method_9244("seconds", IntegerArgumentType.integer(1, 120))
						.executes(ctx -> run(ctx.getSource().method_9207(), IntegerArgumentType.getInteger(ctx, "seconds"), false))
						.then(class_2170.method_9247("item")
								.executes(ctx -> run(ctx.getSource().method_9207(), IntegerArgumentType.getInteger(ctx, "seconds"), true))))));

		// Bound item use.
		UseItemCallback.EVENT.register((player, world, hand) -> {
			if (world.method_8608()) return class_1269.field_5811;
			// Frozen players cannot use any item, including a bound one.
			if (frozen(player)) return class_1269.field_5814;
			if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
			class_1799 stack = sp.method_5998(hand);
			int seconds = boundSeconds(stack);
			if (seconds <= 0) return class_1269.field_5811;
			Long cd = ITEM_CD.get(sp.method_5667());
			if (cd != null && System.currentTimeMillis() < cd) {
				// Rounds the remaining cooldown up to whole seconds, so 1,001 ms left shows as 2s.
				long left = (cd - System.currentTimeMillis() + 999L) / 1000L;
				sp.method_7353(class_2561.method_43470("Time-stop item cooldown: " + left + "s").method_27692(class_124.field_1061), true);
				return class_1269.field_5814;
			}
			activate(sp, seconds);
			// Cooldown is twice the bound duration: a 30 s stop locks the item for 60 s.
			ITEM_CD.put(sp.method_5667(), System.currentTimeMillis() + seconds * 2000L);
			return class_1269.field_5812;
		});

		// Cancel all interactions while frozen.
		UseBlockCallback.EVENT.register((player, world, hand, hit) -> frozen(player) ? class_1269.field_5814 : class_1269.field_5811);
		UseEntityCallback.EVENT.register((player, world, hand, entity, hit) -> frozen(player) ? class_1269.field_5814 : class_1269.field_5811);
		AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> frozen(player) ? class_1269.field_5814 : class_1269.field_5811);
		PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> !frozen(player));

		ServerTickEvents.END_SERVER_TICK.register(server -> {
			// 1) World freeze during active stops.
			if (!FROZEN.isEmpty()) {
				// Every world is frozen while any stop is active, not only the user's dimension.
				for (class_3218 world : server.method_3738()) freezeWorld(world);
			}
			// 2) Enforce + expire player freeze each server tick.
			long now = System.currentTimeMillis();
			for (class_3222 player : server.method_3760().method_14571()) {
				Freeze freeze = FROZEN.get(player.method_5667());
				if (freeze == null) continue;
				// Expiry zeroes velocity once so the player does not resume with stale motion.
				if (now >= freeze.untilMs()) {
					FROZEN.remove(player.method_5667());
					try { player.method_18800(0, 0, 0); } catch (Throwable ignored) {}
					continue;
				}
				enforce(player, freeze);
			}
			// Expired entries of players who are not online are dropped as well.
			FROZEN.values().removeIf(f -> now >= f.untilMs());
			// 3) Give the stopped mobs their AI back once no freeze is left.
			if (FROZEN.isEmpty()) {
				for (class_1308 mob : AI_STOPPED) {
					mob.method_5977(false);
					if (mob.method_5805()) AI_STOPPED_IDS.remove(mob.method_5667());
				}
				AI_STOPPED.clear();
			}
		});
		// A stopped mob that loads again is given its AI back like the others; before the server
		// stops, all of them get it back so none is saved without it.
		ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
			if (entity instanceof class_1308 mob && AI_STOPPED_IDS.contains(mob.method_5667())) AI_STOPPED.add(mob);
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> AI_STOPPED.forEach(mob -> mob.method_5977(false)));
		// Cancel use actions before the normal tick.
		ServerTickEvents.START_SERVER_TICK.register(server -> {
			for (class_3222 player : server.method_3760().method_14571()) {
				Freeze freeze = FROZEN.get(player.method_5667());
				if (freeze == null) continue;
				if (System.currentTimeMillis() >= freeze.untilMs()) continue;
				cancelUse(player);
			}
		});
	}

	private static void enforce(class_3222 player, Freeze freeze) {
		cancelUse(player);
		try { player.method_5728(false); } catch (Throwable ignored) {}
		try { player.method_5660(false); } catch (Throwable ignored) {}
		try {
			// Kill horizontal motion and any upward velocity.
			player.method_18800(0, Math.min(0, player.method_18798().field_1351), 0);
		} catch (Throwable ignored) {}
		try {
			player.method_36456(freeze.yaw());
			player.method_36457(freeze.pitch());
			player.method_5847(freeze.yaw());
			player.method_5636(freeze.yaw());
		} catch (Throwable ignored) {}
		if (player.method_51469() instanceof class_3218 sw) {
			try {
				// An empty flag set makes the coordinates absolute, snapping the player back to
				// the stored position.
				player.method_48105(sw, freeze.x(), freeze.y(), freeze.z(), Set.of(), freeze.yaw(), freeze.pitch(), false);
			} catch (Throwable ignored) {}
		}
		try {
			// Effects last 10 ticks and are renewed every tick, so they lapse shortly after the
			// freeze ends.
			player.method_6092(new class_1293(class_1294.field_5909, 10, 255, true, false, false)); // 255 = max amp
			player.method_6092(new class_1293(class_1294.field_5901, 10, 255, true, false, false));
			player.method_6092(new class_1293(class_1294.field_5913, 10, 128, true, false, false));
			player.method_6092(new class_1293(class_1294.field_5911, 10, 255, true, false, false)); // 255 = max amp
		} catch (Throwable ignored) {}
	}

	private static void cancelUse(class_3222 player) {
		try { player.method_6075(); } catch (Throwable ignored) {}
		try { player.method_6021(); } catch (Throwable ignored) {}
	}

	public static boolean frozen(class_1657 player) {
		Freeze freeze = FROZEN.get(player.method_5667());
		return freeze != null && System.currentTimeMillis() < freeze.untilMs();
	}

	private static int run(class_3222 user, int seconds, boolean item) {
		if (item) {
			class_1799 stack = user.method_6047();
			if (stack.method_7960()) {
				user.method_7353(class_2561.method_43470("Hold an item to bind time-stop.").method_27692(class_124.field_1061), false);
				return 0;
			}
			tagItem(stack, seconds);
			user.method_7353(class_2561.method_43470("Bound " + seconds + "s time-stop. Right-click to use (CD " + seconds * 2 + "s).").method_27692(class_124.field_1060), false);
			return 1;
		}
		// Bare command activates directly, no CD applied.
		return activate(user, seconds);
	}

	/**
	 * Server ops cannot be frozen regardless of range.
	 */
	private static boolean isOp(class_3222 player) {
		try {
			// Uses the same permission level as the command, so anyone able to run it is also
			// immune.
			return player.method_64396().method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199));
		} catch (Throwable t) {
			return false;
		}
	}

	private static int activate(class_3222 user, int seconds) {
		long until = System.currentTimeMillis() + seconds * 1000L;
		MinecraftServer server = user.method_51469().method_8503();

		int n = 0;
		// Range is clamped again here because rangeBlocks is public and may be set directly
		// without setRange.
		double range = Math.max(RANGE_MIN, Math.min(RANGE_MAX, rangeBlocks));
		double rangeSq = range * range;
		for (class_3222 other : server.method_3760().method_14571()) {
			// The user never freezes themselves; a command with no other players in range still
			// succeeds and reports 0.
			if (other.method_5667().equals(user.method_5667())) continue;
			if (isOp(other)) continue; // ops/admins cannot be frozen
			// Teammates of the user are skipped.
			try {
				if (ProtectionTeamSystems.areTeammates(user, other)) continue;
			} catch (Throwable ignored) {}
			try {
				if (other.method_51469() != user.method_51469()) continue; // same dimension only
				double dx = other.method_23317() - user.method_23317();
				double dy = other.method_23318() - user.method_23318();
				double dz = other.method_23321() - user.method_23321();
				if (dx * dx + dy * dy + dz * dz > rangeSq) continue;
			} catch (Throwable ignored) {}
			// A new stop replaces any existing freeze, restarting its end time and capturing the
			// current position.
			FROZEN.put(other.method_5667(),
					new Freeze(until, other.method_23317(), other.method_23318(), other.method_23321(), other.method_36454(), other.method_36455()));
			cancelUse(other);
			other.method_7353(class_2561.method_43470("Time stop (" + seconds + "s).").method_27692(class_124.field_1064), true);
			n++;
		}
		user.method_7353(class_2561.method_43470("Time stop " + seconds + "s on " + n + " players.").method_27692(class_124.field_1076), false);
		return 1;
	}

	private static void freezeWorld(class_3218 world) {
		try {
			for (var entity : world.method_27909()) {
				if (entity instanceof class_3222 p && FROZEN.containsKey(p.method_5667())) continue;
				// All players are skipped, frozen or not; players are handled only by enforce.
				if (entity instanceof class_3222) continue;
				try { entity.method_18800(0, 0, 0); } catch (Throwable ignored) {}
				try {
					// Stall the age of items, xp orbs and clouds.
					if (entity instanceof class_1542 item) {
						// Pickup delay is refreshed each tick so items cannot be collected during
						// the stop.
						try { item.method_6982(40); } catch (Throwable ignored) {}
						// Decrementing age by one each tick offsets the tick's increment, so items
						// do not despawn.
						try { item.field_6012 = Math.max(0, item.field_6012 - 1); } catch (Throwable ignored) {}
					}
				} catch (Throwable ignored) {}
				try {
					if (entity instanceof class_1303 orb) {
						try { orb.field_6012 = Math.max(0, orb.field_6012 - 1); } catch (Throwable ignored) {}
					}
				} catch (Throwable ignored) {}
				try {
					if (entity instanceof class_1295 cloud) {
						try { cloud.field_6012 = Math.max(0, cloud.field_6012 - 1); } catch (Throwable ignored) {}
					}
				} catch (Throwable ignored) {}
				try {
					if (entity instanceof class_1308 mob) {
						// Hold mobs in place while the world is stopped.
						mob.method_18800(0, 0, 0);
						try { if (!mob.method_5987()) { mob.method_5977(true); AI_STOPPED.add(mob); AI_STOPPED_IDS.add(mob.method_5667()); } } catch (Throwable ignored) {}
					}
				} catch (Throwable ignored) {}
			}
		} catch (Throwable ignored) {}
	}

	// ----- admin / diagnostics -------------------------------------------------

	public static boolean anyActive() { return !FROZEN.isEmpty(); }

	public static void setRange(int blocks) { rangeBlocks = Math.max(RANGE_MIN, Math.min(RANGE_MAX, blocks)); }

	// ----- items ---------------------------------------------------------------

	// The bound duration is stored in the item's custom data component.
	private static int boundSeconds(class_1799 stack) {
		try {
			class_9279 existing = stack.method_58694(class_9334.field_49628);
			if (existing == null) return 0;
			class_2487 nbt = existing.method_57461();
			if (!nbt.method_10545(TAG)) return 0;
			// Stored values are clamped to 0..120 to match the command range; missing or malformed
			// data reads as 0, meaning not bound.
			return Math.min(120, Math.max(0, nbt.method_10550(TAG).orElse(0)));
		} catch (Throwable ignored) { return 0; }
	}

	private static void tagItem(class_1799 stack, int seconds) {
		try {
			class_2487 nbt = new class_2487();
			class_9279 existing = stack.method_58694(class_9334.field_49628);
			// Existing custom data is kept so other tags on the item survive binding.
			if (existing != null) nbt = existing.method_57461();
			nbt.method_10569(TAG, seconds);
			stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
		} catch (Throwable ignored) {}
	}

	private record Freeze(long untilMs, double x, double y, double z, float yaw, float pitch) {}
}
