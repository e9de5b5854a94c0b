/*
 * Tracks player-versus-player combat tags and settles combat logouts. The damage handler tags both
 * players in STATES. The disconnect handler turns a running tag into an OFFLINE entry that holds
 * the position, a deadline and an encoded inventory. The join handler either kills a player who
 * returns after the deadline or re-tags one who returns before it. The end-of-tick pass drops
 * stored items for expired entries, turns ended tags into a post-combat window, shows a countdown
 * and strips the chest slot from gliding escapers. Only OFFLINE and the enabled flag reach disk,
 * read once at server start and written through throttled save calls.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1282;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1542;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Combat-log system.
 *
 * <ul>
 *   <li>When one player damages another, both are tagged for {@code combatDurationTicks}.
 *       Disconnecting while tagged records an offline entry with a deadline. If the deadline
 *       passes before the player returns, the stored inventory is dropped at the logout
 *       position; reconnecting after the deadline kills the player, reconnecting before it
 *       re-tags them for the remaining time.</li>
 *   <li>When the tag runs out, a post-combat window of {@code postSurviveWindowTicks} starts;
 *       a tagged disconnect inside it uses the shorter escalated timers.</li>
 *   <li>A tagged player who is gliding at least {@code escapeDistance} blocks (horizontally)
 *       away from their opponent, with Y between {@code minEscapeY} and {@code maxEscapeY},
 *       loses their chest item.</li>
 * </ul>
 *
 * Offline entries and the enabled flag are persisted to a JSON file.
 */
public final class ProtectionCombatLogSystems {
    /**
     * Compact Gson used for both reading and writing the combat log file, with PersistFile as the
     * root shape.
     */
    private static final Gson GSON = new GsonBuilder().create();

    // ---------- Settings ----------
    private static boolean enabled = false;
    /**
     * Tick settings become milliseconds at 50 ms per tick, so 15 * 20 = 300 ticks gives a 15000 ms
     * tag.
     */
    private static int combatDurationTicks = 15 * 20;        // 15 seconds
    private static int disconnectTimerSeconds = 120;         // initial offline timer
    private static int postSurviveWindowTicks = 5 * 60 * 20; // 5 minutes
    /**
     * Offline timers for a tagged disconnect inside the post-combat window: 60 s below escalation
     * level 2, and 15 s from level 2 up.
     */
    private static int secondDisconnectSeconds = 60;
    private static int thirdDisconnectSeconds = 15;
    private static int escapeDistance = 1000;                // blocks
    private static int escapeCoordIntervalTicks = 5;
    /**
     * After a strip, ELYTRA_UNTIL blocks another strip of the same player for 150 * 1000 ms.
     */
    private static int elytraPunishSeconds = 150;            // 2 min 30 sec
    /**
     * The escape check runs only while the player's Y is within minEscapeY..maxEscapeY, bounds
     * included.
     */
    private static int maxEscapeY = 5000;
    private static int minEscapeY = 256;

    // ---------- Persistent state ----------
    private static Path path;
    /**
     * Live combat records keyed by player UUID, never written to disk. Cleared on server stop, on
     * disable, on load and whenever more than 256 remain after pruning.
     */
    private static final Map<UUID, CombatState> STATES = new HashMap<>();
    /**
     * Pending logout settlements keyed by UUID, and the map that is saved. An entry with a null
     * inventory has had its items dropped already but stays until the player joins.
     */
    private static final Map<UUID, OfflineDeath> OFFLINE = new HashMap<>();

    // ---------- Time until which a player's elytra is not stripped again ----------
    private static final Map<UUID, Long> ELYTRA_UNTIL = new HashMap<>();

    /**
     * Wall-clock time of the last write; non-forced saves within 15 s of it are skipped.
     */
    private static long lastSaveMs;
    /**
     * Counts enabled server ticks so the actionbar countdown is sent once every 20.
     */
    private static int tickCounter;
    /**
     * When true, tag and the tick pass remove the class_1294.field_38092 effect from tagged
     * players.
     */
    private static boolean removeDarkness = true;

