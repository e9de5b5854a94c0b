/*
 * Keeps per-player warnings and one-day bans, stored as pretty-printed JSON under the config
 * directory. Three sources feed it: client-brand checks at join and on a tick schedule, a reach
 * check on each entity attack, and a per-tick movement check. Brand matches go to
 * handleCheatDetection, which warns and kicks on a first hit and bans on a repeat hit with the
 * same signature within ten minutes. Reach, speed and fly hits only go to flag, which counts them
 * and notifies operators. register must run first, because it sets the file path and loads state
 * before any handler saves.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1297;
import net.minecraft.class_1304;
import net.minecraft.class_2170;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Conservative server "anticheat": detects known cheat-client brands via the
 * client brand, warns + kicks on first detection, and bans for 1
 * day if the SAME player cheats again (same signature) within 10 minutes of
 * rejoining. Plus light reach/speed/fly heuristics. Unban command too.
 * Everything is best-effort and reflective so version drift never crashes.
 */
public final class ProtectionAntiCheatSystems {
    /**
     * Shared by load and save; pretty printing only affects how the JSON file is laid out.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /** Brand strings of common injection/hacked clients (matched lowercase). */
    private static final List<String> CHEAT_BRANDS = List.of(
            "wurst", "meteor", "aristois", "impact", "future", "lambda",
            "rusherhack", "konas", "phoenix", "salhack", "inertia",
            "gamesense", "thunderhack", "fdpclient"
    );

    /**
     * Stays null until register runs; load and save catch the resulting exception and only log it.
     */
    private static Path path;
    /**
     * load replaces this whole object; both maps inside are keyed by the player id's string form.
     */
    private static State state = new State();

    /**
     * Checked by tickScan and recordAttack only; onJoin still enforces stored bans and brand
     * matches when this is false.
     */
    public static boolean enabled = true;
    /**
     * recordAttack uses min(maxReach, 4.8), so raising this above 4.8 does not widen the base
     * allowance.
     */
    public static double maxReach = 6.5;       // sane reach cap (blocks)
    public static int maxCps = 22;             // clicks/sec cap (currently unused)

    /**
     * The module's own counter: it starts at 0 and advances once per tickScan only while enabled,
     * so it can lag behind the server's tick.
     */
    private static int tick;
    /**
     * Value of tick when a player was first seen; onJoin overwrites it, so each rejoin restarts
     * the 40-tick re-scan delay.
     */
    private static final Map<UUID, Integer> JOIN_TICK = new HashMap<>();
    private static final Map<UUID, int[]> CPS = new HashMap<>();
    /**
     * Total flag count per player since their last join; onJoin clears it.
     */
    private static final Map<UUID, Integer> VL = new HashMap<>();

    private ProtectionAntiCheatSystems() {}

    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("anticheat.json");
        load();

