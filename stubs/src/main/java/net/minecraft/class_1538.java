// Stand-in for Minecraft's LightningEntity (class_1538): plain state, intermediary names only.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;

public class class_1538 extends class_1297 {
    private final Set<class_1297> hostStruck = new HashSet<>();

    public class_1538(class_1299<? extends class_1538> type, class_1937 world) {
        super(type, world);
    }

    // tick: the bolt strikes every entity within 3 blocks (up to 9 above) once: 5 damage and
    // 8 seconds of fire (onStruckByLightning); it is gone after its flash.
    @Override
    public void method_5773() {
        super.method_5773();
        if (field_6012 > 2) {
            method_31472();
            return;
        }
        if (!(method_73183() instanceof class_3218 world)) return;
        class_238 box = new class_238(method_23317() - 3.0, method_23318() - 3.0, method_23321() - 3.0,
                method_23317() + 3.0, method_23318() + 9.0, method_23321() + 3.0);
        for (class_1297 entity : world.method_8333(this, box, class_1297::method_5805)) {
            if (!hostStruck.add(entity)) continue;
            // Unlike Minecraft, no creeper is charged and no villager converted here.
            entity.method_5639(8.0F);
            class_1282 bolt = method_48923().hostOf("lightning_bolt", null, null);
            if (bolt != null) entity.method_64397(world, bolt, 5.0F);
        }
    }
}
