// Stand-in for Minecraft's NbtLong (class_2503): plain state, intermediary names only.
package net.minecraft;

public final class class_2503 extends class_2514 {
    public class_2503(long value) {
        super(value, "L");
    }
}
