// Stand-in for Minecraft's PermissionPredicate (class_12096): plain state, intermediary names only.
package net.minecraft;

/** Answers whether a source holds a permission. */
@FunctionalInterface
public interface class_12096 {
    boolean hasPermission(class_12087 permission);

    // The predicate of an operator level: a level permission holds when the level reaches it.
    static class_12096 hostOfLevel(int level) {
        return permission -> permission instanceof class_12087.class_12089 required
                && level >= required.hostLevel().hostLevel();
    }
}
