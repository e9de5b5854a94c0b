/*
 * Overrides the smithing result with a tool upgrade or an armor upgrade when ProtectionItemSystems
 * accepts the template, base and addition in input slots 0, 1 and 2. Tool upgrades are checked
 * first and win if both match. Otherwise, if shouldRefreshAfterSmithing accepts the vanilla
 * output, that output is replaced by a method_7972 result whose managed components are refreshed
 * from the base.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionItemSystems;

import net.minecraft.class_1799;
import net.minecraft.class_4862;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4862.class)
public abstract class SmithingScreenHandlerMixin {
	@Inject(method = "updateResult", at = @At("TAIL"))
	private void protection$upgradeNetheriteTools(CallbackInfo ci) {
		ForgingScreenHandlerAccessor forgingAccessor = (ForgingScreenHandlerAccessor) this;
		class_1799 template = forgingAccessor.protection$getInput().method_5438(0);
		class_1799 base = forgingAccessor.protection$getInput().method_5438(1);
		class_1799 addition = forgingAccessor.protection$getInput().method_5438(2);

		if (ProtectionItemSystems.isToolUpgradeCandidate(template, base, addition)) {
			forgingAccessor.protection$getOutput().method_5447(0, ProtectionItemSystems.createToolUpgradeResult(base));
			return;
		}

		if (ProtectionItemSystems.isArmorUpgradeCandidate(template, base, addition)) {
			// Unlike the tool path, the armor upgrade also receives the handler's player.
			forgingAccessor.protection$getOutput().method_5447(0, ProtectionItemSystems.createArmorUpgradeResult(base, forgingAccessor.protection$getPlayer()));
			return;
		}

		// Reached only when neither upgrade matched, so this reads the output exactly as vanilla
		// produced it.
		class_1799 output = forgingAccessor.protection$getOutput().method_5438(0);
		if (ProtectionItemSystems.shouldRefreshAfterSmithing(base, output)) {
			class_1799 refreshed = output.method_7972();
			ProtectionItemSystems.refreshManagedComponents(refreshed, base);
			forgingAccessor.protection$getOutput().method_5447(0, refreshed);
		}
	}
}
