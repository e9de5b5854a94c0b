// Stand-in for Minecraft's EnderChestInventory (class_1730): plain state, intermediary names only.
package net.minecraft;

public class class_1730 extends class_1277 {
    public class_1730() {
        super(27);
    }
}
