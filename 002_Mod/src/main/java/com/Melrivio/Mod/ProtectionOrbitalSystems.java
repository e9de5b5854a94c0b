/*
 * Turns fishing rods named "Orbital <type>" into strike items for a Fabric server, and adds an
 * /orbital command to give them, fire them, teleport and edit their settings. A right-click with
 * such a rod records a FishingTrack. A per-tick check watches that player's hook and, when the
 * hook goes away, either teleports the player or queues a Scheduled strike. The tick handler later
 * resolves each due strike back to a world and player and runs one of the run* effects. All state
 * is static: the Settings instance is loaded from and saved to orbital.json, and the track map and
 * strike queue are shared by the event handlers.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.Reader;
import java.io.Writer;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1493;
import net.minecraft.class_1536;
import net.minecraft.class_1588;
import net.minecraft.class_1667;
import net.minecraft.class_1687;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3730;
import net.minecraft.class_3959;
import net.minecraft.class_3965;
import net.minecraft.class_4019;
import net.minecraft.class_7923;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ProtectionOrbitalSystems {
    /**
     * Pretty printing keeps orbital.json readable when edited by hand; the same instance both
     * reads and writes the Settings fields.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set only in register; load and save dereference it, so register must run before the
     * server-start and server-stop callbacks fire.
     */
    private static Path path;
    /**
     * When false, give refuses and both tick handlers return at once. Queued strikes and tracks
     * are kept, not cleared.
     */
    private static boolean enabled = true;

    /**
     * Replaced as a whole by load when the file parses to a non-null object. Setting edits mutate
     * this instance in place.
     */
    private static Settings settings = new Settings();

    /** Players recorded when they right-click with an orbital while fishing. */
    private static final Map<UUID, FishingTrack> FISHING_TRACK = new ConcurrentHashMap<>();

    /** Queued strikes (delays in ticks) for server tick processing. */
    private static final List<Scheduled> QUEUE = new ArrayList<>();

    private ProtectionOrbitalSystems() {
    }

    /**
     * Resolves the config path first, because the lifecycle callbacks registered next call load
     * and save, which use it.
     */
    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("orbital.json");

        ServerLifecycleEvents.SERVER_STARTED.register(s -> load());
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());

        // Strikes queued by a pull during tickFishingPulls are never run in the same tick. For
        // example, at tick 500 with a delay of 0, schedule gives 501, and tick already ran for
        // 500.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            tick(server);
            tickFishingPulls(server);
        });

        // Any right-click with an orbital (nuke / railgun / stab / stasis / wolf / fox / wither).
        UseItemCallback.EVENT.register((player, world, hand) -> {
            // Only acts when the world check fails and the user is a class_3222. Every path
            // returns the same result, so this handler never changes how the item itself is used.
            // It only records a track.
            if (!world.method_8608() && player instanceof class_3222 sp) {
                class_1799 stack = player.method_5998(hand);
                String type = orbitalTypeOf(stack);
                // Items that are not orbital rods leave the track map untouched.
                if (type == null) return class_1269.field_5811;

                // Stasis gets its own hint, sent with false, because it can also be used through
                // the /orbital stasis command; the other types share one message sent with true.
                if (type.equals("stasis")) {
                    sp.method_7353(class_2561.method_43470("Cast & pull to use, or /orbital stasis <x> <y> <z>.").method_27692(class_124.field_1054), false);
                } else {
                    sp.method_7353(class_2561.method_43470("Orbital ready — cast, then pull to fire (rod breaks).").method_27692(class_124.field_1065), true);
                }
                // A fresh track has hadHook false and waitTicks 0, so tickFishingPulls starts
                // waiting for a hook from scratch.
                FishingTrack track = new FishingTrack();
                track.type = type;
                track.hand = hand;
                // A right-click while the hook is out is the pull, which keeps the track of the
                // cast; any other right-click replaces an earlier track and hook tracking starts again.
                if (sp.field_7513 == null || !FISHING_TRACK.containsKey(sp.method_5667())) FISHING_TRACK.put(sp.method_5667(), track);
                return class_1269.field_5811;
            }
            return class_1269.field_5811;
        });

        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // The whole /orbital tree, including give and settings, sits behind this one
            // permission check.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("orbital")
                    .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)));

            root.then(class_2170.method_9247("give")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("type", StringArgumentType.word())
                                    .suggests((c, b) -> {
                                        // Suggestions only; give itself lowercases the word and
                                        // rejects anything outside these seven.
                                        for (String t : List.of("nuke", "railgun", "stab", "stasis", "wolf", "fox", "wither")) {
                                            b.suggest(t);
                                        }
                                        return b.buildFuture();
                                    }).executes(ctx -> give(
                                            ctx.getSource(),
                                            class_2186.method_9315(ctx, "player"),
                                            StringArgumentType.getString(ctx, "type"))))));

            root.then(class_2170.method_9247("settings")
                    .executes(ctx -> showSettings(ctx.getSource()))
                    .then(class_2170.method_9244("system", StringArgumentType.word())
                            .suggests((c, b) -> {
                                // osc and owsc are aliases that setSetting maps to the nuke and
                                // wither systems.
                                for (String t : List.of("nuke", "osc", "stab", "owsc", "wither", "railgun", "stasis", "wolf", "fox")) {
                                    b.suggest(t);
                                }
                                return b.buildFuture();
                            })
                            .then(class_2170.method_9244("key", StringArgumentType.word())
                                    .suggests((c, b) -> {
                                        // Every key is offered for every system, but each system
                                        // accepts only some of them. An unrecognised key for a
                                        // known system changes nothing, yet still saves and
                                        // reports success.
                                        for (String t : List.of("delay", "size", "type", "depth", "amount", "waves", "damage", "effects", "weapon", "alloweraser")) {
                                            b.suggest(t);
                                        }
                                        return b.buildFuture();
                                    })
                                    .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                                            .executes(ctx -> setSetting(
                                                    ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "system"),
                                                    StringArgumentType.getString(ctx, "key"),
                                                    StringArgumentType.getString(ctx, "value")))))));

            root.then(class_2170.method_9247("fire")
                    .then(class_2170.method_9244("type", StringArgumentType.word())
                            .suggests((c, b) -> {
                                // fireAtLook does not check the type. Any other word is queued
                                // with a 40-tick delay and then does nothing in execute.
                                for (String t : List.of("nuke", "railgun", "stab", "stasis", "wolf", "fox", "wither")) {
                                    b.suggest(t);
                                }
                                return b.buildFuture();
                            })
                            .executes(ctx -> fireAtLook(ctx.getSource(), StringArgumentType.getString(ctx, "type")))));

            root.then(class_2170.method_9247("stasis")
                    .then(class_2170.method_9244("x", StringArgumentType.word())
                            .then(class_2170.method_9244("y", StringArgumentType.word())
                                    .then(class_2170.method_9244("z", StringArgumentType.word())
                                            .executes(ctx -> stasisTp(
                                                    ctx.getSource(),
                                                    StringArgumentType.getString(ctx, "x"),
                                                    StringArgumentType.getString(ctx, "y"),
                                                    StringArgumentType.getString(ctx, "z")))))));

            dispatcher.register(root);
        });
    }

    /**
     * Teleports the command's player at once, with no queue or delay. A source that is not a
     * player makes method_9207 throw, and the command returns 0 with no message.
     */
    private static int stasisTp(class_2168 source, String xs, String ys, String zs) {
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            return 0;
        }
        // A coordinate that is not a number makes parseCoord throw NumberFormatException. It is
        // not caught here, so it leaves this method.
        double x = parseCoord(xs, player.method_23317());
        double y = parseCoord(ys, player.method_23318());
        double z = parseCoord(zs, player.method_23321());
        if (player.method_51469() instanceof class_3218 world) {
            player.method_48105(world, x, y, z, Set.of(), player.method_36454(), player.method_36455(), false);
            source.method_9226(() -> class_2561.method_43470("Stasis teleport to " + x + " " + y + " " + z).method_27692(class_124.field_1075), false);
            return 1;
        }
        return 0;
    }

    /**
     * Supports absolute and relative (~) forms. With current 64.0: "~" gives 64.0, "~5" gives
     * 69.0, "~-3" gives 61.0, and "12.5" gives 12.5. Surrounding spaces are trimmed first.
     */
    private static double parseCoord(String s, double current) {
        s = s.trim();
        if (s.equals("~")) return current;
        if (s.startsWith("~")) {
            return current + Double.parseDouble(s.substring(1));
        }
        return Double.parseDouble(s);
    }

    /**
     * Builds the rod with named, so its name text and style match what orbitalTypeOf compares
     * against. Only one rod is given per call.
     */
    private static int give(class_2168 source, class_3222 target, String type) {
        if (!enabled) {
            source.method_9213(class_2561.method_43470("Orbital systems disabled."));
            return 0;
        }
        // Lowercasing lets "NUKE" work, and keeps the item name in the lowercase form that
        // orbitalTypeOf matches.
        String kind = type.toLowerCase(Locale.ROOT);
        class_1799 stack = switch (kind) {
            case "nuke", "railgun", "stab", "stasis", "wolf", "fox", "wither" -> named(class_1802.field_8378, "Orbital " + kind, kind);
            default -> null;
        };
        if (stack == null) {
            source.method_9213(class_2561.method_43470("Unknown type. Use nuke/railgun/stab/stasis/wolf/fox/wither"));
            return 0;
        }
        target.method_7270(stack);
        String targetName = target.method_5477().getString();
        source.method_9226(() -> class_2561.method_43470("Gave " + kind + " to " + targetName).method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Sets the name component that orbitalTypeOf reads back, using the same text and style as
     * orbitalName, plus two integer components with fixed values.
     */
    private static class_1799 named(class_1792 item, String name, String type) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(class_124.field_1061));
        stack.method_57379(class_9334.field_50072, 1);
        stack.method_57379(class_9334.field_49629, 0);
        return stack;
    }

    /**
     * Destroys the orbital rod after a pull. If the recorded hand no longer holds an orbital
     * because the player swapped items, both hands are scanned and the first orbital rod found is
     * destroyed. If neither hand holds one, nothing happens and no sound plays.
     */
    private static void breakOrbitalRod(class_3222 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        String type = orbitalTypeOf(stack);
        if (type == null) {
            for (class_1268 h : class_1268.values()) {
                class_1799 s = player.method_5998(h);
                if (orbitalTypeOf(s) != null) {
                    // The count is zeroed before the slot is emptied, so the old stack object is
                    // also left empty.
                    s.method_7939(0);
                    player.method_6122(h, class_1799.field_8037);
                    player.method_51469().method_60511(
                            null, player.method_23317(), player.method_23318(), player.method_23321(),
                            class_3417.field_15075, class_3419.field_15248, 1.0F, 1.0F);
                    return;
                }
            }
            return;
        }
        stack.method_7939(0);
        player.method_6122(hand, class_1799.field_8037);
        player.method_51469().method_60511(
                null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_15075, class_3419.field_15248, 1.0F, 1.0F);
    }

    /**
     * Returns the orbital type of a stack, or null. It must be the rod item with a custom name
     * equal to orbitalName(t) for one of the seven types. The check compares the styled text
     * object, so a plain rename such as "Orbital Nuke" or one with other formatting does not
     * match.
     */
    public static String orbitalTypeOf(class_1799 stack) {
        if (stack == null || stack.method_7960() || !stack.method_31574(class_1802.field_8378)) {
            return null;
        }
        class_2561 name = stack.method_58694(class_9334.field_49631);
        if (name == null) {
            return null;
        }
        for (String t : new String[] {"nuke", "railgun", "stab", "stasis", "wolf", "fox", "wither"}) {
            if (name.equals(orbitalName(t))) {
                return t;
            }
        }
        return null;
    }

    /**
     * Must stay identical to the text and style built in named, or given rods stop being
     * recognised.
     */
    private static class_2561 orbitalName(String type) {
        return class_2561.method_43470("Orbital " + type).method_27692(class_124.field_1061);
    }

    /**
     * Casts a 120-block ray from the player's eye along their look direction and queues a strike
     * at the block the hit result reports. The hit type is never checked, so a ray that reaches
     * nothing still gives a position to strike.
     */
    private static int fireAtLook(class_2168 source, String type) {
        class_3222 player;
        try {
            player = source.method_9207();
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Players only for /orbital fire"));
            return 0;
        }
        if (player.method_51469() instanceof class_3218 world) {
            class_243 start = player.method_33571();
            class_243 end = start.method_1019(player.method_5828(1.0F).method_1021(120.0D));
            class_3965 hit = world.method_17742(new class_3959(start, end, class_3959.class_3960.field_17558, class_3959.class_242.field_1348, player));
            class_2338 pos = hit.method_17777();
            String fireType = type.toLowerCase(Locale.ROOT);
            String posStr = pos.method_23854();
            schedule(fireType, world, pos, player);
            source.method_9226(() -> class_2561.method_43470("Scheduled " + fireType + " at " + posStr).method_27692(class_124.field_1065), true);
            return 1;
        }
        return 0;
    }

    /**
     * Stores the world id string and player UUID instead of live objects, so a queued strike
     * survives the player logging out and is resolved again when due. executeAtTick is the current
     * tick plus at least 1: at tick 1000 with nukeDelay 40 it is 1040, and a delay of 0 or below
     * gives 1001.
     */
    private static void schedule(String type, class_3218 world, class_2338 pos, class_3222 user) {
        int delay = switch (type) {
            case "nuke" -> settings.nukeDelay;
            case "stab" -> settings.stabDelay;
            case "railgun" -> settings.railgunDelay;
            case "stasis" -> settings.stasisDelay;
            case "wolf" -> settings.wolfDelay;
            case "fox" -> settings.foxDelay;
            case "wither" -> settings.witherDelay;
            default -> 40;
        };
        // The last field, wave, is always 0 here.
        QUEUE.add(new Scheduled(type, world.method_27983().method_29177().toString(), pos, user.method_5667(), world.method_8503().method_3780() + Math.max(1, delay), 0));
    }

    private static void tick(MinecraftServer server) {
        if (!enabled || QUEUE.isEmpty()) {
            return;
        }
        int now = server.method_3780();
        Iterator<Scheduled> it = QUEUE.iterator();
        while (it.hasNext()) {
            Scheduled s = it.next();
            // Entries not yet due stay queued in their order. Due entries are removed before they
            // run, so a strike that throws is logged once and never retried.
            if (s.executeAtTick > now) {
                continue;
            }
            it.remove();
            class_3218 world = null;
            for (class_3218 w : server.method_3738()) {
                if (w.method_27983().method_29177().toString().equals(s.worldId)) {
                    world = w;
                    break;
                }
            }
            // If no loaded world has the stored id, the strike is dropped silently.
            if (world == null) {
                continue;
            }
            // The user is null when that player is offline. Each run* method handles a null user
            // in its own way; for example, stasis does nothing.
            class_3222 user = server.method_3760().method_14602(s.user);
            try {
                execute(s.type, world, s.pos, user);
            } catch (Exception e) {
                Protectionmod.LOGGER.warn("Orbital execute failed: {}", e.toString());
            }
        }
        // This overflow guard runs after due entries are removed. If more than 64 strikes are
        // still pending (65 or more), all of them are discarded.
        if (QUEUE.size() > 64) {
            QUEUE.clear();
        }
    }

    /**
     * Runs a small state machine per online player with a track. While a live hook is out, it
     * records the hook position and sets hadHook. Once a hook has been seen and is then gone, that
     * counts as the pull and fires. If no hook is ever seen, the track expires. Tracks of players
     * who are offline are not visited.
     */
    private static void tickFishingPulls(MinecraftServer server) {
        if (!enabled || FISHING_TRACK.isEmpty()) {
            return;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            FishingTrack track = FISHING_TRACK.get(player.method_5667());
            if (track == null) {
                continue;
            }
            // The player's fishHook; with no hook out it is null, which triggers the method scan below.
            class_1536 hook = player.field_7513;
            if (hook == null) {
                try {
                    // Fallback lookup: calls every public zero-argument method whose name contains
                    // "fishhook", ignoring case, and keeps the first result that is a class_1536.
                    // Any error in the scan is swallowed and the hook stays null.
                    for (Method m : player.getClass().getMethods()) {
                        if (m.getParameterCount() == 0 && m.getName().toLowerCase().contains("fishhook")) {
                            Object o = m.invoke(player);
                            if (o instanceof class_1536 fb) {
                                hook = fb;
                                break;
                            }
                        }
                    }
                } catch (Throwable ignored2) {
                }
            }
            if (hook != null && hook.method_5805()) {
                track.hadHook = true;
                track.lastX = hook.method_23317();
                track.lastY = hook.method_23318();
                track.lastZ = hook.method_23321();
            } else if (track.hadHook) {
                // The track is removed before firing, so one cast-and-pull fires exactly once.
                FISHING_TRACK.remove(player.method_5667());
                if (player.method_51469() instanceof class_3218 sw) {
                    String type = track.type;
                    // Stasis teleports immediately to the last recorded hook position and ignores
                    // stasisDelay. Only the command and fire paths go through the queue.
                    if ("stasis".equals(type)) {
                        player.method_48105(sw, track.lastX, track.lastY, track.lastZ, Set.of(), player.method_36454(), player.method_36455(), false);
                        player.method_7353(class_2561.method_43470("Stasis pull teleport.").method_27692(class_124.field_1075), true);
                        breakOrbitalRod(player, track.hand);
                    } else {
                        // Wolves and foxes are aimed at the player's own block, because they spawn
                        // around the user. Every other type strikes the block built from the last
                        // hook coordinates.
                        class_2338 pos = "wolf".equals(type) || "fox".equals(type)
                                ? player.method_24515()
                                : class_2338.method_49637(track.lastX, track.lastY, track.lastZ);
                        schedule(type, sw, pos, player);
                        breakOrbitalRod(player, track.hand);
                        player.method_7353(class_2561.method_43470("Orbital " + type + " fired (rod broke).").method_27692(class_124.field_1065), true);
                    }
                }
            } else {
                // Counts ticks without a hook. The track is dropped on the 101st such tick, so a
                // rod must be cast within that window after the right-click.
                track.waitTicks++;
                if (track.waitTicks > 100) {
                    FISHING_TRACK.remove(player.method_5667());
                }
            }
        }
    }

    /**
     * Dispatches a due strike by type string. An unknown type falls to the empty default and does
     * nothing.
     */
    private static void execute(String type, class_3218 world, class_2338 pos, class_3222 user) {
        switch (type) {
            case "nuke" -> runNuke(world, pos);
            case "stab" -> runStab(world, pos);
            case "railgun" -> runRailgun(world, pos, user);
            case "stasis" -> runStasis(world, pos, user);
            case "wolf" -> runWolves(world, pos, user);
            case "fox" -> runFoxes(world, pos, user);
            case "wither" -> runWitherCannon(world, pos, user);
            default -> {
            }
        }
    }

    /**
     * Modes are matched as case-insensitive substrings of nukeType, so one value can combine them.
     * "mushroom" raises the blast power from 1.85 to 2.1, and "safecenter" skips the first two
     * rings. "eraser" only takes effect when allowEraser is true; otherwise the ring pattern runs.
     */
    private static void runNuke(class_3218 world, class_2338 pos) {
        int size = clampSize(settings.nukeSize);
        String mode = settings.nukeType.toLowerCase(Locale.ROOT);
        float power = 1.85F;
        if (mode.contains("mushroom")) {
            power = 2.1F;
        }
        boolean skipCenter = mode.contains("safecenter") || mode.contains("instasafecenter");
        if (mode.contains("eraser") && settings.allowEraser) {
            // Eraser mode sets off one power-3.5 blast at the middle of each chunk in a square of
            // (2*chunks+1)^2 chunks around the target. With size 4 that is 9x9 = 81 blasts, each
            // at the lower of the terrain top and the target's y+2.
            int chunks = Math.min(size, 4);
            int cx = pos.method_10263() >> 4;
            int cz = pos.method_10260() >> 4;
            for (int dx = -chunks; dx <= chunks; dx++) {
                for (int dz = -chunks; dz <= chunks; dz++) {
                    int top = world.method_8624(class_2902.class_2903.field_13202, (cx + dx) * 16 + 8, (cz + dz) * 16 + 8);
                    world.method_8537(null, (cx + dx) * 16 + 8, Math.min(top, pos.method_10264() + 2), (cz + dz) * 16 + 8, 3.5F, true, class_1937.class_7867.field_40891);
                }
            }
            return;
        }
        // Ring r has max(1, 6r) blasts spaced evenly on a circle of radius 2r blocks, one block
        // above the target. With size 4 that gives 1+6+12+18+24 = 61 blasts, or 12+18+24 = 54 with
        // safecenter.
        for (int ring = skipCenter ? 2 : 0; ring <= size; ring++) {
            int points = Math.max(1, ring * 6);
            for (int i = 0; i < points; i++) {
                double ang = (Math.PI * 2 * i) / points;
                double x = pos.method_10263() + 0.5 + Math.cos(ang) * ring * 2.0;
                double z = pos.method_10260() + 0.5 + Math.sin(ang) * ring * 2.0;
                world.method_8537(null, x, pos.method_10264() + 1, z, power, true, class_1937.class_7867.field_40891);
            }
        }
    }

    private static void runStab(class_3218 world, class_2338 pos) {
        // Depth is clamped to 0..64 before any mode uses it.
        int depth = Math.max(0, Math.min(64, settings.stabDepth));
        String mode = settings.stabType.toLowerCase(Locale.ROOT);
        if (mode.contains("execution")) {
            // The inner max makes the minimum 2 waves, so the result is always between 2 and 5.
            // Depth 10 gives 10/8 = 1, which is raised to 2 waves with powers 2.2 and 2.45; depth
            // 40 or more gives 5 waves.
            int waves = Math.max(1, Math.min(5, Math.max(2, depth / 8)));
            for (int w = 0; w < waves; w++) {
                float power = 2.2F + w * 0.25F;
                world.method_8537(null, pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, power, true, class_1937.class_7867.field_40891);
            }
            return;
        }
        if (mode.contains("target")) {
            world.method_8537(null, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 2.7F, true, class_1937.class_7867.field_40891);
            return;
        }
        // The default mode stacks steps+1 blasts, because the loop includes both ends, each 0.4
        // blocks lower than the last. Depth 10 is capped to 8 steps, giving 9 blasts that reach
        // 3.2 blocks below the target.
        int steps = Math.min(Math.max(depth, 1), 8);
        for (int d = 0; d <= steps; d++) {
            world.method_8537(null, pos.method_10263() + 0.5, pos.method_10264() - d * 0.4, pos.method_10260() + 0.5, 2.7F, true, class_1937.class_7867.field_40891);
        }
    }

    private static void runRailgun(class_3218 world, class_2338 pos, class_3222 user) {
        // Arrows per wave is the integer quotient, so the remainder is never spawned: 40 arrows
        // over 3 waves gives 13 per wave, 39 in total. All waves spawn in the same tick; they
        // differ only in the value passed to method_7438, which is 12, 14, 16 and so on.
        int arrows = Math.max(1, Math.min(200, settings.railgunAmount));
        int waves = Math.max(1, Math.min(6, settings.railgunWaves));
        int per = Math.max(1, arrows / waves);
        ThreadLocalRandom rng = ThreadLocalRandom.current();
        for (int w = 0; w < waves; w++) {
            for (int i = 0; i < per; i++) {
                class_1667 arrow = class_1299.field_6122.method_5883(world, class_3730.field_16462);
                if (arrow == null) {
                    continue;
                }
                // Each arrow starts 5 blocks above the target, offset randomly by up to 1.5 blocks
                // on x and z, and falls at -3.5 with a small drift in the direction of its offset.
                double ox = (rng.nextDouble() - 0.5) * 3.0;
                double oz = (rng.nextDouble() - 0.5) * 3.0;
                arrow.method_5808(pos.method_10263() + 0.5 + ox, pos.method_10264() + 5.0, pos.method_10260() + 0.5 + oz, 0, 0);
                arrow.method_18800(ox * 0.05, -3.5, oz * 0.05);
                arrow.method_7438(12.0 + w * 2.0);
                arrow.method_7439(true);
                // With the user offline, the arrows get no owner.
                if (user != null) {
                    arrow.method_7432(user);
                }
                world.method_8649(arrow);
            }
        }
    }

    /**
     * Does nothing when the player is offline. Otherwise it puts them at the block centre one
     * block above the target, keeping their facing.
     */
    private static void runStasis(class_3218 world, class_2338 pos, class_3222 user) {
        if (user == null) {
            return;
        }
        user.method_48105(world, pos.method_10263() + 0.5, pos.method_10264() + 1, pos.method_10260() + 0.5, Set.of(), user.method_36454(), user.method_36455(), false);
        user.method_7353(class_2561.method_43470("Stasis teleport.").method_27692(class_124.field_1075), true);
    }

    /** Tamed wolves spawned around the user that attack a nearby hostile or player. */
    private static void runWolves(class_3218 world, class_2338 pos, class_3222 user) {
        // The group is placed around the player's current position when they are online; otherwise
        // it goes around the strike position.
        int amount = Math.max(1, Math.min(100, settings.wolfAmount));
        double bx = user != null ? user.method_23317() : pos.method_10263();
        double by = user != null ? user.method_23318() : pos.method_10264();
        double bz = user != null ? user.method_23321() : pos.method_10260();
        for (int i = 0; i < amount; i++) {
            class_1493 wolf = class_1299.field_6055.method_5883(world, class_3730.field_16462);
            if (wolf == null) {
                continue;
            }
            // Columns cycle through x offsets -2..2 and every five wolves start a new row on z. 25
            // wolves fill a 5x5 square centred on the base, and larger amounts extend the rows
            // further along z.
            wolf.method_5808(bx + (i % 5 - 2.0), by, bz + (i / 5 - 2.0), 0, 0);
            if (user != null) {
                wolf.method_6174(user);
            }
            if (settings.wolfEffects) {
                wolf.method_6092(new class_1293(class_1294.field_5910, 30 * 60, 1));
                wolf.method_6092(new class_1293(class_1294.field_5904, 30 * 60, 1));
                wolf.method_6092(new class_1293(class_1294.field_5918, 8 * 60 * 20, 0));
            }
            world.method_8649(wolf);

            if (user != null) {
                // Each wolf runs its own search of a box grown by 24 blocks. It takes the first
                // match in the returned list, not the nearest. The match must be living and alive,
                // must not be the user or a wolf, and must be a class_1588 or another player.
                List<class_1297> targets = world.method_8333(wolf, wolf.method_5829().method_1014(24.0), e ->
                        e instanceof class_1309 le && le.method_5805()
                                && e != user
                                && !(e instanceof class_1493)
                                && (e instanceof class_1588 || e instanceof class_3222)
                );
                if (!targets.isEmpty() && targets.get(0) instanceof class_1309 le) {
                    wolf.method_5980(le);
                }
            }
        }
    }

    /** Armed foxes spawned around the user that attack a nearby hostile or player. */
    private static void runFoxes(class_3218 world, class_2338 pos, class_3222 user) {
        // Capped at 25. The weapon comes from the registry by the foxWeapon id, and falls back to
        // a fixed item when the lookup yields null or field_8162.
        int amount = Math.max(1, Math.min(25, settings.foxAmount));
        class_1792 weapon = class_7923.field_41178.method_63535(class_2960.method_12829(settings.foxWeapon));
        if (weapon == null || weapon == class_1802.field_8162) {
            weapon = class_1802.field_22025;
        }
        double bx = user != null ? user.method_23317() : pos.method_10263();
        double by = user != null ? user.method_23318() : pos.method_10264();
        double bz = user != null ? user.method_23321() : pos.method_10260();
        for (int i = 0; i < amount; i++) {
            class_4019 fox = class_1299.field_17943.method_5883(world, class_3730.field_16462);
            if (fox == null) {
                continue;
            }
            // Foxes stand in a single line along x centred on the base. With 3 foxes the offsets
            // are -1.5, -0.5 and 0.5.
            fox.method_5808(bx + i - amount / 2.0, by, bz, 0, 0);
            if (settings.foxEffects) {
                fox.method_6092(new class_1293(class_1294.field_5910, 30 * 60, 2));
                fox.method_6092(new class_1293(class_1294.field_5904, 30 * 60, 1));
                fox.method_6092(new class_1293(class_1294.field_5918, 8 * 60 * 20, 0));
            }
            fox.method_5673(class_1304.field_6173, new class_1799(weapon));
            world.method_8649(fox);

            if (user != null) {
                // Same filter as the wolves, except that wolves are not excluded here.
                List<class_1297> targets = world.method_8333(fox, fox.method_5829().method_1014(24.0), e ->
                        e instanceof class_1309 le && le.method_5805()
                                && e != user
                                && (e instanceof class_1588 || e instanceof class_3222)
                );
                if (!targets.isEmpty() && targets.get(0) instanceof class_1309 le) {
                    fox.method_5980(le);
                }
            }
        }
    }

    private static void runWitherCannon(class_3218 world, class_2338 pos, class_3222 user) {
        // The damage multiplier is clamped to 0.5..20 and scales a base of 8, so the default 2.0
        // deals 16.
        int size = clampSize(settings.witherSize);
        float dmgMul = (float) Math.max(0.5, Math.min(20.0, settings.witherDamage));
        float hurt = 8.0F * dmgMul;

        // Every living entity within 6 blocks of the target block is hurt, except the user. With
        // the user offline, none are excluded, and each victim's damage source is built from the
        // victim itself.
        for (class_1297 e : world.method_8335(user, new class_238(pos).method_1014(6.0))) {
            if (e instanceof class_1309 le && le.method_5805() && e != user) {
                le.method_64397(world, world.method_48963().method_48812(user != null ? user : le), hurt);
            }
        }

        for (int i = 0; i < size; i++) {
            class_1687 skull = class_1299.field_6130.method_5883(world, class_3730.field_16462);
            if (skull == null) {
                continue;
            }
            // Skulls are spaced 4 blocks apart along x, centred on the target, and start 12 blocks
            // up, each 0.5 higher than the one before. Size 3 gives x offsets of -4, 0 and +4 and
            // heights of 12, 12.5 and 13.
            double sx = pos.method_10263() + 0.5 + (i - (size - 1) / 2.0) * 4.0;
            double sy = pos.method_10264() + 12 + i * 0.5;
            double sz = pos.method_10260() + 0.5;
            skull.method_5808(sx, sy, sz, 0, 0);
            skull.method_18800(0, -2.5, 0);
            skull.method_7502(true);
            if (user != null) {
                skull.method_7432(user);
            }
            world.method_8649(skull);
        }
    }

    /**
     * Caps size at 40 unless allowDangerousSize is set, then clamps to 1..hardMaxSize. With size
     * 100: 40 by default, or 60 if dangerous sizes are allowed and hardMaxSize is 60. A
     * hardMaxSize below 1 still yields 1.
     */
    private static int clampSize(int size) {
        int max = settings.hardMaxSize;
        if (size > 40 && !settings.allowDangerousSize) {
            size = 40;
        }
        return Math.max(1, Math.min(max, size));
    }

    /**
     * Prints only part of the settings; for example, the railgun, wolf and fox delays and the
     * boolean flags are not shown.
     */
    private static int showSettings(class_2168 source) {
        source.method_9226(() -> class_2561.method_43470("Orbital settings (see config/protection/orbital.json):"), false);
        source.method_9226(() -> class_2561.method_43470("nuke delay=" + settings.nukeDelay + " size=" + settings.nukeSize + " type=" + settings.nukeType), false);
        source.method_9226(() -> class_2561.method_43470("stab delay=" + settings.stabDelay + " depth=" + settings.stabDepth + " type=" + settings.stabType), false);
        source.method_9226(() -> class_2561.method_43470("wither size=" + settings.witherSize + " type=" + settings.witherType + " damage=" + settings.witherDamage), false);
        source.method_9226(() -> class_2561.method_43470("railgun amount=" + settings.railgunAmount + " waves=" + settings.railgunWaves), false);
        source.method_9226(() -> class_2561.method_43470("wolf amount=" + settings.wolfAmount + " fox amount=" + settings.foxAmount), false);
        return 1;
    }

    /**
     * Values are stored without range checks, since each run* method clamps at use. A number that
     * fails to parse is caught and reports "Invalid value." without saving. Boolean.parseBoolean
     * never throws: anything other than "true", ignoring case, stores false.
     */
    private static int setSetting(class_2168 source, String system, String key, String value) {
        String sys = system.toLowerCase(Locale.ROOT);
        String k = key.toLowerCase(Locale.ROOT);
        try {
            switch (sys) {
                case "nuke", "osc" -> {
                    if (k.equals("delay")) settings.nukeDelay = Integer.parseInt(value);
                    else if (k.equals("size")) settings.nukeSize = Integer.parseInt(value);
                    else if (k.equals("type")) settings.nukeType = value;
                    else if (k.equals("alloweraser")) settings.allowEraser = Boolean.parseBoolean(value);
                    else if (k.equals("depth")) {
                        // The one explicit refusal for a known system. It returns before save, so
                        // nothing is written.
                        source.method_9213(class_2561.method_43470("Nuke has no depth setting (use size/type/delay)."));
                        return 0;
                    }
                }
                case "stab" -> {
                    if (k.equals("delay")) settings.stabDelay = Integer.parseInt(value);
                    else if (k.equals("depth")) settings.stabDepth = Integer.parseInt(value);
                    else if (k.equals("type")) settings.stabType = value;
                }
                case "owsc", "wither" -> {
                    if (k.equals("size")) settings.witherSize = Integer.parseInt(value);
                    else if (k.equals("type")) settings.witherType = value;
                    else if (k.equals("damage")) settings.witherDamage = Double.parseDouble(value);
                    else if (k.equals("delay")) settings.witherDelay = Integer.parseInt(value);
                }
                case "railgun" -> {
                    if (k.equals("delay")) settings.railgunDelay = Integer.parseInt(value);
                    else if (k.equals("amount")) settings.railgunAmount = Integer.parseInt(value);
                    else if (k.equals("waves")) settings.railgunWaves = Integer.parseInt(value);
                }
                case "stasis" -> {
                    if (k.equals("delay")) settings.stasisDelay = Integer.parseInt(value);
                }
                case "wolf" -> {
                    if (k.equals("delay")) settings.wolfDelay = Integer.parseInt(value);
                    else if (k.equals("amount")) settings.wolfAmount = Integer.parseInt(value);
                    else if (k.equals("effects")) settings.wolfEffects = Boolean.parseBoolean(value);
                }
                case "fox" -> {
                    if (k.equals("delay")) settings.foxDelay = Integer.parseInt(value);
                    else if (k.equals("amount")) settings.foxAmount = Integer.parseInt(value);
                    else if (k.equals("effects")) settings.foxEffects = Boolean.parseBoolean(value);
                    else if (k.equals("weapon")) settings.foxWeapon = value;
                }
                default -> {
                    source.method_9213(class_2561.method_43470("Unknown system."));
                    return 0;
                }
            }
            // Each accepted command rewrites orbital.json at once, so changes persist without
            // waiting for server stop.
            save();
            String msg = "Set " + sys + "." + k + " = " + value;
            source.method_9226(() -> class_2561.method_43470(msg).method_27692(class_124.field_1060), true);
            return 1;
        } catch (Exception e) {
            source.method_9213(class_2561.method_43470("Invalid value."));
            return 0;
        }
    }

    /**
     * A missing file is created from the current settings. An empty file parses to null and leaves
     * the current settings in place. Any read or parse error is logged and also keeps them.
     */
    private static void load() {
        try {
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (Reader r = Files.newBufferedReader(path)) {
                // Gson builds Settings through its no-argument constructor, so keys missing from
                // the file keep their initializer values.
                Settings s = GSON.fromJson(r, Settings.class);
                if (s != null) {
                    settings = s;
                }
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load orbital config.", e);
        }
    }

    private static void save() {
        try {
            // Creates the protection directory if needed, then overwrites the whole file.
            Files.createDirectories(path.getParent());
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(settings, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save orbital config.", e);
        }
    }

    /**
     * Field names are the JSON keys in orbital.json. Renaming a field makes an existing file's
     * value for it be ignored, so the default is used.
     */
    private static final class Settings {
        int nukeDelay = 40;
        int nukeSize = 4;
        String nukeType = "Wemmbu";
        boolean allowEraser = false;
        int stabDelay = 20;
        int stabDepth = 10;
        String stabType = "Wemmbu";
        int stabTargetAmount = 27;
        int witherDelay = 20;
        int witherSize = 1;
        String witherType = "Jamato";
        double witherDamage = 2.0;
        int railgunDelay = 10;
        int railgunAmount = 40;
        int railgunWaves = 3;
        int stasisDelay = 5;
        int wolfDelay = 10;
        int wolfAmount = 25;
        boolean wolfEffects = true;
        int foxDelay = 10;
        int foxAmount = 3;
        boolean foxEffects = true;
        String foxWeapon = "minecraft:netherite_axe";
        int hardMaxSize = 40;
        boolean allowDangerousSize = false;
    }

    /**
     * Per-player pull state, created on right-click and removed by tickFishingPulls on a pull or
     * when it expires.
     */
    private static final class FishingTrack {
        String type;
        class_1268 hand = class_1268.field_5808;
        /**
         * Stays false until a live hook is first seen. Only after that does the hook's
         * disappearance count as a pull.
         */
        boolean hadHook;
        /**
         * Updated every tick while the hook is alive, so these hold the hook's final position when
         * the pull fires.
         */
        double lastX;
        double lastY;
        double lastZ;
        int waitTicks;
    }

    /**
     * Holds ids instead of world and player objects so that tick can look them up again when due.
     */
    private record Scheduled(String type, String worldId, class_2338 pos, UUID user, int executeAtTick, int wave) {
    }
}
