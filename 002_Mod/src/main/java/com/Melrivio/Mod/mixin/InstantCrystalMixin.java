/*
 * When the global ProtectionCrystalSystems.instant flag is set, the crystal's field_6012 is raised
 * to at least 2. This happens at the start of every tick and again at the start of damage. When
 * the flag is off, both hooks return at once and vanilla behaviour is unchanged.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionCrystalSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1511;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1511.class)
public abstract class InstantCrystalMixin {

    @Inject(method = "tick", at = @At("HEAD"), require = 0)
    private void protection$ageCrystal(CallbackInfo ci) {
        if (!ProtectionCrystalSystems.instant) return;
        class_1511 self = (class_1511)(Object)this;
        try {
            // The value is only ever raised, never lowered, so a crystal already at 2 or more is
            // untouched.
            if (self.field_6012 < 2) {
                self.field_6012 = 2;
            }
        } catch (Throwable ignored) { }
    }

    /**
     * Repeating the raise in damage covers hits that arrive before the next tick has run, so
     * damage still sees a value of at least 2.
     */
    @Inject(method = "damage", at = @At("HEAD"), require = 0)
    private void protection$allowInstantHit(class_3218 world, class_1282 source, float amount,
                                            CallbackInfoReturnable<Boolean> cir) {
        if (!ProtectionCrystalSystems.instant) return;
        class_1511 self = (class_1511)(Object)this;
        try {
            if (self.field_6012 < 2) {
                self.field_6012 = 2;
            }
        } catch (Throwable ignored) { }
    }
}
