/*
 * Grants a custom enchantment when the third enchanting option succeeds at an offered level of 30
 * or more. The HEAD injection saves field_7808[2] before the vanilla click handler runs, so the
 * TAIL injection checks the level as it stood before that handler. The two injections must
 * therefore run as a pair on the same click.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionItemSystems;

import net.minecraft.class_1263;
import net.minecraft.class_1657;
import net.minecraft.class_1718;
import net.minecraft.class_1799;
import net.minecraft.class_5819;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1718.class)
public abstract class EnchantmentScreenHandlerMixin {
	@Shadow @Final private class_1263 field_7809;
	@Shadow @Final private class_5819 field_7811;
	@Shadow @Final public int[] field_7808;
	/**
	 * Holds the level offered for the current click; it is rewritten on every onButtonClick at
	 * HEAD.
	 */
	@Unique private int protection$offeredLevel;

	@Inject(method = "onButtonClick", at = @At("HEAD"))
	private void protection$captureOfferedLevel(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
		// Any button other than id 2 stores 0, so the threshold check at TAIL rejects that click.
		this.protection$offeredLevel = id == 2 ? this.field_7808[2] : 0;
	}

	@Inject(method = "onButtonClick", at = @At("TAIL"))
	private void protection$addCustomEnchant(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
		// Only the third slot at level 30 or more can roll a custom enchantment
		if (!cir.getReturnValueZ() || id != 2 || this.protection$offeredLevel < 30) {
			return;
		}

		// The slot 0 stack is passed directly and never written back, so every change is made to
		// the item in the slot.
		class_1799 stack = this.field_7809.method_5438(0);
		boolean applied = false;
		// At most one custom enchantment is applied. Armor drain rolls against 0.55 first. Life
		// sacrifice is tried only if armor drain was not applied, using a fresh draw against 0.35.
		// Fragility is the fallback and needs no random draw, only eligibility.
		if (ProtectionItemSystems.canReceiveArmorDrainFromEnchanting(stack) && this.field_7811.method_43057() < 0.55F) {
			int level = ProtectionItemSystems.rollArmorDrainEnchantLevel(this.field_7811);
			ProtectionItemSystems.applyArmorDrainFromEnchanting(stack, level);
			applied = true;
		}
		if (!applied && ProtectionItemSystems.canReceiveLifeSacrificeFromEnchanting(stack) && this.field_7811.method_43057() < 0.35F) {
			int level = ProtectionItemSystems.rollLifeSacrificeEnchantLevel(this.field_7811);
			ProtectionItemSystems.applyLifeSacrificeFromEnchanting(stack, level);
			applied = true;
		}
		if (!applied && ProtectionItemSystems.canReceiveFragilityFromEnchanting(stack)) {
			int level = ProtectionItemSystems.rollFragilityEnchantLevel(this.field_7811);
			ProtectionItemSystems.applyFragilityFromEnchanting(stack, level);
		}
	}
}
