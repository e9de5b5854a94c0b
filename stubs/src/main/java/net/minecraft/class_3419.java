// Stand-in for Minecraft's SoundCategory (class_3419): plain state, intermediary names only.
package net.minecraft;

public enum class_3419 {
    field_15248,  // PLAYERS
    field_15256;  // AMBIENT
}
