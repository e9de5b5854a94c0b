/*
 * Handles random teleport: /rtp searches for a standing spot away from the player, saves where the
 * player stood and moves them there, and /rtpback returns them once to that saved spot. register
 * must run first, because it sets the path that load and save use, reads the settings and hooks
 * both command registration and disconnect cleanup. Cooldowns and return points live only in
 * memory, keyed by UUID, while the settings are rewritten to the file on every setter call.
 * findSafeLocation draws up to maxAttempts candidates and tests each one for distance, border,
 * height and the blocks at ground, feet and head.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2902;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3532;
import net.minecraft.class_5321;
import net.minecraft.class_7157;

/**
 * /rtp and /rtpback (settings persisted in config/protection/rtp.json).
 * Default radius: 8388608 blocks. Location search up to maxAttempts.
 */
public final class ProtectionRtpSystems {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Holds ready-at times in epoch milliseconds, not start times.
     */
    private static final Map<UUID, Long> COOLDOWNS = new ConcurrentHashMap<>();
    /**
     * Holds one return point per player: each successful /rtp overwrites it and /rtpback consumes
     * it.
     */
    private static final Map<UUID, SavedLocation> BACK = new ConcurrentHashMap<>();

    private static Path path;
    private static boolean enabled = true;
    private static int cooldownSeconds = 200;
    private static int radius = 8_388_608;
    private static int minChunkDistance = 64;
    private static int maxAttempts = 32;
    private static boolean requireOverworld = true;

