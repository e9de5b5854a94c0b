// Stand-in for Minecraft's SimpleNamedScreenHandlerFactory (class_747): plain state, intermediary names only.
package net.minecraft;

public final class class_747 implements class_3908 {
    private final class_1270 hostFactory;
    private final class_2561 hostName;

    public class_747(class_1270 baseFactory, class_2561 name) {
        this.hostFactory = baseFactory;
        this.hostName = name;
    }

    @Override
    public class_2561 method_5476() { return hostName; }  // getDisplayName

    @Override
    public class_1703 hostCreateMenu(int syncId, class_1661 playerInventory, class_1657 player) {
        return hostFactory.hostCreateMenu(syncId, playerInventory, player);
    }
}
