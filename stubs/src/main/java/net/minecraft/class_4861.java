// Stand-in for Minecraft's ForgingScreenHandler (class_4861): plain state, intermediary names only.
package net.minecraft;

/**
 * An anvil-like screen: the input slots (0 .. inputs-1), the output slot, then the player's main
 * inventory and hotbar. Any change to the inputs builds the output again (method_24928); taking
 * the output uses up the inputs; closing gives the inputs back.
 */
public abstract class class_4861 extends class_1703 {
    protected final class_1731 field_22479;  // output
    protected final class_1263 field_22480;  // input
    protected final class_1657 field_22482;  // player
    private final int hostInputs;

    protected class_4861(class_3917<?> type, int syncId, class_1661 playerInventory, int inputs) {
        super(type, syncId);
        this.field_22482 = playerInventory.field_7546;
        this.hostInputs = inputs;
        class_1277 input = new class_1277(inputs);
        input.method_5489(this::method_7609);
        this.field_22480 = input;
        this.field_22479 = new class_1731();
        for (int i = 0; i < inputs; i++) method_7621(new class_1735(input, i));
        method_7621(new class_1735(field_22479, 0) {
            @Override
            boolean hostCanInsert(class_1799 stack) {
                return false;
            }

            @Override
            boolean hostCanTake(class_1657 player) {
                return !method_7677().method_7960();
            }

            @Override
            void hostOnTake(class_1657 player, class_1799 taken) {
                hostOnTakeOutput(player, taken);
            }
        });
        for (int i = 0; i < 27; i++) method_7621(new class_1735(playerInventory, 9 + i));
        for (int i = 0; i < 9; i++) method_7621(new class_1735(playerInventory, i));
    }

    // Builds the output from the inputs.
    public abstract void method_24928();  // updateResult

    // Uses up the inputs for the output the player took.
    abstract void hostOnTakeOutput(class_1657 player, class_1799 output);

    @Override
    public void method_7609(class_1263 a0) {  // onContentChanged
        super.method_7609(a0);
        if (a0 == field_22480) method_24928();
    }

    // Shift-click: the output and the inputs go to the player's inventory; the player's stacks go
    // into the first input that takes them.
    @Override
    public class_1799 method_7601(class_1657 a0, int a1) {  // quickMove
        class_1735 slot = field_7761.get(a1);
        if (!slot.hostHasStack()) return class_1799.field_8037;
        class_1799 stack = slot.method_7677();
        class_1799 before = stack.method_7972();
        int output = hostInputs;
        if (a1 <= output) {
            if (!method_7616(stack, output + 1, field_7761.size(), a1 == output)) return class_1799.field_8037;
        } else if (!method_7616(stack, 0, output, false)) {
            return class_1799.field_8037;
        }
        if (a1 == output) {
            field_22479.method_5434(0, before.method_7947());
            hostOnTakeOutput(a0, before);
        } else if (stack.method_7960()) {
            slot.hostSetStack(class_1799.field_8037);
        } else {
            slot.hostMarkDirty();
        }
        return before;
    }

    @Override
    public void method_7595(class_1657 a0) {  // onClosed
        super.method_7595(a0);
        // Inputs always go back to the player's inventory here, while Minecraft drops them into
        // the world instead when the player is dead or disconnected.
        for (int i = 0; i < field_22480.method_5439(); i++) {
            class_1799 stack = field_22480.method_5434(i, Integer.MAX_VALUE);
            if (!stack.method_7960()) a0.method_31548().method_7398(stack);
        }
    }
}
