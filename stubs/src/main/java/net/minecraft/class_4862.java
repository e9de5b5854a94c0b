// Stand-in for Minecraft's SmithingScreenHandler (class_4862): plain state, intermediary names only.
package net.minecraft;

/**
 * A smithing table: template (input 0), base (input 1) and addition (input 2). Smithing results
 * come from the server's smithing recipes, and the stand-in loads none, so the output stays empty.
 */
public class class_4862 extends class_4861 {
    private static final class_3917<class_4862> HOST_TYPE = new class_3917<>("minecraft:smithing");

    public class_4862(int syncId, class_1661 playerInventory) {
        super(HOST_TYPE, syncId, playerInventory, 3);
    }

    public void method_24928() {  // updateResult
        field_22479.method_5447(0, class_1799.field_8037);
    }

    @Override
    void hostOnTakeOutput(class_1657 player, class_1799 output) {
        for (int i = 0; i < 3; i++) {
            class_1799 stack = field_22480.method_5438(i);
            if (!stack.method_7960()) {
                stack.method_7934(1);
                field_22480.method_5447(i, stack);
            }
        }
    }
}
