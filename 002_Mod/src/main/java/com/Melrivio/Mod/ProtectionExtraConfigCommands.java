/*
 * Builds an operator-only /protection command tree whose branches change and report the settings
 * of the RTP, combat-log, grace, shop-stock and home systems. Each setter leaf passes its parsed
 * argument to the matching Protection*Systems setter. It then reads the value back through that
 * system's getter and hands it to msg, so the chat reply and debug log show what the system holds
 * after the call rather than the raw argument. Typing a branch with nothing after it prints a
 * one-line status of that system instead. The finished tree goes to
 * ProtectionCommands.registerAdminTree rather than straight to the dispatcher.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * Admin commands under /protection for the RTP, combat-log, grace, stock and home systems.
 */
public final class ProtectionExtraConfigCommands {
    /**
     * Holds only static members; the private constructor keeps it from being instantiated.
     */
    private ProtectionExtraConfigCommands() {}

    /**
     * Only hooks the Fabric command-registration event, so it has to run before that event fires
     * for any of these commands to exist. The tree is rebuilt inside the callback each time the
     * event is raised, and the access and environment parameters are not consulted.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // Admin-only root for all subcommands below.
            LiteralArgumentBuilder<class_2168> admin = class_2170.method_9247("protection")
                    .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)));

            // /protection rtp ...
            admin.then(class_2170.method_9247("rtp")
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // Brigadier has already rejected anything that is not true
                                        // or false, so the setter only ever receives a parsed
                                        // boolean.
                                        ProtectionRtpSystems.setEnabled(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "rtp.enabled", String.valueOf(ProtectionRtpSystems.isEnabled()));
                                    })))
                    .then(class_2170.method_9247("cooldown")
                            .then(class_2170.method_9244("seconds", IntegerArgumentType.integer(0, 3600))
                                    .executes(ctx -> {
                                        // IntegerArgumentType.integer(0, 3600) makes Brigadier
                                        // refuse values outside 0..3600 before this lambda runs,
                                        // so negative or larger numbers never reach the setter.
                                        // Zero is inside the range and is passed through.
                                        ProtectionRtpSystems.setCooldownSeconds(IntegerArgumentType.getInteger(ctx, "seconds"));
                                        return msg(ctx.getSource(), "rtp.cooldown", String.valueOf(ProtectionRtpSystems.cooldownSeconds()));
                                    })))
                    .then(class_2170.method_9247("radius")
                            .then(class_2170.method_9244("blocks", IntegerArgumentType.integer(1024, 30000000))
                                    .executes(ctx -> {
                                        // The argument type bounds the radius to 1024..30000000
                                        // blocks; for example 500 fails parsing and setRadius is
                                        // not called at all.
                                        ProtectionRtpSystems.setRadius(IntegerArgumentType.getInteger(ctx, "blocks"));
                                        return msg(ctx.getSource(), "rtp.radius", String.valueOf(ProtectionRtpSystems.radius()));
                                    })))
                    .then(class_2170.method_9247("minchunks")
                            .then(class_2170.method_9244("chunks", IntegerArgumentType.integer(1, 512))
                                    .executes(ctx -> {
                                        // The minimum distance is taken in chunks, 1..512, so 0 is
                                        // refused at parse time.
                                        ProtectionRtpSystems.setMinChunkDistance(IntegerArgumentType.getInteger(ctx, "chunks"));
                                        return msg(ctx.getSource(), "rtp.minchunks", String.valueOf(ProtectionRtpSystems.minChunkDistance()));
                                    })))
                    .executes(ctx -> {
                        // Bare /protection rtp prints all four RTP settings on one line, with the
                        // cooldown suffixed by "s". Like every status reply in this tree it passes
                        // false as the second argument, where msg passes true for changes.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "RTP: enabled=" + ProtectionRtpSystems.isEnabled()
                                        + " cooldown=" + ProtectionRtpSystems.cooldownSeconds() + "s"
                                        + " radius=" + ProtectionRtpSystems.radius()
                                        + " minchunks=" + ProtectionRtpSystems.minChunkDistance()), false);
                        // Returning 1 reports success to Brigadier; status readouts change
                        // nothing.
                        return 1;
                    }));

            // /protection combatlog enabled true|false
            admin.then(class_2170.method_9247("combatlog")
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // Same pattern as the RTP flag: set from the parsed
                                        // boolean, then confirm from the getter.
                                        ProtectionCombatLogSystems.setEnabled(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "combatlog.enabled",
                                                String.valueOf(ProtectionCombatLogSystems.isEnabled()));
                                    })))
                    .then(class_2170.method_9247("status").executes(ctx -> {
                        // The status child and the bare combatlog node report the same flag;
                        // status adds a formatting to the line, while the bare node appends a
                        // usage hint instead.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "CombatLog enabled=" + ProtectionCombatLogSystems.isEnabled())
                                .method_27692(class_124.field_1054), false);
                        return 1;
                    }))
                    .executes(ctx -> {
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "CombatLog enabled=" + ProtectionCombatLogSystems.isEnabled()
                                        + " | /protection combatlog enabled true|false"), false);
                        return 1;
                    }));

            // /protection grace enabled true|false | duration <minutes>
            admin.then(class_2170.method_9247("grace")
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // The grace switch is stored independently of its
                                        // duration, so changing one never resets the other.
                                        ProtectionGraceSystems.setEnabled(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "grace.enabled",
                                                String.valueOf(ProtectionGraceSystems.isEnabled()));
                                    })))
                    .then(class_2170.method_9247("duration")
                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 24 * 60))
                                    .executes(ctx -> {
                                        // The argument type caps the duration at 24 * 60 = 1440
                                        // minutes, one day, and requires at least 1 minute.
                                        ProtectionGraceSystems.setDurationMinutes(IntegerArgumentType.getInteger(ctx, "minutes"));
                                        return msg(ctx.getSource(), "grace.durationMinutes",
                                                String.valueOf(ProtectionGraceSystems.durationMinutes()));
                                    })))
                    .executes(ctx -> {
                        // The status appends "m" to the stored minutes, e.g. "Grace: enabled=true
                        // duration=30m" when those values are held.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "Grace: enabled=" + ProtectionGraceSystems.isEnabled()
                                        + " duration=" + ProtectionGraceSystems.durationMinutes() + "m"), false);
                        return 1;
                    }));

            // /protection stock enabled true|false | almosteverything true|false | multiplier <d>
            admin.then(class_2170.method_9247("stock")
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // Stock settings follow the same set-then-read-back
                                        // pattern as the other branches.
                                        ProtectionShopStockSystems.setEnabled(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "stock.enabled",
                                                String.valueOf(ProtectionShopStockSystems.isEnabled()));
                                    })))
                    .then(class_2170.method_9247("almosteverything")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // This leaf reuses the argument name "value" from the
                                        // enabled leaf; each sits under its own literal, so they
                                        // are separate command paths and do not clash.
                                        ProtectionShopStockSystems.setLimitAlmostEverything(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "stock.limitAlmostEverything",
                                                String.valueOf(ProtectionShopStockSystems.limitAlmostEverything()));
                                    })))
                    .then(class_2170.method_9247("multiplier")
                            .then(class_2170.method_9244("value", StringArgumentType.word())
                                    .executes(ctx -> {
                                        // StringArgumentType.word() accepts any unquoted token, so
                                        // the only numeric parsing is this Double.parseDouble
                                        // call. setPlayerMultiplier is reached only after it
                                        // succeeds; "1.5" gives 1.5 and "2" gives 2.0.
                                        double v = Double.parseDouble(StringArgumentType.getString(ctx, "value"));
                                        ProtectionShopStockSystems.setPlayerMultiplier(v);
                                        // The getter's double goes through String.valueOf, so a
                                        // whole number is shown with ".0", e.g. "Set
                                        // stock.playerMultiplier = 2.0" when the getter returns
                                        // 2.0.
                                        return msg(ctx.getSource(), "stock.playerMultiplier",
                                                String.valueOf(ProtectionShopStockSystems.playerMultiplier()));
                                    })))
                    .executes(ctx -> {
                        // The readout labels the multiplier "mult" and the almost-everything flag
                        // "almostEverything", matching neither the literal names nor the msg keys.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "Stock: enabled=" + ProtectionShopStockSystems.isEnabled()
                                        + " almostEverything=" + ProtectionShopStockSystems.limitAlmostEverything()
                                        + " mult=" + ProtectionShopStockSystems.playerMultiplier()), false);
                        return 1;
                    }));

            // /protection home ... — admin toggles for the home system
            admin.then(class_2170.method_9247("home")
                    .executes(ctx -> {
                        // This executes is attached before the children, but Brigadier runs it
                        // only when nothing follows "home", so the order of these builder calls
                        // does not change which handler runs.
                        ctx.getSource().method_9226(() -> class_2561.method_43470(
                                "home.enabled=" + ProtectionHomeSystems.isEnabled()
                                        + " maxHomes=" + ProtectionHomeSystems.getMaxHomes()
                                        + " combatBlock=" + ProtectionHomeSystems.isCombatBlock()), false);
                        return 1;
                    })
                    .then(class_2170.method_9247("enabled")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // Turning home off here leaves maxHomes and combatBlock as
                                        // they were; all three appear together in the bare home
                                        // readout.
                                        ProtectionHomeSystems.setEnabled(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "home.enabled",
                                                String.valueOf(ProtectionHomeSystems.isEnabled()));
                                    })))
                    .then(class_2170.method_9247("maxhomes")
                            .then(class_2170.method_9244("value", IntegerArgumentType.integer(1, 64))
                                    .executes(ctx -> {
                                        // The maximum number of homes is limited to 1..64 by the
                                        // argument type.
                                        ProtectionHomeSystems.setMaxHomes(IntegerArgumentType.getInteger(ctx, "value"));
                                        return msg(ctx.getSource(), "home.maxHomes",
                                                String.valueOf(ProtectionHomeSystems.getMaxHomes()));
                                    })))
                    .then(class_2170.method_9247("combatblock")
                            .then(class_2170.method_9244("value", BoolArgumentType.bool())
                                    .executes(ctx -> {
                                        // The combat block flag is stored separately from the home
                                        // enabled flag and set on its own.
                                        ProtectionHomeSystems.setCombatBlock(BoolArgumentType.getBool(ctx, "value"));
                                        return msg(ctx.getSource(), "home.combatBlock",
                                                String.valueOf(ProtectionHomeSystems.isCombatBlock()));
                                    }))));

            // This method never calls dispatcher.register itself; how the tree joins the
            // dispatcher is decided by ProtectionCommands.registerAdminTree, which receives both.
            ProtectionCommands.registerAdminTree(dispatcher, admin);
        });
    }

    /**
     * Shared confirmation for every setter leaf: it sends the green "Set key = value" line with
     * true as the second argument, logs key=value under the "config" debug category and returns 1,
     * so each lambda can return its result directly. For example, /protection home maxhomes 5
     * yields "Set home.maxHomes = 5" and the log entry "home.maxHomes=5" when getMaxHomes reads
     * back 5.
     */
    private static int msg(class_2168 source, String key, String value) {
        source.method_9226(() -> class_2561.method_43470("Set " + key + " = " + value)
                .method_27692(class_124.field_1060), true);
        // The debug line uses the same key as the chat line without the "Set" prefix, so log
        // entries can be matched to commands by key.
        ProtectionDebug.log("config", key + "=" + value);
        return 1;
    }
}
