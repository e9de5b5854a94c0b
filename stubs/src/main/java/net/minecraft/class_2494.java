// Stand-in for Minecraft's NbtFloat (class_2494): plain state, intermediary names only.
package net.minecraft;

public final class class_2494 extends class_2514 {
    public class_2494(float value) {
        super(value, "f");
    }
}
