// Stand-in for the separate bot mod (vexbot) that /protection spawn.bot summons; part of neither Minecraft nor this project.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_243;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * The one command of the bot mod the mod's default config runs: {@code vexbot spawn <name>}
 * (operators only) adds a fake player of that name through the player manager, at the position and
 * in the world of the source that ran it. The real mod has more commands (kits, teams), which
 * nothing here needs; the mod runs those as optional steps that may fail.
 */
public final class HostVexbot {
    private HostVexbot() {
    }

    static void hostRegister(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("vexbot")
                .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9247("spawn")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .executes(ctx -> hostSpawn(ctx.getSource(), StringArgumentType.getString(ctx, "name"))))));
    }

    private static int hostSpawn(class_2168 source, String name) throws CommandSyntaxException {
        MinecraftServer server = source.method_9211();
        if (server.method_3760().method_14566(name) != null) {
            throw new SimpleCommandExceptionType(new LiteralMessage("A player named " + name + " is already online")).create();
        }
        class_3222 bot = new class_3222(server, source.method_9225(), name);
        class_243 pos = source.method_9222();
        bot.hostSetPosition(pos.field_1352, pos.field_1351, pos.field_1350);
        server.method_3760().hostJoin(bot);
        source.method_9226(() -> class_2561.method_43470("Spawned bot " + name), false);
        return 1;
    }
}
