// Stand-in for Minecraft's ItemEntity (class_1542): plain state, intermediary names only.
package net.minecraft;

public class class_1542 extends class_1297 {
    private class_1799 hostStack = class_1799.field_8037;
    private int hostPickupDelay;
    private float hostHealth = 5.0F;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.hostItem, world);
        hostSetPosition(x, y, z);
        this.hostStack = stack;
    }

    public void method_6982(int a0) { hostPickupDelay = a0; }  // setPickupDelay
    public class_1799 method_6983() { return hostStack; }  // getStack

    // damage: an item entity is destroyed by 5 points of damage
    @Override
    public boolean method_64397(class_3218 a0, class_1282 a1, float a2) {
        if (hostIsInvulnerableTo(a1)) return false;
        hostHealth -= a2;
        if (hostHealth <= 0.0F) method_31472();
        return true;
    }

    // tick: after the pickup delay a player touching the item picks up what fits in the inventory;
    // an item left lying vanishes after five minutes.
    @Override
    public void method_5773() {
        super.method_5773();
        if (hostPickupDelay > 0 && hostPickupDelay != 32767) hostPickupDelay--;
        if (hostStack.method_7960() || field_6012 >= 6000) {
            method_31472();
            return;
        }
        if (hostPickupDelay > 0) return;
        // Unlike Minecraft, nearby item entities never merge into one stack here.
        class_238 box = method_5829().method_1009(1.0, 0.5, 1.0);
        for (Object o : method_73183().method_18456()) {
            if (!(o instanceof class_1657 player) || !player.method_5805() || player.method_7325()
                    || !player.method_5829().method_994(box)) continue;
            player.method_31548().method_7394(hostStack);
            if (hostStack.method_7960()) {
                method_31472();
                return;
            }
        }
    }
}
