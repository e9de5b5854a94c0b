// Stand-in for Minecraft's RegistryWrapper (class_7225): plain state, intermediary names only.
package net.minecraft;

public interface class_7225 {
    /**
     * Access to the server's registries by key; the registry managers (class_5455) are ones.
     */
    public interface class_7874 {
        default <V> class_6903<V> method_57093(com.mojang.serialization.DynamicOps<V> a0) {  // getOps
            return class_6903.method_46632(a0, this);
        }
    }
}
