// Stand-in for Minecraft's EntityVelocityUpdateS2CPacket (class_2743): plain state, intermediary names only.
package net.minecraft;

/** Tells clients an entity's current velocity. */
public class class_2743 implements class_2596<Object> {
    private final int hostEntityId;
    private final class_243 hostVelocity;

    public class_2743(class_1297 entity) {
        this.hostEntityId = entity.method_5628();
        this.hostVelocity = entity.method_18798();
    }

    @Override
    public String toString() {
        return "EntityVelocityUpdate[entity=" + hostEntityId + ", velocity=" + hostVelocity + "]";
    }
}
