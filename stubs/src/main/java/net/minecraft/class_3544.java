// Stand-in for Minecraft's StringHelper (class_3544): plain state, intermediary names only.
package net.minecraft;

public class class_3544 {
    // Null, empty and whitespace-only strings are blank.
    public static boolean method_57181(String a0) {  // isBlank
        return a0 == null || a0.isBlank();
    }
}
