/*
 * Gives the enchanting table's third option a chance to add one custom enchantment on top of
 * vanilla's enchanting. A HEAD hook on onButtonClick saves the level offered in slot 2 before
 * vanilla runs. A RETURN hook then uses that saved value, the stack in slot 0 and the handler's
 * random source to add at most one custom enchantment.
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

    @Shadow
    @Final
    private class_1263 field_7809;

    @Shadow
    @Final
    private class_5819 field_7811;

    @Shadow
    @Final
    public int[] field_7808;

    /**
     * Carries the offered level between the two injections of one onButtonClick call; it is 0 for
     * any button other than id 2.
     */
    @Unique
    private int protection$offeredLevel;

    @Inject(method = "onButtonClick", at = @At("HEAD"))
    private void protection$captureOfferedLevel(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Captured before vanilla runs, so the RETURN hook sees the offer as it stood when the
        // button was pressed.
        this.protection$offeredLevel = id == 2 ? this.field_7808[2] : 0;
    }

    @Inject(method = "onButtonClick", at = @At("RETURN"))
    private void protection$addCustomEnchant(class_1657 player, int id, CallbackInfoReturnable<Boolean> cir) {
        // Only the third slot at level 30 or more can roll a custom enchantment
        if (!cir.getReturnValueZ() || id != 2 || this.protection$offeredLevel < 30) {
            return;
        }

        class_1799 stack = this.field_7809.method_5438(0);
        boolean applied = false;

        // Tried in order: armor drain on a 55% roll, life sacrifice on a 35% roll, then fragility
        // with no roll. applied lets only the first success through, so an item eligible for
        // fragility always gets one of the three. A random value is drawn only when the preceding
        // canReceive check passes, because && short-circuits.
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
            applied = true;
        }
    }
}
