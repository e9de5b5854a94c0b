// Stand-in for Minecraft's TameableEntity (class_1321): plain state, intermediary names only.
package net.minecraft;

public abstract class class_1321 extends class_1308 {
    protected class_1321(class_1299<? extends class_1321> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6181() { return false; }  // isTamed: nothing tames an animal in this host
}
