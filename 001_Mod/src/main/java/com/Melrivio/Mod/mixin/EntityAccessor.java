/*
 * Gives read and write access to timeUntilRegen, the regen timer that LivingEntityMixin caps and
 * resets around damage.
 */
package com.Melrivio.Mod.mixin;

import net.minecraft.class_1297;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(class_1297.class)
public interface EntityAccessor {
	@Accessor("timeUntilRegen")
	int protection$getTimeUntilRegen();

	@Accessor("timeUntilRegen")
	void protection$setTimeUntilRegen(int timeUntilRegen);
}
