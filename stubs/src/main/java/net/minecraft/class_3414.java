// Stand-in for Minecraft's SoundEvent (class_3414): plain state, intermediary names only.
package net.minecraft;

/**
 * A sound the server tells clients to play, named by its id (minecraft:item.totem.use).
 */
public final class class_3414 {
    private final class_2960 hostId;

    class_3414(class_2960 id) {
        this.hostId = id;
    }

    public class_2960 hostId() {
        return hostId;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + hostId + "]";
    }
}
