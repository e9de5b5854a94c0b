// Stand-in for Minecraft's BlockEntityType (class_2591): plain state, intermediary names only.
package net.minecraft;

/**
 * The type of a block entity, registered in class_7923.field_41181 under its id.
 */
public final class class_2591<T extends class_2586> {
    public static final class_2591<class_2586> field_11889 = hostRegister("mob_spawner");  // MOB_SPAWNER

    private class_2591() {
    }

    private static <T extends class_2586> class_2591<T> hostRegister(String id) {
        class_2591<T> type = new class_2591<>();
        class_7923.field_41181.hostRegister(id, type);
        return type;
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41181.method_10221(this));
    }
}
