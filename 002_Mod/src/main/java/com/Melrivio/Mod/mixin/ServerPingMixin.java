package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionFakePingSystems;

import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_8609;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_8609.class)
public abstract class ServerPingMixin {

    /**
     * Only server play handlers with a player attached report the displayed value. Anything else,
     * a read from realPing, or any exception, falls back to the vanilla latency.
     */
    @Inject(method = "getLatency", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$fakePing(CallbackInfoReturnable<Integer> cir) {
        try {
            if (ProtectionFakePingSystems.READING_REAL.get()) return;
            class_8609 self = (class_8609) (Object) this;
            if (!(self instanceof class_3244 handler)) return;
            class_3222 player = handler.field_14140;
            if (player == null) return;
            cir.setReturnValue(ProtectionFakePingSystems.displayed(player));
        } catch (Throwable ignored) { }
    }
}
