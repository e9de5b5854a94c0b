// Stand-in for Minecraft's AnvilScreenHandler (class_1706): plain state, intermediary names only.
package net.minecraft;

/**
 * An anvil: an item (input 0) and an addition (input 1). The stand-in does the anvil's renaming:
 * a new name (or clearing a custom name) costs one level more than the item's repair cost. It knows
 * no repairing or enchantment merging, so an addition gives no output.
 */
public class class_1706 extends class_4861 {
    private static final class_3917<class_1706> HOST_TYPE = new class_3917<>("minecraft:anvil");

    private final class_3915 field_7770 = class_3915.method_17403();  // levelCost
    private int field_7776;  // repairItemUsage
    private boolean field_52566;  // keepSecondSlot
    private String field_7774;  // newItemName

    public class_1706(int syncId, class_1661 playerInventory) {
        super(HOST_TYPE, syncId, playerInventory, 2);
    }

    public void method_24928() {  // updateResult
        class_1799 base = field_22480.method_5438(0);
        class_1799 addition = field_22480.method_5438(1);
        field_7776 = 0;
        field_52566 = false;
        field_7770.method_17404(0);
        field_22479.method_5447(0, class_1799.field_8037);
        if (base.method_7960() || !addition.method_7960() || field_7774 == null) return;
        class_1799 result = base.method_7972();
        if (class_3544.method_57181(field_7774)) {
            if (!base.method_57826(class_9334.field_49631)) return;
            result.method_57381(class_9334.field_49631);
        } else if (!field_7774.equals(base.method_7964().getString())) {
            result.method_57379(class_9334.field_49631, class_2561.method_43470(field_7774));
        } else {
            return;
        }
        // The game caps a rename-only cost at 39; no cap here.
        field_7770.method_17404(base.method_58695(class_9334.field_49639, 0) + 1);
        field_22479.method_5447(0, result);
    }

    @Override
    void hostOnTakeOutput(class_1657 player, class_1799 output) {
        field_22480.method_5447(0, class_1799.field_8037);
        class_1799 addition = field_22480.method_5438(1);
        if (field_7776 > 0 && addition.method_7947() > field_7776) {
            addition.method_7934(field_7776);
            field_22480.method_5447(1, addition);
        } else if (!field_52566) {
            field_22480.method_5447(1, class_1799.field_8037);
        }
        field_7770.method_17404(0);
    }

    public static int method_20398(int a0) {  // getNextCost
        return (int) Math.min(a0 * 2L + 1L, Integer.MAX_VALUE);
    }
}
