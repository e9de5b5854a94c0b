/*
 * Lets operators give players a fake ping and lets anyone read it with /ping. FAKES maps a player
 * UUID to a base, a fluctuation and a realLag flag. set, randomize and the off command write that
 * map, and displayed() turns an entry into a fresh number on every call, falling back to realPing
 * when there is no entry or the enabled switch is off. realPing raises the per-thread READING_REAL
 * flag so ServerPingMixin can tell a genuine read apart. For realLag entries, an end-of-tick
 * handler uses three snapshot maps to teleport the player back to the previous tick's position,
 * more often as the shown ping grows.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

/**
 * Static-only holder; all fake-ping state lives in the static fields below and is shared by the
 * commands, the tick handler and displayed().
 */
public final class ProtectionFakePingSystems {
    /**
     * Kill switch. When false every player reports their real ping.
     */
    public static boolean enabled = true;
    /**
     * Fluctuation used when /fakeping <player> <ms> omits fluct; with base 100 it keeps each
     * reading between 92 and 108.
     */
    public static int defaultFluctuation = 8;
    /**
     * realLag value used when the command omits it, so a plain set does not enable the position
     * pull-back while this stays false.
     */
    public static boolean defaultRealLag = false;
    /**
     * An entry is replaced whole by each command, so a player set with realLag true and then
     * included in a random command ends up with realLag false, because randomize always stores
     * false.
     */
    private record Fake(int base, int fluctuation, boolean realLag) {}
    /**
     * Keyed by UUID, so an entry persists across reconnects and stays until /fakeping off removes
     * it or a later command overwrites it.
     */
    private static final Map<UUID, Fake> FAKES = new ConcurrentHashMap<>();
    /**
     * Previous-tick snapshot read only by the realLag handler: coordinates here, the world object
     * compared by identity in LAST_LEVEL, and the server tick at which both were stored in
     * LAST_TICK.
     */
    private static final Map<UUID, class_243> LAST_POS = new ConcurrentHashMap<>();
    private static final Map<UUID, Object> LAST_LEVEL = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> LAST_TICK = new ConcurrentHashMap<>();
    /**
     * Set while realPing reads the connection, so ServerPingMixin leaves getLatency its own
     * measured value.
     */
    public static final ThreadLocal<Boolean> READING_REAL = ThreadLocal.withInitial(() -> false);

    /**
     * Not instantiable; every member is static.
     */
    private ProtectionFakePingSystems() {}

