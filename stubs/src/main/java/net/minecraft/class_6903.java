// Stand-in for Minecraft's RegistryOps (class_6903): plain state, intermediary names only.
package net.minecraft;

import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.ForwardingDynamicOps;

/**
 * A format (e.g. JSON) that codecs use together with the server's registries; the stand-in's
 * registries are the global ones of class_7923, so it only forwards to the format.
 */
public class class_6903<T> extends ForwardingDynamicOps<T> {
    private class_6903(DynamicOps<T> delegate) {
        super(delegate);
    }

    public static <T> class_6903<T> method_46632(DynamicOps<T> a0, class_7225.class_7874 a1) {  // of
        return new class_6903<>(a0);
    }

    @Override
    public String toString() {
        return "RegistryOps[" + delegate + "]";
    }
}
