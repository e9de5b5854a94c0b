// Stand-in for Minecraft's NbtInt (class_2497): plain state, intermediary names only.
package net.minecraft;

public final class class_2497 extends class_2514 {
    public class_2497(int value) {
        super(value, "");
    }
}
