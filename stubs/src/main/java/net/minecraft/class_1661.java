// Stand-in for Minecraft's PlayerInventory (class_1661): plain state, intermediary names only.
package net.minecraft;

/**
 * A player's 41 slots: 0..8 the hotbar (slot 0 is the one in hand; the console never switches
 * it), 9..35 the rest of the main inventory, 36..39 the armor (feet, legs, chest, head) and 40 the
 * off hand.
 */
public class class_1661 implements class_1263 {
    private static final int HOST_MAIN_SIZE = 36;
    private static final int HOST_OFF_HAND = 40;
    private static final int HOST_SELECTED = 0;

    public final class_1657 field_7546;  // player
    private final class_2371<class_1799> hostStacks = class_2371.method_10213(41, class_1799.field_8037);

    public class_1661(class_1657 player) {
        this.field_7546 = player;
    }

    @Override
    public int method_5439() { return hostStacks.size(); }  // size

    @Override
    public class_1799 method_5438(int a0) {  // getStack
        return a0 >= 0 && a0 < hostStacks.size() ? hostStacks.get(a0) : class_1799.field_8037;
    }

    @Override
    public class_1799 method_5434(int a0, int a1) {  // removeStack
        if (a0 < 0 || a0 >= hostStacks.size() || hostStacks.get(a0).method_7960() || a1 <= 0) return class_1799.field_8037;
        return hostStacks.get(a0).method_7971(a1);
    }

    @Override
    public void method_5447(int a0, class_1799 a1) { hostStacks.set(a0, a1); }  // setStack

    // The client would be told of the change; there is no client.
    @Override
    public void method_5431() { }  // markDirty

    /**
     * Puts as much of the stack as fits into the main inventory (the stack is left with what did
     * not fit): first onto matching stacks (the one in hand, the off hand, then the main slots),
     * then into empty main slots; a damaged item only goes into an empty slot, whole. Creative
     * players take everything. True if any of it went in.
     */
    public boolean method_7394(class_1799 a0) {  // insertStack
        if (a0.method_7960()) return false;
        if (a0.method_7986()) {
            int slot = hostEmptySlot();
            if (slot >= 0) {
                hostStacks.set(slot, a0.method_7972());
                a0.method_7939(0);
                return true;
            }
            if (field_7546.method_68878()) {
                a0.method_7939(0);
                return true;
            }
            return false;
        }
        int before;
        do {
            before = a0.method_7947();
            int slot = hostSlotWithRoom(a0);
            if (slot < 0) slot = hostEmptySlot();
            if (slot >= 0) hostAddTo(slot, a0);
        } while (!a0.method_7960() && a0.method_7947() < before);
        if (a0.method_7947() == before && field_7546.method_68878()) {
            a0.method_7939(0);
            return true;
        }
        return a0.method_7947() < before;
    }

    // Gives the whole stack: what does not fit is dropped at the player's feet.
    public void method_7398(class_1799 a0) {  // offerOrDrop
        while (!a0.method_7960()) {
            int slot = hostSlotWithRoom(a0);
            if (slot < 0) slot = hostEmptySlot();
            if (slot < 0 || hostAddTo(slot, a0) == 0) {
                field_7546.method_7328(a0, false);
                break;
            }
        }
    }

    // Moves as much of the stack as the slot can still take; returns how much moved.
    private int hostAddTo(int slot, class_1799 stack) {
        class_1799 existing = hostStacks.get(slot);
        int room = existing.method_7960() ? hostMaxCount(stack) : hostMaxCount(existing) - existing.method_7947();
        int moved = Math.min(stack.method_7947(), room);
        if (moved <= 0) return 0;
        if (existing.method_7960()) {
            hostStacks.set(slot, stack.method_46651(moved));
        } else {
            existing.method_7939(existing.method_7947() + moved);
        }
        stack.method_7939(stack.method_7947() - moved);
        return moved;
    }

    private int hostSlotWithRoom(class_1799 stack) {
        if (hostHasRoom(hostStacks.get(HOST_SELECTED), stack)) return HOST_SELECTED;
        if (hostHasRoom(hostStacks.get(HOST_OFF_HAND), stack)) return HOST_OFF_HAND;
        for (int i = 0; i < HOST_MAIN_SIZE; i++) {
            if (hostHasRoom(hostStacks.get(i), stack)) return i;
        }
        return -1;
    }

    private boolean hostHasRoom(class_1799 existing, class_1799 stack) {
        return !existing.method_7960() && class_1799.method_31577(existing, stack) && existing.method_7914() > 1
                && !existing.method_7986() && existing.method_7947() < hostMaxCount(existing);
    }

    private int hostEmptySlot() {
        for (int i = 0; i < HOST_MAIN_SIZE; i++) {
            if (hostStacks.get(i).method_7960()) return i;
        }
        return -1;
    }

    private int hostMaxCount(class_1799 stack) {
        return Math.min(method_5444(), stack.method_7914());
    }
}
