/*
 * Clears leftover hit-immunity state on class_1309 entities around calls to damage. clearPhantom
 * zeroes the regen timer through EntityAccessor and both shadowed counters, and for class_3222
 * instances also passes method_5667 to ProtectionShieldDrainSystems.markStunIgnore. The HEAD hook
 * clears state that looks stale, or clears it when method_6039 holds and the source entity holds a
 * class_1743 item. The RETURN hook clears again after such a hit. require = 0 lets both hooks be
 * skipped if damage is not found.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionShieldDrainSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1743;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class ShieldStunMixin {
    /**
     * Shadowed from the target class: read at HEAD as a staleness signal, and zeroed by
     * clearPhantom.
     */
    @Shadow protected float field_6253;
    @Shadow public int field_6235;

    private void protection$clearPhantom() {
        class_1309 self = (class_1309)(Object)this;
        ((EntityAccessor)self).protection$setTimeUntilRegen(0);
        this.field_6253 = 0.0F;
        this.field_6235 = 0;
        if (self instanceof class_3222 sp)
            ProtectionShieldDrainSystems.markStunIgnore(sp.method_5667());
    }

    @Inject(method = "damage", at = @At("HEAD"), require = 0)
    private void protection$clearPhantomShieldIframes(
            class_3218 world, class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309)(Object)this;
        EntityAccessor acc = (EntityAccessor) self;
        // Regen timer still running with no recorded damage or hurt animation: stale invulnerability
        if (acc.protection$getTimeUntilRegen() > 0
                && this.field_6253 <= 0.0F
                && this.field_6235 <= 0) {
            protection$clearPhantom();
        }
        // Checked apart from the stale-state test, so clearPhantom may run twice in one call.
        if (self.method_6039()
                && source.method_5529() instanceof class_1309 attacker
                && attacker.method_6047().method_7909() instanceof class_1743)
            protection$clearPhantom();
    }

    @Inject(method = "damage", at = @At("RETURN"), require = 0)
    private void protection$afterShieldInteraction(
            class_3218 world, class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // Unlike the HEAD hook, this has no method_6039 check and ignores the return value.
        if (source.method_5529() instanceof class_1309 attacker
                && attacker.method_6047().method_7909() instanceof class_1743)
            protection$clearPhantom();
    }
}
