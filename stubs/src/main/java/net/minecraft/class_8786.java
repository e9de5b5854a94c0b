// Stand-in for Minecraft's RecipeEntry (class_8786): plain state, intermediary names only.
package net.minecraft;

/**
 * A recipe of the recipe manager together with its key.
 */
public final class class_8786<T> {
    /**
     * This has no key, no value and no way to build one; Minecraft's is a record of both.
     */
    private class_8786() {
    }
}
