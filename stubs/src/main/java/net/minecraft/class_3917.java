// Stand-in for Minecraft's ScreenHandlerType (class_3917): plain state, intermediary names only.
package net.minecraft;

/**
 * The kind of a screen, known by its registry id.
 */
public final class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_18664 = new class_3917<>("minecraft:generic_9x1");  // GENERIC_9X1
    public static final class_3917<class_1707> field_17326 = new class_3917<>("minecraft:generic_9x3");  // GENERIC_9X3
    public static final class_3917<class_1707> field_17327 = new class_3917<>("minecraft:generic_9x6");  // GENERIC_9X6

    private final String hostId;

    class_3917(String id) {
        this.hostId = id;
    }

    @Override
    public String toString() {
        return hostId;
    }
}
