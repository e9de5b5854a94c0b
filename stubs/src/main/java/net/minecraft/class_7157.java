// Stand-in for Minecraft's CommandRegistryAccess (class_7157): plain state, intermediary names only.
package net.minecraft;

/**
 * The registries command arguments look their ids up in; the stand-in's registries are the
 * global ones of class_7923, so it holds nothing more.
 */
public class class_7157 {
    class_7157() {
    }
}
