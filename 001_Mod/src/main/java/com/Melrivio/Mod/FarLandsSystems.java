/*
 * Runs a per-world tick loop that, while Farlands is enabled in ProtectionConfig, adds random
 * effects to players and mobs whose far distance (the larger of |x| and |z|) is above
 * PRIMARY_THRESHOLD, and manages bot players summoned through a pvpbot or vexbot command.
 * tickWorld fans work out by tick multiples: pending bot setups every tick, bot state and Mafia
 * effects every 40 ticks, turtle potions and far-player effects every 20, and cache sweeps every
 * 200. Bots are tracked by name in static sets shared by all worlds. spawnBot and
 * trySpawnFakePlayer record a name and queue a PendingBotSetup, and processPendingBots equips the
 * bot once a player with that name is online. Mob attribute multipliers are cached per mob UUID by
 * distance tier.
 */
package com.Melrivio.Mod;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_1308;
import net.minecraft.class_1322;
import net.minecraft.class_1324;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2168;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class FarLandsSystems {
    /**
     * Far distances strictly greater than this count as beyond it. It is also the zero point from
     * which distance tiers are counted.
     */
    public static final double PRIMARY_THRESHOLD = 12_550_821.0;

    /**
     * Width of one distance tier. For example, a far distance of PRIMARY_THRESHOLD + 25,000 is
     * tier 2, since 25,000 / 10,000 floors to 2.
     */
    private static final double INTENSITY_STEP = 10_000.0;
    /**
     * Past this distance the multiplier cap doubles per step. At exactly 64,000,000 it is not
     * doubled, at 70,000,000 it is doubled once, and at 128,000,000 it is doubled twice.
     */
    private static final double DOUBLE_STEP = 64_000_000.0;
    /**
     * Keyed by mob UUID. An entry is removed when its mob is back inside the threshold, dropped by
     * the 200-tick sweep when no loaded mob has that UUID, and the whole map is cleared past 1024
     * entries or while Farlands is disabled.
     */
    private static final Map<UUID, MobGlitchState> MOB_STATES = new HashMap<>();
    /**
     * Maps a bot UUID to the tick before which it may not drink another turtle potion. A bot may
     * drink again once time reaches the stored tick.
     */
    private static final Map<UUID, Long> TURTLE_POTION_COOLDOWNS = new HashMap<>();
    /**
     * Holds bots whose summon command ran but whose setup has not been done yet. It is drained
     * from the front each tick, and entries for other worlds or still-absent players are re-queued
     * at the back.
     */
    private static final Deque<PendingBotSetup> PENDING_BOTS = new ArrayDeque<>();
    /**
     * Holds the names of every bot summoned here, of both kinds. Names are added before the player
     * exists, and every pass that finds the player offline or dead removes them. The set also
     * keeps bots out of the mace check and out of name generation.
     */
    private static final Set<String> SPAWNED_BOT_NAMES = new HashSet<>();
    /**
     * Holds the Mafia subset of SPAWNED_BOT_NAMES. Any tracked name missing from it is treated as
     * a Farlands bot.
     */
    private static final Set<String> MAFIA_BOT_NAMES = new HashSet<>();

    /**
     * createBotName joins one prefix, sometimes a middle, one suffix and sometimes a number.
     */
    private static final String[] NAME_PREFIXES = {
        "Aero", "Ash", "Blaze", "Cinder", "Cloud", "Crystal", "Dusk", "Echo", "Frost", "Ghost",
        "Hollow", "Iron", "Jade", "Kai", "Lunar", "Nova", "Ocean", "Pixel", "Raven", "River",
        "Shadow", "Sky", "Storm", "Vale", "Amber", "Basalt", "Copper", "Ember", "Fable", "Glacier",
        "Halo", "Ivory", "Jet", "Karma", "Lumen", "Mirage", "Onyx", "Prism", "Quartz", "Rune"
    };

    /**
     * The empty entry means a successful middle roll can still add nothing. The other entries get
     * their first letter upper-cased.
     */
    private static final String[] NAME_MIDDLES = {
        "", "the", "of", "von", "mc", "de"
    };

    private static final String[] NAME_SUFFIXES = {
        "Blade", "Craft", "Drift", "Fall", "Fang", "Heart", "Knight", "Light", "Mist", "Pelt",
        "Rush", "Shard", "Stone", "Strike", "Vex", "Wolf", "Xpm", "Zed", "Zen", "Volt",
        "Bane", "Claw", "Dawn", "Ember", "Flare", "Grim", "Howl", "Ion", "Jinx", "Kite",
        "Loom", "Maw"
    };

    /**
     * The class only has static members.
     */
    private FarLandsSystems() {
    }

    /**
     * Registers on the end-of-world-tick event. It must run once at startup, because a second call
     * would register tickWorld again and every tick's work would run twice per world.
     */
    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(FarLandsSystems::tickWorld);
    }

    /**
     * Compares with strict greater-than. For example, x = -12,600,000 and z = 0 gives a far
     * distance of 12,600,000, which is beyond the threshold. tickWorld uses this as the player
     * filter.
     */
    public static boolean isBeyondPrimaryThreshold(class_1297 entity) {
        return getFarDistance(entity.method_23317(), entity.method_23321()) > PRIMARY_THRESHOLD;
    }

    /**
     * Matches only by name string, so any online player whose name is in the tracked set is
     * reported. Null returns false.
     */
    public static boolean isTrackedBot(class_3222 player) {
        return player != null && SPAWNED_BOT_NAMES.contains(player.method_5477().getString());
    }

    /**
     * Runs for each world on each tick, while the bot and mob state is static. That is why the
     * helpers skip bots whose world is not the one being ticked.
     */
    private static void tickWorld(class_3218 world) {
        long time = world.method_75260();
        // While Farlands is off, the two caches are cleared every 200 ticks. The bot queue and the
        // name sets are left as they are.
        if (!ProtectionConfig.farlandsEnabled()) {
            if (time % 200L == 0L) {
                MOB_STATES.clear();
                TURTLE_POTION_COOLDOWNS.clear();
            }
            return;
        }

        // Pending setups are handled every tick so that a newly joined bot is equipped as soon as
        // its name is found.
        processPendingBots(world);
        maintainSpawnedBotSafety(world, time);

        if (time % 200L == 0L) {
            cleanupMobStates(world);
            // Drops cooldowns that ended before now. An entry ending exactly at time stays until
            // the next sweep, but it no longer blocks drinking, because the check needs an end
            // greater than time.
            TURTLE_POTION_COOLDOWNS.entrySet().removeIf(entry -> entry.getValue() < time);
            // Hard cap on this map. Clearing it only lets bots drink again sooner.
            if (TURTLE_POTION_COOLDOWNS.size() > 256) {
                TURTLE_POTION_COOLDOWNS.clear();
            }
        }
        applyMafiaInvisibility(world, time);
        processBotCombatPotions(world, time);

        // Every interval checked further down (120, 200, and the mob intervals 40, 60, 80 and 100)
        // is a multiple of 20. A gate that did not divide them would silently skip those rolls.
        if (time % 20L != 0L) {
            return;
        }

        List<class_3222> players = world.method_18766(FarLandsSystems::isBeyondPrimaryThreshold);
        if (players.isEmpty()) {
            return;
        }

        for (class_3222 player : players) {
            applyAmbientGlitch(player, time);
            processNearbyMobs(world, player, time);
            // Each far player is handled on its own. A mob inside the boxes of two far players is
            // processed twice in one tick and gets two sets of behavior rolls.
            trySpawnFakePlayer(world, player, time);
        }
    }

    /**
     * Spawns one bot with a generated name.
     */
    public static int spawnBot(class_2168 source, String type) {
        return spawnBot(source, type, 1, null);
    }

    /**
     * Checks the type first and then bot-mod availability, and clamps amount to 1..10 (0 becomes
     * 1, 25 becomes 10). It stops at the first failed summon and returns how many bots were
     * queued, which can be fewer than requested.
     */
    public static int spawnBot(class_2168 source, String type, int amount, String requestedName) {
        BotKind kind = BotKind.from(type);
        if (kind == null) {
            source.method_9213(class_2561.method_43470("Unknown bot type. Use farlands or Mafia."));
            return 0;
        }

        class_3218 world = source.method_9225();
        if (!isPvpBotAvailable(world)) {
            notifyOps(world, BOT_FAILURE_MESSAGE);
            source.method_9213(class_2561.method_43470(BOT_FAILURE_MESSAGE));
            return 0;
        }

        // Every bot in the batch is summoned at the block of the command source's position.
        class_2338 origin = class_2338.method_49638(source.method_9222());
        int spawnAmount = Math.max(1, Math.min(10, amount));
        int spawned = 0;
        for (int i = 0; i < spawnAmount; i++) {
            // Only the first bot takes the requested name; the rest get generated names
            String name = i == 0 && requestedName != null && !requestedName.isBlank()
                ? uniqueRequestedName(requestedName, world)
                : createBotName(world.method_8409(), world);
            if (!executeBotSummonCommand(world, origin, name)) {
                notifyOps(world, BOT_FAILURE_MESSAGE);
                source.method_9213(class_2561.method_43470(BOT_FAILURE_MESSAGE));
                break;
            }
            // The name is recorded before the bot joins, so the next iteration's generated name
            // cannot repeat it.
            SPAWNED_BOT_NAMES.add(name);
            if (kind == BotKind.MAFIA) {
                MAFIA_BOT_NAMES.add(name);
            }
            // With one lookup per tick of this world, the bot gets up to 101 lookups (attempts 100
            // down to 0) before setup is abandoned.
            PENDING_BOTS.addLast(new PendingBotSetup(name, world, 100, kind));
            spawned++;
        }

        // A copy is needed because the lambda below can only capture an effectively final value.
        int finalSpawned = spawned;
        source.method_9226(() -> class_2561.method_43470("Spawned " + finalSpawned + " " + kind.displayName + " bot(s)."), true);
        return spawned;
    }

    /**
     * Called every 20 ticks for a far player. At intensity 0.5 the sound chance on 200-tick
     * multiples is 0.03 + 0.25 × 0.5 = 0.155, at volume 0.625 and a random pitch from 0.35 to
     * 1.35. The 80-tick effect is rolled on 120-tick multiples.
     */
    private static void applyAmbientGlitch(class_3222 player, long time) {
        class_5819 random = player.method_59922();
        double intensity = getIntensity(player);

        if (time % 200L == 0L && random.method_43057() < chance(0.03D, 0.28D, intensity)) {
            player.method_51469().method_8396(
                null,
                player.method_24515(),
                class_3417.field_23116,
                class_3419.field_15256,
                (float) (0.25D + intensity * 0.75D),
                0.35F + random.method_43057()
            );
        }

        if (time % 120L == 0L && random.method_43057() < chance(0.015D, 0.18D, intensity)) {
            player.method_6092(new class_1293(class_1294.field_5916, 80, 0, true, false, false));
        }
    }

    /**
     * Collects living mobs within a box grown by 96, 48 and 96 around the player. The box can
     * reach inside the threshold, and applyMobGlitchState clears such mobs.
     */
    private static void processNearbyMobs(class_3218 world, class_3222 player, long time) {
        class_238 box = player.method_5829().method_1009(96.0D, 48.0D, 96.0D);
        List<class_1297> entities = world.method_8333(
            player,
            box,
            entity -> entity instanceof class_1308 mob && mob.method_5805()
        );

        for (class_1297 entity : entities) {
            class_1308 mob = (class_1308) entity;
            applyMobGlitchState(mob);
            applyMobBehaviorGlitch(mob, time);
        }
    }

    /**
     * Runs every 20 ticks for each mob in range. The stored multipliers are re-applied each time,
     * so attribute values stay fixed within a tier.
     */
    private static void applyMobGlitchState(class_1308 mob) {
        double distance = getFarDistance(mob.method_23317(), mob.method_23321());
        // A mob that crossed back inside loses all four modifiers and its cached rolls. If it
        // leaves again, it gets fresh rolls.
        if (distance <= PRIMARY_THRESHOLD) {
            clearMobModifiers(mob);
            MOB_STATES.remove(mob.method_5667());
            return;
        }

        int tier = getDistanceTier(distance);
        double cap = getMultiplierCap(distance);
        MobGlitchState current = MOB_STATES.get(mob.method_5667());
        // Multipliers are rolled again only when the mob enters a new distance tier
        if (current == null || current.tier != tier) {
            // The floor falls and the cap rises with distance. Each new tier therefore rolls from
            // a wider range.
            current = MobGlitchState.create(mob.method_59922(), tier, getMultiplierFloor(distance), cap);
            MOB_STATES.put(mob.method_5667(), current);
        }

        // Each attribute has its own modifier id. Because applyModifier replaces the modifier by
        // id, re-applying every 20 ticks does not stack.
        applyModifier(mob.method_5996(class_5134.field_23719), SPEED_ID, current.speedMultiplier);
        applyModifier(mob.method_5996(class_5134.field_23716), HEALTH_ID, current.healthMultiplier);
        applyModifier(mob.method_5996(class_5134.field_23721), DAMAGE_ID, current.damageMultiplier);
        applyModifier(mob.method_5996(class_5134.field_23717), RANGE_ID, current.rangeMultiplier);

        // After the health modifier is applied, a smaller maximum could be below the current
        // value, so the current value is lowered to it.
        if (mob.method_6032() > mob.method_6063()) {
            mob.method_6033(mob.method_6063());
        }
    }

    /**
     * Makes five independent rolls on 40, 60, 80, 80 and 100-tick multiples. Each chance is
     * interpolated by intensity between the two given values.
     */
    private static void applyMobBehaviorGlitch(class_1308 mob, long time) {
        class_5819 random = mob.method_59922();
        double intensity = getIntensity(mob);

        if (time % 40L == 0L && random.method_43057() < chance(0.025D, 0.34D, intensity)) {
            // At intensity 1 the horizontal push is within ±0.715 on each axis and the upward push
            // is up to 0.58. At intensity 0 these are ±0.09 and 0.08.
            double vx = (random.method_43058() - 0.5D) * (0.18D + intensity * 1.25D);
            double vy = random.method_43058() * (0.08D + intensity * 0.50D);
            double vz = (random.method_43058() - 0.5D) * (0.18D + intensity * 1.25D);
            mob.method_5762(vx, vy, vz);
        }

        if (time % 60L == 0L && random.method_43057() < chance(0.015D, 0.24D, intensity)) {
            // A random angle from 0 to 360 is set and copied through the next two setters. The
            // call after them stops whatever path the mob was following.
            mob.method_36456(random.method_43057() * 360.0F);
            mob.method_5636(mob.method_36454());
            mob.method_5847(mob.method_36454());
            mob.method_5942().method_6340();
        }

        if (time % 80L == 0L && random.method_43057() < chance(0.02D, 0.22D, intensity)) {
            mob.method_6092(new class_1293(class_1294.field_5912, 100, 0, true, false, false));
        }

        // This is the same effect that Mafia bots are kept under and Farlands bots are stripped
        // of.
        if (time % 80L == 0L && random.method_43057() < chance(0.01D, 0.18D, intensity)) {
            mob.method_6092(new class_1293(class_1294.field_5905, 60, 0, true, false, false));
        }

        if (time % 100L == 0L && random.method_43057() < chance(0.02D, 0.26D, intensity)) {
            // For example, intensity 0.9 gives amplifier 2, 0.5 gives 1 and 0.3 gives 0.
            int amplifier = intensity > 0.8D ? 2 : intensity > 0.45D ? 1 : 0;
            mob.method_6092(new class_1293(class_1294.field_5904, 100, amplifier, true, false, false));
        }
    }

    /**
     * The gates run in order: config toggle, a 400-tick multiple combined with a chance from 4% to
     * 34%, bot-mod availability, and then the Farlands bot cap. The cheap checks come before the
     * command-tree and mod scans.
     */
    private static void trySpawnFakePlayer(class_3218 world, class_3222 player, long time) {
        if (!ProtectionConfig.farlandsAutoBotSpawn()) {
            return;
        }
        if (time % 400L != 0L || player.method_59922().method_43057() >= chance(0.04D, 0.34D, getIntensity(player))) {
            return;
        }
        if (!isPvpBotAvailable(world)) {
            return;
        }
        int maxPlayers = ProtectionConfig.farlandsMaxPlayers();
        // A cap of 0 or less disables auto-spawn. Active bots and queued bots both count: with a
        // cap of 3, two live bots and one queued bot block a new spawn. Counting also prunes names
        // of bots that are offline or dead.
        if (maxPlayers <= 0 || countActiveSpawnedBots(world.method_8503(), BotKind.FARLANDS) + countPendingBots(BotKind.FARLANDS) >= maxPlayers) {
            return;
        }

        class_5819 random = player.method_59922();
        // The candidate is offset by -24 to 24 on x and z, and the bot is summoned at the top
        // block of that column.
        class_2338 candidate = player.method_24515().method_10069(random.method_39332(-24, 24), 0, random.method_39332(-24, 24));
        class_2338 top = world.method_8598(class_2902.class_2903.field_13203, candidate);
        String name = createBotName(random, world);
        if (!executeBotSummonCommand(world, top, name)) {
            notifyOps(world, BOT_FAILURE_MESSAGE);
            return;
        }
        SPAWNED_BOT_NAMES.add(name);
        PENDING_BOTS.addLast(new PendingBotSetup(name, world, 100, BotKind.FARLANDS));
    }

    /**
     * Removes any modifier with this id, then adds one with value multiplier − 1. A multiplier of
     * 1.5 adds 0.5, and 0.5 adds -0.5. If the mob lacks the attribute, nothing happens.
     */
    private static void applyModifier(class_1324 instance, class_2960 id, double multiplier) {
        if (instance == null) {
            return;
        }
        instance.method_6200(id);
        instance.method_61163(new class_1322(
            id,
            multiplier - 1.0D,
            class_1322.class_1323.field_6331
        ));
    }

    /**
     * Past 1024 entries everything is dropped, so far mobs roll new multipliers on their next
     * pass. Otherwise only entries whose UUID matches no loaded mob are removed.
     */
    private static void cleanupMobStates(class_3218 world) {
        if (MOB_STATES.isEmpty()) {
            return;
        }
        if (MOB_STATES.size() > 1024) {
            MOB_STATES.clear();
            return;
        }
        Set<UUID> alive = new HashSet<>();
        // The map is shared by all worlds, so the mobs loaded in the other worlds count too.
        for (class_3218 each : world.method_8503().method_3738()) {
            for (class_1297 entity : each.method_27909()) {
                if (entity instanceof class_1308) {
                    alive.add(entity.method_5667());
                }
            }
        }
        MOB_STATES.keySet().removeIf(uuid -> !alive.contains(uuid));
    }

    /**
     * Removes all four modifiers. The value is then lowered the same way as after applying them,
     * in case it is above the restored maximum.
     */
    private static void clearMobModifiers(class_1308 mob) {
        removeModifier(mob.method_5996(class_5134.field_23719), SPEED_ID);
        removeModifier(mob.method_5996(class_5134.field_23716), HEALTH_ID);
        removeModifier(mob.method_5996(class_5134.field_23721), DAMAGE_ID);
        removeModifier(mob.method_5996(class_5134.field_23717), RANGE_ID);
        if (mob.method_6032() > mob.method_6063()) {
            mob.method_6033(mob.method_6063());
        }
    }

    private static void removeModifier(class_1324 instance, class_2960 id) {
        if (instance != null) {
            instance.method_6200(id);
        }
    }

    /**
     * The loop runs a fixed number of times, taken from the starting size, so entries put back
     * during the pass are not seen again this tick. Entries for other worlds are rotated to the
     * back and handled in their own world's tick.
     */
    private static void processPendingBots(class_3218 world) {
        int count = PENDING_BOTS.size();
        for (int i = 0; i < count; i++) {
            PendingBotSetup pending = PENDING_BOTS.removeFirst();
            if (pending.world != world) {
                PENDING_BOTS.addLast(pending);
                continue;
            }

            // The lookup is by name across the whole server. The world check above is what keeps
            // setup in the queued world.
            class_3222 bot = world.method_8503().method_3760().method_14566(pending.name);
            if (bot == null) {
                // The bot may not have joined yet; retry on later ticks until attempts run out
                if (pending.remainingAttempts > 0) {
                    PENDING_BOTS.addLast(new PendingBotSetup(pending.name, pending.world, pending.remainingAttempts - 1, pending.kind));
                }
                continue;
            }

            // A count or safety pass may have dropped the name while the bot had not yet joined,
            // so it is added back here.
            SPAWNED_BOT_NAMES.add(pending.name);
            registerIfPossible(world, pending.name);
            assignFactionIfPossible(world, pending.name, pending.kind);
            equipBot(bot, pending.kind);
            sanitizeBotProtectionState(bot, pending.kind);
            if (pending.kind == BotKind.MAFIA) {
                MAFIA_BOT_NAMES.add(pending.name);
                // Puts the Mafia name back for the same reason and gives the effect right away,
                // instead of waiting for the next 40-tick pass.
                applyMafiaInvisibility(bot);
            }
        }
    }

    /**
     * Either test passing is enough. A loaded mod whose id contains either word passes even
     * without its command, so in that case the summon attempt is what decides.
     */
    private static boolean isPvpBotAvailable(class_3218 world) {
        boolean commandExists = hasCommand(world, "pvpbot") || hasCommand(world, "vexbot");
        boolean likelyModLoaded = FabricLoader.getInstance().getAllMods().stream()
            .anyMatch(container -> {
                String id = container.getMetadata().getId().toLowerCase(java.util.Locale.ROOT);
                return id.contains("pvpbot") || id.contains("vexbot");
            });
        return commandExists || likelyModLoaded;
    }

    /**
     * Only the root literals of the server's command tree are checked.
     */
    private static boolean hasCommand(class_3218 world, String command) {
        return world.method_8503().method_3734().method_9235().getRoot().getChild(command) != null;
    }

    /**
     * Tries the configured command without logging a failure. If the command starts with one bot
     * prefix and the other root command exists, it retries once with the prefix swapped, so
     * "pvpbot <rest>" becomes "vexbot <rest>". A command result of 0 counts as a failure.
     */
    private static boolean executeBotSummonCommand(class_3218 world, class_2338 pos, String name) {
        String command = ProtectionConfig.farlandsBotSummonCommand(name);
        if (executeCommand(world, pos, command, false)) {
            return true;
        }
        // Retry with the other bot mod's command prefix
        if (command.startsWith("pvpbot ") && hasCommand(world, "vexbot")) {
            return executeCommand(world, pos, "vexbot " + command.substring("pvpbot ".length()), true);
        }
        if (command.startsWith("vexbot ") && hasCommand(world, "pvpbot")) {
            return executeCommand(world, pos, "pvpbot " + command.substring("vexbot ".length()), true);
        }
        Protectionmod.LOGGER.warn("Failed to execute Farlands bot summon command '{}'", command);
        return false;
    }

    /**
     * Each command runs only when its root command exists. The results are ignored, so a failed
     * login does not stop setup.
     */
    private static void registerIfPossible(class_3218 world, String name) {
        if (!ProtectionConfig.farlandsBotRegisterLoginEnabled()) {
            return;
        }
        if (world.method_8503().method_3734().method_9235().getRoot().getChild("register") != null) {
            executeCommand(world, null, ProtectionConfig.farlandsBotRegisterCommand(name));
        }
        if (world.method_8503().method_3734().method_9235().getRoot().getChild("login") != null) {
            executeCommand(world, null, ProtectionConfig.farlandsBotLoginCommand(name));
        }
    }

    /**
     * Create runs before add for both the faction and the vanilla team. These are optional
     * commands, so a blank configured command is skipped and a failure, such as the group already
     * existing, is logged only at debug level.
     */
    private static void assignFactionIfPossible(class_3218 world, String name, BotKind kind) {
        boolean botCommandAvailable = world.method_8503().method_3734().method_9235().getRoot().getChild("pvpbot") != null
            || world.method_8503().method_3734().method_9235().getRoot().getChild("vexbot") != null;
        if (ProtectionConfig.farlandsBotFactionEnabled() && botCommandAvailable) {
            executeOptionalCommand(world, ProtectionConfig.farlandsBotFactionCreateCommand(name, kind.factionName));
            executeOptionalCommand(world, ProtectionConfig.farlandsBotFactionAddCommand(name, kind.factionName));
        }
        if (ProtectionConfig.farlandsBotVanillaTeamEnabled() && world.method_8503().method_3734().method_9235().getRoot().getChild("team") != null) {
            executeOptionalCommand(world, ProtectionConfig.farlandsBotVanillaTeamCreateCommand(name, kind.factionName));
            executeOptionalCommand(world, ProtectionConfig.farlandsBotVanillaTeamAddCommand(name, kind.factionName));
        }
    }

    /**
     * Counts live online bots of the given kind, and as a side effect removes names from both sets
     * when no player with that name is online or it is dead. That includes bots still queued that
     * have not joined yet.
     */
    private static int countActiveSpawnedBots(MinecraftServer server, BotKind kind) {
        int count = 0;
        Set<String> inactive = new HashSet<>();
        for (String name : SPAWNED_BOT_NAMES) {
            class_3222 player = server.method_3760().method_14566(name);
            if (player == null) {
                inactive.add(name);
                continue;
            }
            if (!player.method_5805()) {
                inactive.add(name);
                continue;
            }
            if (kind == BotKind.MAFIA && !MAFIA_BOT_NAMES.contains(name)) {
                continue;
            }
            if (kind == BotKind.FARLANDS && MAFIA_BOT_NAMES.contains(name)) {
                continue;
            }
            if (player.method_5805()) {
                count++;
            }
        }
        SPAWNED_BOT_NAMES.removeAll(inactive);
        MAFIA_BOT_NAMES.removeAll(inactive);
        return count;
    }

    /**
     * Counts queued setups of this kind across all worlds.
     */
    private static int countPendingBots(BotKind kind) {
        int count = 0;
        for (PendingBotSetup pending : PENDING_BOTS) {
            if (pending.kind == kind) {
                count++;
            }
        }
        return count;
    }

    /**
     * The inventory is cleared first, so anything the bot spawned with is lost. Only the last
     * armor piece gets feather falling. The material is netherite only when the config string
     * equals "netherite" exactly.
     */
    private static void equipBot(class_3222 bot, BotKind kind) {
        clearInventory(bot);
        sanitizeBotProtectionState(bot, kind);
        boolean netheriteArmor = ProtectionConfig.farlandsBotArmorMaterial().equals("netherite");
        bot.method_5673(class_1304.field_6169, createArmor(bot, netheriteArmor ? class_1802.field_22027 : class_1802.field_8805, false, kind));
        bot.method_5673(class_1304.field_6174, createArmor(bot, netheriteArmor ? class_1802.field_22028 : class_1802.field_8058, false, kind));
        bot.method_5673(class_1304.field_6172, createArmor(bot, netheriteArmor ? class_1802.field_22029 : class_1802.field_8348, false, kind));
        bot.method_5673(class_1304.field_6166, createArmor(bot, netheriteArmor ? class_1802.field_22030 : class_1802.field_8285, true, kind));
        bot.method_5673(class_1304.field_6173, createSword(bot));
        // Configured gear is added after the armor and sword, so it fills the remaining inventory
        // space.
        for (Map.Entry<String, Integer> entry : ProtectionConfig.botGear(kind.configKey).entrySet()) {
            giveConfiguredItem(bot, entry.getKey(), entry.getValue());
        }
        if (kind == BotKind.MAFIA) {
            applyMafiaInvisibility(bot);
        }
    }

    /**
     * Resets the bot's protection-system state. A Farlands bot also loses the effect used for
     * Mafia invisibility, and, if enabled, gets the three configured plot percentages.
     */
    private static void sanitizeBotProtectionState(class_3222 bot, BotKind kind) {
        ProtectionPlayerStateSystems.clearAll(bot);
        bot.method_5684(false);
        if (kind == BotKind.FARLANDS) {
            bot.method_6016(class_1294.field_5905);
        }
        if (kind == BotKind.FARLANDS && ProtectionConfig.farlandsBotPlotWeaknessEnabled()) {
            ProtectionPlayerStateSystems.setPlotWeakness(
                bot,
                ProtectionConfig.farlandsBotPlotWeaknessDamagePercent(),
                ProtectionConfig.farlandsBotPlotWeaknessOutgoingPercent(),
                ProtectionConfig.farlandsBotPlotWeaknessArmorDamagePercent()
            );
        }
    }

    /**
     * Every 40 ticks this repeats the setup's reset steps for each live bot in this world. Any
     * tracked name that is not a Mafia name is handled as a Farlands bot. Bots in other worlds are
     * left to their own world's tick, and offline or dead names are pruned from both sets.
     */
    private static void maintainSpawnedBotSafety(class_3218 world, long time) {
        if (SPAWNED_BOT_NAMES.isEmpty() || time % 40L != 0L) {
            return;
        }
        Set<String> inactive = new HashSet<>();
        for (String name : SPAWNED_BOT_NAMES) {
            class_3222 player = world.method_8503().method_3760().method_14566(name);
            if (player == null || !player.method_5805()) {
                inactive.add(name);
                continue;
            }
            if (player.method_51469() != world) {
                continue;
            }
            player.method_5684(false);
            ProtectionPlayerStateSystems.clearAll(player);
            if (!MAFIA_BOT_NAMES.contains(name)) {
                player.method_6016(class_1294.field_5905);
                if (ProtectionConfig.farlandsBotPlotWeaknessEnabled()) {
                    ProtectionPlayerStateSystems.setPlotWeakness(
                        player,
                        ProtectionConfig.farlandsBotPlotWeaknessDamagePercent(),
                        ProtectionConfig.farlandsBotPlotWeaknessOutgoingPercent(),
                        ProtectionConfig.farlandsBotPlotWeaknessArmorDamagePercent()
                    );
                }
            }
        }
        SPAWNED_BOT_NAMES.removeAll(inactive);
        MAFIA_BOT_NAMES.removeAll(inactive);
    }

    private static void clearInventory(class_3222 bot) {
        // Every slot up to the inventory's size is replaced with the empty stack.
        for (int slot = 0; slot < bot.method_31548().method_5439(); slot++) {
            bot.method_31548().method_5447(slot, class_1799.field_8037);
        }
        bot.method_31548().method_5431();
    }

    /**
     * Splits the count into stacks of the item's max size. For example, 100 of a 64-stack item
     * gives 64 and then 36. A count of 0 or less gives nothing, and an unparseable id logs one
     * warning and stops.
     */
    private static void giveConfiguredItem(class_3222 bot, String itemId, int count) {
        int remaining = Math.max(0, count);
        while (remaining > 0) {
            // A single-item stack is built first to learn the item's max stack size
            class_1799 preview = ProtectionItemStackParser.createStack(bot.method_51469().method_8503(), itemId, 1);
            if (preview.method_7960()) {
                Protectionmod.LOGGER.warn("Skipping invalid Farlands bot gear item '{}'", itemId);
                return;
            }
            int chunk = Math.min(remaining, Math.max(1, preview.method_7914()));
            class_1799 stack = ProtectionItemStackParser.createStack(bot.method_51469().method_8503(), itemId, chunk);
            if (stack.method_7960()) {
                return;
            }
            bot.method_64399(stack);
            remaining -= chunk;
        }
    }

    /**
     * Unlike the other passes, this one prunes only names with no online player. A dead Mafia bot
     * keeps its name here.
     */
    private static void applyMafiaInvisibility(class_3218 world, long time) {
        if (MAFIA_BOT_NAMES.isEmpty() || time % 40L != 0L) {
            return;
        }
        Set<String> inactive = new HashSet<>();
        for (String name : MAFIA_BOT_NAMES) {
            class_3222 player = world.method_8503().method_3760().method_14566(name);
            if (player == null) {
                inactive.add(name);
                continue;
            }
            if (player.method_51469() != world) {
                continue;
            }
            applyMafiaInvisibility(player);
        }
        MAFIA_BOT_NAMES.removeAll(inactive);
        SPAWNED_BOT_NAMES.removeAll(inactive);
    }

    private static void applyMafiaInvisibility(class_3222 bot) {
        // Gives a 1,000,000-tick instance of the effect. The 40-tick pass and equipping both apply
        // it again.
        bot.method_6092(new class_1293(class_1294.field_5905, 1_000_000, 0, true, false, false));
    }

    /**
     * Every 20 ticks, each live bot in this world that is off cooldown and near a threat drinks
     * one turtle potion. The 400-tick cooldown starts only if a potion was found, so a bot without
     * one is checked again 20 ticks later.
     */
    private static void processBotCombatPotions(class_3218 world, long time) {
        if (SPAWNED_BOT_NAMES.isEmpty() || time % 20L != 0L) {
            return;
        }
        for (String name : SPAWNED_BOT_NAMES) {
            class_3222 bot = world.method_8503().method_3760().method_14566(name);
            if (bot == null || bot.method_51469() != world || !bot.method_5805()) {
                continue;
            }
            Long cooldownEnd = TURTLE_POTION_COOLDOWNS.get(bot.method_5667());
            if (cooldownEnd != null && cooldownEnd > time) {
                continue;
            }
            if (!hasNearbyMaceThreat(bot)) {
                continue;
            }
            if (consumeTurtlePotion(bot)) {
                TURTLE_POTION_COOLDOWNS.put(bot.method_5667(), time + 400L);
            }
        }
    }

    private static boolean hasNearbyMaceThreat(class_3222 bot) {
        // The box is grown by 20 in every direction. Tracked bots are skipped, so bots never count
        // as threats to each other.
        class_238 box = bot.method_5829().method_1014(20.0D);
        for (class_3222 player : bot.method_51469().method_8390(
            class_3222.class,
            box,
            candidate -> candidate != bot && candidate.method_5805()
        )) {
            if (SPAWNED_BOT_NAMES.contains(player.method_5477().getString())) {
                continue;
            }
            // A nearby real player counts as a threat when holding a mace or airborne
            boolean holdingMace = player.method_6047().method_31574(class_1802.field_49814) || player.method_6079().method_31574(class_1802.field_49814);
            if (holdingMace || !player.method_24828()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses only the first turtle potion found by slot order. Its effects are applied to the bot at
     * full strength, and then the stack is shrunk by one.
     */
    private static boolean consumeTurtlePotion(class_3222 bot) {
        for (int slot = 0; slot < bot.method_31548().method_5439(); slot++) {
            class_1799 stack = bot.method_31548().method_5438(slot);
            if (!isTurtlePotion(stack)) {
                continue;
            }

            class_1844 contents = stack.method_58694(class_9334.field_49651);
            if (contents != null) {
                contents.method_62839(bot, 1.0F);
            } else {
                bot.method_6092(new class_1293(class_1294.field_5907, 400, 2, true, false, false));
                bot.method_6092(new class_1293(class_1294.field_5909, 400, 3, true, false, false));
            }

            stack.method_7934(1);
            bot.method_31548().method_5431();
            return true;
        }
        return false;
    }

    /**
     * Accepts three item types, and only when the base potion is one of the three listed potion
     * entries. A stack with no potion contents is rejected.
     */
    private static boolean isTurtlePotion(class_1799 stack) {
        if (stack == null || stack.method_7960() || !(stack.method_31574(class_1802.field_8574) || stack.method_31574(class_1802.field_8436) || stack.method_31574(class_1802.field_8150))) {
            return false;
        }
        class_1844 contents = stack.method_58694(class_9334.field_49651);
        // The base potion is compared, since the potion extender adds the scaled effects as custom effects.
        return contents != null && contents.comp_2378().filter(p -> p == class_1847.field_8990 || p == class_1847.field_8988 || p == class_1847.field_8977).isPresent();
    }

    /**
     * Protection and unbreaking use configured levels, and a level of 0 or less is skipped in
     * applyEnchant. Life sacrifice is added only for Farlands bots with a positive level.
     */
    private static class_1799 createArmor(class_3222 bot, class_1792 item, boolean feet, BotKind kind) {
        class_1799 stack = new class_1799(item);
        applyEnchant(bot, stack, PROTECTION, ProtectionConfig.farlandsBotProtectionLevel());
        applyEnchant(bot, stack, UNBREAKING, ProtectionConfig.farlandsBotUnbreakingLevel());
        if (kind == BotKind.FARLANDS && ProtectionConfig.farlandsBotLifeSacrificeLevel() > 0) {
            ProtectionItemSystems.setLifeSacrificeLevel(stack, ProtectionConfig.farlandsBotLifeSacrificeLevel());
        }
        if (ProtectionConfig.farlandsBotUseVanishing()) {
            applyEnchant(bot, stack, VANISHING_CURSE, 1);
        }
        if (feet) {
            applyEnchant(bot, stack, FEATHER_FALLING, 4);
        }
        return stack;
    }

    /**
     * The sword always gets sharpness 5. It is netherite only when the config string equals
     * "netherite".
     */
    private static class_1799 createSword(class_3222 bot) {
        class_1799 stack = new class_1799(ProtectionConfig.farlandsBotSwordMaterial().equals("netherite") ? class_1802.field_22022 : class_1802.field_8802);
        applyEnchant(bot, stack, SHARPNESS, 5);
        if (ProtectionConfig.farlandsBotUseVanishing()) {
            applyEnchant(bot, stack, VANISHING_CURSE, 1);
        }
        return stack;
    }

    private static class_1799 createGoldenApples(class_3222 bot, boolean vanishing) {
        class_1799 stack = new class_1799(class_1802.field_8463);
        if (vanishing) {
            applyEnchant(bot, stack, VANISHING_CURSE, 1);
        }
        return stack;
    }

    private static void giveStacks(class_3222 bot, class_1799 template, int amount) {
        int remaining = amount;
        while (remaining > 0) {
            if (template.method_7960()) {
                return;
            }
            class_1799 stack = template.method_7972();
            stack.method_7939(Math.min(remaining, stack.method_7914()));
            bot.method_64399(stack);
            remaining -= stack.method_7947();
        }
    }

    /**
     * A level of 0 or less adds nothing. Otherwise the key is resolved through the registry
     * reached from the player, and the stack's enchantments are rebuilt with this entry at the
     * given level.
     */
    private static void applyEnchant(class_3222 player, class_1799 stack, class_5321<class_1887> key, int level) {
        if (level <= 0) {
            return;
        }
        class_2378<class_1887> registry = player.method_56673().method_30530(class_7924.field_41265);
        class_1887 enchantment = registry.method_31140(key);
        class_6880<class_1887> entry = registry.method_47983(enchantment);
        class_1890.method_57530(stack, class_1890.method_57531(stack, mutable -> mutable.method_57547(entry, level)));
    }

    private static class_5321<class_1887> enchantmentKey(String path) {
        // All keys use the "minecraft" namespace, so only those enchantment paths can be resolved.
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", path));
    }

    /**
     * This form always logs failures at warn level.
     */
    private static boolean executeCommand(class_3218 world, class_2338 pos, String command) {
        return executeCommand(world, pos, command, true);
    }

    /**
     * A blank command counts as success, so turning a step off in config means an empty string
     * rather than an error.
     */
    private static boolean executeOptionalCommand(class_3218 world, String command) {
        if (command == null || command.isBlank()) {
            return true;
        }
        return executeCommand(world, null, command, false);
    }

    /**
     * Runs the command as the server source in this world, at the block's center (x + 0.5, y, z +
     * 0.5), or at the zero vector when pos is null. A positive result means success. Parse or run
     * exceptions are caught, logged at the chosen level, and turned into false.
     */
    private static boolean executeCommand(class_3218 world, class_2338 pos, String command, boolean logFailures) {
        if (command == null || command.isBlank()) {
            return false;
        }
        try {
            class_243 vec = pos == null
                ? class_243.field_1353
                : new class_243(pos.method_10263() + 0.5D, pos.method_10264(), pos.method_10260() + 0.5D);
            class_2168 source = world.method_8503().method_3739()
                .method_9227(world)
                .method_9208(vec)
                .method_9217();
            int result = world.method_8503().method_3734().method_9235().execute(command, source);
            return result > 0;
        } catch (Exception exception) {
            if (logFailures) {
                Protectionmod.LOGGER.warn("Failed to execute Farlands command '{}'", command, exception);
            } else {
                Protectionmod.LOGGER.debug("Optional Farlands command '{}' did not complete: {}", command, exception.toString());
            }
            return false;
        }
    }

    /**
     * Sends the message to each online player who passes the player manager's check on their
     * profile, and also to the server.
     */
    private static void notifyOps(class_3218 world, String message) {
        class_2561 text = class_2561.method_43470(message);
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            if (world.method_8503().method_3760().method_14569(player.method_72498())) {
                player.method_7353(text, false);
            }
        }
        world.method_8503().method_43496(text);
    }

    /**
     * Makes up to 20 attempts. A number from 10 to 999 is added 35% of the time, and always from
     * attempt 6 onward, to reduce clashes. For example, "Shadow" + "Von" + "Strike" + "512" is 18
     * characters and gets cut to "ShadowVonStrike5".
     */
    private static String createBotName(class_5819 random, class_3218 world) {
        for (int attempt = 0; attempt < 20; attempt++) {
            StringBuilder builder = new StringBuilder();
            builder.append(NAME_PREFIXES[random.method_43048(NAME_PREFIXES.length)]);
            if (random.method_43057() < 0.20F) {
                String middle = NAME_MIDDLES[random.method_43048(NAME_MIDDLES.length)];
                if (!middle.isEmpty()) {
                    builder.append(Character.toUpperCase(middle.charAt(0))).append(middle.substring(1));
                }
            }
            builder.append(NAME_SUFFIXES[random.method_43048(NAME_SUFFIXES.length)]);
            if (random.method_43057() < 0.35F || attempt >= 6) {
                builder.append(random.method_39332(10, 999));
            }
            // Player names are limited to 16 characters
            String name = builder.length() > 16 ? builder.substring(0, 16) : builder.toString();
            if (isBotNameAvailable(name, world)) {
                return name;
            }
        }
        String fallback;
        // After 20 failed attempts this keeps drawing "FarPlayer" numbers from 1000 to 99999 until
        // one is free. It has no attempt limit.
        do {
            fallback = "FarPlayer" + random.method_39332(1000, 99999);
        } while (!isBotNameAvailable(fallback, world));
        return fallback;
    }

    /**
     * A name is free only if it is not tracked and no online player has exactly that name.
     */
    private static boolean isBotNameAvailable(String name, class_3218 world) {
        if (SPAWNED_BOT_NAMES.contains(name)) {
            return false;
        }
        return world.method_8503().method_3760().method_14566(name) == null;
    }

    /**
     * Characters outside letters, digits and underscore are removed, so "Dr. Who!" becomes
     * "DrWho". A result shorter than 3 characters, or one already taken, is replaced by a
     * generated name rather than changed.
     */
    private static String uniqueRequestedName(String requestedName, class_3218 world) {
        String cleaned = requestedName.replaceAll("[^A-Za-z0-9_]", "");
        if (cleaned.length() < 3) {
            return createBotName(world.method_8409(), world);
        }
        if (cleaned.length() > 16) {
            cleaned = cleaned.substring(0, 16);
        }
        return isBotNameAvailable(cleaned, world) ? cleaned : createBotName(world.method_8409(), world);
    }

    /**
     * Returns 0 at or inside the threshold. Otherwise it is the floored number of whole steps past
     * the threshold.
     */
    private static int getDistanceTier(double distance) {
        if (distance <= PRIMARY_THRESHOLD) {
            return 0;
        }
        return (int) Math.floor((distance - PRIMARY_THRESHOLD) / INTENSITY_STEP);
    }

    /**
     * The cap rises by 0.025 per tier from 1.12 (tier 2 gives 1.17) and reaches 12 from tier 436.
     * Past DOUBLE_STEP that 12 is doubled per step, giving 24, 48 and so on.
     */
    private static double getMultiplierCap(double distance) {
        int step = getDistanceTier(distance);
        double cap = Math.min(12.0D, 1.12D + step * 0.025D);
        if (distance <= DOUBLE_STEP) {
            return cap;
        }

        // Beyond DOUBLE_STEP the cap doubles once more for every further DOUBLE_STEP blocks
        int farTier = 1 + (int) Math.floor((distance - DOUBLE_STEP) / DOUBLE_STEP);
        return cap * Math.pow(2.0D, farTier);
    }

    /**
     * For example, tier 2 gives cap 1.17 and intensity 0.17 / 11 ≈ 0.0155, so the floor is about
     * 0.907. At intensity 1 the floor is 0.10.
     */
    private static double getMultiplierFloor(double distance) {
        double intensity = getIntensity(distance);
        return Math.max(0.10D, 0.92D - intensity * 0.82D);
    }

    private static double getIntensity(class_1297 entity) {
        return getIntensity(getFarDistance(entity.method_23317(), entity.method_23321()));
    }

    /**
     * Maps the cap onto 0..1 by (cap − 1) / 11. A cap of 12 gives 1, and the doubled caps past
     * DOUBLE_STEP are clamped to 1. Inside the threshold the cap is 1.12, so intensity is about
     * 0.011 rather than 0.
     */
    private static double getIntensity(double distance) {
        double cap = getMultiplierCap(distance);
        return Math.max(0.0D, Math.min(1.0D, (cap - 1.0D) / 11.0D));
    }

    /**
     * Linear interpolation: intensity 0 gives start, 1 gives end, and 0.5 with 0.02 and 0.26 gives
     * 0.14.
     */
    private static float chance(double start, double end, double intensity) {
        return (float) (start + (end - start) * intensity);
    }

    /**
     * Uses the larger absolute coordinate, so (3,000,000, -13,000,000) gives 13,000,000. The y
     * axis never counts.
     */
    private static double getFarDistance(double x, double z) {
        return Math.max(Math.abs(x), Math.abs(z));
    }

    /**
     * displayName goes into command feedback, factionName into faction and team commands, and
     * configKey selects the gear list.
     */
    private enum BotKind {
        FARLANDS("Farlands", "Farlands", "farlands"),
        MAFIA("Mafia", "Mafia", "mafia");

        private final String displayName;
        private final String factionName;
        private final String configKey;

        BotKind(String displayName, String factionName, String configKey) {
            this.displayName = displayName;
            this.factionName = factionName;
            this.configKey = configKey;
        }

        /**
         * Matching is case-insensitive. A null or unknown value returns null, which spawnBot
         * reports as an unknown type.
         */
        private static BotKind from(String raw) {
            if (raw == null) {
                return null;
            }
            String normalized = raw.toLowerCase(java.util.Locale.ROOT);
            if (normalized.equals("farlands")) {
                return FARLANDS;
            }
            if (normalized.equals("mafia")) {
                return MAFIA;
            }
            return null;
        }
    }

    /**
     * The record is immutable, so each retry queues a new record with one fewer attempt.
     */
    private record PendingBotSetup(String name, class_3218 world, int remainingAttempts, BotKind kind) {
    }

    /**
     * Stores the tier that the four multipliers were rolled for. applyMobGlitchState compares it
     * to decide whether to roll again.
     */
    private static final class MobGlitchState {
        private final int tier;
        private final double speedMultiplier;
        private final double healthMultiplier;
        private final double damageMultiplier;
        private final double rangeMultiplier;

        private MobGlitchState(int tier, double speedMultiplier, double healthMultiplier, double damageMultiplier, double rangeMultiplier) {
            this.tier = tier;
            this.speedMultiplier = speedMultiplier;
            this.healthMultiplier = healthMultiplier;
            this.damageMultiplier = damageMultiplier;
            this.rangeMultiplier = rangeMultiplier;
        }

        private static MobGlitchState create(class_5819 random, int tier, double floor, double cap) {
            return new MobGlitchState(
                tier,
                randomMultiplier(random, floor, cap),
                randomMultiplier(random, floor, cap),
                randomMultiplier(random, floor, cap),
                randomMultiplier(random, floor, cap)
            );
        }

        /**
         * Draws uniformly between floor and cap. For example, floor 0.9, cap 1.17 and a draw of
         * 0.5 give 1.035. Each multiplier is drawn on its own, so a mob can be faster but weaker.
         */
        private static double randomMultiplier(class_5819 random, double floor, double cap) {
            return floor + random.method_43058() * (cap - floor);
        }
    }

    /**
     * These ids must stay the same, because removing the modifiers and re-applying them both find
     * the old modifier by its id.
     */
    private static final class_2960 SPEED_ID = class_2960.method_60655("protection", "farlands_speed");
    private static final class_2960 HEALTH_ID = class_2960.method_60655("protection", "farlands_health");
    private static final class_2960 DAMAGE_ID = class_2960.method_60655("protection", "farlands_damage");
    private static final class_2960 RANGE_ID = class_2960.method_60655("protection", "farlands_range");

    /**
     * These keys are built when the class loads. enchantmentKey is a method, so building them from
     * it in a field initializer causes no ordering problem.
     */
    private static final class_5321<class_1887> PROTECTION = enchantmentKey("protection");
    private static final class_5321<class_1887> UNBREAKING = enchantmentKey("unbreaking");
    private static final class_5321<class_1887> VANISHING_CURSE = enchantmentKey("vanishing_curse");
    private static final class_5321<class_1887> FEATHER_FALLING = enchantmentKey("feather_falling");
    private static final class_5321<class_1887> SHARPNESS = enchantmentKey("sharpness");
    /**
     * Sent to the command source, to the players selected in notifyOps and to the server when bot
     * summoning fails or no bot mod is found.
     */
    private static final String BOT_FAILURE_MESSAGE = "Err.Failure.Spawn.Fake.Player";
}
