// Stand-in for Minecraft's VillagerEntity (class_1646): plain state, intermediary names only.
package net.minecraft;

public class class_1646 extends class_1308 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
        hostBase(class_5134.field_23719, 0.5);
    }
}
