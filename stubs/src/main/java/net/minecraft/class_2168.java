// Stand-in for Minecraft's ServerCommandSource (class_2168): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.server.MinecraftServer;

import java.util.function.Supplier;

/**
 * Who runs a command: the server console or an entity, with a permission level, a world, a
 * position and a silent flag. Feedback goes to the player the source belongs to, or to the
 * console for the server's own source; an entity that is not a player receives nothing.
 */
public class class_2168 implements class_2172, class_12097 {
    private static final SimpleCommandExceptionType HOST_REQUIRES_PLAYER =
            new SimpleCommandExceptionType(new LiteralMessage("A player is required to run this command here"));

    private final MinecraftServer hostServer;
    private final class_1297 hostEntity;
    // The player that receives this source's messages, or null: the console when hostToConsole.
    private final class_3222 hostOutputPlayer;
    private final boolean hostToConsole;
    private final int hostLevel;
    private final String hostName;
    private final class_3218 hostWorld;
    private final class_243 hostPosition;
    private final boolean hostSilent;

    // The source of the server console (entity null) or of an entity, at a permission level
    // (0 to 4); it starts at the entity's position in its world, or at the overworld's spawn.
    public class_2168(MinecraftServer server, class_1297 entity, int permissionLevel, String name) {
        this(server, entity, entity instanceof class_3222 player ? player : null, entity == null, permissionLevel, name,
                entity != null ? (class_3218) entity.method_73183() : server.method_30002(), hostStart(server, entity), false);
    }

    private class_2168(MinecraftServer server, class_1297 entity, class_3222 outputPlayer, boolean toConsole, int level,
            String name, class_3218 world, class_243 position, boolean silent) {
        this.hostServer = server;
        this.hostEntity = entity;
        this.hostOutputPlayer = outputPlayer;
        this.hostToConsole = toConsole;
        this.hostLevel = level;
        this.hostName = name;
        this.hostWorld = world;
        this.hostPosition = position;
        this.hostSilent = silent;
    }

    public class_3222 method_9207() throws CommandSyntaxException {  // getPlayerOrThrow
        if (hostEntity instanceof class_3222 player) {
            return player;
        }
        throw HOST_REQUIRES_PLAYER.create();
    }

    public class_2168 method_9208(class_243 a0) {  // withPosition
        return new class_2168(hostServer, hostEntity, hostOutputPlayer, hostToConsole, hostLevel, hostName, hostWorld, a0, hostSilent);
    }

    public MinecraftServer method_9211() {  // getServer
        return hostServer;
    }

    public void method_9213(class_2561 a0) {  // sendError
        if (!hostSilent) {
            hostSend(class_2561.method_43473().method_10852(a0).method_27692(class_124.field_1061));
        }
    }

    public class_2168 method_9217() {  // withSilent
        return new class_2168(hostServer, hostEntity, hostOutputPlayer, hostToConsole, hostLevel, hostName, hostWorld, hostPosition, true);
    }

    public class_243 method_9222() {  // getPosition
        return hostPosition;
    }

    public class_3218 method_9225() {  // getWorld
        return hostWorld;
    }

    // The text goes to this source, and when broadcastToOps to every other online operator as
    // "[Name: text]" and to the console log; a silent source, or one of an entity that is not a
    // player, sends nothing.
    public void method_9226(Supplier<class_2561> a0, boolean a1) {  // sendFeedback
        if ((hostOutputPlayer == null && !hostToConsole) || hostSilent) {
            return;
        }
        class_2561 text = a0.get();
        hostSend(text);
        if (a1) {
            // This line gets one formatting only, where Minecraft's is gray and italic.
            class_2561 admin = class_2561.method_43470("[").method_10852(hostDisplayName()).method_10852(class_2561.method_43470(": "))
                    .method_10852(text).method_10852(class_2561.method_43470("]")).method_27692(class_124.field_1080);
            // No game rule is checked here, while Minecraft sends to operators only under
            // sendCommandFeedback and to the log only under logAdminCommands.
            class_3324 players = hostServer.method_3760();
            for (class_3222 player : players.method_14571()) {
                if (player != hostOutputPlayer && players.hostIsOp(player.method_5667())) {
                    player.method_7353(admin, false);
                }
            }
            if (!hostToConsole) {
                hostServer.method_43496(admin);
            }
        }
    }

    // Moves the source to another world; the position is scaled as between the overworld and
    // the nether (8 blocks to 1).
    public class_2168 method_9227(class_3218 a0) {  // withWorld
        if (a0 == hostWorld) {
            return this;
        }
        // The factor depends only on whether a world is the nether, while Minecraft takes each
        // dimension type's coordinate scale, so any other scaled dimension differs here.
        double scale = hostScale(hostWorld) / hostScale(a0);
        class_243 position = new class_243(hostPosition.field_1352 * scale, hostPosition.field_1351, hostPosition.field_1350 * scale);
        return new class_2168(hostServer, hostEntity, hostOutputPlayer, hostToConsole, hostLevel, hostName, a0, position, hostSilent);
    }

    public class_1297 method_9228() {  // getEntity
        return hostEntity;
    }

    public boolean method_43737() {  // isExecutedByPlayer
        return hostEntity instanceof class_3222;
    }

    @Override
    public class_5455 method_30497() {  // getRegistryManager
        return hostServer.method_30611();
    }

    @Override
    public class_12096 method_75037() {  // getPermissions
        return class_12096.hostOfLevel(hostLevel);
    }

    int hostPermissionLevel() {
        return hostLevel;
    }

    private class_2561 hostDisplayName() {
        return hostEntity != null ? hostEntity.method_5477() : class_2561.method_43470(hostName);
    }

    private void hostSend(class_2561 text) {
        if (hostOutputPlayer != null) {
            hostOutputPlayer.method_7353(text, false);
        } else if (hostToConsole) {
            hostServer.method_43496(text);
        }
    }

    private static class_243 hostStart(MinecraftServer server, class_1297 entity) {
        if (entity != null) {
            return new class_243(entity.method_23317(), entity.method_23318(), entity.method_23321());
        }
        class_2338 spawn = server.method_30002().method_74854().method_74897();
        return new class_243(spawn.method_10263(), spawn.method_10264(), spawn.method_10260());
    }

    private static double hostScale(class_3218 world) {
        return world != null && class_1937.field_25180.equals(world.method_27983()) ? 8.0D : 1.0D;
    }
}
