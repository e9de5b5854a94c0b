// Stand-in for Minecraft's ServerCommonNetworkHandler (class_8609): plain state, intermediary names only.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A client connection: it keeps the packets sent on it and a latency in milliseconds that the
 * host sets, as a real connection measures it from keep-alives.
 */
public class class_8609 {
    protected final MinecraftServer hostServer;
    private final List<class_2596<?>> hostSent = new ArrayList<>();
    private int hostLatency;
    private class_2561 hostDisconnectReason;
    // The name the client gave itself when it connected (its brand), or null when it gave none.
    private String hostClientName;

    public class_8609(MinecraftServer server) {
        this.hostServer = server;
    }

    /**
     * Packets are kept in a list here, not sent as Minecraft sends them, and after a disconnect
     * they are dropped.
     */
    public void method_14364(class_2596<?> a0) {  // sendPacket
        if (hostDisconnectReason == null) {
            hostSent.add(a0);
        }
    }

    // Closes the connection with a reason; the server lets the player go after the current action.
    public void method_52396(class_2561 a0) {  // disconnect
        if (hostDisconnectReason != null) {
            return;
        }
        hostDisconnectReason = a0;
        hostOnDisconnect();
    }

    public int method_52405() {  // getLatency
        return hostLatency;
    }

    protected void hostOnDisconnect() {
    }

    public void hostSetClientName(String name) {
        hostClientName = name;
    }

    public void hostSetLatency(int latency) {
        hostLatency = latency;
    }

    public List<class_2596<?>> hostSentPackets() {
        return Collections.unmodifiableList(hostSent);
    }

    // The reason the connection was closed with, or null while it is open.
    public class_2561 hostDisconnectReason() {
        return hostDisconnectReason;
    }
}
