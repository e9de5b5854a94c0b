// Stand-in for Minecraft's ServerPlayerEntity (class_3222): plain state, intermediary names only.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import net.fabricmc.fabric.api.entity.event.v1.ServerPlayerEvents;
import net.minecraft.server.MinecraftServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class class_3222 extends class_1657 {
    public class_3225 field_13974;  // interactionManager 
    public class_3244 field_13987;  // networkHandler 

    private final MinecraftServer hostServer;
    private final List<String> hostMessages = new ArrayList<>();

    // A player of an offline-mode server: the UUID comes from the name, as the server makes it.
    public class_3222(MinecraftServer server, class_3218 world, String name) {
        this(server, world, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
    }

    private class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, profile);
        this.hostServer = server;
        this.field_13987 = new class_3244(server, this);
        this.field_13974 = new class_3225(this);
        class_2338 spawn = world.method_74854().method_74897();
        hostSetPosition(spawn.method_10263() + 0.5, spawn.method_10264(), spawn.method_10260() + 0.5);
    }

    @SuppressWarnings("unchecked")
    public <W extends class_1937> W method_51469() { return (W) method_73183(); }  // getServerWorld
    public class_2168 method_64396() {  // getCommandSource
        return new class_2168(hostServer, this, hostPermissionLevel(), method_5477().getString());
    }

    // sendMessage: the chat line (or the action bar above the hotbar when overlay) reaches the player.
    @Override
    public void method_7353(class_2561 a0, boolean a1) {
        String text = a0.getString();
        hostMessages.add(text);
        MinecraftServer.hostOutput.accept((a1 ? "[actionbar " : "[to ") + method_5477().getString() + "] " + text);
    }

    @Override
    public boolean method_7325() { return field_13974.method_14257() == class_1934.field_9219; }  // isSpectator

    @Override
    protected void method_6078(class_1282 a0) {  // onDeath
        if (hostIsDead()) return;
        // The death message always goes out here; Minecraft first checks the showDeathMessages
        // game rule.
        hostServer.method_3760().method_43514(class_2561.method_43470(a0.hostDeathMessage(this)), false);
        super.method_6078(a0);
    }

    /** Every chat and action-bar line this player received, oldest first, as plain text. */
    public List<String> hostMessages() {
        return Collections.unmodifiableList(hostMessages);
    }

    /** The player's permission level: 4 for an operator, else 0. */
    public int hostPermissionLevel() {
        // Fixed at 4 here; Minecraft takes the level from the operator entry.
        return hostServer.method_3760().hostIsOp(method_5667()) ? 4 : 0;
    }

    /** The player leaves its world (on logout). */
    public void hostRemoveFromWorld() {
        method_31472();
    }

    /**
     * The respawn of the server (PlayerManager.respawnPlayer): a new player object with the same
     * name and UUID at the overworld spawn, holding what survives a respawn (everything when alive,
     * as on leaving the End), takes this one's place; then ServerPlayerEvents.AFTER_RESPAWN fires.
     */
    public class_3222 hostRespawn(boolean alive) {
        class_3218 world = hostServer.method_30002();
        class_3222 fresh = new class_3222(hostServer, world, method_72498());
        fresh.hostCopyFrom(this);
        if (alive) {
            for (int i = 0; i < method_31548().method_5439(); i++) {
                fresh.method_31548().method_5447(i, method_31548().method_5438(i));
            }
            fresh.method_6033(method_6032());
        }
        fresh.field_13974.hostSetGameMode(field_13974.method_14257());
        fresh.hostMessages.addAll(hostMessages);
        fresh.field_13987 = field_13987;
        field_13987.field_14140 = fresh;
        method_31472();
        hostServer.method_3760().hostReplace(this, fresh);
        world.method_8649(fresh);
        ServerPlayerEvents.AFTER_RESPAWN.invoker().afterRespawn(this, fresh, alive);
        return fresh;
    }
}
