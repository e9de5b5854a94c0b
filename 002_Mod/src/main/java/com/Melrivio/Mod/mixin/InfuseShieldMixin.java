/*
 * Lets ProtectionInfuseSystems switch off blocking for server players: when isShieldDisabled
 * reports true, isBlocking returns false before its own checks run; otherwise vanilla's result
 * stands.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionInfuseSystems;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class InfuseShieldMixin {

    @Inject(method = "isBlocking", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$infuseShieldDisable(CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309) (Object) this;
        // Entities that are not server players are never affected by this hook.
        if (self instanceof class_3222 player) {
            if (ProtectionInfuseSystems.isShieldDisabled(player)) {
                cir.setReturnValue(false);
            }
        }
    }
}
