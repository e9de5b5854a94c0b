// Stand-in for Minecraft's FishingBobberEntity (class_1536): plain state, intermediary names only.
package net.minecraft;

public class class_1536 extends class_1297 {
    private class_1657 hostThrower;

    public class_1536(class_1299<? extends class_1536> type, class_1937 world) {
        super(type, world);
    }

    // Cast by a player's fishing rod: it rests 4 blocks ahead of the thrower's eyes (no flight here)
    // and is the thrower's fishHook until it is removed.
    public class_1536(class_1657 thrower, class_1937 world) {
        this(class_1299.hostFishingBobber, world);
        class_243 look = thrower.method_5720();
        method_5808(thrower.method_23317() + look.field_1352 * 4.0, thrower.method_23320() + look.field_1351 * 4.0,
                thrower.method_23321() + look.field_1350 * 4.0, 0.0F, 0.0F);
        hostThrower = thrower;
        thrower.field_7513 = this;
    }

    // tick: removed once the thrower is gone, holds no fishing rod or is more than 32 blocks away.
    @Override
    public void method_5773() {
        super.method_5773();
        if (hostThrower == null) return;
        boolean holdsRod = hostThrower.method_6047().method_31574(class_1802.field_8378) || hostThrower.method_6079().method_31574(class_1802.field_8378);
        if (hostThrower.hostIsRemoved() || !holdsRod || hostThrower.method_5858(this) > 1024.0) method_31472();
    }

    @Override
    public void method_31472() {  // discard: the thrower no longer has a hook out
        super.method_31472();
        if (hostThrower != null && hostThrower.field_7513 == this) hostThrower.field_7513 = null;
    }
}
