/*
 * Enforces a PvP combat tag. When one player damages another, both are tagged for a set time. A
 * player who disconnects while tagged leaves an OfflineDeath: their position and serialized
 * inventory, plus a deadline after which they are killed and the items are dropped. register hooks
 * lifecycle, damage, connection, death, respawn, item-use and tick events, and all of them share
 * static maps keyed by player UUID. tick runs every server tick to end finished tags, drop
 * opponents who are no longer active, hold the timer while the player hides, and punish escape
 * beyond escapeDistance with elytra and spear restrictions. Only the enabled flag and pending
 * offline deaths are written to the JSON file, and register must run before the server starts so
 * that path is set.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5455;
import net.minecraft.class_6903;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class ProtectionCombatLogSystems {
	/**
	 * A default Gson that reads and writes PersistFile and its nested OfflineDeath objects through
	 * their fields.
	 */
	private static final Gson GSON = new GsonBuilder().create();
	/**
	 * Live combat state per player. An entry stays after its tag ends while postSurviveUntilMs is
	 * still in the future, so a repeat logout can be punished harder; tick prunes entries after
	 * that.
	 */
	private static final Map<UUID, com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState> STATES = new HashMap<>();
	/**
	 * Epoch-millisecond deadline set for 15 seconds after a player dies. While the player's entry
	 * or their opponent's entry is live, tick skips escape detection and the countdown message.
	 */
	private static final Map<UUID, Long> DEATH_SUPPRESS = new HashMap<>();
	/**
	 * Players who left while tagged. This is the only combat data saved to disk.
	 */
	private static final Map<UUID, com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath> OFFLINE = new HashMap<>();
	/**
	 * End of an elytra ban in epoch ms. It is set on the first escaping tick and later escaping
	 * ticks do not extend it.
	 */
	private static final Map<UUID, Long> ELYTRA_UNTIL = new HashMap<>();
	/**
	 * End of a spear ban in epoch ms. It is rewritten on every escaping tick, so it ends
	 * spearPunishSeconds after the last one.
	 */
	private static final Map<UUID, Long> SPEAR_DISABLED_UNTIL = new HashMap<>();
	private static Path path;
	/**
	 * Lets an unforced save run at most once every 5 seconds.
	 */
	private static long lastSaveMs;
	private static int tickCounter;
	private static boolean enabled = true;
	/**
	 * Tick values become milliseconds by multiplying by 50 (20 ticks per second): 1200 ticks is a
	 * 60 s tag and 6000 ticks is a 300 s post-survive window.
	 */
	private static int combatDurationTicks = 1200;
	/**
	 * Offline deadline for a first combat logout. The next two fields are used for repeat logouts
	 * inside the post-survive window.
	 */
	private static int disconnectTimerSeconds = 120;
	private static int postSurviveWindowTicks = 6000;
	private static int secondDisconnectSeconds = 60;
	private static int thirdDisconnectSeconds = 15;
	/**
	 * Horizontal distance in blocks and compared squared: the default 128 becomes 16384.
	 */
	private static int escapeDistance = 128;
	private static int escapeCoordIntervalTicks = 5;
	private static int elytraPunishSeconds = 150;
	private static int spearPunishSeconds = 60;
	/**
	 * Escape detection only applies while the player's Y lies between minEscapeY and this value.
	 */
	private static int maxEscapeY = 512;
	private static int minEscapeY = -64;
	private static boolean removeDarkness = true;

	private ProtectionCombatLogSystems() {
	}

	public static void register() {
		// load and save both use this path, which is why register has to run before SERVER_STARTED
		// fires.
		path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("combat_log.json");
		ServerLifecycleEvents.SERVER_STARTED.register(server -> {
			load();
			enabled = true;
			Protectionmod.LOGGER.info("Combat log active (duration {}s, disconnect {}s).",
					combatDurationTicks / 20, disconnectTimerSeconds);
		});
		// The server disconnects everyone after this, which is no combat logout, so the tags go
		// first.
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
			STATES.clear();
			// A forced save so that pending offline deaths survive the shutdown.
			save(true);
		});
		// Registered inside try so that a failure here still lets the remaining registrations run.
		try {
			// Returning false cancels the damage. The hit is cancelled when the two players are
			// teammates and the victim's friendly fire is off, or when the anti-ping check blocks
			// the hit. Any exception lets the damage through. This check does not read enabled.
			ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
				try {
					if (!(entity instanceof class_3222 victim)) {
						return true;
					}
					class_3222 attacker = resolveAttacker(source);
					if (attacker == null || attacker == victim) {
						return true;
					}
					if (ProtectionTeamSystems.areTeammates(attacker, victim)
							&& !ProtectionTeamSystems.friendlyFireEnabled(victim)) {
						return false;
					}
					if (ProtectionAntiPingSystems.shouldBlockPvp(attacker, victim)) {
						return false;
					}
					return true;
				} catch (Throwable e) {
					return true;
				}
			});
		} catch (Throwable ignored) {
		}

		// Tags both players after real PvP damage. Self-damage, hits without a player attacker and
		// hits vetoed by the anti-ping check do not tag.
		ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
			if (!enabled) {
				return;
			}
			if (!(entity instanceof class_3222 victim)) {
				return;
			}
			class_3222 attacker = resolveAttacker(source);
			if (attacker != null && attacker != victim) {
				if (ProtectionAntiPingSystems.shouldBlockPvp(attacker, victim)) {
					return;
				}
				// A hit counts if damage taken was positive, if it was blocked, or if base damage
				// was positive. For example, a shield block with taken 0 and blocked true still
				// tags.
				if (!(taken <= 0.0F) || blocked || base > 0.0F) {
					// If a team check throws, the code falls through and tags anyway.
					try {
						if (ProtectionTeamSystems.shouldSkipCombatLog(attacker, victim)
								|| ProtectionTeamSystems.areTeammates(attacker, victim)) {
							return;
						}
					} catch (Throwable ignored) {
					}

					tag(attacker, victim);
					ProtectionDebug.log("combatlog", "tag " + attacker.method_5477().getString() + " <-> "
							+ victim.method_5477().getString() + " dmg=" + taken + " blocked=" + blocked);
				}
			}
		});
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
			if (!enabled) {
				return;
			}
			class_3222 player = handler.field_14140;
			// The state is removed on every disconnect, so an untagged or expired player leaves
			// nothing behind. Only a tag that is still running produces an OfflineDeath.
			com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState state = STATES.remove(player.method_5667());
			long now = System.currentTimeMillis();
			if (state == null || !state.tagged || state.combatUntilMs <= now) {
				return;
			}
			// Picks the offline timer. A first logout gets disconnectTimerSeconds (120). Inside
			// the post-survive window, a level below 2 gets secondDisconnectSeconds (60), level 2
			// or higher gets thirdDisconnectSeconds (15), and the level goes up by one.
			int seconds = disconnectTimerSeconds;
			if (now <= state.postSurviveUntilMs) {
				seconds = state.escalationLevel >= 2 ? thirdDisconnectSeconds : secondDisconnectSeconds;
				state.escalationLevel++;
			}

			com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath offline = new com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath();
			offline.uuid = player.method_5667();
			offline.name = player.method_5477().getString();
			offline.worldKey = player.method_51469().method_27983().method_29177().toString();
			offline.x = player.method_23317();
			offline.y = player.method_23318();
			offline.z = player.method_23321();
			// The long multiplication keeps seconds * 1000 from overflowing int.
			offline.deadlineMs = now + seconds * 1000L;
			// The inventory is captured now, so a later kill drops this snapshot at the logout
			// position.
			offline.inventory = serializeInventory(player);
			offline.lastOpponent = state.opponent;
			offline.escalationLevel = state.escalationLevel;
			OFFLINE.put(player.method_5667(), offline);
			save(true);
			Protectionmod.LOGGER.info("Combat-log: {} left while tagged ({}s timer). Opponent={}", offline.name, seconds,
					offline.lastOpponent);
			ProtectionDebug.log("combatlog", "DISCONNECT " + offline.name + " timer=" + seconds + "s");
			// Broadcasts the red notice to every online player.
			server.method_3760()
					.method_43514(
							class_2561.method_43470("[CombatLog] " + offline.name + " logged out in combat (" + seconds
									+ "s). Will die if not back in time.").method_27692(class_124.field_1061),
							false);
		});
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			if (!enabled) {
				return;
			}
			com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath offline = OFFLINE.get(handler.field_14140
					.method_5667());
			if (offline == null) {
				return;
			}
			long now = System.currentTimeMillis();
			// Back after the deadline: the player is killed on join.
			if (now >= offline.deadlineMs) {
				OFFLINE.remove(handler.field_14140.method_5667());
				// The entry is put back before killPlayer so that killPlayer finds the snapshot
				// and uses the saved inventory and logout coordinates. killPlayer removes the
				// entry itself.
				offline.inventory = offline.inventory;
				OFFLINE.put(handler.field_14140.method_5667(), offline);
				killPlayer(handler.field_14140);
				save(true);
				handler.field_14140.method_7353(
						class_2561.method_43470("You combat-logged and were killed.").method_27692(class_124.field_1079),
						false);
			} else {
				// Back in time: the pending death is dropped and a full fresh tag is started. The
				// level is raised to at least 1 and a post-survive window opens, so logging out
				// again inside it uses the 60 s or 15 s timer.
				OFFLINE.remove(handler.field_14140.method_5667());
				com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState st = STATES.computeIfAbsent(
						handler.field_14140.method_5667(), id -> new com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState());
				st.tagged = true;
				st.combatUntilMs = now + combatDurationTicks * 50L;
				st.opponent = offline.lastOpponent;
				st.escalationLevel = Math.max(offline.escalationLevel, 1);
				st.postSurviveUntilMs = now + postSurviveWindowTicks * 50L;
				save(true);
				// Whole seconds of the new tag, at least 1, shown to the player.
				long sec = Math.max(1L, combatDurationTicks / 20L);
				handler.field_14140.method_7353(class_2561.method_43470("You reconnected in combat — " + sec
								+ "s combat tag. Logging out again is punished.").method_27692(class_124.field_1061),
						false);
				ProtectionDebug.log("combatlog", "REJOIN " + offline.name + " remaining=" + sec + "s");
			}
		});
		ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> {
			if (entity instanceof class_3222 player) {
				// Starts 15 s of death suppression and clears combat for the dead player and for
				// every opponent's link to them.
				DEATH_SUPPRESS.put(player.method_5667(), System.currentTimeMillis() + 15000L);
				clearCombat(player.method_5667());
			}
		});
		try {
			ServerPlayerEvents.AFTER_RESPAWN.register((oldP, newP, alive) -> {
				// Clears again under the respawned player's UUID, covering any tag added between
				// death and respawn.
				clearCombat(newP.method_5667());
			});
		} catch (Throwable ignored) {
		}

		// Only on server worlds and only during a running spear ban does a spear-like item in the
		// used hand make the callback return field_5814 with the "disabled" message. Every other
		// path returns field_5811.
		UseItemCallback.EVENT.register((player, world, hand) -> {
			if (world.method_8608()) {
				return class_1269.field_5811;
			}
			if (!(player instanceof class_3222 sp)) {
				return class_1269.field_5811;
			}
			Long until = SPEAR_DISABLED_UNTIL.get(sp.method_5667());
			if (until != null && System.currentTimeMillis() < until) {
				class_1799 stack = sp.method_5998(hand);
				if (isSpearWeapon(stack)) {
					sp.method_7353(class_2561.method_43470("Spear/trident disabled (combat escape).")
							.method_27692(class_124.field_1061), true);
					return class_1269.field_5814;
				} else {
					return class_1269.field_5811;
				}
			} else {
				return class_1269.field_5811;
			}
		});
		// tick runs at the end of every server tick.
		ServerTickEvents.END_SERVER_TICK.register(com.Melrivio.Mod.ProtectionCombatLogSystems::tick);
	}

	public static boolean isEnabled() {
		return enabled;
	}

	/**
	 * A tag only counts while tagged is set and combatUntilMs is ahead of now. An entry that has
	 * expired but not yet been pruned therefore reads as not in combat.
	 */
	public static boolean isInCombat(class_3222 player) {
		com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState s = STATES.get(player.method_5667());
		return s != null && s.tagged && s.combatUntilMs > System.currentTimeMillis();
	}

	public static int combatDurationSeconds() {
		// Ticks are rounded down to whole seconds, with a floor of 1.
		return Math.max(1, combatDurationTicks / 20);
	}

	public static void setCombatDurationSeconds(int seconds) {
		// Seconds are capped at 3600 before conversion and the result has a floor of 20 ticks. For
		// example, 0 gives 20 ticks (1 s) and 5000 gives 72000 ticks.
		combatDurationTicks = Math.max(20, Math.min(3600, seconds) * 20);
		save(true);
	}

	public static int getDisconnectTimerSeconds() {
		return disconnectTimerSeconds;
	}

	public static void setDisconnectTimerSeconds(int seconds) {
		disconnectTimerSeconds = Math.max(5, Math.min(3600, seconds));
		save(true);
	}

	/**
	 * Disabling drops live tags and elytra bans but keeps OFFLINE and spear bans. tick returns
	 * early while disabled, so pending deaths wait until it is enabled again.
	 */
	public static void setEnabled(boolean v) {
		enabled = v;
		if (!v) {
			STATES.clear();
			ELYTRA_UNTIL.clear();
		}

		save(true);
	}

	public static int getEscapeDistance() {
		return escapeDistance;
	}

	public static void setEscapeDistance(int v) {
		// A value of 0 makes any distance count as escaping, because distSq >= 0 always holds.
		escapeDistance = Math.max(0, Math.min(100000, v));
		save(true);
	}

	public static int getElytraPunishSeconds() {
		return elytraPunishSeconds;
	}

	public static void setElytraPunishSeconds(int v) {
		elytraPunishSeconds = Math.max(0, Math.min(3600, v));
		save(true);
	}

	public static int getSpearPunishSeconds() {
		return spearPunishSeconds;
	}

	public static void setSpearPunishSeconds(int v) {
		spearPunishSeconds = Math.max(0, Math.min(3600, v));
		save(true);
	}

	public static int postSurviveWindowSeconds() {
		return Math.max(1, postSurviveWindowTicks / 20);
	}

	public static void setPostSurviveWindowSeconds(int v) {
		// Capped at 36000 s before multiplying by 20, so the maximum is 720000 ticks. The minimum
		// is 20 ticks.
		postSurviveWindowTicks = Math.max(20, Math.min(36000, v) * 20);
		save(true);
	}

	public static int getSecondDisconnectSeconds() {
		return secondDisconnectSeconds;
	}

	public static void setSecondDisconnectSeconds(int v) {
		secondDisconnectSeconds = Math.max(5, Math.min(3600, v));
		save(true);
	}

	public static int getThirdDisconnectSeconds() {
		return thirdDisconnectSeconds;
	}

	public static void setThirdDisconnectSeconds(int v) {
		thirdDisconnectSeconds = Math.max(1, Math.min(3600, v));
		save(true);
	}

	public static int getEscapeCoordIntervalTicks() {
		return escapeCoordIntervalTicks;
	}

	public static void setEscapeCoordIntervalTicks(int v) {
		escapeCoordIntervalTicks = Math.max(1, Math.min(100, v));
		save(true);
	}

	public static int getMaxEscapeY() {
		return maxEscapeY;
	}

	public static void setMaxEscapeY(int v) {
		// No clamp. If minEscapeY is above maxEscapeY, the Y check in tick never passes.
		maxEscapeY = v;
		save(true);
	}

	public static int getMinEscapeY() {
		return minEscapeY;
	}

	public static void setMinEscapeY(int v) {
		minEscapeY = v;
		save(true);
	}

	public static boolean isRemoveDarkness() {
		return removeDarkness;
	}

	public static void setRemoveDarkness(boolean v) {
		removeDarkness = v;
		save(true);
	}

	public static boolean isTagged(UUID uuid) {
		com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState s = STATES.get(uuid);
		return s != null && s.tagged && s.combatUntilMs > System.currentTimeMillis();
	}

	/**
	 * Drops expired entries as they are read. A null id is never suppressed.
	 */
	private static boolean isDeathSuppressed(UUID id) {
		if (id == null) {
			return false;
		} else {
			Long until = DEATH_SUPPRESS.get(id);
			if (until == null) {
				return false;
			} else if (System.currentTimeMillis() >= until) {
				DEATH_SUPPRESS.remove(id);
				return false;
			} else {
				return true;
			}
		}
	}

	/**
	 * Removes the player's own state, then unlinks that id from other players' opponent sets.
	 * Where the removed id was someone's main opponent, an arbitrary remaining opponent takes its
	 * place, or null if none remain. The other players keep their own tags.
	 */
	private static void clearCombat(UUID id) {
		com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState st = STATES.remove(id);
		if (st != null) {
			st.tagged = false;
			st.combatUntilMs = 0L;
			st.opponent = null;
			if (st.opponents != null) {
				// Iterates over a copy because the sets are changed inside the loop.
				for (UUID other : new HashSet<>(st.opponents)) {
					com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState os = STATES.get(other);
					if (os != null && os.opponents != null) {
						os.opponents.remove(id);
						if (id.equals(os.opponent)) {
							os.opponent = os.opponents.isEmpty() ? null : os.opponents.iterator().next();
						}
					}
				}

				st.opponents.clear();
			}
		}

		// A second pass reaches states that list this id but are not in the player's own set.
		for (com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState os : STATES.values()) {
			if (os != null && os.opponents != null) {
				os.opponents.remove(id);
				if (id.equals(os.opponent)) {
					os.opponent = os.opponents.isEmpty() ? null : os.opponents.iterator().next();
				}
			}
		}
	}

	/**
	 * Tagging is mutual: each side records the other.
	 */
	private static void tag(class_3222 a, class_3222 b) {
		addTag(a, b);
		addTag(b, a);
	}

	private static void addTag(class_3222 self, class_3222 other) {
		// The timer is only ever extended: the later of the current end and now plus the full
		// duration wins. The latest attacker becomes the main opponent.
		long until = System.currentTimeMillis() + combatDurationTicks * 50L;
		com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState state = STATES.computeIfAbsent(self.method_5667(),
				id -> new com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState());
		state.tagged = true;
		state.combatUntilMs = Math.max(state.combatUntilMs, until);
		state.opponent = other.method_5667();
		if (state.opponents == null) {
			state.opponents = new HashSet<>();
		}
		state.opponents.add(other.method_5667());
		if (removeDarkness) {
			self.method_6016(class_1294.field_38092);
		}
	}

	/**
	 * An opponent stays active while a pending offline death exists for them, so logging out does
	 * not end combat for the other side. Otherwise the opponent must be online, pass method_5805,
	 * have health above 0 and hold an unexpired tag of their own.
	 */
	private static boolean enemyStillActive(MinecraftServer server, UUID id, long now) {
		if (id == null) {
			return false;
		}
		if (OFFLINE.containsKey(id)) {
			return true;
		} else {
			class_3222 p = server.method_3760().method_14602(id);
			if (p == null) {
				return false;
			} else if (p.method_5805() && !(p.method_6032() <= 0.0F)) {
				com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState s = STATES.get(id);
				return s != null && s.tagged && s.combatUntilMs > now;
			} else {
				return false;
			}
		}
	}

	private static void tick(MinecraftServer server) {
		if (!enabled) {
			return;
		}
		long now = System.currentTimeMillis();
		tickCounter++;
		// Offline deaths past their deadline are only carried out here when the player is online.
		// Entries for players still away stay until JOIN kills them.
		Iterator<Map.Entry<UUID, com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath>> it = OFFLINE.entrySet().iterator();
		boolean changed = false;
		while (it.hasNext()) {
			Map.Entry<UUID, com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath> e = it.next();
			if (now < e.getValue().deadlineMs) {
				continue;
			}

			com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath offline = e.getValue();
			class_3222 online = server.method_3760().method_14602(e.getKey());
			if (online != null) {
				it.remove();
				changed = true;
				killPlayer(online);
			}
		}
		if (changed) {
			// An unforced save, so at most one write every 5 s.
			save(false);
		}

		// Nothing below has work to do without combat state or elytra bans.
		if (STATES.isEmpty() && ELYTRA_UNTIL.isEmpty()) {
			return;
		}
		for (class_3222 player : server.method_3760().method_14571()) {
			// Elytra bans expire here for every online player, tagged or not.
			Long elytraUntil = ELYTRA_UNTIL.get(player.method_5667());
			if (elytraUntil != null && now >= elytraUntil) {
				ELYTRA_UNTIL.remove(player.method_5667());
			}

			com.Melrivio.Mod.ProtectionCombatLogSystems.CombatState state = STATES.get(player.method_5667());
			if (state == null || !state.tagged) {
				continue;
			}
			// A dead player's combat is cleared instead of counted down.
			if (!player.method_5805() || player.method_6032() <= 0.0F) {
				clearCombat(player.method_5667());
				continue;
			}

			if (state.opponents == null) {
				state.opponents = new HashSet<>();
			}
			// The main opponent is folded into the set before pruning, so it gets checked as well.
			if (state.opponent != null) {
				state.opponents.add(state.opponent);
			}
			state.opponents.removeIf(id -> !enemyStillActive(server, id, now));
			if (state.opponents.isEmpty()) {
				clearCombat(player.method_5667());
				player.method_7353(
						class_2561.method_43470("Combat ended — no living opponents.").method_27692(class_124.field_1060),
						true);
				continue;
			}
			// After pruning, the first element of the HashSet becomes the main opponent, which is
			// an arbitrary choice among those left.
			state.opponent = state.opponents.iterator().next();
			if (removeDarkness) {
				player.method_6016(class_1294.field_38092);
			}

			// The timer ran out while opponents were still active. The tag ends and the
			// post-survive window opens. The entry is kept so the escalation level survives until
			// the pruning at the end of tick.
			if (now >= state.combatUntilMs) {
				state.tagged = false;
				state.postSurviveUntilMs = now + postSurviveWindowTicks * 50L;
				state.escalationLevel = Math.max(state.escalationLevel, 1);
				continue;
			}

			if (tickCounter % 20 == 0) {
			}

			// While hiding, the timer is extended by one tick each tick, i.e. it does not run down
			boolean hiding = isHiding(player);
			if (hiding) {
				if (!state.hidePaused) {
					state.hidePaused = true;
					player.method_7353(
							class_2561.method_43470("Combat timer paused — stop hiding!").method_27692(
									class_124.field_1065),
							true);
				}
				// Adding 50 ms per 50 ms tick leaves the remaining time unchanged.
				state.combatUntilMs += 50L;
			} else if (state.hidePaused) {
				state.hidePaused = false;
				player.method_7353(
						class_2561.method_43470("Combat timer resumed.").method_27692(class_124.field_1054), true);
			}
			// During a spear ban, spear-like stacks in either hand get method_62835 with 40 again
			// on every tick. This only happens while the player is tagged; UseItemCallback still
			// refuses them afterwards.
			Long spearBan = SPEAR_DISABLED_UNTIL.get(player.method_5667());
			if (spearBan != null) {
				if (now >= spearBan) {
					SPEAR_DISABLED_UNTIL.remove(player.method_5667());
				} else {
					for (class_1799 hand : new class_1799[]{player.method_6047(), player.method_6079()}) {
						if (isSpearWeapon(hand)) {
							try {
								player.method_7357().method_62835(hand, 40);
							} catch (Throwable ignored) {
							}
						}
					}
				}
			}
			// During an elytra ban, a field_8833 stack in the chest slot is moved into the
			// inventory with method_7398, and method_66281 runs whenever method_6128 is true.
			Long elytraBan = ELYTRA_UNTIL.get(player.method_5667());
			if (elytraBan != null) {
				if (now >= elytraBan) {
					ELYTRA_UNTIL.remove(player.method_5667());
				} else {
					class_1799 chest = player.method_6118(class_1304.field_6174);
					if (!chest.method_7960() && chest.method_31574(class_1802.field_8833)) {
						player.method_5673(class_1304.field_6174, class_1799.field_8037);
						player.method_31548().method_7398(chest);
					}

					if (player.method_6128()) {
						player.method_66281();
					}
				}
			}
			class_3222 opponent = state.opponent == null ? null : server.method_3760().method_14602(state.opponent);
			// Skips escape handling and all countdown messages for the rest of this player's tick.
			if (isDeathSuppressed(player.method_5667()) || state.opponent != null && isDeathSuppressed(state.opponent)) {
				continue;
			}
			boolean escaping = false;
			String escapeCoords = "";
			// A jump of more than 10 blocks since the last tick counts as a teleport, not an escape
			boolean teleported = false;
			if (state.hasLastPos) {
				double jx = player.method_23317() - state.lastX;
				double jy = player.method_23318() - state.lastY;
				double jz = player.method_23321() - state.lastZ;
				// 100 is the square of the 10-block jump limit.
				if (jx * jx + jy * jy + jz * jz > 100.0) {
					teleported = true;
				}
			}

			// The last position is updated every tick, so the jump test always compares
			// consecutive ticks.
			state.lastX = player.method_23317();
			state.lastY = player.method_23318();
			state.lastZ = player.method_23321();
			state.hasLastPos = true;
			// Escape needs an online opponent who is alive with health above 0.
			if (opponent != null && opponent.method_5805() && opponent.method_6032() > 0.0F && player.method_5805()) {
				double y = player.method_23318();
				if (y <= maxEscapeY && y >= minEscapeY) {
					double dx = player.method_23317() - opponent.method_23317();
					double dz = player.method_23321() - opponent.method_23321();
					// Only horizontal distance counts. For example, dx 100 and dz 90 give 18100,
					// which is at least 16384, so the player is escaping at the default 128.
					double distSq = dx * dx + dz * dz;
					double thresh = (double) escapeDistance * escapeDistance;
					if (distSq >= thresh && !teleported) {
						escaping = true;
						class_2338 bp = player.method_24515();
						escapeCoords = bp.method_10263() + " " + bp.method_10264() + " " + bp.method_10260();
						// This freezes the timer just as hiding does. If the player is hiding and
						// escaping at once, the end moves forward by a net 50 ms each tick.
						state.combatUntilMs += 50L;
						if (player.method_6128() || player.method_6118(class_1304.field_6174).method_31574(
								class_1802.field_8833)) {
							// The elytra ban starts only once, so staying away does not lengthen
							// it.
							if (!ELYTRA_UNTIL.containsKey(player.method_5667())) {
								ELYTRA_UNTIL.put(player.method_5667(), now + elytraPunishSeconds * 1000L);
							}

							class_1799 elytra = player.method_6118(class_1304.field_6174);
							if (!elytra.method_7960() && elytra.method_31574(class_1802.field_8833)) {
								player.method_5673(class_1304.field_6174, class_1799.field_8037);
								player.method_31548().method_7398(elytra);
							}

							if (player.method_6128()) {
								player.method_66281();
							}
						}

						// The same stack matching as isSpearWeapon, with spearPunishSeconds turned
						// into ticks: for example, 60 s becomes 1200.
						SPEAR_DISABLED_UNTIL.put(player.method_5667(), now + spearPunishSeconds * 1000L);
						for (class_1799 hand : new class_1799[]{player.method_6047(), player.method_6079()}) {
							if (!hand.method_7960()) {
								String path = class_7923.field_41178.method_10221(hand.method_7909()).method_12832();
								if (path.contains("spear") || path.contains("trident") || path.contains("mace")) {
									try {
										player.method_7357().method_62835(hand, spearPunishSeconds * 20);
									} catch (Throwable ignored) {
									}
								}
							}
						}
					}
				}
			}

			// Rounds up to whole seconds: 1500 ms shows 2 s, and any value at or below 0 shows 0.
			long remainingSec = Math.max(0L, (state.combatUntilMs - now + 999L) / 1000L);
			if (escaping && player.method_5805() && player.method_6032() > 0.0F
					&& !isDeathSuppressed(player.method_5667())) {
				player.method_7353(
						class_2561.method_43470("Combat: " + remainingSec + "s [ESCAPE] " + escapeCoords).method_27692(
								class_124.field_1065),
						true);
				if (opponent != null && opponent.method_5805() && opponent.method_6032() > 0.0F
						&& !isDeathSuppressed(opponent.method_5667())) {
					opponent.method_7353(
							class_2561.method_43470("Combat: target escaping @ " + escapeCoords).method_27692(
									class_124.field_1061),
							true);
					continue;
				}
			} else if (state.tagged && player.method_5805() && player.method_6032() > 0.0F) {
				player.method_7353(class_2561.method_43470("Combat: " + remainingSec + "s").method_27692(
						class_124.field_1061), true);
			}
		}
		// Removes untagged entries whose post-survive window has ended.
		STATES.entrySet().removeIf(
				e -> e.getValue() == null || !e.getValue().tagged && e.getValue().postSurviveUntilMs <= now);
		// Above 512 entries, every untagged entry is dropped, even inside its window, which loses
		// its escalation level.
		if (STATES.size() > 512) {
			STATES.entrySet().removeIf(e -> e.getValue() == null || !e.getValue().tagged);
		}

		// Above 128 entries, the elytra map is wiped, ending every running ban.
		if (ELYTRA_UNTIL.size() > 128) {
			ELYTRA_UNTIL.clear();
		}
	}

	/**
	 * Kills a combat logger. When a snapshot exists, the drops come from the saved inventory;
	 * otherwise they are copies of the live inventory without field_8288 stacks. Either way, the
	 * live inventory and six equipment slots are emptied before the kill. Items appear at the
	 * logout coordinates if a snapshot exists, else at the player's current position.
	 */
	private static void killPlayer(class_3222 player) {
		STATES.remove(player.method_5667());
		com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath offline = OFFLINE.remove(player.method_5667());
		MinecraftServer server = player.method_51469().method_8503();
		class_3218 world = player.method_51469();
		ArrayList<class_1799> drops = new ArrayList<>();
		if (offline != null && offline.inventory != null) {
			for (String encoded : offline.inventory) {
				class_1799 st = deserializeStack(encoded, server);
				if (!st.method_7960()) {
					drops.add(st);
				}
			}
		} else {
			class_1661 inv = player.method_31548();
			for (int i = 0; i < inv.method_5439(); i++) {
				class_1799 s = inv.method_5438(i);
				if (!s.method_7960() && !s.method_31574(class_1802.field_8288)) {
					drops.add(s.method_7972());
				}
			}
		}
		class_1661 inv = player.method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			inv.method_5447(i, class_1799.field_8037);
		}

		player.method_5673(class_1304.field_6173, class_1799.field_8037);
		player.method_5673(class_1304.field_6171, class_1799.field_8037);
		player.method_5673(class_1304.field_6169, class_1799.field_8037);
		player.method_5673(class_1304.field_6174, class_1799.field_8037);
		player.method_5673(class_1304.field_6172, class_1799.field_8037);
		player.method_5673(class_1304.field_6166, class_1799.field_8037);
		inv.method_5431();
		double x = offline != null ? offline.x : player.method_23317();
		double y = offline != null ? offline.y : player.method_23318();
		double z = offline != null ? offline.z : player.method_23321();
		for (class_1799 st : drops) {
			// field_8288 is filtered again here because snapshot stacks were not filtered on
			// decode.
			if (!st.method_7960() && !st.method_31574(class_1802.field_8288)) {
				world.method_8649(new class_1542(world, x, y, z, st));
			}
		}

		// Calls method_6073 with 0, then applies Float.MAX_VALUE damage from the method_51847
		// source. If that throws, the method_48830 source is used instead.
		player.method_6073(0.0F);
		try {
			player.method_64397(world, player.method_48923().method_51847(), Float.MAX_VALUE);
		} catch (Throwable t) {
			player.method_64397(world, player.method_48923().method_48830(), Float.MAX_VALUE);
		}

		Protectionmod.LOGGER.info("Combat-log kill applied to {} ({} drops)", player.method_5477().getString(), drops.size());
		ProtectionDebug.log("combatlog", "KILL " + player.method_5477().getString() + " drops=" + drops.size());
		save(true);
	}

	private static void dropOffline(MinecraftServer server,
	                                com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath offline) {
		// Drops the snapshot in the world whose key matches worldKey, or in server.method_30002 if
		// none matches.
		if (offline.inventory != null) {
			class_3218 world = server.method_30002();

			for (class_3218 c : server.method_3738()) {
				if (c.method_27983().method_29177().toString().equals(offline.worldKey)) {
					world = c;
					break;
				}
			}

			for (String encoded : offline.inventory) {
				class_1799 stack = deserializeStack(encoded, server);
				if (!stack.method_7960()) {
					world.method_8649(new class_1542(world, offline.x, offline.y, offline.z, stack));
				}
			}
		}
	}

	/**
	 * Encodes every non-empty slot in slot order. Slot positions are not kept, only the stacks.
	 */
	private static String[] serializeInventory(class_3222 player) {
		ArrayList<String> list = new ArrayList<>();
		MinecraftServer server = player.method_51469().method_8503();
		class_1661 inv = player.method_31548();

		for (int i = 0; i < inv.method_5439(); i++) {
			class_1799 s = inv.method_5438(i);
			if (!s.method_7960()) {
				String enc = encodeStack(s, server);
				if (enc != null) {
					list.add(enc);
				}
			}
		}
		return list.toArray(new String[0]);
	}

	/**
	 * Tries the field_24671 codec, then field_49266; both results are prefixed "json|". If both
	 * throw, it falls back to "simple|id|count", which keeps only the registry id and the count.
	 */
	private static String encodeStack(class_1799 stack, MinecraftServer server) {
		try {
			class_5455.class_6890 regs = server.method_30611();
			class_6903<JsonElement> ops = regs.method_57093(JsonOps.INSTANCE);
			JsonElement el = class_1799.field_24671.encodeStart(ops, stack).getOrThrow();
			return "json|" + el.toString();
		} catch (Throwable ignored) {
		}
		try {
			class_5455.class_6890 regs = server.method_30611();
			class_6903<JsonElement> ops = regs.method_57093(JsonOps.INSTANCE);
			JsonElement el = class_1799.field_49266.encodeStart(ops, stack).getOrThrow();
			return "json|" + el.toString();
		} catch (Throwable t) {
			Protectionmod.LOGGER.warn("Failed full item encode, falling back to id:count ({})", t.toString());
			return "simple|" + class_7923.field_41178.method_10221(stack.method_7909()) + "|" + stack.method_7947();
		}
	}

	/**
	 * Only decodes the "simple|id|count" form. A count that does not parse becomes 1 and counts
	 * are clamped to 1..64. An unknown id or field_8162 gives the empty stack, as does any other
	 * format.
	 */
	private static class_1799 deserializeStack(String encoded) {
		if (encoded != null && !encoded.isBlank()) {
			if (encoded.startsWith("simple|")) {
				String[] p = encoded.split("\\|", 3);
				if (p.length < 3) {
					return class_1799.field_8037;
				} else {
					class_1792 item = class_7923.field_41178.method_63535(class_2960.method_12829(p[1]));
					if (item != null && item != class_1802.field_8162) {
						int count = 1;
						try {
							count = Integer.parseInt(p[2]);
						} catch (Exception ignored) {
						}

						return new class_1799(item, Math.max(1, Math.min(64, count)));
					}
					return class_1799.field_8037;
				}
			} else {
				return class_1799.field_8037;
			}
		} else {
			return class_1799.field_8037;
		}
	}

	private static class_1799 deserializeStack(String encoded, MinecraftServer server) {
		if (encoded != null && !encoded.isBlank()) {
			if (encoded.startsWith("simple|")) {
				return deserializeStack(encoded);
			} else {
				try {
					// Text without the "json|" prefix is parsed whole as JSON. Decoding tries
					// field_24671, then field_49266, then gives the empty stack. Any exception
					// also gives the empty stack.
					String payload = encoded.startsWith("json|") ? encoded.substring(5) : encoded;
					JsonElement el = JsonParser.parseString(payload);
					class_6903<JsonElement> ops = server.method_30611().method_57093(JsonOps.INSTANCE);
					return class_1799.field_24671.parse(ops, el).result()
							.orElseGet(() -> class_1799.field_49266.parse(ops, el).result().orElse(class_1799.field_8037));
				} catch (Throwable t) {
					Protectionmod.LOGGER.warn("Failed item decode: {}", t.toString());
					return class_1799.field_8037;
				}
			}
		} else {
			return class_1799.field_8037;
		}
	}

	/**
	 * Matches by substring of the registry path, so any item id containing "spear", "trident" or
	 * "mace" counts.
	 */
	private static boolean isSpearWeapon(class_1799 stack) {
		if (stack != null && !stack.method_7960()) {
			String path = class_7923.field_41178.method_10221(stack.method_7909()).method_12832();
			return path.contains("spear") || path.contains("trident") || path.contains("mace");
		}
		return false;
	}

	public static boolean isSpearDisabled(class_3222 player) {
		Long until = SPEAR_DISABLED_UNTIL.get(player.method_5667());
		return until != null && System.currentTimeMillis() < until;
	}

	/**
	 * Counts blocks that pass method_26212 in the 8 positions above the player. Five or more means
	 * hiding. Otherwise the player is hiding only if method_8311 is false, Y is below 24 and at
	 * least 3 blocks are counted. For example, Y 10 with 4 blocks overhead and method_8311 false
	 * is hiding, while the same at Y 30 is not. If method_8311 throws, only the five-block rule
	 * applies.
	 */
	private static boolean isHiding(class_3222 player) {
		if (!(player.method_51469() instanceof class_3218 world)) {
			return false;
		} else {
			class_2338 pos = player.method_24515();

			int solidsAbove = 0;
			for (int dy = 1; dy <= 8; dy++) {
				class_2338 up = pos.method_10086(dy);
				try {
					if (world.method_8320(up).method_26212(world, up)) {
						solidsAbove++;
					}
				} catch (Throwable ignored) {
				}
			}

			if (solidsAbove >= 5) {
				return true;
			}
			boolean sky;
			try {
				sky = world.method_8311(pos);
			} catch (Throwable ignored) {
				sky = true;
			}

			return !sky && pos.method_10264() < 24 && solidsAbove >= 3;
		}
	}

	/**
	 * Returns whichever of method_5529 or method_5526 is a class_3222, checking method_5529 first,
	 * or null if neither is.
	 */
	private static class_3222 resolveAttacker(class_1282 source) {
		if (source.method_5529() instanceof class_3222 p) {
			return p;
		} else {
			return source.method_5526() instanceof class_3222 direct ? direct : null;
		}
	}

	/**
	 * Every offline death is restored, also one whose deadline passed while the server was down, so
	 * the join still kills that player; entries with invalid UUID keys are skipped. The enabled flag
	 * is forced true rather than read from the file.
	 */
	private static void load() {
		// Both maps are cleared first, so a missing or empty file leaves no pending deaths.
		STATES.clear();
		OFFLINE.clear();
		try {
			if (!Files.exists(path)) {
				return;
			}

			try (Reader reader = Files.newBufferedReader(path)) {
				com.Melrivio.Mod.ProtectionCombatLogSystems.PersistFile file = GSON.fromJson(reader, com.Melrivio.Mod.ProtectionCombatLogSystems.PersistFile.class);
				if (file != null && file.offline != null) {
					file.offline.forEach((k, v) -> {
						if (v != null) {
							try {
								UUID id = UUID.fromString(k);
								// An entry without its own uuid takes the one from its map key.
								if (v.uuid == null) {
									v.uuid = id;
								}

								OFFLINE.put(id, v);
							} catch (Exception ignored) {
							}
						}
					});
				}
				if (file != null) {
					enabled = true;
				}

				Protectionmod.LOGGER.info("Combat log loaded {} offline pending death(s).", OFFLINE.size());
			}
		} catch (Exception e) {
			Protectionmod.LOGGER.warn("Failed to load combat log.", e);
		}
	}

	private static void save(boolean force) {
		long now = System.currentTimeMillis();
		// A forced save always writes and resets the throttle. An unforced one is skipped within 5
		// s of the last write. The whole file is rewritten each time.
		if (force || !(now - lastSaveMs < 5000L)) {
			lastSaveMs = now;

			try {
				Files.createDirectories(path.getParent());
				com.Melrivio.Mod.ProtectionCombatLogSystems.PersistFile file = new com.Melrivio.Mod.ProtectionCombatLogSystems.PersistFile();
				file.enabled = enabled;
				file.offline = new HashMap<>();
				OFFLINE.forEach((id, v) -> file.offline.put(id.toString(), v));
				try (Writer w = Files.newBufferedWriter(path)) {
					GSON.toJson(file, w);
				}
			} catch (Exception e) {
				Protectionmod.LOGGER.warn("Failed to save combat log.", e);
			}
		}
	}

	/**
	 * tagged and combatUntilMs decide whether combat is live. postSurviveUntilMs and
	 * escalationLevel pick the disconnect timer. hidePaused only controls the paused and resumed
	 * messages, and lastX/Y/Z with hasLastPos drive the teleport test.
	 */
	private static final class CombatState {
		boolean tagged;
		long combatUntilMs;
		UUID opponent;
		Set<UUID> opponents = new HashSet<>();
		long postSurviveUntilMs;
		int escalationLevel;
		boolean hidePaused;
		long lastEscapeCoordMs;
		double tagX;
		double tagZ;
		boolean hasTagPos;
		double lastX;
		double lastY;
		double lastZ;
		boolean hasLastPos;
	}

	/**
	 * Saved through Gson. The inventory holds strings from encodeStack, and the coordinates are
	 * where items drop on a kill.
	 */
	private static final class OfflineDeath {
		UUID uuid;
		String name;
		String worldKey;
		double x;
		double y;
		double z;
		long deadlineMs;
		String[] inventory;
		UUID lastOpponent;
		int escalationLevel;
	}

	/**
	 * Root of the JSON file. UUID keys are stored as strings and turned back into UUIDs by load.
	 */
	private static final class PersistFile {
		boolean enabled = true;
		Map<String, com.Melrivio.Mod.ProtectionCombatLogSystems.OfflineDeath> offline = new HashMap<>();
	}
}
