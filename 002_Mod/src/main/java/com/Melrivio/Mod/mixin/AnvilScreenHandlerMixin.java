/*
 * Extends the anvil's result step so that three kinds of custom book in the second input slot
 * produce an output. After updateResult finishes, it reads both input slots through
 * ForgingScreenHandlerAccessor and tests the addition against armor drain, then fragility, then
 * life sacrifice. For the first match it asks ProtectionItemSystems for a target level and a
 * result stack. It then hands the stack to applyProtectionAnvilResult, which applies the typed
 * name, updates the stored repair cost, sets the level cost and places the output. A non-positive
 * level or an empty result clears the output and sets the cost to 0 instead.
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

    @Shadow
    @Final
    private class_3915 field_7770;

    @Shadow
    private int field_7776;

    @Shadow
    private boolean field_52566;

    @Shadow
    private String field_7774;

    /**
     * Runs after vanilla has already filled the output, so vanilla's result is overwritten only
     * when the addition is one of the three custom books; any other addition matches no branch and
     * is left as vanilla chose.
     */
    @Inject(method = "updateResult", at = @At("TAIL"))
    private void protection$addArmorDrainBookSupport(CallbackInfo ci) {
        ForgingScreenHandlerAccessor forgingAccessor = (ForgingScreenHandlerAccessor) this;
        class_1799 base = forgingAccessor.protection$getInput().method_5438(0);
        class_1799 addition = forgingAccessor.protection$getInput().method_5438(1);

        // Each branch returns, so only the first matching book type is handled and the later
        // checks are never reached for that stack.
        if (ProtectionItemSystems.isArmorDrainBook(addition)) {
            int targetLevel = ProtectionItemSystems.resolveArmorDrainTargetLevel(base, addition);
            // A level of zero or less rejects the combination: the output slot is emptied and the
            // cost property is set to 0, so nothing can be taken.
            if (targetLevel <= 0) {
                forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
                this.field_7770.method_17404(0);
                return;
            }

            class_1799 result = ProtectionItemSystems.createArmorDrainResult(base, targetLevel);
            applyProtectionAnvilResult(forgingAccessor, base, result, targetLevel);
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
            applyProtectionAnvilResult(forgingAccessor, base, result, targetLevel);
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
            applyProtectionAnvilResult(forgingAccessor, base, result, targetLevel);
        }
    }

    /**
     * Shared finishing step for the three book branches; it mutates result in place (name and
     * repair cost components) and only then puts it into output slot 0.
     */
    private void applyProtectionAnvilResult(
        ForgingScreenHandlerAccessor forgingAccessor,
        class_1799 base,
        class_1799 result,
        int targetLevel
    ) {
        if (result.method_7960()) {
            forgingAccessor.protection$getOutput().method_5447(0, class_1799.field_8037);
            this.field_7770.method_17404(0);
            return;
        }

        // Apply the rename typed into the anvil, or clear the custom name when the field is blank
        if (this.field_7774 != null) {
            // A blank entry removes the custom-name component only if the base had one; a name
            // equal to the base's current display name is not written, so an untouched field adds
            // no component.
            if (class_3544.method_57181(this.field_7774)) {
                if (base.method_57826(class_9334.field_49631)) {
                    result.method_57381(class_9334.field_49631);
                }
            } else if (!this.field_7774.equals(base.method_7964().getString())) {
                result.method_57379(class_9334.field_49631, class_2561.method_43470(this.field_7774));
            }
        }

        // The stored repair cost defaults to 0 when the component is absent; the value written
        // back is whatever class_1706.method_20398 derives from it, so each custom anvil use feeds
        // a new cost into the next one.
        int repairCost = result.method_58695(class_9334.field_49639, 0);
        result.method_57379(class_9334.field_49639, class_1706.method_20398(repairCost));
        // field_7776 and field_52566 get fixed values on every successful custom result, replacing
        // whatever updateResult stored earlier.
        this.field_7776 = 1;
        this.field_52566 = false;
        // Level cost grows by one for every 16 enchantment levels, capped at 25
        this.field_7770.method_17404(Math.min(25, 2 + (targetLevel - 1) / 16));
        // The output is set last, after all component edits, so the stack placed in the slot
        // already carries the name and repair cost.
        forgingAccessor.protection$getOutput().method_5447(0, result);
    }
}
