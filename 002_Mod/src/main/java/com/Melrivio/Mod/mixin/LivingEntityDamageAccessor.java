/*
 * Exposes the living entity's lastDamageTaken field through a generated getter and setter, both of
 * which read and write that same field.
 */
package com.Melrivio.Mod.mixin;

import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1309.class)
public interface LivingEntityDamageAccessor {
    @Accessor("lastDamageTaken")
    float protection$getLastDamageTaken();

    @Accessor("lastDamageTaken")
    void protection$setLastDamageTaken(float value);
}
