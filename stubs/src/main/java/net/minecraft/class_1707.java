// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): plain state, intermediary names only.
package net.minecraft;

/**
 * A chest-like screen: rows of nine slots onto the container inventory (slots 0 .. rows*9-1), then
 * the player's main inventory (27 slots, inventory slots 9..35) and hotbar (9 slots, inventory
 * slots 0..8).
 */
public class class_1707 extends class_1703 {
    private final class_1263 hostInventory;
    private final int hostRows;

    public class_1707(class_3917<?> type, int syncId, class_1661 playerInventory, class_1263 inventory, int rows) {
        super(type, syncId);
        if (inventory.method_5439() < rows * 9) {
            throw new IllegalArgumentException("Container size " + inventory.method_5439() + " is smaller than expected " + rows * 9);
        }
        // Unlike the game, the inventory is not told it was opened, nor closed later.
        this.hostInventory = inventory;
        this.hostRows = rows;
        for (int i = 0; i < rows * 9; i++) method_7621(new class_1735(inventory, i));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, 9 + i));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i));
    }

    public class_1263 method_7629() { return hostInventory; }  // getInventory

    public static class_1707 method_19245(int a0, class_1661 a1, class_1263 a2) {  // createGeneric9x3
        return new class_1707(class_3917.field_17326, a0, a1, a2, 3);
    }

    public static class_1707 method_19247(int a0, class_1661 a1, class_1263 a2) {  // createGeneric9x6
        return new class_1707(class_3917.field_17327, a0, a1, a2, 6);
    }

    // Shift-click moves container stacks into the player's inventory (hotbar end first) and the
    // player's stacks into the container.
    @Override
    public class_1799 method_7601(class_1657 a0, int a1) {  // quickMove
        return hostQuickMove(a1, hostRows * 9, 0, hostRows * 9);
    }
}
