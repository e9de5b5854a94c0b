// Stand-in for Minecraft's EndCrystalEntity (class_1511): plain state, intermediary names only.
package net.minecraft;

public class class_1511 extends class_1297 {
    public class_1511(class_1299<? extends class_1511> type, class_1937 world) {
        super(type, world);
    }

    // damage: any hit destroys the crystal; unless the hit was an explosion itself it blows up with power 6.
    @Override
    public boolean method_64397(class_3218 a0, class_1282 a1, float a2) {
        if (hostIsInvulnerableTo(a1)) return false;
        if (!hostIsRemoved()) {
            method_31472();
            if (!a1.method_48789(class_8103.field_42249)) {
                a0.method_8537(this, method_23317(), method_23318(), method_23321(), 6.0F, false, class_1937.class_7867.field_40891);
            }
        }
        return true;
    }
}
