// Stand-in for Minecraft's DynamicRegistryManager (class_5455): plain state, intermediary names only.
package net.minecraft;

/**
 * The server's registries, static and data-pack ones, looked up by their class_7924 key (the
 * registries themselves live in class_7923).
 */
public interface class_5455 extends class_7225.class_7874 {
    default <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> a0) {  // getOrThrow
        return class_7923.hostRegistry(a0);
    }

    /** The registries once the server has loaded them. */
    interface class_6890 extends class_5455 {  // Immutable
    }
}
