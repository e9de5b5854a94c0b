// Stand-in for Minecraft's NbtComponent (class_9279): plain state, intermediary names only.
package net.minecraft;

/**
 * An item's custom data: an NBT compound that the component owns (copied in and out).
 */
public final class class_9279 {
    private final class_2487 hostNbt;

    private class_9279(class_2487 nbt) {
        this.hostNbt = nbt;
    }

    public static class_9279 method_57456(class_2487 a0) { return new class_9279(a0.method_10553()); }  // of

    public class_2487 method_57461() { return hostNbt.method_10553(); }  // copyNbt

    com.google.gson.JsonElement hostToJson() {
        return hostNbt.hostToJson();
    }

    static class_9279 hostFromJson(com.google.gson.JsonElement json) {
        if (!(class_2520.hostFromJson(json) instanceof class_2487 nbt)) throw new IllegalArgumentException("Not a compound: " + json);
        return new class_9279(nbt);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9279 other && hostNbt.equals(other.hostNbt);
    }

    @Override
    public int hashCode() {
        return hostNbt.hashCode();
    }

    @Override
    public String toString() {
        return hostNbt.toString();
    }
}
