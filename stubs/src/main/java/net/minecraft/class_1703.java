// Stand-in for Minecraft's ScreenHandler (class_1703): plain state, intermediary names only.
package net.minecraft;

import java.util.Optional;

/**
 * The server side of an open screen: its slots (each a window onto an inventory slot) and the
 * stack the player holds on the cursor. Clicks are handled as the server handles them.
 */
public abstract class class_1703 {
    // The slot index of a click outside the window.
    private static final int HOST_OUTSIDE = -999;

    public final class_2371<class_1735> field_7761 = class_2371.method_10211();  // slots
    public final int field_7763;  // syncId
    private final class_3917<?> hostType;
    private class_1799 hostCursor = class_1799.field_8037;

    protected class_1703(class_3917<?> type, int syncId) {
        this.hostType = type;
        this.field_7763 = syncId;
    }

    protected class_1735 method_7621(class_1735 a0) {  // addSlot
        field_7761.add(a0);
        return a0;
    }

    public class_1735 method_7611(int a0) { return field_7761.get(a0); }  // getSlot

    // Shift-click: moves the slot's stack elsewhere; returns what was moved, or empty to stop.
    public abstract class_1799 method_7601(class_1657 a0, int a1);  // quickMove

    /**
     * The common shift-click between the screen's first {@code own} slots and the player's: a stack
     * there goes to the player's slots (last first), any other stack into slots [intoFrom, intoTo).
     */
    protected class_1799 hostQuickMove(int index, int own, int intoFrom, int intoTo) {
        class_1735 slot = field_7761.get(index);
        if (!slot.hostHasStack()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 before = stack.method_7972();
        if (index < own) {
            if (!method_7616(stack, own, field_7761.size(), true)) return class_1799.field_8037;
        } else if (!method_7616(stack, intoFrom, intoTo, false)) {
            return class_1799.field_8037;
        }
        if (stack.method_7960()) {
            slot.hostSetStack(class_1799.field_8037);
        } else {
            slot.hostMarkDirty();
        }
        return before;
    }

    /**
     * A click: a0 the slot (-999 outside the window), a1 the button (0 left, 1 right; the hotbar
     * key 0..8 or 40 for the off hand with SWAP), a2 the kind of click.
     *
     * PICKUP takes (all or half) onto an empty cursor, puts (all or one) from the cursor, merges
     * or swaps; outside the window it drops the cursor (all or one). QUICK_MOVE calls method_7601
     * until it stops moving. SWAP exchanges the slot with a hotbar or off-hand slot. THROW drops
     * one or all of the slot's stack. PICKUP_ALL gathers matching stacks onto the cursor. CLONE
     * (creative middle click) and QUICK_CRAFT (dragging) change nothing here.
     */
    public void method_7593(int a0, int a1, class_1713 a2, class_1657 a3) {  // onSlotClick
        if ((a2 == class_1713.field_7790 || a2 == class_1713.field_7794) && (a1 == 0 || a1 == 1)) {
            boolean left = a1 == 0;
            if (a0 == HOST_OUTSIDE) {
                if (!hostCursor.method_7960()) {
                    if (left) {
                        a3.method_7328(hostCursor, true);
                        hostCursor = class_1799.field_8037;
                    } else {
                        a3.method_7328(hostCursor.method_7971(1), true);
                    }
                }
            } else if (a2 == class_1713.field_7794) {
                if (a0 < 0) return;
                class_1735 slot = field_7761.get(a0);
                if (!slot.hostCanTake(a3)) return;
                class_1799 moved = method_7601(a3, a0);
                while (!moved.method_7960() && slot.method_7677().method_7909() == moved.method_7909()) {
                    moved = method_7601(a3, a0);
                }
            } else {
                if (a0 < 0) return;
                hostPickup(field_7761.get(a0), left, a3);
            }
        } else if (a2 == class_1713.field_7791 && (a1 >= 0 && a1 < 9 || a1 == 40)) {
            if (a0 < 0) return;
            hostSwap(field_7761.get(a0), a1, a3);
        } else if (a2 == class_1713.field_7795 && hostCursor.method_7960() && a0 >= 0) {
            class_1735 slot = field_7761.get(a0);
            int amount = a1 == 0 ? 1 : slot.method_7677().method_7947();
            class_1799 thrown = slot.hostTakeRange(amount, Integer.MAX_VALUE, a3);
            if (!thrown.method_7960()) a3.method_7328(thrown, true);
        } else if (a2 == class_1713.field_7793 && a0 >= 0) {
            class_1735 clicked = field_7761.get(a0);
            if (hostCursor.method_7960() || clicked.hostHasStack() && clicked.hostCanTake(a3)) return;
            int start = a1 == 0 ? 0 : field_7761.size() - 1;
            int step = a1 == 0 ? 1 : -1;
            // Partial stacks first, then full ones.
            for (int pass = 0; pass < 2; pass++) {
                for (int i = start; i >= 0 && i < field_7761.size() && hostCursor.method_7947() < hostCursor.method_7914(); i += step) {
                    class_1735 slot = field_7761.get(i);
                    class_1799 stack = slot.method_7677();
                    if (stack.method_7960() || !class_1799.method_31577(stack, hostCursor) || !slot.hostCanTake(a3)
                            || !method_7613(hostCursor, slot)) continue;
                    if (pass == 0 && stack.method_7947() == stack.method_7914()) continue;
                    class_1799 taken = slot.hostTakeRange(stack.method_7947(), hostCursor.method_7914() - hostCursor.method_7947(), a3);
                    hostCursor.method_7939(hostCursor.method_7947() + taken.method_7947());
                }
            }
        }
    }

    private void hostPickup(class_1735 slot, boolean left, class_1657 player) {
        // Minecraft first lets the clicked or cursor item handle the click, as bundles do; this
        // stub never does.
        class_1799 stack = slot.method_7677();
        if (stack.method_7960()) {
            if (!hostCursor.method_7960()) {
                hostCursor = slot.hostInsert(hostCursor, left ? hostCursor.method_7947() : 1);
            }
        } else if (slot.hostCanTake(player)) {
            if (hostCursor.method_7960()) {
                int amount = left ? stack.method_7947() : (stack.method_7947() + 1) / 2;
                Optional<class_1799> taken = slot.hostTryTakeRange(amount, Integer.MAX_VALUE, player);
                taken.ifPresent(t -> {
                    hostCursor = t;
                    slot.hostOnTake(player, t);
                });
            } else if (slot.hostCanInsert(hostCursor)) {
                if (class_1799.method_31577(stack, hostCursor)) {
                    hostCursor = slot.hostInsert(hostCursor, left ? hostCursor.method_7947() : 1);
                } else if (hostCursor.method_7947() <= slot.hostMaxCount(hostCursor)) {
                    slot.hostSetStack(hostCursor);
                    hostCursor = stack;
                }
            } else if (class_1799.method_31577(stack, hostCursor)) {
                Optional<class_1799> taken = slot.hostTryTakeRange(stack.method_7947(), hostCursor.method_7914() - hostCursor.method_7947(), player);
                taken.ifPresent(t -> {
                    hostCursor.method_7939(hostCursor.method_7947() + t.method_7947());
                    slot.hostOnTake(player, t);
                });
            }
        }
        slot.hostMarkDirty();
    }

    private void hostSwap(class_1735 slot, int key, class_1657 player) {
        class_1661 inventory = player.method_31548();
        class_1799 held = inventory.method_5438(key);
        class_1799 stack = slot.method_7677();
        if (held.method_7960() && stack.method_7960()) return;
        if (held.method_7960()) {
            if (slot.hostCanTake(player)) {
                inventory.method_5447(key, stack);
                slot.hostSetStack(class_1799.field_8037);
                slot.hostOnTake(player, stack);
            }
        } else if (stack.method_7960()) {
            if (slot.hostCanInsert(held)) {
                int max = slot.hostMaxCount(held);
                if (held.method_7947() > max) {
                    slot.hostSetStack(held.method_7971(max));
                } else {
                    inventory.method_5447(key, class_1799.field_8037);
                    slot.hostSetStack(held);
                }
            }
        } else if (slot.hostCanTake(player) && slot.hostCanInsert(held)) {
            int max = slot.hostMaxCount(held);
            if (held.method_7947() > max) {
                slot.hostSetStack(held.method_7971(max));
                slot.hostOnTake(player, stack);
                if (!inventory.method_7394(stack)) player.method_7328(stack, true);
            } else {
                inventory.method_5447(key, stack);
                slot.hostSetStack(held);
                slot.hostOnTake(player, stack);
            }
        }
    }

    // The cursor stack goes back to the player (dropped if it does not fit).
    public void method_7595(class_1657 a0) {  // onClosed
        if (!hostCursor.method_7960()) {
            a0.method_31548().method_7398(hostCursor);
            hostCursor = class_1799.field_8037;
        }
    }

    public boolean method_7613(class_1799 a0, class_1735 a1) { return true; }  // canInsertIntoSlot

    // Slots read their inventories directly and there is no client copy to bring up to date.
    public void method_7623() { }  // sendContentUpdates

    public void method_7609(class_1263 a0) {  // onContentChanged
        method_7623();
    }

    public class_1799 method_34255() { return hostCursor; }  // getCursorStack

    // Puts a stack on the player's cursor.
    public void hostSetCursor(class_1799 stack) {
        hostCursor = stack;
    }

    /**
     * Moves the stack into the slots from start (included) to end (excluded), backwards when
     * fromLast: first onto matching stacks, then into the first empty slot that takes it. True if
     * anything moved; the stack keeps what did not.
     */
    protected boolean method_7616(class_1799 a0, int a1, int a2, boolean a3) {  // insertItem
        boolean moved = false;
        if (a0.method_7914() > 1 && !a0.method_7986()) {
            for (int i = a3 ? a2 - 1 : a1; !a0.method_7960() && (a3 ? i >= a1 : i < a2); i += a3 ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                class_1799 existing = slot.method_7677();
                if (existing.method_7960() || !class_1799.method_31577(a0, existing)) continue;
                int max = slot.hostMaxCount(existing);
                int total = existing.method_7947() + a0.method_7947();
                if (total <= max) {
                    a0.method_7939(0);
                    existing.method_7939(total);
                    slot.hostMarkDirty();
                    moved = true;
                } else if (existing.method_7947() < max) {
                    a0.method_7934(max - existing.method_7947());
                    existing.method_7939(max);
                    slot.hostMarkDirty();
                    moved = true;
                }
            }
        }
        if (!a0.method_7960()) {
            for (int i = a3 ? a2 - 1 : a1; a3 ? i >= a1 : i < a2; i += a3 ? -1 : 1) {
                class_1735 slot = field_7761.get(i);
                if (slot.method_7677().method_7960() && slot.hostCanInsert(a0)) {
                    slot.hostSetStack(a0.method_7971(Math.min(a0.method_7947(), slot.hostMaxCount(a0))));
                    moved = true;
                    break;
                }
            }
        }
        return moved;
    }

    /**
     * The screen as text for the console's look: the kind of screen, then each slot that holds
     * something as "index: item id xcount" with its custom name in quotes, then the cursor.
     */
    public String hostDescribe() {
        StringBuilder text = new StringBuilder(String.valueOf(hostType)).append(" (").append(field_7761.size()).append(" slots)");
        for (int i = 0; i < field_7761.size(); i++) {
            class_1799 stack = field_7761.get(i).method_7677();
            if (!stack.method_7960()) text.append('\n').append(i).append(": ").append(stack.hostDescribe());
        }
        if (!hostCursor.method_7960()) text.append("\ncursor: ").append(hostCursor.hostDescribe());
        return text.toString();
    }
}
