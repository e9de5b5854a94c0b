/*
 * Cancels a class_1548 explode call when ProtectionSpawnProtectionSystems.shouldCancelExplosion
 * reports the entity's world and block position as protected, then calls method_31472 on it.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1548;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1548.class)
public abstract class SpawnCreeperExplosionMixin {

    @Inject(method = "explode", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelCreeperAtSpawn(CallbackInfo ci) {
        class_1548 creeper = (class_1548)(Object)this;
        class_1937 world = creeper.method_73183();
        class_2338 pos   = creeper.method_24515();
        // The check uses the entity's own position, not the blast centre or radius.
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            // Cancelling at HEAD skips the whole body of explode.
            ci.cancel();
            creeper.method_31472();
        }
    }
}
