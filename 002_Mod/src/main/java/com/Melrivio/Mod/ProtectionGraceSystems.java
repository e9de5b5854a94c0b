package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * New-player PvP grace: for durationMinutes after a player's first join, PvP damage to and from
 * that player is cancelled. The first-join times and the settings live in
 * config/protection/grace.json; the pvpserver.disableGrace switch turns grace off without
 * changing them.
 */
public final class ProtectionGraceSystems {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Epoch-ms of each player's first join. Entries are kept after grace ends, so a returning
     * player never gets a second grace period.
     */
    private static final Map<UUID, Long> FIRST_JOIN = new HashMap<>();
    private static Path path;
    private static boolean enabled = true;
    private static int durationMinutes = 30;

    private ProtectionGraceSystems() {
    }

    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("grace.json");
        load();

        // Runs on every connection; only the first one stores a time, and later ones just show the
        // grace left.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> onJoin(handler.field_14140));

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // Only attacks where both sides are players, and the first test passes, reach the
            // grace check.
            if (world.method_8608() || !(player instanceof class_3222 attacker) || !(entity instanceof class_3222 victim)) return class_1269.field_5811;
            if (!blocks(attacker, victim)) return class_1269.field_5811;
            tellAttacker(attacker, victim);
            return class_1269.field_5814;
        });

        // Covers projectiles and any other damage a player causes without a melee hit.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!(entity instanceof class_3222 victim)) return true;
            class_3222 attacker = resolveAttacker(source);
            // Grace never blocks damage from mobs, damage with no entity behind it, or a player's
            // damage to themself.
            if (attacker == null || attacker == victim || !blocks(attacker, victim)) return true;
            tellAttacker(attacker, victim);
            return false;
        });
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    public static int durationMinutes() {
        return durationMinutes;
    }

    public static void setDurationMinutes(int minutes) {
        // A new duration applies to everyone at once, since only first-join times are stored.
        durationMinutes = class_3532.method_15340(minutes, 1, 1440);
        save();
    }

    private static void onJoin(class_3222 player) {
        long now = System.currentTimeMillis();
        // The first join is recorded even while grace is off, so turning grace on later does not
        // hand it to players who have already played.
        if (FIRST_JOIN.putIfAbsent(player.method_5667(), now) == null) save();
        long left = remainingMs(player);
        if (left <= 0) return;
        // Rounds up, so the message never reads "0 minutes" while grace still runs.
        long minutes = (left + 59_999L) / 60_000L;
        // With 61,000 ms left: (61,000 + 59,999) / 60,000 = 2 minutes. Exactly 60,000 ms left
        // gives 1.
        player.method_7353(class_2561.method_43470("You have PvP grace for " + minutes + " more minute(s): players cannot hurt you, and you cannot hurt them.")
            .method_27692(class_124.field_1060), false);
    }

    /**
     * Milliseconds of grace left for the player, or 0 when grace is off or over.
     */
    private static long remainingMs(class_3222 player) {
        // Either switch being off means no grace. The stored first-join times are kept, so turning
        // grace back on resumes each player's original window.
        if (!enabled || ProtectionConfig.pvpDisableGrace() || player == null) return 0L;
        Long first = FIRST_JOIN.get(player.method_5667());
        if (first == null) return 0L;
        // Example: a player who joined at T with 30 minutes is covered until T + 1,800,000 ms.
        // After that the difference is negative and becomes 0. The multiply is done in long, so it
        // cannot overflow int.
        return Math.max(0L, first + durationMinutes * 60_000L - System.currentTimeMillis());
    }

    private static boolean blocks(class_3222 attacker, class_3222 victim) {
        // Grace works both ways: a player in grace can neither take nor deal PvP damage.
        return remainingMs(attacker) > 0 || remainingMs(victim) > 0;
    }

    private static void tellAttacker(class_3222 attacker, class_3222 victim) {
        // When both sides are in grace, the attacker is told about their own grace.
        String text = remainingMs(attacker) > 0
            ? "You are under PvP grace and cannot hurt players."
            : victim.method_5477().getString() + " is under PvP grace.";
        attacker.method_7353(class_2561.method_43470(text).method_27692(class_124.field_1054), true);
    }

    /**
     * Prefers the source's attacker and falls back to the direct source entity; non-player
     * attackers give null.
     */
    private static class_3222 resolveAttacker(class_1282 source) {
        if (source.method_5529() instanceof class_3222 p) {
            return p;
        } else {
            return source.method_5526() instanceof class_3222 direct ? direct : null;
        }
    }

    /**
     * Rereads grace.json, starting from the defaults; a missing file is created from them.
     */
    public static void load() {
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("grace.json");
        }
        // Defaults are restored first, so values from an earlier load never survive a missing,
        // empty or partly read file.
        enabled = true;
        durationMinutes = 30;
        FIRST_JOIN.clear();
        try {
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                // An empty file makes Gson return null. The defaults stay and no first-join times
                // are held.
                if (s == null) return;
                enabled = s.enabled;
                durationMinutes = class_3532.method_15340(s.durationMinutes, 1, 1440);
                if (s.firstJoin != null) {
                    // Keys that are not valid UUIDs are skipped.
                    s.firstJoin.forEach((k, v) -> {
                        try {
                            // Null times are dropped the same way as bad keys.
                            if (v != null) FIRST_JOIN.put(UUID.fromString(k), v);
                        } catch (Exception ignored) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load grace config.", e);
        }
    }

    private static void save() {
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("grace.json");
        }
        try {
            Files.createDirectories(path.getParent());
            State s = new State();
            s.enabled = enabled;
            s.durationMinutes = durationMinutes;
            // UUIDs are written as strings, which is the form load parses back.
            FIRST_JOIN.forEach((id, t) -> s.firstJoin.put(id.toString(), t));
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save grace config.", e);
        }
    }

    /**
     * The on-disk shape of grace.json; firstJoin maps a UUID string to epoch milliseconds.
     */
    private static final class State {
        boolean enabled = true;
        int durationMinutes = 30;
        Map<String, Long> firstJoin = new HashMap<>();
    }
}
