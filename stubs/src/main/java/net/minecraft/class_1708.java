// Stand-in for Minecraft's BrewingStandScreenHandler (class_1708): plain state, intermediary names only.
package net.minecraft;

/**
 * The brewing stand's screen: its five slots (bottles 0..2, ingredient 3, fuel 4), then the
 * player's main inventory (27 slots, inventory slots 9..35) and hotbar (9 slots, inventory slots 0..8).
 */
public class class_1708 extends class_1703 {
    private static final class_3917<class_1708> HOST_TYPE = new class_3917<>("minecraft:brewing_stand");

    public class_1708(int syncId, class_1661 playerInventory, class_1263 inventory) {
        super(HOST_TYPE, syncId);
        // Plain slots: unlike the game, any item fits any slot.
        for (int i = 0; i < 5; i++) method_7621(new class_1735(inventory, i));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, 9 + i));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i));
    }

    // Shift-click moves the stand's stacks into the player's inventory and the player's into the stand.
    @Override
    public class_1799 method_7601(class_1657 a0, int a1) {  // quickMove
        return hostQuickMove(a1, 5, 0, 5);
    }
}
