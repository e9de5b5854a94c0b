// Stand-in for Minecraft's NbtDouble (class_2489): plain state, intermediary names only.
package net.minecraft;

public final class class_2489 extends class_2514 {
    public class_2489(double value) {
        super(value, "d");
    }
}
