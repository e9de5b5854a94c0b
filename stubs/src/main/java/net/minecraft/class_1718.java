// Stand-in for Minecraft's EnchantmentScreenHandler (class_1718): plain state, intermediary names only.
package net.minecraft;

/**
 * An enchanting table with no bookshelves around it: the item (slot 0) and lapis (slot 1), then
 * the player's main inventory and hotbar. Putting in an enchantable item offers three level costs;
 * choosing one costs option+1 lapis. The stand-in does not roll the enchantments themselves.
 */
public class class_1718 extends class_1703 {
    private static final class_3917<class_1718> HOST_TYPE = new class_3917<>("minecraft:enchantment");

    private final class_1263 field_7809;  // inventory
    private final class_5819 field_7811 = class_5819.method_43047();  // random
    public final int[] field_7808 = new int[3];  // enchantmentPower

    public class_1718(int syncId, class_1661 playerInventory) {
        super(HOST_TYPE, syncId);
        class_1277 inventory = new class_1277(2);
        inventory.method_5489(this::method_7609);
        this.field_7809 = inventory;
        // Plain slots, unlike the game's: slot 0 holds more than one item, slot 1 any item.
        method_7621(new class_1735(inventory, 0));
        method_7621(new class_1735(inventory, 1));
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, 9 + i));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i));
    }

    // The offered levels, as the server works them out with no bookshelves; none for an empty
    // slot or an item that cannot be enchanted (neither damageable nor a book).
    @Override
    public void method_7609(class_1263 a0) {  // onContentChanged
        if (a0 != field_7809) return;
        class_1799 stack = a0.method_5438(0);
        boolean enchantable = !stack.method_7960() && (stack.method_7963() || stack.method_31574(class_1802.field_8529));
        for (int i = 0; i < 3; i++) {
            if (!enchantable) {
                field_7808[i] = 0;
                continue;
            }
            int base = field_7811.method_43048(8) + 1;
            int level = i == 0 ? Math.max(base / 3, 1) : i == 1 ? base * 2 / 3 + 1 : base;
            field_7808[i] = level < i + 1 ? 0 : level;
        }
        method_7623();
    }

    // Choosing option a1: refused without an item, an offer, or option+1 lapis; otherwise the lapis
    // is used up.
    public boolean method_7604(class_1657 a0, int a1) {  // onButtonClick
        if (a1 < 0 || a1 >= field_7808.length) return false;
        class_1799 stack = field_7809.method_5438(0);
        class_1799 lapis = field_7809.method_5438(1);
        int cost = a1 + 1;
        if (stack.method_7960() || field_7808[a1] <= 0) return false;
        if (!a0.method_68878() && (lapis.method_7960() || lapis.method_7947() < cost)) return false;
        // Unlike the game, levels are neither checked nor spent and the item is not enchanted.
        if (!a0.method_68878()) {
            lapis.method_7934(cost);
            field_7809.method_5447(1, lapis.method_7960() ? class_1799.field_8037 : lapis);
        }
        return true;
    }

    // Shift-click: the table's slots go to the player's inventory; the player's stacks go into the
    // item slot.
    @Override
    public class_1799 method_7601(class_1657 a0, int a1) {  // quickMove
        return hostQuickMove(a1, 2, 0, 1);
    }

    // The item and the lapis go back to the player.
    @Override
    public void method_7595(class_1657 a0) {  // onClosed
        super.method_7595(a0);
        for (int i = 0; i < 2; i++) {
            class_1799 stack = field_7809.method_5434(i, Integer.MAX_VALUE);
            if (!stack.method_7960()) a0.method_31548().method_7398(stack);
        }
    }
}
