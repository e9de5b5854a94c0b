/*
 * Stops a class_1511 from being damaged when
 * ProtectionSpawnProtectionSystems.shouldCancelExplosion flags its block position in the world
 * passed to damage, then calls method_31472 on it.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1511;
import net.minecraft.class_2338;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1511.class)
public abstract class SpawnCrystalExplosionMixin {

    @Inject(method = "damage", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelCrystalAtSpawn(
            class_3218 world, class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        class_1511 crystal = (class_1511)(Object)this;
        class_2338 pos = crystal.method_24515();
        // The world comes from the damage argument, unlike the other hooks, which read
        // method_73183.
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            // Setting a return value cancels the call, so damage returns true without running its
            // body.
            cir.setReturnValue(true);
            crystal.method_31472();
        }
    }
}
