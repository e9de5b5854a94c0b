/*
 * Replaces the vanilla anvil result when the second input slot holds one of three special books
 * that ProtectionItemSystems recognises. Each book type resolves a target level from both inputs.
 * A level of zero or less clears the output; otherwise ProtectionItemSystems builds the result,
 * and applyProtectionAnvilResult adds the rename text, the repair-cost component and a
 * level-scaled value on field_7770 before writing it to output slot 0. Inputs without such a book
 * keep the vanilla result.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionItemSystems;

import net.minecraft.class_1706;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3544;
import net.minecraft.class_3915;
import net.minecraft.class_9334;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_1706.class)
public abstract class AnvilScreenHandlerMixin {
	@Shadow @Final private class_3915 field_7770;

	@Shadow private int field_7776;

	@Shadow private boolean field_52566;

	@Shadow private String field_7774;

	/**
	 * Injected at TAIL, so it runs after vanilla has already written its output and can overwrite
	 * it. The book checks run in order and each match returns, so armor drain takes priority over
	 * fragility, and fragility over life sacrifice.
	 */
	@Inject(method = "updateResult", at = @At("TAIL"))
	private void protection$addArmorDrainBookSupport(CallbackInfo ci) {
		ForgingScreenHandlerAccessor forgingAccessor = (ForgingScreenHandlerAccessor) this;
		class_1799 base = forgingAccessor.protection$getInput().method_5438(0);
		class_1799 addition = forgingAccessor.protection$getInput().method_5438(1);
		if (ProtectionItemSystems.isArmorDrainBook(addition)) {
			int targetLevel = ProtectionItemSystems.resolveArmorDrainTargetLevel(base, addition);
			// A target level of zero or less rejects the combination: output slot 0 is emptied and
			// field_7770 is set to 0.
			if (targetLevel <= 0) {
				forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
				this.field_7770.method_17404(0);
				return;
			}

			class_1799 result = ProtectionItemSystems.createArmorDrainResult(base, targetLevel);
			applyProtectionAnvilResult((ForgingScreenHandlerAccessor) this, base, result, targetLevel);
			return;
		}

		if (ProtectionItemSystems.isFragilityBook(addition)) {
			int targetLevel = ProtectionItemSystems.resolveFragilityTargetLevel(base, addition);
			if (targetLevel <= 0) {
				forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
				this.field_7770.method_17404(0);
				return;
			}

			class_1799 result = ProtectionItemSystems.createFragilityResult(base, targetLevel);
			applyProtectionAnvilResult((ForgingScreenHandlerAccessor) this, base, result, targetLevel);
			return;
		}

		if (ProtectionItemSystems.isLifeSacrificeBook(addition)) {
			int targetLevel = ProtectionItemSystems.resolveLifeSacrificeTargetLevel(base, addition);
			if (targetLevel <= 0) {
				forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
				this.field_7770.method_17404(0);
				return;
			}

			class_1799 result = ProtectionItemSystems.createLifeSacrificeResult(base, targetLevel);
			applyProtectionAnvilResult((ForgingScreenHandlerAccessor) this, base, result, targetLevel);
		}
	}

	/**
	 * An empty built result is handled the same way as a rejected target level.
	 */
	private void applyProtectionAnvilResult(ForgingScreenHandlerAccessor forgingAccessor, class_1799 base, class_1799 result, int targetLevel) {
		if (result.method_7960()) {
			forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
			this.field_7770.method_17404(0);
			return;
		}

		// Apply the rename field the same way the vanilla anvil does
		if (this.field_7774 != null) {
			// When method_57181 accepts the rename text, any custom-name component inherited from
			// the base is removed. Otherwise the component is set only if the text differs from
			// the base's current name.
			if (class_3544.method_57181(this.field_7774)) {
				if (base.method_57826(class_9334.field_49631)) {
					result.method_57381(class_9334.field_49631);
				}
			} else if (!this.field_7774.equals(base.method_7964().getString())) {
				result.method_57379(class_9334.field_49631, class_2561.method_43470(this.field_7774));
			}
		}

		// Reads the result's repair-cost component, defaulting to 0, and stores it back after
		// passing it through class_1706.method_20398.
		int repairCost = result.method_58695(class_9334.field_49639, 0);
		result.method_57379(class_9334.field_49639, class_1706.method_20398(repairCost));
		this.field_7776 = 1;
		this.field_52566 = false;
		// Grows with the target level and is capped at 25: level 1 gives 2, level 17 gives 3, and
		// from level 369 onward (2 + 368/16 = 25) the cap applies.
		this.field_7770.method_17404(Math.min(25, 2 + (targetLevel - 1) / 16));
		forgingAccessor.protection$getOutput().method_5447(0, result);
	}
}
