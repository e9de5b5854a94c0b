// Stand-in for Minecraft's HitResult (class_239): plain state, intermediary names only.
package net.minecraft;

// What a ray or a click met: a block (class_3965) or an entity (class_3966).
public abstract class class_239 {
}
