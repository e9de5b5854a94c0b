// Stand-in for Minecraft's WanderingTraderEntity (class_3989): plain state, intermediary names only.
package net.minecraft;

public class class_3989 extends class_1308 {
    public class_3989(class_1299<? extends class_3989> type, class_1937 world) {
        super(type, world);
        hostBase(class_5134.field_23719, 0.5);
    }
}