    /**
     * Installs both the command callback and the end-of-tick handler, so calling it twice would
     * register the tick handler twice as well as the commands.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // Everyone: /ping
            dispatcher.register(class_2170.method_9247("ping")
                    .executes(ctx -> show(ctx.getSource().method_9207(), ctx.getSource().method_9207()))
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> show(ctx.getSource().method_9207(), class_2186.method_9315(ctx, "player")))));

            // Admin tree: /fakeping
            LiteralArgumentBuilder<class_2168> admin = class_2170.method_9247("fakeping")
                    .requires(s -> s.method_75037().hasPermission(
                            new class_12087.class_12089(class_12094.field_63199)));

            // Bare /fakeping only prints usage and changes nothing.
            admin.executes(ctx -> {
                ctx.getSource().method_9226(() -> class_2561.method_43470(
                        "Usage: /fakeping <player> <ms> [fluct] [realLag] | /fakeping random | /fakeping @a random | /fakeping @b random | /fakeping off <player>"),
                        false);
                return 1;
            });

            // /fakeping enabled true|false  (global kill switch)
            admin.then(class_2170.method_9247("enabled")
                    .then(class_2170.method_9244("value", BoolArgumentType.bool())
                            .executes(ctx -> {
                                // Flipping the switch leaves FAKES untouched, so re-enabling
                                // restores every earlier fake at once; while it is off,
                                // displayed() and the tick handler ignore all entries.
                                enabled = BoolArgumentType.getBool(ctx, "value");
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "fakeping.enabled=" + enabled).method_27692(class_124.field_1060), true);
                                return 1;
                            })));

            // /fakeping random  (self)   /fakeping random <targets>
            admin.then(class_2170.method_9247("random")
                    .executes(ctx -> randomize(ctx.getSource().method_9207(),
                            List.of(ctx.getSource().method_9207())))
                    .then(class_2170.method_9244("targets", class_2186.method_9308())
                            .executes(ctx -> randomize(ctx.getSource().method_9207(),
                                    new ArrayList<>(class_2186.method_9312(ctx, "targets"))))));

            // /fakeping @a random
            admin.then(class_2170.method_9247("@a")
                    .then(class_2170.method_9247("random")
                            .executes(ctx -> randomize(ctx.getSource().method_9207(),
                                    new ArrayList<>(ctx.getSource().method_9211().method_3760().method_14571())))));

            // /fakeping @b random  — only players detected as bots
            admin.then(class_2170.method_9247("@b")
                    .then(class_2170.method_9247("random")
                            .executes(ctx -> randomize(ctx.getSource().method_9207(),
                                    collectBots(ctx.getSource().method_9211())))));

            // /fakeping all random (alias)
            admin.then(class_2170.method_9247("all")
                    .then(class_2170.method_9247("random")
                            .executes(ctx -> randomize(ctx.getSource().method_9207(),
                                    new ArrayList<>(ctx.getSource().method_9211().method_3760().method_14571())))));

            // /fakeping off <player>
            admin.then(class_2170.method_9247("off")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ctx -> {
                                // Removing the UUID makes displayed() fall back to the real ping;
                                // the confirmation is sent even if the player had no fake.
                                class_3222 t = class_2186.method_9315(ctx, "player");
                                FAKES.remove(t.method_5667());
                                ctx.getSource().method_9226(() -> class_2561.method_43470(
                                        "Cleared fake ping for " + t.method_5477().getString())
                                        .method_27692(class_124.field_1054), true);
                                return 1;
                            })));

            // /fakeping <player> <ms> [fluct] [realLag]
            admin.then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("ms", IntegerArgumentType.integer(0, 2000))
                            .executes(ctx -> set(ctx.getSource().method_9207(),
                                    class_2186.method_9315(ctx, "player"),
                                    IntegerArgumentType.getInteger(ctx, "ms"), defaultFluctuation, defaultRealLag))
                            .then(class_2170.method_9244("fluct", IntegerArgumentType.integer(0, 200))
                                    .executes(ctx -> set(ctx.getSource().method_9207(),
                                            class_2186.method_9315(ctx, "player"),
                                            IntegerArgumentType.getInteger(ctx, "ms"),
                                            IntegerArgumentType.getInteger(ctx, "fluct"), defaultRealLag))
                                    .then(class_2170.method_9244("realLag", BoolArgumentType.bool())
                                            .executes(ctx -> set(ctx.getSource().method_9207(),
                                                    class_2186.method_9315(ctx, "player"),
                                                    IntegerArgumentType.getInteger(ctx, "ms"),
                                                    IntegerArgumentType.getInteger(ctx, "fluct"),
                                                    BoolArgumentType.getBool(ctx, "realLag")))))));

            // Unlike the /protection tree, this one is registered directly, with literals such as
            // "off", "random" and "@a" sitting beside the "player" argument under the same node.
            dispatcher.register(admin);
        });

        // Real-lag fakes: every few ticks pull the player back to the previous tick's position.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Returning here also skips the snapshot updates, so after re-enabling the first
            // qualifying tick finds a stale LAST_TICK and only records a position.
            if (!enabled) return;
            for (class_3222 player : server.method_3760().method_14571()) {
                Fake fake = FAKES.get(player.method_5667());
                if (fake == null || !fake.realLag) continue;
                // displayed() draws a new random value per call, so this reading can differ from
                // what a /ping shows in the same tick.
                int shown = displayed(player);
                int real = realPing(player);
                // Only players shown more than 20 ms above their real ping go on; with a real ping
                // of 50, a reading of 70 skips the player and 71 continues. A skipped tick stores
                // no snapshot, which breaks the chain for the next tick.
                if (shown <= real + 20) continue;
                // Position is stored every qualifying tick; last is used only if it was stored on
                // the previous tick in the same world, otherwise this tick only records it.
                class_243 last = LAST_POS.put(player.method_5667(),
                        new class_243(player.method_23317(), player.method_23318(), player.method_23321()));
                // Map.put returns the previous value, so last, lastLevel and lastTick hold the
                // earlier snapshot while the maps now hold this tick's.
                Object lastLevel = LAST_LEVEL.put(player.method_5667(), player.method_51469());
                Integer lastTick = LAST_TICK.put(player.method_5667(), server.method_3780());
                // A world change or any gap breaks the chain: stored at tick 100 and now at 102
                // means this tick only records. The world test is by reference identity.
                if (lastLevel != player.method_51469() || lastTick == null
                        || lastTick != server.method_3780() - 1) continue;
                // The interval is max(2, 8 - shown / 80) with integer division: shown 100 gives
                // every 7th tick, 400 every 3rd, and 480 or above every 2nd.
                if (last == null || server.method_3780() % Math.max(2, 8 - shown / 80) != 0) continue;
                // Any failure during the teleport is swallowed, so the loop continues with the
                // remaining players.
                try {
                    var level = player.method_51469();
                    // Only a level that is a class_3218 is teleported into; any other level type
                    // leaves the player where they are.
                    if (level instanceof class_3218 sw) {
                        player.method_48105(sw, last.field_1352, last.field_1351, last.field_1350, Set.of(),
                                player.method_36454(), player.method_36455(), false);
                    }
                } catch (Throwable ignored) {}
            }
        });
    }

    // ----- helpers: @b bots, randomize -------------------------------------

    /**
     * Online players detected as bots.
     */
    private static List<class_3222> collectBots(net.minecraft.server.MinecraftServer server) {
        // The list may be empty, in which case randomize replies "No targets." and returns 0.
        List<class_3222> bots = new ArrayList<>();
        for (class_3222 p : server.method_3760().method_14571()) {
            if (isBot(p)) bots.add(p);
        }
        return bots;
    }

