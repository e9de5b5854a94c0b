// Stand-in for Minecraft's ServerScoreboard (class_2995): plain state, intermediary names only.
package net.minecraft;

/** The server's scoreboard; players see it as the plain scoreboard shows it. */
public class class_2995 extends class_269 {
}
