// Stand-in for Minecraft's FoxEntity (class_4019): plain state, intermediary names only.
package net.minecraft;

public class class_4019 extends class_1308 {
    public class_4019(class_1299<? extends class_4019> type, class_1937 world) {
        super(type, world);
        hostBase(class_5134.field_23716, 10.0);
        hostBase(class_5134.field_23719, 0.3);
        hostBase(class_5134.field_23721, 2.0);
    }
}
