// Stand-in for Minecraft's CreeperEntity (class_1548): plain state, intermediary names only.
package net.minecraft;

public class class_1548 extends class_1588 {
    public class_1548(class_1299<? extends class_1548> type, class_1937 world) {
        super(type, world);
        hostBase(class_5134.field_23719, 0.25);
    }

    private void method_7006() { }  // explode: the stand-in creeper never lights its fuse, so it makes no blast
}
