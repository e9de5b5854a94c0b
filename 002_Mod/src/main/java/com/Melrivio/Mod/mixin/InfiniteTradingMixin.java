/*
 * Keeps trade offers usable without limit. After each use, field_9147 is reset to 0, and
 * isDisabled is forced to return false before its vanilla body runs.
 */
package com.Melrivio.Mod.mixin;

import net.minecraft.class_1914;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1914.class)
public abstract class InfiniteTradingMixin {

    @Shadow private int field_9147;

    /**
     * With require = 0, a missing injection point does not stop loading; the reset then simply
     * never happens.
     */
    @Inject(method = "use", at = @At("RETURN"), require = 0)
    private void protection$resetUsesAfterTrade(CallbackInfo ci) {
        field_9147 = 0;
    }

    @Inject(method = "isDisabled", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$neverDisabled(CallbackInfoReturnable<Boolean> cir) {
        cir.setReturnValue(false);
    }
}
