// Stand-in for Minecraft's TntMinecartEntity (class_1701): plain state, intermediary names only.
package net.minecraft;

public class class_1701 extends class_1297 {
    public class_1701(class_1299<? extends class_1701> type, class_1937 world) {
        super(type, world);
    }

    protected void method_7576(class_1282 a0, double a1) {  // explode: power 4 plus at random up to 1.5 × the square root of a1 (at most 5); the cart is used up
        method_73183().method_8537(this, method_23317(), method_23318(), method_23321(), (float) (4.0 + method_59922().method_43058() * 1.5 * Math.min(Math.sqrt(a1), 5.0)), false, class_1937.class_7867.field_40891);
        method_31472();
    }
}
