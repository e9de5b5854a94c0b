/*
 * Adds hit-immunity windows to a bot player class that may not be loaded. @Pseudo lets the mixin
 * apply without that class on the classpath, and remap = false keeps the listed method names
 * literal. ProtectionBotIframeSystems decides at HEAD whether a hit of the given amount is
 * blocked, and records a new window only after damage returns true.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionBotIframeSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Pseudo
@Mixin(targets = "vexbot.fakeplayer.bot.BotPlayer", remap = false)
public abstract class VexBotPlayerIframeMixin {

    /**
     * Three candidate method names are listed, and require = 0 lets any name that is not found be
     * skipped without error.
     */
    @Inject(
        method = {"damage", "hurt", "method_64397"},
        at = @At("HEAD"),
        cancellable = true,
        require = 0
    )
    private void protection$botIframeHead(
            class_3218 world, class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        class_1309 self = (class_1309)(Object)this;
        // Returning false from HEAD skips damage entirely, so a blocked hit never reaches the
        // RETURN hook and cannot start a new window.
        if (ProtectionBotIframeSystems.isInIframe(self, amount))
            cir.setReturnValue(false);
    }

    @Inject(
        method = {"damage", "hurt", "method_64397"},
        at = @At("RETURN"),
        require = 0
    )
    private void protection$botIframeTail(
            class_3218 world, class_1282 source, float amount,
            CallbackInfoReturnable<Boolean> cir) {
        // A false return, meaning the hit did not land, leaves any existing window unchanged.
        if (cir.getReturnValueZ())
            ProtectionBotIframeSystems.applyIframe((class_1309)(Object)this);
    }
}