    /**
     * Best-effort bot detection by the class name of the player object and
     * common bot-name patterns. Never throws.
     */
    public static boolean isBot(class_3222 p) {
        // Two separate try blocks mean a failure in the class-name test still lets the name test
        // run. Class-name matching is case-sensitive, while the display name is lowercased first,
        // so "RoBoT7" matches on "bot" and "Mafia_2" on the "mafia" prefix.
        try {
            String cn = p.getClass().getName();
            if (cn.contains("Bot") || cn.contains("FakePlayer") || cn.contains("fakeplayer")
                    || cn.contains("vexbot")) return true;
        } catch (Throwable ignored) {}
        try {
            String n = p.method_5477().getString().toLowerCase();
            if (n.contains("bot") || n.startsWith("mafia") || n.contains("vex")) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Apply a single random fake ping to each target. Set once,
     * not repeatedly. @return number set
     */
    private static int randomize(class_3222 admin, List<class_3222> targets) {
        // Covers a null list and an empty one, such as /fakeping @b random when no player is
        // detected as a bot.
        if (targets == null || targets.isEmpty()) {
            admin.method_7353(class_2561.method_43470("No targets.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Single random value per target: base ping anywhere in a wide realistic range
        // and a random fluctuation, set ONCE; displayed() applies the fluctuation per reading.
        java.util.concurrent.ThreadLocalRandom r = java.util.concurrent.ThreadLocalRandom.current();
        // Each target gets independent values, replacing any existing entry including one with
        // realLag set.
        for (class_3222 target : targets) {
            int base = Math.max(0, r.nextInt(5, 201));      // base ping 5..200
            int fluct = Math.max(0, r.nextInt(4, 121));     // fluctuation 4..120
            FAKES.put(target.method_5667(), new Fake(base, fluct, false));
        }
        // The reported count is the list size, the same value returned to Brigadier.
        admin.method_7353(class_2561.method_43470("Random fake ping set once on " + targets.size() + " target(s).")
                .method_27692(class_124.field_1060), false);
        return targets.size();
    }

    /**
     * Replaces the target's entry whole. The reply shows the floor that displayed() will enforce:
     * 150 ms gives floor(112.5) = 112.
     */
    private static int set(class_3222 admin, class_3222 target, int ms, int fluct, boolean lag) {
        int safeMs = java.lang.Math.max(0, ms);
        int safeFluct = java.lang.Math.max(0, fluct);
        FAKES.put(target.method_5667(), new Fake(safeMs, safeFluct, lag));
        admin.method_7353(class_2561.method_43470("Fake ping for " + target.method_5477().getString()
                        + " = " + safeMs + "ms (floor " + java.lang.Math.max(0, (int) java.lang.Math.floor(safeMs * 0.75)) + "ms, -25%).")
                .method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * /ping without an argument uses the sender as both viewer and target. Each call is one random
     * reading, so repeated /ping on a faked player varies.
     */
    private static int show(class_3222 viewer, class_3222 target) {
        int shown = displayed(target);
        viewer.method_7353(class_2561.method_43470(target.method_5477().getString() + " ping: " + shown + "ms")
                .method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Real connection ping, or 0 if it can't be read.
     */
    public static int realPing(class_3222 player) {
        // The flag is raised before the read and cleared in finally, so it resets even when the
        // read throws; being per-thread, it only affects reads on this thread.
        READING_REAL.set(true);
        try {
            // Negative readings clamp to 0 and any throwable gives 0, so callers always receive a
            // non-negative number.
            return java.lang.Math.max(0, player.field_13987.method_52405());
        } catch (Throwable ignored) {
            return 0;
        } finally {
            READING_REAL.set(false);
        }
    }

    /**
     * The ping shown for a player: the fake base moved by up to its fluctuation either way on each
     * reading (never below 75% of the base), or the real ping when no fake is set or the system is
     * disabled.
     */
    public static int displayed(class_3222 player) {
        // Example: base 100 and fluctuation 40 give floor 75 and a raw draw of 60..140. Draws of
        // 60..74 become 75, so results span 75..140, with 75 the most frequent. A fluctuation of 0
        // draws nextInt(0, 1), which is always 0, so the exact base is returned.
        if (!enabled) return java.lang.Math.max(0, realPing(player));
        Fake fake = FAKES.get(player.method_5667());
        if (fake == null) return java.lang.Math.max(0, realPing(player));
        int base = java.lang.Math.max(0, fake.base);
        int floor = java.lang.Math.max(0, (int) java.lang.Math.floor(base * 0.75));
        int fluct = java.lang.Math.max(0, fake.fluctuation);
        return java.lang.Math.max(floor, base + java.util.concurrent.ThreadLocalRandom.current().nextInt(-fluct, fluct + 1));
    }
}
