/*
 * Returns true from isBlocking, before its own checks, whenever the entity is using a non-empty
 * class_1802.field_8255 stack and method_6048() is not negative. In every other case, vanilla
 * decides.
 */
package com.Melrivio.Mod.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1802;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class ShieldInstantMixin {

    @Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true)
    private void protection$instantShield(CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        // Entities for which method_6115 is false fall through to the vanilla check untouched.
        if (!self.method_6115()) return;
        class_1799 active = self.method_6030();
        if (active.method_7960() || !active.method_31574(class_1802.field_8255)) return;
        // Only negative values are rejected, so a value of 0 already makes the entity count as
        // blocking.
        if (self.method_6048() < 0) return;
        cir.setReturnValue(true);
    }
}
