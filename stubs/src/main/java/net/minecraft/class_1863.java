// Stand-in for Minecraft's ServerRecipeManager (class_1863): plain state, intermediary names only.
package net.minecraft;

/**
 * The server's recipes from its data packs. The stand-in server loads no data pack recipes, so it
 * holds none.
 */
public class class_1863 {
}
