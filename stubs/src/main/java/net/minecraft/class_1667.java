// Stand-in for Minecraft's ArrowEntity (class_1667): plain state, intermediary names only.
package net.minecraft;

public class class_1667 extends class_1297 {
    private double hostDamage = 2.0;
    private boolean hostCritical;

    public class_1667(class_1299<? extends class_1667> type, class_1937 world) {
        super(type, world);
    }

    public void method_7438(double a0) { hostDamage = a0; }  // setDamage
    public void method_7439(boolean a0) { hostCritical = a0; }  // setCritical
}
