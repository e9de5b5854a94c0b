// Stand-in for Minecraft's WindChargeEntity (class_8956): plain state, intermediary names only.
package net.minecraft;

/**
 * This extends class_1297 directly; Minecraft's wind charge sits under its projectile classes.
 */
public class class_8956 extends class_1297 {
    public class_8956(class_1299<? extends class_8956> type, class_1937 world) {
        super(type, world);
    }
}
