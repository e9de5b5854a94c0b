/*
 * Cancels a class_1687 collision when ProtectionSpawnProtectionSystems.shouldCancelExplosion
 * reports the skull's world and block position as protected, then calls method_31472 on the skull.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1687;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1687.class)
public abstract class SpawnWitherSkullExplosionMixin {

    @Inject(method = "onCollision", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelWitherSkull(class_239 hitResult, CallbackInfo ci) {
        class_1687 skull = (class_1687)(Object)this;
        class_1937 world = skull.method_73183();
        // The hitResult argument is unused, so the skull's own block position decides, not the
        // impact point.
        class_2338 pos   = skull.method_24515();
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            ci.cancel();
            skull.method_31472();
        }
    }
}