    private ProtectionCombatLogSystems() {
    }

    /**
     * Must run before the server starts, because it sets the path that load and save use before
     * hooking the lifecycle, damage, connection and tick events.
     */
    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("combat_log.json");

        ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
        // The server disconnects everyone after this, which is no combat logout, so the tags go
        // first.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            STATES.clear();
            // Forced so that the 15 s throttle cannot skip the final write before shutdown.
            save(true);
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamage, dealt, blocked) -> {
            // Only damage that landed counts: blocked hits and zero or negative amounts never
            // start a tag.
            if (!enabled || blocked || dealt <= 0.0F) {
                return;
            }
            if (!(entity instanceof class_3222 victim)) {
                return;
            }
            // resolveAttacker accepts a player from either of the source's two entity slots, so
            // damage through another entity can still tag. Self-damage is ignored.
            class_3222 attacker = resolveAttacker(source);
            if (attacker == null || attacker == victim) {
                return;
            }
            // Both sides are tagged, so a logout by either one is settled and each records the
            // other as opponent.
            tag(attacker, victim);
            tag(victim, attacker);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            if (!enabled) {
                return;
            }
            class_3222 player = handler.field_14140;
            // The record is removed on every disconnect, so a later join starts untagged unless an
            // OFFLINE entry restores the tag.
            CombatState state = STATES.remove(player.method_5667());
            long now = System.currentTimeMillis();
            // A tag whose end time has passed but that tick has not yet cleared also counts as a
            // normal logoff.
            if (state == null || !state.tagged || state.combatUntilMs <= now) {
                // Not in combat or already finished — normal logoff.
                return;
            }
            // Default 120 s; inside the post-combat window 60 s, or 15 s at level 2 or more.
            // Example: a tag ends at t, the window runs to t+300 s, a new tag starts at t+100 s
            // and a disconnect at t+105 s gets a 60 s deadline.
            int seconds = disconnectTimerSeconds;
            if (now <= state.postSurviveUntilMs) {
                seconds = state.escalationLevel >= 2 ? thirdDisconnectSeconds : secondDisconnectSeconds;
                state.escalationLevel = Math.max(state.escalationLevel, 1);
            }
            OfflineDeath offline = new OfflineDeath();
            offline.uuid = player.method_5667();
            offline.name = player.method_5477().getString();
            offline.worldKey = player.method_51469().method_27983().method_29177().toString();
            offline.x = player.method_23317();
            offline.y = player.method_23318();
            offline.z = player.method_23321();
            // The long literal widens before multiplying, so 120 s gives now + 120000.
            offline.deadlineMs = now + seconds * 1000L;
            // Only item id and count per non-empty slot are kept; see serializeInventory.
            offline.inventory = serializeInventory(player);
            offline.lastOpponent = state.opponent;
            OFFLINE.put(player.method_5667(), offline);
            // Non-forced, so within 15 s of the last write the entry exists only in memory until a
            // later save.
            save(false);
        });

        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            if (!enabled) {
                return;
            }
            // Removing the entry here means each logout is settled at most once by a join.
            OfflineDeath offline = OFFLINE.remove(handler.field_14140.method_5667());
            if (offline == null) {
                return;
            }
            long now = System.currentTimeMillis();
            // Joining at or after the deadline is fatal, whether or not tick has already dropped
            // the stored items.
            if (now >= offline.deadlineMs) {
                // If the tick already dropped the stored copy, the live inventory goes too.
                if (offline.inventory == null) {
                    handler.field_14140.method_31548().method_5448();
                }
                offline.inventory = null;
                killPlayer(handler.field_14140);
                save(false);
                return;
            }
            // combatUntilMs comes out equal to deadlineMs, so the restored tag ends when the
            // offline timer would have. A deadline 40 s away gives a 40 s tag.
            CombatState state = STATES.computeIfAbsent(handler.field_14140.method_5667(), key -> new CombatState());
            state.tagged = true;
            state.combatUntilMs = now + (offline.deadlineMs - now);
            state.opponent = offline.lastOpponent;
            offline.inventory = null;
            // Shows whole seconds rounded down, with a floor of 1, so 500 ms left reads "1s".
            handler.field_14140.method_7353(class_2561.method_43470("Combat-logged reconnect. Remaining: "
                + Math.max(1L, (offline.deadlineMs - now) / 1000L) + "s").method_27692(class_124.field_1061), false);
            save(false);
        });

        ServerTickEvents.END_SERVER_TICK.register(ProtectionCombatLogSystems::tick);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling drops live tags and strip cooldowns but keeps OFFLINE entries. The flag reaches
     * disk only with the next save call.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        if (!value) {
            STATES.clear();
            ELYTRA_UNTIL.clear();
        }
    }

    /**
     * True only while a tag is set and its end time is still ahead of the clock, even before tick
     * clears it.
     */
    public static boolean isTagged(UUID uuid) {
        CombatState s = STATES.get(uuid);
        return s != null && s.tagged && s.combatUntilMs > System.currentTimeMillis();
    }

    private static void tag(class_3222 tagged, class_3222 opponent) {
        // Tags only lengthen, because max keeps a longer running tag, while opponent always
        // becomes the latest attacker.
        long until = System.currentTimeMillis() + combatDurationTicks * 50L;
        CombatState state = STATES.computeIfAbsent(tagged.method_5667(), key -> new CombatState());
        state.tagged = true;
        state.combatUntilMs = Math.max(state.combatUntilMs, until);
        state.opponent = opponent.method_5667();
        if (removeDarkness) {
            tagged.method_6016(class_1294.field_38092);
        }
    }

    /**
     * The pass settles expired OFFLINE entries, then walks online players for tag expiry,
     * countdown and escape, then prunes and caps the maps. It does nothing while disabled.
     */
    private static void tick(MinecraftServer server) {
        if (!enabled) {
            return;
        }
        long now = System.currentTimeMillis();
        tickCounter++;

        Iterator<Map.Entry<UUID, OfflineDeath>> it = OFFLINE.entrySet().iterator();
        boolean changed = false;
        while (it.hasNext()) {
            Map.Entry<UUID, OfflineDeath> e = it.next();
            if (now < e.getValue().deadlineMs) {
                continue;
            }
            OfflineDeath offline = e.getValue();
            // Entries already dropped keep a null inventory and wait here untouched until the
            // player joins.
            if (offline.inventory == null) {
                continue;
            }
            changed = true;
            // The player-list lookup by UUID returns null for an offline player.
            class_3222 online = server.method_3760().method_14602(e.getKey());
            if (online != null) {
                // Normally cleared on JOIN; if the player is online anyway, kill them.
                it.remove();
                killPlayer(online);
            } else {
                dropOffline(server, offline);
            }
            // An offline player's entry is kept with its inventory cleared, so it is not dropped
            // again and the join handler still settles it.
            offline.inventory = null;
        }
        if (changed) {
            save(false);
        }

        // With no tags and no cooldowns the player loop has nothing to do.
        if (STATES.isEmpty() && ELYTRA_UNTIL.isEmpty()) {
            return;
        }

        for (class_3222 player : server.method_3760().method_14571()) {
            Long elytraUntil = ELYTRA_UNTIL.get(player.method_5667());
            if (elytraUntil != null) {
                // The cooldown lapses here, and only after that can the same player be stripped
                // again.
                if (now >= elytraUntil) {
                    ELYTRA_UNTIL.remove(player.method_5667());
                    // The stripped elytra is not given back.
                }
            }

            CombatState state = STATES.get(player.method_5667());
            if (state == null || !state.tagged) {
                continue;
            }
            if (removeDarkness) {
                player.method_6016(class_1294.field_38092);
            }
            // An ended tag opens the post-combat window, 6000 ticks = 300000 ms, and
            // escalationLevel becomes at least 1.
            if (now >= state.combatUntilMs) {
                state.tagged = false;
                state.postSurviveUntilMs = now + postSurviveWindowTicks * 50L;
                state.escalationLevel = Math.max(state.escalationLevel, 1);
                continue;
            }

            // Mid-combat actionbar countdown every second.
            if (tickCounter % 20 == 0) {
                // Rounds up to whole seconds, so 14001 ms left shows 15s and 0 appears only at
                // expiry.
                long remainingSec = Math.max(0L, (state.combatUntilMs - now + 999L) / 1000L);
                player.method_7353(class_2561.method_43470("Combat: " + remainingSec + "s")
                    .method_27692(class_124.field_1061), true);
            }

            // Escape check against the online opponent's position.
            class_3222 opponent = state.opponent == null ? null : server.method_3760().method_14602(state.opponent);
            // Without an online opponent there is no reference point, so the escape check is
            // skipped.
            if (opponent == null) {
                continue;
            }
            double y = player.method_23318();
            if (y > maxEscapeY || y < minEscapeY) {
                continue;
            }
            double dx = player.method_23317() - opponent.method_23317();
            double dz = player.method_23321() - opponent.method_23321();
            double horizontalDistSq = dx * dx + dz * dz;
            // Compares squared distances to avoid a square root. The double cast keeps
            // escapeDistance squared (1000000 by default) from overflowing int for large settings.
            if (horizontalDistSq < (double) escapeDistance * escapeDistance) {
                continue;
            }
            // Player has escaped. Strip the chest item if they're gliding.
            if (player.method_6128() && !ELYTRA_UNTIL.containsKey(player.method_5667())) {
                // The chest slot is set to the empty stack; the item is neither dropped nor kept.
                player.method_5673(class_1304.field_6174, class_1799.field_8037);
                ELYTRA_UNTIL.put(player.method_5667(), now + elytraPunishSeconds * 1000L);
                player.method_7353(class_2561.method_43470("Elytra stripped for combat escape.")
                    .method_27692(class_124.field_1061), false);
            }
        }

        // Drop untagged states whose post-combat window has expired.
        STATES.entrySet().removeIf(entry -> entry.getValue() == null
            || (!entry.getValue().tagged && entry.getValue().postSurviveUntilMs <= now));
        // Hard caps: past 256 states, 64 offline entries or 64 cooldowns the whole map is cleared,
        // not trimmed. Clearing OFFLINE also forces a save so the file empties too.
        if (STATES.size() > 256) {
            STATES.clear();
        }
        if (OFFLINE.size() > 64) {
            OFFLINE.clear();
            save(true);
        }
        if (ELYTRA_UNTIL.size() > 64) {
            ELYTRA_UNTIL.clear();
        }
    }

    /**
     * Applies Float.MAX_VALUE as the damage amount, using the source from method_48830 in the
     * player's own world, then forgets the player's combat record.
     */
    private static void killPlayer(class_3222 player) {
        player.method_64397(player.method_51469(), player.method_48923().method_48830(), Float.MAX_VALUE);
        STATES.remove(player.method_5667());
    }

    /**
     * Uses the world whose key string equals worldKey, or server.method_30002() if none matches.
     * It spawns one entity for each decoded non-empty stack at the saved coordinates.
     */
    private static void dropOffline(MinecraftServer server, OfflineDeath offline) {
        if (offline.inventory == null) {
            return;
        }
        class_3218 world = server.method_30002();
        for (class_3218 candidate : server.method_3738()) {
            if (candidate.method_27983().method_29177().toString().equals(offline.worldKey)) {
                world = candidate;
                break;
            }
        }
        for (String encoded : offline.inventory) {
            class_1799 stack = deserializeStack(encoded);
            if (!stack.method_7960()) {
                world.method_8649(new class_1542(world, offline.x, offline.y, offline.z, stack));
            }
        }
    }

    /**
     * Encodes each non-empty slot as registry id, "|", count, e.g. "<id>|32". Slot positions and
     * any other stack data are lost.
     */
    private static String[] serializeInventory(class_3222 player) {
        ArrayList<String> list = new ArrayList<>();
        class_1661 inv = player.method_31548();
        for (int i = 0; i < inv.method_5439(); i++) {
            class_1799 s = inv.method_5438(i);
            if (!s.method_7960()) {
                list.add(class_7923.field_41178.method_10221(s.method_7909()) + "|" + s.method_7947());
            }
        }
        return list.toArray(new String[0]);
    }

    /**
     * Reverses serializeInventory. Blank input, a null item or class_1802.field_8162 gives the
     * empty stack. A missing or unparsable count becomes 1, and counts are clamped to 1..64, so
     * "<id>|0" gives 1 and "<id>|99" gives 64.
     */
    private static class_1799 deserializeStack(String encoded) {
        if (encoded == null || encoded.isBlank()) {
            return class_1799.field_8037;
        }
        String[] p = encoded.split("\\|", 2);
        class_1792 item = class_7923.field_41178.method_63535(class_2960.method_12829(p[0]));
        if (item == null || item == class_1802.field_8162) {
            return class_1799.field_8037;
        }
        int count = 1;
        try {
            if (p.length > 1) {
                count = Integer.parseInt(p[1]);
            }
        } catch (Exception ignored) {
        }
        return new class_1799(item, Math.max(1, Math.min(64, count)));
    }

    /**
     * Checks method_5529 before method_5526 and returns null if neither holds a player.
     */
    private static class_3222 resolveAttacker(class_1282 source) {
        if (source.method_5529() instanceof class_3222 attacker) {
            return attacker;
        }
        if (source.method_5526() instanceof class_3222 direct) {
            return direct;
        }
        return null;
    }

    /**
     * Both maps are cleared first, so a missing or broken file leaves no tags or pending entries.
     * enabled changes only when the file parses.
     */
    private static void load() {
        STATES.clear();
        OFFLINE.clear();
        try {
            if (!Files.exists(path)) {
                return;
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                PersistFile file = GSON.fromJson(reader, PersistFile.class);
                if (file != null && file.offline != null) {
                    file.offline.forEach((k, v) -> {
                        // Entries whose deadline passed while the server was down are kept, so the
                        // next tick settles them with a drop as it does the others.
                        if (v != null) {
                            OFFLINE.put(k, v);
                        }
                    });
                }
                if (file != null) {
                    enabled = file.enabled;
                }
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load combat log.", e);
        }
    }

    private static void save(boolean force) {
        long now = System.currentTimeMillis();
        // Non-forced calls within 15000 ms of the last write are dropped, not queued.
        if (!force && now - lastSaveMs < 15000L) {
            return;
        }
        lastSaveMs = now;
        try {
            Files.createDirectories(path.getParent());
            PersistFile file = new PersistFile();
            file.enabled = enabled;
            // The live OFFLINE map is written directly, including entries whose inventory is null.
            file.offline = OFFLINE;
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(file, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save combat log.", e);
        }
    }

    /**
     * tagged and combatUntilMs bound the active tag, postSurviveUntilMs bounds the window after
     * it, and escalationLevel picks the shorter offline timer.
     */
    private static final class CombatState {
        boolean tagged;
        long combatUntilMs;
        UUID opponent;
        long postSurviveUntilMs;
        int escalationLevel;
    }

    /**
     * Gson writes these fields under their own names, so renaming one stops existing files from
     * loading into it. inventory becomes null once the items are dropped or the player returns.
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
    }

    /**
     * Root of the JSON file, where field names are the keys.
     */
    private static final class PersistFile {
        boolean enabled = false;
        Map<UUID, OfflineDeath> offline = new HashMap<>();
    }
}
