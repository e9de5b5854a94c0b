// Stand-in for Minecraft's WitherSkullEntity (class_1687): plain state, intermediary names only.
package net.minecraft;

public class class_1687 extends class_1297 {
    private boolean hostCharged;

    public class_1687(class_1299<? extends class_1687> type, class_1937 world) {
        super(type, world);
    }

    public void method_7502(boolean a0) { hostCharged = a0; }  // setCharged

    protected void method_7488(class_239 a0) { }  // onCollision: the stand-in skull never flies, so it never hits anything
}
