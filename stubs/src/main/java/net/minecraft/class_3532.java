// Stand-in for Minecraft's MathHelper (class_3532): plain state, intermediary names only.
package net.minecraft;

public class class_3532 {
    public static int method_15340(int a0, int a1, int a2) {  // clamp
        return a0 < a1 ? a1 : Math.min(a0, a2);
    }
}
