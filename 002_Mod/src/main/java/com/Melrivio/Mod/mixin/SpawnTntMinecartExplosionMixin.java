/*
 * Cancels a class_1701 explode call when ProtectionSpawnProtectionSystems.shouldCancelExplosion
 * reports the cart's world and block position as protected, then calls method_31472 on the cart.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1701;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1701.class)
public abstract class SpawnTntMinecartExplosionMixin {

    @Inject(method = "explode", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelTntMinecart(CallbackInfo ci) {
        class_1701 cart  = (class_1701)(Object)this;
        class_1937 world = cart.method_73183();
        class_2338 pos   = cart.method_24515();
        // The check sees only the cart's own block position, and ci.cancel() skips all of explode.
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            ci.cancel();
            cart.method_31472();
        }
    }
}
