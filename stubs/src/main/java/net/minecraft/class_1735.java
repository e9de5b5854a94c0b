// Stand-in for Minecraft's Slot (class_1735): plain state, intermediary names only.
package net.minecraft;

import java.util.Optional;

/**
 * One slot of a screen: a window onto one slot of an inventory.
 */
public class class_1735 {
    public final class_1263 field_7871;  // inventory
    private final int hostIndex;

    public class_1735(class_1263 inventory, int index) {
        this.field_7871 = inventory;
        this.hostIndex = index;
    }

    public class_1799 method_7677() { return field_7871.method_5438(hostIndex); }  // getStack

    boolean hostHasStack() {
        return !method_7677().method_7960();
    }

    void hostSetStack(class_1799 stack) {
        field_7871.method_5447(hostIndex, stack);
        hostMarkDirty();
    }

    void hostMarkDirty() {
        field_7871.method_5431();
    }

    // Whether the stack may be put in (output slots say no).
    boolean hostCanInsert(class_1799 stack) {
        return true;
    }

    boolean hostCanTake(class_1657 player) {
        return true;
    }

    int hostMaxCount(class_1799 stack) {
        return Math.min(field_7871.method_5444(), stack.method_7914());
    }

    // Called with what a player took out of the slot.
    void hostOnTake(class_1657 player, class_1799 taken) {
        hostMarkDirty();
    }

    // Takes between min and max items (at most what is there); empty when fewer than min could be taken.
    Optional<class_1799> hostTryTakeRange(int min, int max, class_1657 player) {
        if (!hostCanTake(player)) return Optional.empty();
        int amount = Math.min(min, max);
        class_1799 taken = field_7871.method_5434(hostIndex, amount);
        if (taken.method_7960()) return Optional.empty();
        if (method_7677().method_7960()) hostSetStack(class_1799.field_8037);
        return Optional.of(taken);
    }

    class_1799 hostTakeRange(int min, int max, class_1657 player) {
        Optional<class_1799> taken = hostTryTakeRange(min, max, player);
        taken.ifPresent(stack -> hostOnTake(player, stack));
        return taken.orElse(class_1799.field_8037);
    }

    // Puts up to count items of the stack in; hands back what is left of the stack.
    class_1799 hostInsert(class_1799 stack, int count) {
        if (stack.method_7960() || !hostCanInsert(stack)) return stack;
        class_1799 existing = method_7677();
        int moved = Math.min(Math.min(count, stack.method_7947()), hostMaxCount(stack) - existing.method_7947());
        if (moved <= 0) return stack;
        if (existing.method_7960()) {
            hostSetStack(stack.method_7971(moved));
        } else if (class_1799.method_31577(existing, stack)) {
            stack.method_7934(moved);
            existing.method_7939(existing.method_7947() + moved);
            hostSetStack(existing);
        }
        return stack;
    }

    @Override
    public String toString() {
        return "Slot{" + hostIndex + " of " + field_7871.getClass().getSimpleName() + "}";
    }
}
