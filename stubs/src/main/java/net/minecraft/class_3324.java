// Stand-in for Minecraft's PlayerManager (class_3324): plain state, intermediary names only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** The online players, in join order, the operator list (by UUID) and the ban list (by name). */
public class class_3324 {
    private final MinecraftServer hostServer;
    private final List<class_3222> hostPlayers = new ArrayList<>();
    private final Set<UUID> hostOps = new HashSet<>();
    // Banned names (lower case) with the reason given, as the server's banned-players list.
    private final Map<String, String> hostBans = new HashMap<>();

    public class_3324(MinecraftServer server) {
        this.hostServer = server;
    }

    public class_3222 method_14566(String a0) {  // getPlayer
        for (class_3222 player : hostPlayers) {
            if (player.method_5477().getString().equalsIgnoreCase(a0)) {
                return player;
            }
        }
        return null;
    }

    public boolean method_14569(GameProfile a0) {  // isOperator
        return a0 != null && hostOps.contains(a0.id());
    }

    public List<class_3222> method_14571() {  // getPlayerList
        return Collections.unmodifiableList(hostPlayers);
    }

    public class_3222 method_14602(UUID a0) {  // getPlayer
        for (class_3222 player : hostPlayers) {
            if (player.method_5667().equals(a0)) {
                return player;
            }
        }
        return null;
    }

    // The console log and every online player receive the message.
    public void method_43514(class_2561 a0, boolean a1) {  // broadcast
        hostServer.method_43496(a0);
        for (class_3222 player : new ArrayList<>(hostPlayers)) {
            player.method_7353(a0, a1);
        }
    }

    /**
     * A player logs in: they are put into their world and the list, everyone is told
     * "NAME joined the game", then ServerPlayConnectionEvents.JOIN fires with their handler.
     */
    public void hostJoin(class_3222 player) {
        if (hostPlayers.contains(player)) {
            return;
        }
        // A banned player is refused at login and never joins.
        String reason = hostBans.get(player.method_5477().getString().toLowerCase(Locale.ROOT));
        if (reason != null) {
            player.field_13987.method_52396(class_2561.method_43470("You are banned from this server.\nReason: " + reason));
            return;
        }
        hostPlayers.add(player);
        player.method_51469().method_8649(player);
        // Literal text here, unlike Minecraft's translatable join message.
        method_43514(class_2561.method_43470(player.method_5477().getString() + " joined the game").method_27692(class_124.field_1054), false);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.field_13987, new PacketSender() {
        }, hostServer);
    }

    /**
     * A player's connection closes: ServerPlayConnectionEvents.DISCONNECT fires while they are
     * still online, they leave the list, the others are told "NAME left the game", and they leave
     * their world.
     */
    public void hostLeave(class_3222 player) {
        if (!hostPlayers.contains(player)) {
            return;
        }
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.field_13987, hostServer);
        hostPlayers.remove(player);
        method_43514(class_2561.method_43470(player.method_5477().getString() + " left the game").method_27692(class_124.field_1054), false);
        player.hostRemoveFromWorld();
    }

    /**
     * Puts a name on the ban list (the ban command); an online player of that name is disconnected.
     * False when the name was already banned.
     */
    public boolean hostBan(String name, String reason) {
        if (hostBans.putIfAbsent(name.toLowerCase(Locale.ROOT), reason) != null) {
            return false;
        }
        class_3222 online = method_14566(name);
        if (online != null) {
            online.field_13987.method_52396(class_2561.method_43470("You are banned from this server."));
        }
        return true;
    }

    // Takes a name off the ban list (the pardon command); false when it was not banned.
    public boolean hostPardon(String name) {
        return hostBans.remove(name.toLowerCase(Locale.ROOT)) != null;
    }

    public void hostOp(UUID uuid) {
        hostOps.add(uuid);
    }

    public boolean hostIsOp(UUID uuid) {
        return hostOps.contains(uuid);
    }

    // A respawned player takes the old player object's place in the list (PlayerManager.respawnPlayer).
    public void hostReplace(class_3222 old, class_3222 fresh) {
        int i = hostPlayers.indexOf(old);
        if (i >= 0) hostPlayers.set(i, fresh);
    }
}
