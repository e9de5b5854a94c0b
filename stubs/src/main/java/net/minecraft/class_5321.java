// Stand-in for Minecraft's RegistryKey (class_5321): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The key of a value in a registry: the registry's id and the value's id. Keys are interned, so
 * equal keys are the same object, as on the server.
 */
public final class class_5321<T> {
    private static final Map<String, class_5321<?>> HOST_INTERNED = new ConcurrentHashMap<>();
    private static final class_2960 HOST_ROOT = class_2960.method_60656("root");

    private final class_2960 hostRegistry;
    private final class_2960 hostValue;

    private class_5321(class_2960 registry, class_2960 value) {
        this.hostRegistry = registry;
        this.hostValue = value;
    }

    public class_2960 method_29177() { return hostValue; }  // getValue

    public static <T> class_5321<T> method_29179(class_5321<? extends class_2378<T>> a0, class_2960 a1) {  // of
        return hostIntern(a0.hostValue, a1);
    }

    // The key of a registry itself (what RegistryKeys holds), e.g. "minecraft:item".
    public static <T> class_5321<class_2378<T>> hostOfRegistry(class_2960 registryId) {
        return hostIntern(HOST_ROOT, registryId);
    }

    // The id of the registry this key belongs to.
    public class_2960 hostRegistryId() {
        return hostRegistry;
    }

    @SuppressWarnings("unchecked")
    private static <T> class_5321<T> hostIntern(class_2960 registry, class_2960 value) {
        return (class_5321<T>) HOST_INTERNED.computeIfAbsent(registry + " / " + value, k -> new class_5321<>(registry, value));
    }

    @Override
    public String toString() {
        return "ResourceKey[" + hostRegistry + " / " + hostValue + "]";
    }
}
