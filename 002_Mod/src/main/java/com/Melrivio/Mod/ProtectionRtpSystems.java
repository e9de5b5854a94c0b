/*
 * Implements server commands that move a player to a random dry surface spot in the same world and
 * later return them to where they stood. The rtp handler runs its gate checks (player source,
 * enabled flag, combat lock, world type, cooldown), then samples candidate spots in widening
 * distance bands until one passes the block checks. After a successful search it records the
 * starting location in BACK and the next allowed use time in COOLDOWNS. The rtpback handler
 * consumes that record once. Settings live in static fields loaded from and written to a JSON
 * config file, and each setter clamps its value and saves immediately.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7157;
import net.minecraft.class_7923;

/**
 * Server-side RTP command.
 *
 * <p>Commands:
 * <ul>
 *   <li>/rtp &mdash; teleport the player to a random above-ground location away from their position.</li>
 *   <li>/rtpback &mdash; teleport back to the location the player last teleported from
 *       via /rtp.</li>
 * </ul>
 *
 * <p>Cooldown: defaults to 200 seconds and is stored in the RTP config file.
 */
public final class ProtectionRtpSystems {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Maps each player id to the epoch millisecond at which rtp becomes usable again, not to the
     * time of the last use.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Holds at most one return point per player; a new rtp overwrites it and rtpback removes it.
     */
    private static final Map<UUID, SavedLocation> BACK = new ConcurrentHashMap<>();
    /**
     * Set in register, so load, save and every setter need register to have run first.
     */
    private static Path path;
    private static boolean enabled = true;
    private static int cooldownSeconds = 200;
    /**
     * In blocks; the last search band uses this value, while the earlier bands cap at smaller
     * fixed distances.
     */
    private static int radius = 8_388_608;
    /**
     * In chunks; multiplied by 16 to get the minimum block distance of every candidate from the
     * player.
     */
    private static int minChunkDistance = 64;
    private static int maxAttempts = 32;
    private static boolean requireOverworld = true;

    private ProtectionRtpSystems() {
    }

    /**
     * Resolves the config path and loads it before hooking the command and disconnect events.
     */
    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("rtp.json");
        load();