    private ProtectionRtpSystems() {
    }

    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("rtp.json");
        load();
        CommandRegistrationCallback.EVENT.register(ProtectionRtpSystems::registerCommands);
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Runs on any player's disconnect, not only the leaving player's. It drops cooldowns
            // that ended more than two cooldown lengths ago, which is 400 s at the 200 s setting.
            COOLDOWNS.entrySet().removeIf(e -> e.getValue() < System.currentTimeMillis() - (long) (cooldownSeconds * 1000L * 2));
            // Past 512 entries the map is emptied, which also ends any cooldowns still running.
            if (COOLDOWNS.size() > 512) {
                COOLDOWNS.clear();
            }
            // Return points are never pruned by age, only wiped all at once past 512.
            if (BACK.size() > 512) {
                BACK.clear();
            }
        });
    }

    private static void registerCommands(CommandDispatcher<class_2168> dispatcher, class_7157 access, class_2170.class_5364 env) {
        dispatcher.register(class_2170.method_9247("rtp")
            .requires(source -> source.method_43737())
            .executes(ProtectionRtpSystems::rtp));
        dispatcher.register(class_2170.method_9247("rtpback")
            .requires(source -> source.method_43737())
            .executes(ProtectionRtpSystems::rtpBack));
    }

    private static int rtp(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Players only."));
            return 0;
        }
        // Checks run in this order: enabled, world type, dimension, then cooldown, so a disabled
        // RTP never reports a cooldown.
        if (!enabled) {
            source.method_9213(class_2561.method_43470("RTP is disabled."));
            return 0;
        }
        if (!(player.method_51469() instanceof class_3218 world)) {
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
            // Rounds up, so 1500 ms left shows as (1500 + 999) / 1000 = 2 s.
            long left = (readyAt - now + 999) / 1000L;
            source.method_9213(class_2561.method_43470("RTP cooldown: " + left + "s remaining."));
            return 0;
        }

        source.method_9226(() -> class_2561.method_43470("Searching for a safe location...").method_27692(class_124.field_1080), false);
        class_2338 dest = findSafeLocation(world, player.method_24515());
        if (dest == null) {
            source.method_9213(class_2561.method_43470("Could not find a safe RTP location. Try again."));
            return 0;
        }

        // The return point and cooldown are recorded only after a spot is found, so a failed
        // search costs no cooldown.
        BACK.put(player.method_5667(), SavedLocation.from(player));
        COOLDOWNS.put(player.method_5667(), now + cooldownSeconds * 1000L);

        // Centers the player on the block in x and z. y is the feet block itself, and the player's
        // current rotation is kept.
        double x = dest.method_10263() + 0.5;
        double y = dest.method_10264();
        double z = dest.method_10260() + 0.5;
        player.method_48105(world, x, y, z, Set.of(), player.method_36454(), player.method_36455(), false);

        source.method_9226(() -> class_2561.method_43470("Teleported to " + dest.method_10263() + " " + dest.method_10264() + " " + dest.method_10260() + ". Use /rtpback to return. Cooldown: " + cooldownSeconds + "s.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int rtpBack(CommandContext<class_2168> context) {
        class_2168 source = context.getSource();
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Players only."));
            return 0;
        }
        // Removed before teleporting, so each saved point can be used only once.
        SavedLocation back = BACK.remove(player.method_5667());
        if (back == null) {
            source.method_9213(class_2561.method_43470("No RTP return location saved. Use /rtp first."));
            return 0;
        }
        class_3218 world = player.method_51469().method_8503().method_3847(back.worldKey);
        // If the saved key no longer resolves, falls back first to the player's current world,
        // then to the world from method_30002.
        if (world == null && player.method_51469() instanceof class_3218 sw) {
            world = sw;
        }
        if (world == null) {
            world = player.method_51469().method_8503().method_30002();
        }
        player.method_48105(world, back.x, back.y, back.z, Set.of(), back.yaw, back.pitch, false);
        source.method_9226(() -> class_2561.method_43470("Returned to your previous location.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static class_2338 findSafeLocation(class_3218 world, class_2338 origin) {
        // Chunks become blocks, so 64 chunks gives 1024 blocks; maxR is kept at least 16 above
        // that.
        int minBlocks = minChunkDistance * 16;
        int maxR = Math.max(minBlocks + 16, radius);
        ThreadLocalRandom random = ThreadLocalRandom.current();

        double border = world.method_8621().method_11965() / 2.0;
        // The limit is the smaller of maxR and half the border size minus 16, but never below 256.
        // For example, a border value of 10000 gives 4984 when the radius is larger.
        int borderLimit = (int) Math.min(maxR, Math.max(256, border - 16));

        for (int attempt = 0; attempt < maxAttempts; attempt++) {
            double angle = random.nextDouble() * Math.PI * 2.0;
            // Candidates in the first half lie at a random angle and at a distance between
            // minBlocks and borderLimit from the origin.
            double dist = minBlocks + random.nextDouble() * (borderLimit - minBlocks);
            int x = origin.method_10263() + (int) Math.round(Math.cos(angle) * dist);
            int z = origin.method_10260() + (int) Math.round(Math.sin(angle) * dist);

            // Second half of the attempts samples uniformly inside the border instead of around the origin.
            if (attempt >= maxAttempts / 2) {
                x = random.nextInt(-borderLimit, borderLimit + 1);
                z = random.nextInt(-borderLimit, borderLimit + 1);
                // Longs keep the squared distance from overflowing int at coordinates in the
                // millions; these uniform samples are centered on 0, 0, so ones too near the
                // origin are dropped here.
                long dx = (long) x - origin.method_10263();
                long dz = (long) z - origin.method_10260();
                if (dx * dx + dz * dz < (long) minBlocks * minBlocks) {
                    continue;
                }
            }

            // Applies to both halves. x >> 4 is the chunk index, so with origin x 0 and 64 chunks,
            // x 1024 lands in chunk 64 and passes, while x 1008 lands in chunk 63 and fails.
            long chunkDx = (x >> 4) - (origin.method_10263() >> 4);
            long chunkDz = (z >> 4) - (origin.method_10260() >> 4);
            if (chunkDx * chunkDx + chunkDz * chunkDz < (long) minChunkDistance * minChunkDistance) {
                continue;
            }
            // The candidate must pass method_11952 on the object from method_8621, tested at the
            // origin's y.
            if (!world.method_8621().method_11952(new class_2338(x, origin.method_10264(), z))) {
                continue;
            }

            // The value from method_8624 is used as the feet height; heights at or just above
            // method_31607 are rejected.
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            if (y <= world.method_31607() + 1) {
                continue;
            }

            class_2338 feet = new class_2338(x, y, z);
            class_2338 ground = feet.method_10074();
            class_2338 head = feet.method_10084();
            class_2680 groundState = world.method_8320(ground);
            class_2680 feetState = world.method_8320(feet);
            class_2680 headState = world.method_8320(head);
            // Ground must pass isSafeGround, feet and head must have empty collision shapes, and
            // neither ground nor feet may be one of the blocks that isDangerous lists.
            if (!isSafeGround(groundState)) {
                continue;
            }
            if (!feetState.method_26220(world, feet).method_1110() || !headState.method_26220(world, head).method_1110()) {
                continue;
            }
            if (isDangerous(groundState) || isDangerous(feetState)) {
                continue;
            }
            return feet;
        }
        // Null after maxAttempts misses, which rtp reports as a failed search.
        return null;
    }

    private static boolean isSafeGround(class_2680 state) {
        // Rejects a state for which method_26215 is true, any state with a non-empty fluid, and
        // seven listed blocks.
        if (state.method_26215()) {
            return false;
        }
        if (!state.method_26227().method_15769()) {
            return false;
        }
        if (state.method_27852(class_2246.field_10164) || state.method_27852(class_2246.field_10036) || state.method_27852(class_2246.field_22089)) {
            return false;
        }
        if (state.method_27852(class_2246.field_10029) || state.method_27852(class_2246.field_10092) || state.method_27852(class_2246.field_16999)) {
            return false;
        }
        if (state.method_27852(class_2246.field_27879)) {
            return false;
        }
        return true;
    }

    private static boolean isDangerous(class_2680 state) {
        // Covers the first five blocks of isSafeGround's list; it is also applied to the feet
        // block, where the ground-only checks do not run.
        return state.method_27852(class_2246.field_10164)
            || state.method_27852(class_2246.field_10036)
            || state.method_27852(class_2246.field_22089)
            || state.method_27852(class_2246.field_10029)
            || state.method_27852(class_2246.field_10092);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    public static int cooldownSeconds() {
        return cooldownSeconds;
    }

    public static void setCooldownSeconds(int seconds) {
        // Each setter clamps and saves at once: cooldown 0–3600 s, radius 1024–30,000,000 blocks,
        // minimum distance 1–512 chunks.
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

    private static void load() {
        try {
            // A missing file is written from the current values, which are the defaults on first
            // start.
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (var reader = Files.newBufferedReader(path)) {
                RtpConfig cfg = GSON.fromJson(reader, RtpConfig.class);
                // An empty file parses to null and leaves the current values unchanged.
                if (cfg == null) {
                    return;
                }
                enabled = cfg.enabled;
                // File values are clamped to the setters' ranges. maxAttempts and requireOverworld
                // can only be changed through the file, with maxAttempts held to 4–128.
                cooldownSeconds = class_3532.method_15340(cfg.cooldownSeconds, 0, 3600);
                radius = class_3532.method_15340(cfg.radius, 1024, 30_000_000);
                minChunkDistance = class_3532.method_15340(cfg.minChunkDistance, 1, 512);
                maxAttempts = class_3532.method_15340(cfg.maxAttempts, 4, 128);
                requireOverworld = cfg.requireOverworld;
            }
        } catch (Exception e) {
            // Any read or parse error is logged, and the values in memory stay as they were.
            Protectionmod.LOGGER.warn("Failed to load RTP config.", e);
        }
    }

    private static void save() {
        try {
            // Creates the protection folder when needed and rewrites the whole file from the
            // static fields.
            Files.createDirectories(path.getParent());
            RtpConfig cfg = new RtpConfig();
            cfg.enabled = enabled;
            cfg.cooldownSeconds = cooldownSeconds;
            cfg.radius = radius;
            cfg.minChunkDistance = minChunkDistance;
            cfg.maxAttempts = maxAttempts;
            cfg.requireOverworld = requireOverworld;
            try (var writer = Files.newBufferedWriter(path)) {
                GSON.toJson(cfg, writer);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save RTP config.", e);
        }
    }

    private record SavedLocation(class_5321<class_1937> worldKey, double x, double y, double z, float yaw, float pitch) {
        /**
         * Captures the world key, exact position and rotation, so /rtpback also restores the
         * facing the player had before the teleport.
         */
        static SavedLocation from(class_3222 player) {
            return new SavedLocation(
                player.method_51469().method_27983(),
                player.method_23317(), player.method_23318(), player.method_23321(),
                player.method_36454(), player.method_36455()
            );
        }
    }

    private static final class RtpConfig {
        /**
         * Defaults match the static fields. Gson builds this class through its no-argument
         * constructor, so keys missing from the file keep these values.
         */
        boolean enabled = true;
        int cooldownSeconds = 200;
        int radius = 8_388_608;
        int minChunkDistance = 64;
        int maxAttempts = 32;
        boolean requireOverworld = true;
    }
}
