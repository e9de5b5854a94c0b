/*
 * Raises the enchanting table's three offered levels for a player who has the "emerald" infuse
 * effect. After onContentChanged, it scans the handler's slots for one backed by a player
 * inventory and takes that inventory's owner. If the owner is a server player with the effect, the
 * first two offers are lifted to at least 10 and 20, and the third is set to exactly 30.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionInfuseSystems;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1718;
import net.minecraft.class_1735;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1718.class)
public abstract class InfuseEnchantTableMixin {

    @Shadow
    @Final
    public int[] field_7808;

    @Inject(method = "onContentChanged", at = @At("TAIL"), require = 0)
    private void protection$emeraldAlways30(class_1263 inventory, CallbackInfo ci) {
        try {
            class_1718 self = (class_1718) (Object) this;
            // Find the viewing player through the player inventory slots
            for (class_1735 slot : self.field_7761) {
                if (slot.field_7871 instanceof class_1661 pinv) {
                    class_1657 p = pinv.field_7546;
                    if (p instanceof class_3222 sp
                            && ProtectionInfuseSystems.hasEffect(sp, "emerald")) {
                        // Example: offers 4, 12, 18 become 10, 20, 30, while offers 15, 25, 28
                        // become 15, 25, 30, because only the third is overwritten
                        // unconditionally.
                        if (field_7808 != null && field_7808.length >= 3) {
                            field_7808[0] = Math.max(field_7808[0], 10);
                            field_7808[1] = Math.max(field_7808[1], 20);
                            field_7808[2] = 30;
                        }
                        return;
                    }
                }
            }
        } catch (Throwable ignored) { }
    }
}