        CommandRegistrationCallback.EVENT.register(ProtectionRtpSystems::registerCommands);
        // Trimming happens only when someone disconnects, so the maps can grow between
        // disconnects.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Cooldowns survive logout; trim old entries occasionally.
            COOLDOWNS.entrySet().removeIf(e -> e.getValue() < System.currentTimeMillis() - (cooldownSeconds * 1000L * 2));
            // Clearing the whole map also wipes cooldowns that are still running.
            if (COOLDOWNS.size() > 512) COOLDOWNS.clear();
            if (BACK.size() > 512) BACK.clear();
        });
    }

    /**
     * Each command is gated by a predicate on the source, and rtp still checks for a player itself
     * below.
     */
    private static void registerCommands(CommandDispatcher<class_2168> dispatcher,
                                          class_7157 access,
                                          class_2170.class_5364 environment) {
        dispatcher.register(class_2170.method_9247("rtp")
            .requires(source -> source.method_43737())
            .executes(ProtectionRtpSystems::rtp));

        dispatcher.register(class_2170.method_9247("rtpback")
            .requires(source -> source.method_43737())
            .executes(ProtectionRtpSystems::rtpBack));
    }

    /**
     * Returns 1 only after a teleport and 0 for every refusal or failed search.
     */
    private static int rtp(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Players only."));
            return 0;
        }

        if (!enabled) {
            source.method_9213(class_2561.method_43470("RTP is disabled."));
            return 0;
        }
        if (ProtectionCombatLockSystems.isLocked(player)) {
            source.method_9213(class_2561.method_43470("You cannot use RTP while in combat."));
            return 0;
        }

        // Handlers that need a server-side world stop here if the player's world is any other
        // type.
        class_3218 world = player.method_51469() instanceof class_3218 sw ? sw : null;
        if (world == null) {
            source.method_9213(class_2561.method_43470("Invalid world."));
            return 0;
        }
        if (requireOverworld && world.method_27983() != class_1937.field_25179) {
            source.method_9213(class_2561.method_43470("RTP is only available in the Overworld."));
            return 0;
        }

        long now = System.currentTimeMillis();
        Long readyAt = COOLDOWNS.get(player.method_5667());
        if (readyAt != null && now < readyAt) {
            // Rounds up to whole seconds, so 1500 ms left shows as (1500 + 999) / 1000 = 2s.
            long left = (readyAt - now + 999) / 1000L;
            source.method_9213(class_2561.method_43470("RTP cooldown: " + left + "s remaining."));
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("Searching for a safe location...")
            .method_27692(net.minecraft.class_124.field_1080), false);

        // Search rings around the player for a dry, walkable spot.
        class_2338 dest = findSafeLocation(world, player.method_24515());
        if (dest == null) {
            source.method_9213(class_2561.method_43470("Could not find a safe RTP location. Try again."));
            return 0;
        }

        // The return point and the cooldown are written only after a spot is found, so a failed
        // search costs no cooldown. The location is saved before the teleport so it records the
        // origin.
        BACK.put(player.method_5667(), SavedLocation.from(player));
        COOLDOWNS.put(player.method_5667(), now + cooldownSeconds * 1000L);

        // Adds 0.5 to place the player at the block's center; y stays at the feet block's lower
        // face.
        double x = dest.method_10263() + 0.5D;
        double y = dest.method_10264();
        double z = dest.method_10260() + 0.5D;
        player.method_48105(world, x, y, z, java.util.Set.of(), player.method_36454(), player.method_36455(), false);

        source.method_9226(() -> class_2561.method_43470("Teleported to " + dest.method_10263() + " " + dest.method_10264() + " " + dest.method_10260() + ". "
            + "Use /rtpback to return. Cooldown: " + cooldownSeconds + "s.").method_27692(net.minecraft.class_124.field_1060), false);
        return 1;
    }

    /**
     * Runs without the enabled, world or cooldown checks that rtp performs.
     */
    private static int rtpBack(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Players only."));
            return 0;
        }
        if (ProtectionCombatLockSystems.isLocked(player)) {
            source.method_9213(class_2561.method_43470("You cannot use RTP while in combat."));
            return 0;
        }
        // Removing rather than reading makes each saved point usable once.
        SavedLocation back = BACK.remove(player.method_5667());
        if (back == null) {
            source.method_9213(class_2561.method_43470("No RTP return location saved. Use /rtp first."));
            return 0;
        }

        // If the saved world can no longer be found, the player returns to the same coordinates in
        // their current server world, or in the world the server gives as the fallback.
        class_3218 world = player.method_51469().method_8503().method_3847(back.worldKey());
        if (world == null) {
            world = player.method_51469() instanceof class_3218 sw ? sw : player.method_51469().method_8503().method_30002();
        }
        player.method_48105(world, back.x(), back.y(), back.z(), java.util.Set.of(), back.yaw(), back.pitch(), false);
        source.method_9226(() -> class_2561.method_43470("Returned to your previous location.")
            .method_27692(net.minecraft.class_124.field_1060), false);
        return 1;
    }

    /**
     * Returns the feet position of the first candidate passing all checks, or null after every
     * band is used up.
     */
    private static class_2338 findSafeLocation(class_3218 world, class_2338 playerPos) {
        java.util.concurrent.ThreadLocalRandom rng = java.util.concurrent.ThreadLocalRandom.current();

        // With the default 64 chunks this is 1024 blocks; with 1 chunk, 16 is raised to the
        // 32-block floor.
        int minBlocks = Math.max(32, minChunkDistance * 16);
        // Bands run nearest first. With the default radius they are 3000, 8000, 20000, 50000 and
        // 8,388,608 blocks. The last entry always equals radius.
        int[] maxDists = new int[] {
            Math.min(radius, 3000),
            Math.min(radius, 8000),
            Math.min(radius, 20000),
            Math.min(radius, 50000),
            Math.min(radius, Math.max(radius, minBlocks + 1000)),
        };

        int attemptsPerRing = 24;
        for (int maxDist : maxDists) {
            // A band no wider than the minimum distance is skipped. With radius clamped to 1024
            // and minBlocks at 1024, every band is skipped and the method returns null.
            if (maxDist <= minBlocks) continue;
            for (int i = 0; i < attemptsPerRing; i++) {
                double angle = rng.nextDouble() * Math.PI * 2;
                // Picks a distance in [minBlocks, maxDist); for the first default band that is
                // 1024 to 2999 blocks.
                int dist = minBlocks + rng.nextInt(Math.max(1, maxDist - minBlocks));
                int x = playerPos.method_10263() + (int) Math.round(Math.cos(angle) * (double) dist);
                int z = playerPos.method_10260() + (int) Math.round(Math.sin(angle) * (double) dist);

                // Skip positions outside the world border.
                try {
                    if (!world.method_8621().method_35317(x, z)) continue;
                } catch (Throwable ignored) {
                }

                try {
                    // The arithmetic shift gives the chunk index for negative coordinates too (x =
                    // -1 maps to chunk -1). This is done before the height and block reads.
                    world.method_8497(x >> 4, z >> 4);
                } catch (Throwable ignored) {
                }

                int y;
                try {
                    // Reads the surface height with one heightmap type and retries with a second
                    // if the first throws; if both fail, the candidate is dropped.
                    y = world.method_8624(class_2902.class_2903.field_13203, x, z);
                } catch (Throwable ignored) {
                    try {
                        y = world.method_8624(class_2902.class_2903.field_13202, x, z);
                    } catch (Throwable ignored2) {
                        continue;
                    }
                }

                int bottom = world.method_31607();
                // Rejects columns within two blocks of the world's bottom or top limit so the
                // ground and head positions stay inside the height range.
                if (y <= bottom + 2 || y >= world.method_31600() - 2) continue;

                // The heightmap value is used as the feet level, with one block below for the
                // ground and one above for the head.
                class_2338 ground = new class_2338(x, y - 1, z);
                class_2338 feet = new class_2338(x, y, z);
                class_2338 head = new class_2338(x, y + 1, z);

                try {
                    net.minecraft.class_2680 gs = world.method_8320(ground);
                    net.minecraft.class_2680 fs = world.method_8320(feet);
                    net.minecraft.class_2680 hs = world.method_8320(head);

                    // Requires the ground and feet to hold no fluid, the ground to be non-air and
                    // to block movement (or pass the state check on the same line), and the feet
                    // and head to be passable.
                    if (!gs.method_26227().method_15769()) continue;
                    if (!fs.method_26227().method_15769()) continue;
                    if (gs.method_26215()) continue;
                    if (gs.method_26220(world, ground).method_1110() && !gs.method_26212(world, ground)) continue;
                    if (!fs.method_26220(world, feet).method_1110()) continue;
                    if (!hs.method_26220(world, head).method_1110()) continue;

                    // Skip lava, fire, cactus, magma and campfire ground.
                    String id = class_7923.field_41175.method_10221(gs.method_26204()).method_12832();
                    // Matches substrings of the registry path without its namespace, so any block
                    // id containing one of these words, such as "magma_block", is rejected.
                    if (id.contains("lava") || id.contains("fire") || id.contains("cactus")
                            || id.contains("magma") || id.contains("campfire")) continue;

                    return feet;
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    private static boolean isSafeGround(net.minecraft.class_2680 state) {
        if (state.method_26215()) return false;
        if (!state.method_26227().method_15769()) return false;
        if (state.method_27852(class_2246.field_10164)) return false;
        if (state.method_27852(class_2246.field_10036)) return false;
        if (state.method_27852(class_2246.field_22089)) return false;
        if (state.method_27852(class_2246.field_10029)) return false;
        if (state.method_27852(class_2246.field_10092)) return false;
        if (state.method_27852(class_2246.field_16999)) return false;
        if (state.method_27852(class_2246.field_27879)) return false;
        return true;
    }

    private static boolean isDangerous(net.minecraft.class_2680 state) {
        return state.method_27852(class_2246.field_10164)
            || state.method_27852(class_2246.field_10036)
            || state.method_27852(class_2246.field_22089)
            || state.method_27852(class_2246.field_10029)
            || state.method_27852(class_2246.field_10092);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Each setter writes the whole config file right away.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    public static int cooldownSeconds() {
        return cooldownSeconds;
    }

    /**
     * Clamped to 0 through 3600 seconds, the same range that load applies.
     */
    public static void setCooldownSeconds(int seconds) {
        cooldownSeconds = class_3532.method_15340(seconds, 0, 3600);
        save();
    }

    public static int radius() {
        return radius;
    }

    public static void setRadius(int value) {
        radius = class_3532.method_15340(value, 1024, 30_000_000);
        save();
    }

    public static int minChunkDistance() {
        return minChunkDistance;
    }

    public static void setMinChunkDistance(int chunks) {
        minChunkDistance = class_3532.method_15340(chunks, 1, 512);
        save();
    }

    /**
     * A missing file is created with the current values. An empty file parses to null and leaves
     * the defaults. Any read or parse error is logged and keeps whatever was set before.
     */
    private static void load() {
        try {
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                RtpConfig cfg = GSON.fromJson(reader, RtpConfig.class);
                if (cfg == null) return;
                enabled = cfg.enabled;
                // Every numeric value is clamped to the same range its setter uses, so a
                // hand-edited file cannot push settings out of range.
                cooldownSeconds = class_3532.method_15340(cfg.cooldownSeconds, 0, 3600);
                radius = class_3532.method_15340(cfg.radius, 1024, 30_000_000);
                minChunkDistance = class_3532.method_15340(cfg.minChunkDistance, 1, 512);
                maxAttempts = class_3532.method_15340(cfg.maxAttempts, 4, 128);
                requireOverworld = cfg.requireOverworld;
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load RTP config.", e);
        }
    }

    /**
     * Writes all six settings together, creating the config directory first. Errors are logged,
     * and the in-memory values stay as they are.
     */
    private static void save() {
        try {
            Files.createDirectories(path.getParent());
            RtpConfig cfg = new RtpConfig();
            cfg.enabled = enabled;
            cfg.cooldownSeconds = cooldownSeconds;
            cfg.radius = radius;
            cfg.minChunkDistance = minChunkDistance;
            cfg.maxAttempts = maxAttempts;
            cfg.requireOverworld = requireOverworld;
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(cfg, writer);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save RTP config.", e);
        }
    }

    /**
     * Field initializers give the defaults for keys missing from the JSON, since Gson builds the
     * object through the no-argument constructor.
     */
    private static final class RtpConfig {
        boolean enabled = true;
        int cooldownSeconds = 200;
        int radius = 8_388_608;
        int minChunkDistance = 64;
        int maxAttempts = 32;
        boolean requireOverworld = true;
    }

    /**
     * Captures the world key, exact position and facing so rtpback can restore all three.
     */
    private record SavedLocation(class_5321<class_1937> worldKey, double x, double y, double z, float yaw, float pitch) {
        static SavedLocation from(class_3222 player) {
            return new SavedLocation(
                player.method_51469().method_27983(),
                player.method_23317(),
                player.method_23318(),
                player.method_23321(),
                player.method_36454(),
                player.method_36455()
            );
        }
    }
}
