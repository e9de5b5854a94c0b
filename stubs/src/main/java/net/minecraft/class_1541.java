// Stand-in for Minecraft's TntEntity (class_1541): plain state, intermediary names only.
package net.minecraft;

public class class_1541 extends class_1297 {
    public class_1541(class_1299<? extends class_1541> type, class_1937 world) {
        super(type, world);
    }

    private void method_6971() { method_73183().method_8537(this, method_23317(), method_23318(), method_23321(), 4.0F, false, class_1937.class_7867.field_40891); }  // explode: power 4, no fire
}
