// Stand-in for Minecraft's AbstractHorseEntity (class_1496): plain state, intermediary names only.
package net.minecraft;

public abstract class class_1496 extends class_1308 {
    protected class_1496(class_1299<? extends class_1496> type, class_1937 world) {
        super(type, world);
    }

    public boolean method_6727() { return false; }  // isTame: nothing tames a horse in this host
}
