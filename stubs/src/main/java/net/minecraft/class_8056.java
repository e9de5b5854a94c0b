// Stand-in for Minecraft's ArmorTrimPattern (class_8056): plain state, intermediary names only.
package net.minecraft;

/**
 * The shape of an armor trim (sentry, dune, ...); held in the server's minecraft:trim_pattern
 * registry.
 */
public final class class_8056 {
}
