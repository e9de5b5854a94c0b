// Stand-in for Minecraft's ExperienceOrbEntity (class_1303): plain state, intermediary names only.
package net.minecraft;

public class class_1303 extends class_1297 {
    public class_1303(class_1299<? extends class_1303> type, class_1937 world) {
        super(type, world);
    }

    @Override
    public void method_5773() {  // tick: an orb vanishes after five minutes
        super.method_5773();
        if (field_6012 >= 6000) method_31472();
    }
}
