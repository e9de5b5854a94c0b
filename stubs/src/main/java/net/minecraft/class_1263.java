// Stand-in for Minecraft's Inventory (class_1263): plain state, intermediary names only.
package net.minecraft;

/**
 * Numbered slots holding item stacks. getStack hands out the live stack of a slot, so changing
 * its count changes the inventory; markDirty tells the inventory that it changed.
 */
public interface class_1263 {
    int method_5439();  // size

    class_1799 method_5438(int a0);  // getStack

    // Takes up to a1 items out of the slot.
    class_1799 method_5434(int a0, int a1);  // removeStack

    void method_5447(int a0, class_1799 a1);  // setStack

    void method_5431();  // markDirty

    default int method_5444() { return 99; }  // getMaxCountPerStack
}
