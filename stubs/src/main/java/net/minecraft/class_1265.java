// Stand-in for Minecraft's InventoryChangedListener (class_1265): plain state, intermediary names only.
package net.minecraft;

@FunctionalInterface
public interface class_1265 {
    void method_5453(class_1263 a0);  // onInventoryChanged
}
