// Stand-in for Minecraft's ScreenHandlerFactory (class_1270): plain state, intermediary names only.
package net.minecraft;

// Makes the screen handler of a screen a player opens.
@FunctionalInterface
public interface class_1270 {
    class_1703 hostCreateMenu(int syncId, class_1661 playerInventory, class_1657 player);
}
