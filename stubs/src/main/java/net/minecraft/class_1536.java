// Stand-in for Minecraft's FishingBobberEntity (class_1536): plain state, intermediary names only.
package net.minecraft;

public class class_1536 extends class_1297 {
    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }
}
