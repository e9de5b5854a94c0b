// Stand-in for Minecraft's FireballEntity (class_1674): plain state, intermediary names only.
package net.minecraft;

public class class_1674 extends class_1297 {
    public class_1674(class_1299<? extends class_1674> type, class_1937 world) {
        super(type, world);
    }

    protected void method_7488(class_239 a0) { }  // onCollision: the stand-in fireball never flies, so it never hits anything
}
