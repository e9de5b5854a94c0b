// Stand-in for Minecraft's LeveledCauldronBlock (class_5556): plain state, intermediary names only.
package net.minecraft;

public class class_5556 extends class_2248 {
    public static final class_2758 field_27206 = class_2758.method_11867("level", 1, 3);  // LEVEL

    class_5556() {
        super(HOST_PARTIAL, 0, field_27206);
    }

    // One level less; the last level leaves an empty cauldron.
    public static void method_31650(class_2680 a0, class_1937 a1, class_2338 a2) {  // decrementFluidLevel
        int level = a0.method_11654(field_27206) - 1;
        class_2680 next = level == 0 ? class_2246.field_10593.method_9564() : a0.method_11657(field_27206, level);
        // Unlike Minecraft, this stub emits no block-change game event.
        a1.method_8501(a2, next);
    }
}
