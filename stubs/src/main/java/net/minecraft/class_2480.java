// Stand-in for Minecraft's ShulkerBoxBlock (class_2480): plain state, intermediary names only.
package net.minecraft;

public class class_2480 extends class_2248 {
    class_2480() {
        super(HOST_PARTIAL, 0);
    }
}
