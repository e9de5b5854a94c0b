// Stand-in for Minecraft's SugarCaneBlock (class_2523): plain state, intermediary names only.
package net.minecraft;

public class class_2523 extends class_2248 {
    class_2523() {
        super(HOST_PASSABLE, 0);
    }
}
