/*
 * Cancels a class_1541 explode call when ProtectionSpawnProtectionSystems.shouldCancelExplosion
 * reports the entity's world and block position as protected, then calls method_31472 on it.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionSpawnProtectionSystems;

import net.minecraft.class_1541;
import net.minecraft.class_1937;
import net.minecraft.class_2338;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1541.class)
public abstract class SpawnTntExplosionMixin {

    @Inject(method = "explode", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$cancelTntAtSpawn(CallbackInfo ci) {
        class_1541 tnt   = (class_1541)(Object)this;
        class_1937 world = tnt.method_73183();
        class_2338 pos   = tnt.method_24515();
        // The check sees only the entity's own block position, not the blocks the blast would
        // reach.
        if (ProtectionSpawnProtectionSystems.shouldCancelExplosion(world, pos)) {
            ci.cancel();
            tnt.method_31472();
        }
    }
}
