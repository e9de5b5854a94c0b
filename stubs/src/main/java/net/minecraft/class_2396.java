// Stand-in for Minecraft's ParticleType (class_2396): plain state, intermediary names only.
package net.minecraft;

/**
 * A kind of particle, held in class_7923.field_41180 under its id.
 */
public abstract class class_2396<T extends class_2394> {
}
