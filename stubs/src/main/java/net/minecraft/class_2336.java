// Stand-in for Minecraft's EnderChestBlock (class_2336): plain state, intermediary names only.
package net.minecraft;

public class class_2336 extends class_2248 {
    class_2336() {
        // This block gets no block entity, unlike Minecraft's ender chest.
        super(HOST_PARTIAL, 0);
    }
}
