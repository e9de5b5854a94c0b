// Stand-in for Minecraft's SpawnReason (class_3730): plain state, intermediary names only.
package net.minecraft;

public enum class_3730 {
    field_16461,  // TRIGGERED
    field_16462;  // COMMAND
}
