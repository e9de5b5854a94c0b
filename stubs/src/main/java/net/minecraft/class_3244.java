// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): plain state, intermediary names only.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

/** A playing player's connection. */
public class class_3244 extends class_8609 {
    public class_3222 field_14140;  // player

    public class_3244(MinecraftServer server, class_3222 player) {
        super(server);
        this.field_14140 = player;
    }

    public class_3222 method_32311() {  // getPlayer
        return field_14140;
    }

    // The player is told why, and leaves once the server is done with what it is doing.
    @Override
    protected void hostOnDisconnect() {
        MinecraftServer.hostOutput.accept("[disconnect " + field_14140.method_5477().getString() + "] " + hostDisconnectReason().getString());
        hostServer.hostDisconnectLater(field_14140);
    }
}
