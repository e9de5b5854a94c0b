// Stand-in for Minecraft's NumberFormat (class_9022): plain state, intermediary names only.
package net.minecraft;

/** How a score's number is shown next to its line. */
public interface class_9022 {
}
