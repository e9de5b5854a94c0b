/*
 * Cancels a class_1674 collision when ProtectionSpawnProtectionSystems.shouldCancelExplosion
 * reports the projectile's world and block position as protected, then calls method_31472 on the
 * projectile.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1674;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1674.class)
public abstract class SpawnFireballExplosionMixin {

    @Inject(method = "onCollision", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelFireball(class_239 hitResult, CallbackInfo ci) {
        class_1674 ball  = (class_1674)(Object)this;
        class_1937 world = ball.method_73183();
        // The hitResult argument is unused, so the check sees the projectile's own block position,
        // not the point it hit.
        class_2338 pos   = ball.method_24515();
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            ci.cancel();
            ball.method_31472();
        }
    }
}
