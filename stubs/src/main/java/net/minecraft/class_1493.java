// Stand-in for Minecraft's WolfEntity (class_1493): plain state, intermediary names only.
package net.minecraft;

public class class_1493 extends class_1321 {
    private java.util.UUID hostOwner;

    public class_1493(class_1299<? extends class_1493> type, class_1937 world) {
        super(type, world);
        hostBase(class_5134.field_23716, 8.0);
        hostBase(class_5134.field_23719, 0.3);
        hostBase(class_5134.field_23721, 4.0);
    }

    public void method_6174(class_1309 a0) { hostOwner = a0 == null ? null : a0.method_5667(); }  // setOwner
}
