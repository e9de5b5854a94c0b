/*
 * Keeps a server-wide table of pending teleport requests, keyed by the target's UUID, plus a
 * per-sender cooldown, and drives both from chat commands and server events. request() checks and
 * stores a Request; accept() and deny() take the caller's entry out; cancel() drops the caller's
 * outgoing entries; tick() prunes expired ones at the end of every server tick. A disconnect
 * purges any entry and cooldown involving the leaving player. register() must run at startup so
 * the commands, the tick hook and the disconnect hook are in place before anyone uses TPA.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7157;
import net.minecraft.server.MinecraftServer;

/**
 * /tpa {@code <player>} request; /tpahere {@code <player>} request; targets use /tpaccept or /tpadeny.
 * Offline players at confirm time fail gracefully.
 */
public final class ProtectionTpaSystems {
	private ProtectionTpaSystems() {
	}

	/**
	 * Keyed by target UUID, so a new request to the same target replaces the older one and each
	 * target holds at most one pending request.
	 */
	private static final Map<UUID, Request> PENDING = new ConcurrentHashMap<>();
	private static boolean enabled = true;
	/**
	 * Request lifetime; request() turns it into an absolute deadline, e.g. 60 s gives expiresAt =
	 * now + 60000 ms.
	 */
	private static int timeoutSeconds = 60;
	private static int cooldownSeconds = 15;

	/**
	 * Sender UUID to the epoch millisecond before which that sender may not send another request.
	 */
	private static final Map<UUID, Long> COOLDOWN = new ConcurrentHashMap<>();

