// Stand-in for Minecraft's BrewingStandBlockEntity (class_2589): plain state, intermediary names only.
package net.minecraft;

/** A placed brewing stand: three bottle slots, the ingredient and the blaze powder fuel; using it opens its screen. */
public class class_2589 extends class_2586 implements class_3908 {
    private final class_1277 hostInventory = new class_1277(5);

    public class_2589(class_2338 pos, class_2680 state) {
        super(pos, state);
    }

    /**
     * A literal name, unlike Minecraft's translatable one.
     */
    @Override
    public class_2561 method_5476() { return class_2561.method_43470("Brewing Stand"); }  // getDisplayName

    @Override
    public class_1703 hostCreateMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return new class_1708(syncId, playerInventory, hostInventory);
    }
}
