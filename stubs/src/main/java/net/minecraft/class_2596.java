// Stand-in for Minecraft's Packet (class_2596): plain state, intermediary names only.
package net.minecraft;

/** A message from the server to a client; the stand-in keeps what was sent. */
public interface class_2596<T> {
}