	public static void register() {
		CommandRegistrationCallback.EVENT.register(ProtectionTpaSystems::registerCommands);
		ServerTickEvents.END_SERVER_TICK.register(ProtectionTpaSystems::tick);
		// Prune per-player state on disconnect so these maps cannot leak over time.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			UUID id = handler.field_14140.method_5667();
			// Matches the leaver as the key or as either party, so no stale request naming them
			// can be accepted later.
			PENDING.entrySet().removeIf(e -> e.getKey().equals(id) || e.getValue().from.equals(id)
					|| e.getValue().to.equals(id));
			COOLDOWN.remove(id);
		});
	}

	/**
	 * All five commands share the same requires predicate on the source; tpa and tpahere differ
	 * only in the here flag passed to request().
	 */
	private static void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 access, class_2170.class_5364 env) {
		dispatcher.register(class_2170.method_9247("tpa")
				.requires(s -> s.method_43737())
				.then(class_2170.method_9244("player", class_2186.method_9305())
						.executes(ctx -> request(ctx, false))));
		dispatcher.register(class_2170.method_9247("tpahere")
				.requires(s -> s.method_43737())
				.then(class_2170.method_9244("player", class_2186.method_9305())
						.executes(ctx -> request(ctx, true))));
		dispatcher.register(class_2170.method_9247("tpaccept")
				.requires(s -> s.method_43737())
				.executes(ProtectionTpaSystems::accept));
		dispatcher.register(class_2170.method_9247("tpadeny")
				.requires(s -> s.method_43737())
				.executes(ProtectionTpaSystems::deny));
		dispatcher.register(class_2170.method_9247("tpacancel")
				.requires(s -> s.method_43737())
				.executes(ProtectionTpaSystems::cancel));
	}

	private static int request(CommandContext<class_2168> ctx, boolean here) {
		if (!enabled) {
			ctx.getSource().method_9213(class_2561.method_43470("TPA is disabled."));
			return 0;
		}
		class_3222 from;
		class_3222 to;
		// Any failure resolving the sender or the named player ends the command with 0 and no
		// message.
		try {
			from = ctx.getSource().method_9207();
			to = class_2186.method_9315(ctx, "player");
		} catch (Exception e) {
			return 0;
		}
		if (from.method_5667().equals(to.method_5667())) {
			ctx.getSource().method_9213(class_2561.method_43470("You cannot TPA to yourself."));
			return 0;
		}
		if (ProtectionCombatLockSystems.isLocked(from)) {
			ctx.getSource().method_9213(class_2561.method_43470("You cannot use TPA while in combat."));
			return 0;
		}
		long now = System.currentTimeMillis();
		Long cd = COOLDOWN.get(from.method_5667());
		if (cd != null && now < cd) {
			// Rounds the time left up to whole seconds: 1500 ms left gives (1500 + 999) / 1000 =
			// 2s.
			ctx.getSource().method_9213(class_2561.method_43470("TPA cooldown: " + ((cd - now + 999L) / 1000L) + "s."));
			return 0;
		}
		// The cooldown is set only after every check passes, so a rejected attempt does not
		// restart it.
		PENDING.put(to.method_5667(), new Request(from.method_5667(), to.method_5667(), here, now + timeoutSeconds * 1000L));
		COOLDOWN.put(from.method_5667(), now + cooldownSeconds * 1000L);
		from.method_7353(class_2561.method_43470("TPA request sent to " + to.method_5477().getString() + ".")
				.method_27692(class_124.field_1060), false);
		if (here) {
			to.method_7353(class_2561.method_43470(from.method_5477().getString() + " requested you teleport to them. /tpaccept or /tpadeny")
					.method_27692(class_124.field_1075), false);
		} else {
			to.method_7353(class_2561.method_43470(from.method_5477().getString() + " requested to teleport to you. /tpaccept or /tpadeny")
					.method_27692(class_124.field_1075), false);
		}
		return 1;
	}

	private static int accept(CommandContext<class_2168> ctx) {
		class_3222 player;
		try {
			player = ctx.getSource().method_9207();
		} catch (Exception e) {
			return 0;
		}
		// Checked before removal, so a target in combat keeps the request and can accept once
		// unlocked.
		if (ProtectionCombatLockSystems.isLocked(player)) {
			ctx.getSource().method_9213(class_2561.method_43470("You cannot accept TPA while in combat."));
			return 0;
		}
		// Removing first means the request is consumed even when a later check fails; an expired
		// entry not yet pruned is treated as absent.
		Request req = PENDING.remove(player.method_5667());
		if (req == null || req.expiresAt < System.currentTimeMillis()) {
			ctx.getSource().method_9213(class_2561.method_43470("No pending TPA request."));
			return 0;
		}
		MinecraftServer server = player.method_51469().method_8503();
		class_3222 from = server.method_3760().method_14602(req.from);
		class_3222 to = server.method_3760().method_14602(req.to);
		if (from == null || to == null) {
			ctx.getSource().method_9213(class_2561.method_43470("Player went offline."));
			return 0;
		}
		if (ProtectionCombatLockSystems.isLocked(from) || ProtectionCombatLockSystems.isLocked(to)) {
			ctx.getSource().method_9213(class_2561.method_43470("TPA cancelled \u2014 a player is in combat."));
			return 0;
		}
		// With here the target moves to the sender, otherwise the sender moves to the target,
		// taking the destination's position and rotation.
		class_3222 mover = req.here ? to : from;
		class_3222 dest = req.here ? from : to;
		if (!(dest.method_51469() instanceof class_3218 world)) {
			return 0;
		}
		mover.method_48105(world, dest.method_23317(), dest.method_23318(), dest.method_23321(),
				Set.of(), dest.method_36454(), dest.method_36455(), false);
		from.method_7353(class_2561.method_43470("TPA accepted.").method_27692(class_124.field_1060), false);
		to.method_7353(class_2561.method_43470("TPA accepted.").method_27692(class_124.field_1060), false);
		return 1;
	}

	private static int deny(CommandContext<class_2168> ctx) {
		class_3222 player;
		try {
			player = ctx.getSource().method_9207();
		} catch (Exception e) {
			return 0;
		}
		// Unlike accept(), there is no expiry check here; tick() normally prunes expired entries
		// first.
		Request req = PENDING.remove(player.method_5667());
		if (req == null) {
			ctx.getSource().method_9213(class_2561.method_43470("No pending TPA request."));
			return 0;
		}
		MinecraftServer server = player.method_51469().method_8503();
		class_3222 from = server.method_3760().method_14602(req.from);
		if (from != null) {
			from.method_7353(class_2561.method_43470("TPA denied.").method_27692(class_124.field_1061), false);
		}
		player.method_7353(class_2561.method_43470("TPA denied.").method_27692(class_124.field_1054), false);
		return 1;
	}

	private static int cancel(CommandContext<class_2168> ctx) {
		class_3222 player;
		try {
			player = ctx.getSource().method_9207();
		} catch (Exception e) {
			return 0;
		}
		// Removes every outgoing request from this player, since one sender can have entries under
		// several targets.
		boolean removed = PENDING.entrySet().removeIf(e -> e.getValue().from.equals(player.method_5667()));
		if (!removed) {
			ctx.getSource().method_9213(class_2561.method_43470("No outgoing TPA to cancel."));
			return 0;
		}
		player.method_7353(class_2561.method_43470("TPA cancelled.").method_27692(class_124.field_1054), false);
		return 1;
	}

	private static void tick(MinecraftServer server) {
		long now = System.currentTimeMillis();
		// The size caps below drop all entries of a map at once, not just the oldest ones.
		PENDING.entrySet().removeIf(e -> e.getValue().expiresAt < now);
		// Safety net against unbounded growth.
		if (PENDING.size() > 256) {
			PENDING.clear();
		}
		if (COOLDOWN.size() > 512) {
			COOLDOWN.clear();
		}
	}

	public static boolean isEnabled() {
		return enabled;
	}

	public static void setEnabled(boolean v) {
		enabled = v;
	}

	/**
	 * from is the requester, to is the target; expiresAt is an epoch millisecond deadline.
	 */
	private record Request(UUID from, UUID to, boolean here, long expiresAt) {
	}
}
