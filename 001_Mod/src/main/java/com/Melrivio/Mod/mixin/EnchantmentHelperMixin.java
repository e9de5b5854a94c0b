/*
 * Adjusts the value returned by getItemDamage. It first applies the life-sacrifice reduction, then
 * multiplies by the stack's fragility multiplier, saturating at Integer.MAX_VALUE.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionItemSystems;

import net.minecraft.class_1799;
import net.minecraft.class_1890;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1890.class)
public abstract class EnchantmentHelperMixin {
	@Inject(method = "getItemDamage", at = @At("RETURN"), cancellable = true)
	private static void protection$applyFragility(
			class_3218 world,
			class_1799 stack,
			int amount,
			CallbackInfoReturnable<Integer> cir
	) {
		int current = cir.getReturnValueI();
		current = ProtectionItemSystems.applyLifeSacrificeDurabilityReduction(world, stack, current);
		int multiplier = ProtectionItemSystems.getFragilityDamageMultiplier(stack);
		// A multiplier of 1 or less, or reduced damage of 0 or less, returns the reduced value
		// unchanged.
		if (multiplier <= 1) {
			cir.setReturnValue(current);
			return;
		}

		if (current <= 0) {
			cir.setReturnValue(current);
			return;
		}

		// Clamp instead of overflowing
		if (current > Integer.MAX_VALUE / multiplier) {
			// With multiplier 3 the limit is 715827882, so a damage of 715827883 returns
			// Integer.MAX_VALUE instead of wrapping to a negative number.
			cir.setReturnValue(Integer.MAX_VALUE);
			return;
		}

		cir.setReturnValue(current * multiplier);
	}
}
