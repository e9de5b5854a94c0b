// Stand-in for Minecraft's TntMinecartEntity (class_1701): plain state, intermediary names only.
package net.minecraft;

public class class_1701 extends class_1297 {
    public class_1701(class_1299<? extends class_1701> type, class_1937 world) {
        super(type, world);
    }
}
