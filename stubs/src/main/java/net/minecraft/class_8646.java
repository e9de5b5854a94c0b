// Stand-in for Minecraft's ScoreboardDisplaySlot (class_8646): plain state, intermediary names only.
package net.minecraft;

public enum class_8646 {
    /**
     * This is the sole value; Minecraft also has list, below-name and team slots.
     */
    field_45157;  // SIDEBAR
}
