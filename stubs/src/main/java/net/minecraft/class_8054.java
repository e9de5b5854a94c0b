// Stand-in for Minecraft's ArmorTrimMaterial (class_8054): plain state, intermediary names only.
package net.minecraft;

/**
 * A material an armor trim is made of (iron, diamond, netherite, ...); held in the server's
 * minecraft:trim_material registry.
 */
public final class class_8054 {
}
