// Stand-in for Minecraft's NbtByte (class_2481): plain state, intermediary names only.
package net.minecraft;

public final class class_2481 extends class_2514 {
    public class_2481(byte value) {
        super(value, "b");
    }
}
