// Stand-in for Minecraft's TagKey (class_6862): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A named tag of a registry. The tag contents (which the server loads from data packs) are kept
 * here per tag: hostAdd puts ids in, hostContains and class_6880.method_40220 ask.
 */
public record class_6862<T>(class_5321<? extends class_2378<T>> comp_326, class_2960 comp_327) {  // registry, id
    private static final Map<class_6862<?>, Set<class_2960>> HOST_MEMBERS = new ConcurrentHashMap<>();

    public static <T> class_6862<T> method_40092(class_5321<? extends class_2378<T>> a0, class_2960 a1) {  // of
        return new class_6862<>(a0, a1);
    }

    // Adds values (by registry id, "minecraft:" may be left out) to this tag; returns the tag.
    public class_6862<T> hostAdd(String... ids) {
        Set<class_2960> members = HOST_MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet());
        for (String id : ids) members.add(class_2960.hostParse(id));
        return this;
    }

    public boolean hostContains(class_2960 id) {
        Set<class_2960> members = HOST_MEMBERS.get(this);
        return members != null && members.contains(id);
    }

    @Override
    public String toString() {
        return "TagKey[" + comp_326.method_29177() + " / " + comp_327 + "]";
    }
}