        // Check client brand and active bans on join.
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The brand check is handed to server.execute instead of running directly inside the
            // connection callback.
            class_3222 player = handler.method_32311();
            // run the check on the server thread
            server.execute(() -> onJoin(player));
        });

        // Cheat-client re-scan of every player plus per-tick movement checks.
        ServerTickEvents.END_SERVER_TICK.register(server -> tickScan(server));

        // /unban <name> removes a player's AC bans by name.
        CommandRegistrationCallback.EVENT.register((dispatcher, registry, env) -> dispatcher.register(
                class_2170.method_9247("unban")
                        .requires(s -> { try { return s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)); } catch (Throwable t) { return false; } })
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> unbanName(ctx.getSource(), StringArgumentType.getString(ctx, "name"))))
        ));

        // Reach guard on every entity attack.
        net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register((player, world, hand, entity, hit) -> {
            try {
                // Returns class_1269.field_5811 on every path, so the reach check never changes
                // what the callback returns.
                if (!(player instanceof class_3222 sp)) return class_1269.field_5811;
                recordAttack(sp, entity);
            } catch (Throwable ignored) {}
            return class_1269.field_5811;
        });

        // Persist bans/warnings periodically
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // Writes state whenever the value from method_3780 is a multiple of 200, so bans and
            // warnings that were changed without an immediate save still reach disk.
            if ((server.method_3780() % 200) == 0) save();
        });
    }

    /** Re-scan each player's client brand 40 ticks after join and every 100 ticks; check movement every tick. */
    private static void tickScan(MinecraftServer server) {
        if (!enabled) return;
        tick++;
        // Loops over a copy, so changes to the live list during the loop do not affect iteration.
        for (class_3222 player : new ArrayList<>(server.method_3760().method_14571())) {
            try {
                java.util.UUID id = player.method_5667();
                // Players whose join was not seen by onJoin start their delay from the current
                // tick.
                JOIN_TICK.putIfAbsent(id, tick);
                // A player first seen at tick 130 is re-scanned at tick 170 (130 + 40), then at
                // every tick that is a multiple of 100.
                if (tick - JOIN_TICK.getOrDefault(id, tick) == 40 || tick % 100 == 0) {
                    String brand = readClientBrand(player);
                    if (brand != null && !brand.isBlank()) {
                        String hit = matchCheatBrand(brand);
                        if (hit != null) handleCheatDetection(player, hit, brand);
                    }
                }
                // Movement is checked only when both method_68878 and method_7325 are false, the
                // same pair recordAttack requires before flagging.
                if (!player.method_68878() && !player.method_7325()) {
                    checkMovement(player);
                }
            } catch (Throwable ignored) {}
        }
    }
    /** When true, operators caught by cheat-brand detection get an in-game
     *  warning. Operators are never banned. */
    public static boolean warnOps = true;

    /**
     * Any failure during the permission lookup counts as not an operator.
     */
    private static boolean isOp(class_3222 player) {
        try {
            return player.method_64396().method_75037().hasPermission(
                    new class_12087.class_12089(class_12094.field_63199));
        } catch (Throwable ignored) { return false; }
    }

    /** Heuristic reach check (distance attacked > allowed) -> VL strike. */
    private static void recordAttack(class_3222 player, class_1297 target) {
        // Players exempted by ProtectionHackSystems skip the reach check entirely, even before the
        // enabled check.
        if (ProtectionHackSystems.isAllowed(player)) return;
        if (!enabled || player == null || target == null) return;
        try {
            // method_5858 yields a squared distance, and its root is compared in blocks.
            double dist = Math.sqrt(player.method_5858(target));
            // With defaults the base is 4.8. A ping of 150 adds 0.6 (5.4). A ping of 400 is capped
            // at +1.0 (5.8).
            double allow = Math.min(maxReach, 4.8);
            try { int ping = ProtectionAntiPingSystems.realPing(player); allow += Math.min(1.0, ping / 250.0); } catch (Throwable ignored) {}
            // Spears & tridents have a much longer reach — grant
            // a generous allowance so reach-friendly weapons don't falsely flag.
            try {
                // The held item's registry path is matched by substring, so any id containing
                // "spear" or "trident" lifts the allowance to at least 8.0.
                String itemId = net.minecraft.class_7923.field_41178
                        .method_10221(player.method_6047().method_7909()).method_12832();
                if (itemId.contains("spear") || itemId.contains("trident")) allow = Math.max(allow, 8.0);
                if (itemId.contains("mace")) allow = Math.max(allow, 6.5); // mace reach
            } catch (Throwable ignored) {}
            if (dist > allow && !player.method_68878() && !player.method_7325()) {
                flag(player, "reach");
            }
        } catch (Throwable ignored) {}
    }

    private static final Map<UUID, double[]> LAST_POS = new HashMap<>();
    private static final Map<UUID, Integer> AIR = new HashMap<>();

    private static final Map<UUID, Integer> SPEED_VL = new HashMap<>();

    /** Movement heuristic: flag sustained impossible horizontal speed and
     *  sustained airtime without falling (fly). Vehicles, ability flight and
     *  elytra gliding are exempted. */
    private static void checkMovement(class_3222 player) {
        if (ProtectionHackSystems.isAllowed(player)) return;
        try {
            // Frozen / time-stopped players have their motion artificially
            // clamped; while the Time Stop system holds any freeze, skip
            // movement checks entirely.
            try { if (ProtectionTimeStopSystems.frozen(player) || ProtectionTimeStopSystems.anyActive()) return; } catch (Throwable ignored) {}
            // In these states the air counter is reset and the position is refreshed, so the next
            // checked tick measures only one tick of movement.
            if (player.method_5765() || player.method_31549().field_7479) {
                AIR.put(player.method_5667(), 0);
                LAST_POS.put(player.method_5667(),
                        new double[]{player.method_23317(), player.method_23318(), player.method_23321()});
                return;
            }
            // When method_6128 is true the air counter resets, but LAST_POS is not updated, so the
            // next delta can cover several ticks.
            try { if (player.method_6128()) { AIR.put(player.method_5667(), 0); return; } } catch (Throwable ignored) {}
            // put returns the previous sample, which is swapped for the current one in a single
            // step.
            double[] last = LAST_POS.put(player.method_5667(),
                    new double[]{player.method_23317(), player.method_23318(), player.method_23321()});
            // The first sample after a reset has nothing to compare against, so it produces no
            // speed or fly verdict.
            if (last == null) return;
            double dx = player.method_23317() - last[0], dy = player.method_23318() - last[1],
                   dz = player.method_23321() - last[2];
            double horiz = Math.sqrt(dx * dx + dz * dz);
            // Unmodified, a tick counts as a speed violation above 0.72 × 2.2 = 1.584 blocks
            // horizontally.
            double allow = 0.72; // sane sprint-jump/sprint speed (blocks/tick)
            try { class_1293 jv = player.method_6112(class_1294.field_5904);
                // For method_5578 returning 1, the factor is 1.2 + 0.2 × 2 = 1.6, giving 0.72 ×
                // 1.6 = 1.152.
                if (jv != null) allow *= 1.2 + 0.2 * (jv.method_5578() + 1);
            } catch (Throwable ignored) {}
            try { class_1293 spd = player.method_6112(class_1294.field_5900);
                if (spd != null) allow *= 1.45;
            } catch (Throwable ignored) {}
            // Ice and soul blocks grant legit speed bursts — allow extra
            // horizontal so they don't falsely flag.
            try {
                // Matches the lowercased toString of the block one below the player's block
                // position.
                String beneath = player.method_51469().method_8320(player.method_24515().method_10074())
                        .method_26204().toString().toLowerCase();
                if (beneath.contains("ice")) allow *= 1.85;
                if (beneath.contains("soul")) {
                    allow += 0.55;
                    // Soul Speed boots add more speed on soul blocks; grant
                    // extra headroom per enchantment level.
                    int ss = 0;
                    try {
                        ss = ProtectionCustomShopItems
                                .enchantLevel(player.method_51469().method_8503(),
                                        player.method_6118(class_1304.field_6166), "soul_speed");
                    } catch (Throwable ignored) {}
                    // Soul Speed level 3 adds 0.35 × 3 + 0.25 = 1.3, on top of the flat 0.55 for
                    // soul blocks.
                    if (ss > 0) allow += 0.35 * ss + 0.25; // extra headroom for enchanted boots
                }
            } catch (Throwable ignored) {}
            // Ping widens the limit by at most 0.35: a ping of 400 would give 0.5, which is capped
            // at 0.35.
            try { int ping = ProtectionAntiPingSystems.realPing(player); allow += Math.min(0.35, ping / 800.0); }
            catch (Throwable ignored) {}
            // Count violations with a slow decay; a single spike
            // (lag/teleport, server stall) doesn't flag.
            if (horiz > allow * 2.2) {
                // Each tick over the limit adds 1 and each tick under subtracts 1, floored at 0. A
                // flag needs a net 12 excess ticks, so strictly alternating spikes never reach it.
                int svl = SPEED_VL.getOrDefault(player.method_5667(), 0) + 1;
                SPEED_VL.put(player.method_5667(), svl);
                // The counter is reset after flagging, so the next speed flag needs another 12 net
                // excess ticks.
                if (svl >= 12) { flag(player, "speed"); SPEED_VL.put(player.method_5667(), 0); }
            } else {
                // slow decay so isolated spikes fade instead of accumulating
                SPEED_VL.put(player.method_5667(), Math.max(0, SPEED_VL.getOrDefault(player.method_5667(), 0) - 1));
            }
            // Fly check: count ticks spent airborne without falling. Ground,
            // liquids, climbing, Levitation and Slow Falling reset it.
            boolean grounded = player.method_24828() || player.method_5799() || player.method_6101() || player.method_5771();
            // These two effect checks force grounded, which resets the air counter just as
            // standing on ground does.
            try { if (player.method_6112(class_1294.field_5902) != null) grounded = true; } catch (Throwable ignored) {}
            try { if (player.method_6112(class_1294.field_5906) != null) grounded = true; } catch (Throwable ignored) {}
            // Climbable, sticky or slowing blocks near the player count as grounded.
            try {
                class_3218 lvl = player.method_51469();
                // Scans every block the box touches after it is expanded by 0.35 on each axis, so
                // blocks just beside the player also count.
                class_238 box = player.method_5829().method_1009(0.35, 0.35, 0.35);
                // floor keeps negative coordinates in the right block: −0.2 maps to −1, not 0.
                int x0 = (int) Math.floor(box.field_1323), x1 = (int) Math.floor(box.field_1320);
                int y0 = (int) Math.floor(box.field_1322), y1 = (int) Math.floor(box.field_1325);
                int z0 = (int) Math.floor(box.field_1321), z1 = (int) Math.floor(box.field_1324);
                outer:
                for (int bx = x0; bx <= x1; bx++)
                for (int by = y0; by <= y1; by++)
                for (int bz = z0; bz <= z1; bz++) {
                    // Matches on the registry path of each block, by substring.
                    String key = class_7923.field_41175.method_10221(
                            lvl.method_8320(new class_2338(bx, by, bz)).method_26204()).method_12832();
                    if (key.contains("web") || key.contains("vine") || key.contains("berry")
                            || key.contains("powder_snow") || key.contains("scaffolding")
                            || key.contains("honey") || key.contains("slime") || key.contains("bubble")
                            || key.contains("kelp") || key.contains("seagrass") || key.contains("ladder")
                            || key.contains("weeping") || key.contains("twisting") || key.contains("sweet_berry")
                            || key.contains("dripleaf")) {
                        // A single match is enough, so the labelled break skips the rest of the
                        // scan.
                        grounded = true; break outer;
                    }
                }
            } catch (Throwable ignored) {}
            // Air time grows only on ticks that are not grounded and where the player did not drop
            // by more than 0.005. Any clear fall resets it.
            if (!grounded && !(dy < -0.005)) {
                int air = AIR.getOrDefault(player.method_5667(), 0) + 1;
                AIR.put(player.method_5667(), air);
                // From the 50th such tick on, every further tick calls flag again, so VL climbs by
                // one per tick while the hover lasts.
                if (air >= 50 && dy >= -0.02) flag(player, "fly");
            } else {
                AIR.put(player.method_5667(), 0);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Only counts, logs and notifies; nothing here kicks or bans.
     */
    private static void flag(class_3222 player, String type) {
        if (player == null) return;
        java.util.UUID id = player.method_5667();
        int vl = VL.getOrDefault(id, 0) + 1;
        VL.put(id, vl);
        Protectionmod.LOGGER.warn("AntiCheat {} {} vl={}", player.method_5477().getString(), type, vl);
        // Movement flags only notify operators at certain counts; they never
        // kick or ban. Cheat-brand detection is the only thing that bans.
        if (vl == 4 || vl == 8 || (vl % 16) == 0) {
            // Operators hear about flag counts 4, 8, 16, 32, 48 and so on; other counts are only
            // logged.
            notifyOps(player, "flag " + type + " vl=" + vl + " (movement flags do not ban)");
        }
    }

    /** /unban <name>: remove the player's anticheat ban by name. */
    private static int unbanName(net.minecraft.class_2168 source, String name) {
        // Every ban whose entry matches is removed, and the feedback reports the count, including
        // 0.
        int removed = 0;
        try {
            name.toLowerCase(java.util.Locale.ROOT);
            java.util.Iterator<Map.Entry<String, BanEntry>> it = state.bans.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, BanEntry> e = it.next();
                BanEntry ban = e.getValue();
                // A ban matches on its stored name or on a key equal to the argument, ignoring
                // case, so passing the id string directly also works.
                boolean match = (ban.name != null && ban.name.equalsIgnoreCase(name))
                        || e.getKey().equalsIgnoreCase(name);
                // also try to resolve the name to a UUID key
                if (!match) {
                    try {
                        // Looks the name up among online players only, so an offline player is
                        // matched only through the stored name or the key.
                        class_3222 p = source.method_9211().method_3760().method_14566(name);
                        if (p != null && p.method_5667().toString().equals(e.getKey())) match = true;
                    } catch (Throwable ignored) {}
                }
                if (match) { it.remove(); removed++; }
            }
            // Saves immediately, and only when something was removed.
            if (removed > 0) save();
        } catch (Throwable ignored) {}
        final int out = removed;
        source.method_9226(() -> class_2561.method_43470("Unbanned " + name + " (AC bans removed: " + out + ")")
                .method_27692(class_124.field_1060), true);
        // Returns 1 whether or not any ban was found or the removal threw.
        return 1;
    }

    /**
     * Runs through server.execute from the join callback and resets the per-player counters before
     * any checks.
     */
    private static void onJoin(class_3222 player) {
        if (player == null) return;
        java.util.UUID id = player.method_5667();
        JOIN_TICK.put(id, tick);
        VL.remove(id);
        CPS.remove(id);
        long now = System.currentTimeMillis();

        // Active ban?
        BanEntry ban = state.bans.get(id.toString());
        // An active ban sends the ban text through method_52396 and stops before any brand check.
        if (ban != null && ban.untilMs > now) {
            player.field_13987.method_52396(class_2561.method_43470(
                    "Banned by Protection anti-cheat until " + new Date(ban.untilMs)
                            + ": " + ban.reason).method_27692(class_124.field_1061));
            return;
        } else if (ban != null && ban.untilMs <= now) {
            // An expired ban is dropped from memory here and reaches the file at the next save.
            state.bans.remove(id.toString());
        }

        // Check the client brand if it is already known.
        String brand = readClientBrand(player);
        // The brand may not be known yet at join; tickScan retries 40 ticks later and every 100
        // ticks after that.
        if (brand != null && !brand.isBlank()) {
            String hit = matchCheatBrand(brand);
            if (hit != null) {
                handleCheatDetection(player, hit, brand);
                return;
            }
        }
    }

    private static void handleCheatDetection(class_3222 player, String cheatName, String brand) {
        // Exempted players are not even reported to operators.
        if (ProtectionHackSystems.isAllowed(player)) return;
        java.util.UUID id = player.method_5667();
        long now = System.currentTimeMillis();
        notifyOps(player, "detected: " + cheatName + (brand != null && !brand.isBlank() ? " (" + brand + ")" : ""));

        // Operators are never banned; warnOps controls whether they get an
        // in-game warning.
        if (isOp(player)) {
            // Operators get only the optional warning and never get a warning entry, so they can
            // never reach the ban branch.
            if (warnOps) player.method_7353(class_2561.method_43470("AC warning (ops are not banned): " + cheatName)
                    .method_27692(class_124.field_1065), false);
            return;
        }

        // Check for repeat within 10 minutes.
        WarningEntry prev = state.warnings.get(id.toString());
        // A ban needs the same signature within 600,000 ms (10 minutes): warned at 12:00 and
        // caught again at 12:09 means a ban, while at 12:11 the player gets a fresh warning.
        if (prev != null && now - prev.timeMs <= 600_000L && cheatName.equalsIgnoreCase(prev.signature)) {
            // BAN 1 day
            BanEntry ban = new BanEntry();
            // 86,400,000 ms is one day from the moment of detection.
            ban.untilMs = now + 86_400_000L;
            ban.reason = "Rejoined with cheat client (" + cheatName + ") within 10 minutes";
            try { ban.name = player.method_5477().getString(); } catch (Throwable ignored) {}
            state.bans.put(id.toString(), ban);
            state.warnings.remove(id.toString());
            save();
            notifyOps(player, "BANNED 1 day: " + ban.reason);
            net.minecraft.server.MinecraftServer srv = player.method_51469().method_8503();
            net.minecraft.class_2561 banMsg = class_2561.method_43470("Banned 1 day: " + ban.reason)
                    .method_27692(class_124.field_1061);
            // The kick text goes through server.execute when a server is reachable, and is sent
            // directly otherwise.
            if (srv != null) srv.execute(() -> { try { player.field_13987.method_52396(banMsg); } catch (Throwable ig) {} });
            else player.field_13987.method_52396(banMsg);
            Protectionmod.LOGGER.warn("AntiCheat BAN {} {}", player.method_5477().getString(), brand);
            return;
        }

        // FIRST detection: warn + kick
        WarningEntry w = new WarningEntry();
        // Starts the ten-minute window at this detection.
        w.timeMs = now;
        w.signature = cheatName;
        // Replaces any earlier warning, so catching a different signature restarts the window
        // under the new name.
        state.warnings.put(id.toString(), w);
        save();
        player.method_7353(class_2561.method_43470(
                "WARNING: Disallowed client/behavior (" + cheatName
                        + "). Rejoining within 10 minutes with the same signature can ban you for 1 day.")
                .method_27692(class_124.field_1061), false);
        // kick on the server thread
        net.minecraft.server.MinecraftServer srv = player.method_51469().method_8503();
        net.minecraft.class_2561 kickMsg = class_2561.method_43470("Kicked: " + cheatName).method_27692(class_124.field_1061);
        // The warning message goes out first and the kick is scheduled afterward.
        if (srv != null) srv.execute(() -> { try { player.field_13987.method_52396(kickMsg); } catch (Throwable ig) {} });
        else player.field_13987.method_52396(kickMsg);
        notifyOps(player, "warned+kicked: " + cheatName);
        Protectionmod.LOGGER.warn("AntiCheat WARN+KICK {} {}", player.method_5477().getString(), brand);
    }

    /**
     * Failures are swallowed, so a notification problem never interrupts detection.
     */
    private static void notifyOps(class_3222 subject, String msg) {
        // Notify every online operator except the subject.
        try {
            MinecraftServer server = subject.method_51469().method_8503();
            if (server == null) return;
            net.minecraft.class_2561 text = class_2561.method_43470("[AC] " + subject.method_5477().getString()
                    + " " + msg).method_27692(class_124.field_1061);
            for (class_3222 p : server.method_3760().method_14571()) {
                // The subject is skipped even if they are an operator.
                if (p.method_5667().equals(subject.method_5667())) continue; // never the subject
                if (!isOp(p)) continue;
                p.method_7353(text, false);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns the list entry rather than the raw brand: "Meteor Client" lowercases to "meteor
     * client" and yields "meteor". Entries are tried in list order and the first substring hit
     * wins.
     */
    private static String matchCheatBrand(String brand) {
        if (brand == null || brand.isBlank()) return null;
        String n = brand.toLowerCase(java.util.Locale.ROOT);
        for (String cheat : CHEAT_BRANDS) {
            if (n.contains(cheat)) return cheat;
        }
        return null;
    }

    /**
     * Tries declared fields first, then public zero-argument methods whose name contains "brand",
     * returning the first non-null value as a string.
     */
    private static String readClientBrand(class_3222 player) {
        try {
            Object handler = player.field_13987;
            // Try common field/method names reflectively.
            for (String field : new String[]{"clientBrand", "brand", "playerBrand"}) {
                try {
                    // getDeclaredField only sees fields of the handler's exact class, not
                    // inherited ones.
                    java.lang.reflect.Field f = handler.getClass().getDeclaredField(field);
                    f.setAccessible(true);
                    Object v = f.get(handler);
                    if (v != null) return v.toString();
                } catch (Throwable ignored) {}
            }
            // An exception from any invoke ends the whole search through the outer catch and
            // returns null.
            for (java.lang.reflect.Method m : handler.getClass().getMethods()) {
                if (m.getName().toLowerCase(java.util.Locale.ROOT).contains("brand") && m.getParameterCount() == 0) {
                    Object v = m.invoke(handler);
                    if (v != null) return v.toString();
                }
            }
        } catch (Throwable ignored) {}
        return null;
    }

    /**
     * Gson maps these fields directly to the JSON object's keys.
     */
    private static final class State {
        Map<String, BanEntry> bans = new HashMap<>();
        Map<String, WarningEntry> warnings = new HashMap<>();
    }
    /**
     * untilMs is epoch milliseconds; onJoin compares it with currentTimeMillis.
     */
    private static final class BanEntry { long untilMs; String reason = ""; String name = ""; }
    /**
     * timeMs and signature are compared in handleCheatDetection; strikes is never read or written
     * here.
     */
    private static final class WarningEntry { long timeMs; String signature = ""; int strikes; }

    /**
     * Runs once from register and creates the directory and an empty file when none exists.
     */
    private static void load() {
        try {
            Files.createDirectories(path.getParent());
            // When the file is missing, the current in-memory state is written out and used as-is.
            if (!Files.exists(path)) { save(); return; }
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                if (s != null) state = s;
                // Gson may leave either map null, for example when the file omits it, so both are
                // restored to keep every later lookup non-null.
                if (state.bans == null) state.bans = new HashMap<>();
                if (state.warnings == null) state.warnings = new HashMap<>();
            }
        } catch (Exception e) { Protectionmod.LOGGER.warn("anticheat load: {}", e.toString()); }
    }

    /**
     * Rewrites the entire file from the in-memory state on each call.
     */
    private static void save() {
        try {
            Files.createDirectories(path.getParent());
            try (Writer w = Files.newBufferedWriter(path)) { GSON.toJson(state, w); }
        } catch (Exception e) { Protectionmod.LOGGER.warn("anticheat save: {}", e.toString()); }
    }
}
