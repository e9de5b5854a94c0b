// Stand-in for Minecraft's Registry (class_2378): plain state, intermediary names only.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;
import java.util.Set;

/**
 * Values under their registry ids. Every registry of the stand-in is a class_2370 and lives in
 * class_7923; constants are put in with hostRegister, which hands back the value's reference.
 */
public interface class_2378<T> {
    class_2960 method_10221(T a0);  // getId

    Optional<class_6880.class_6883<T>> method_10223(class_2960 a0);  // getEntry

    Set<class_2960> method_10235();  // getIds

    boolean method_10250(class_2960 a0);  // containsId

    Optional<T> method_17966(class_2960 a0);  // getOptionalValue

    T method_31140(class_5321<T> a0);  // getValueOrThrow

    class_6880<T> method_47983(T a0);  // getEntry

    T method_63535(class_2960 a0);  // get

    // The key of this registry, e.g. ResourceKey[minecraft:root / minecraft:item].
    class_5321<? extends class_2378<T>> hostKey();

    // Registers a value under an id ("minecraft:" may be left out) and returns its reference.
    // Registering a second value under a taken id throws.
    class_6880.class_6883<T> hostRegister(String id, T value);

    // The reference registered under an id, or null.
    class_6880.class_6883<T> hostEntry(String id);

    // Every reference in registration order.
    Collection<class_6880.class_6883<T>> hostEntries();
}
