/*
 * Overrides a failed shield-block check for server players. It acts only when the player is using
 * a class_1802.field_8255 stack that is not on cooldown and the damage has a living attacker. It
 * then compares the horizontal direction to that attacker with a yaw supplied by
 * ProtectionAntiGhostSystems and may turn the false into true.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionAntiGhostSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1802;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1657.class)
public abstract class ShieldAngleMixin {

    /**
     * Both method names are listed so the hook attaches to whichever exists; with require = 0,
     * finding neither is not an error.
     */
    @Inject(method = {"blockedByShield", "blockUsingShield"},
            at = @At("RETURN"), cancellable = true, require = 0)
    private void protection$delayedShieldAngle(class_1282 source, CallbackInfoReturnable<Boolean> cir) {
        // A block that vanilla already granted is never changed; only false results are
        // re-examined.
        if (cir.getReturnValueZ()) return;
        class_1657 self = (class_1657) (Object) this;
        if (!(self instanceof class_3222 player)) return;
        try {
            // method_6039, the active item check and the cooldown check must all pass; any other
            // state keeps the false result.
            if (!player.method_6039() || player.method_6030().method_7909() != class_1802.field_8255) return;
            if (player.method_7357().method_7904(player.method_6030())) return;
            if (!(source.method_5529() instanceof class_1309 atk)) return;
            // Re-check the block against the player's delayed yaw: attacker within 90 degrees of facing counts as blocked
            float yaw = ProtectionAntiGhostSystems.delayedYaw(player);
            double dx = atk.method_23317() - player.method_23317();
            double dz = atk.method_23321() - player.method_23321();
            // The offset to the attacker is turned into a yaw in degrees, and diff folds the gap
            // into 0..180. Example: yaw 170 and ang -170 give (-340 + 540) % 360 = 200, then 200 -
            // 180 = 20, which is under 90, so the hit counts as blocked.
            double ang = Math.atan2(-dx, dz) * (180.0 / Math.PI);
            double diff = Math.abs(((ang - yaw + 540.0) % 360.0) - 180.0);
            if (diff < 90.0) {
                cir.setReturnValue(true);
            }
        } catch (Throwable ignored) { }
    }
}
