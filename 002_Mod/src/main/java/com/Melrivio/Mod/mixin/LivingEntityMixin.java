/*
 * Reworks how living entities take damage and how long their post-hit timers last. In
 * modifyAppliedDamage, the vanilla protection step is replaced by ProtectionCalculator, and the
 * result then passes through a fixed chain of resistance, player state, merged mob, lag spike and
 * grace adjustments. Equipment wear goes through a similar chain. HEAD hooks on damage can cancel
 * a hit and cap timeUntilRegen. RETURN hooks act only when the hit landed: they flush velocity,
 * record environment hits and reset the timers from ProtectionConfig.iframeTicks.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionAntiGhostSystems;
import com.Melrivio.Mod.ProtectionAntiPingSystems;
import com.Melrivio.Mod.ProtectionCalculator;
import com.Melrivio.Mod.ProtectionConfig;
import com.Melrivio.Mod.ProtectionEnvironmentDamageSystems;
import com.Melrivio.Mod.ProtectionItemSystems;
import com.Melrivio.Mod.ProtectionPerformanceSystems;
import com.Melrivio.Mod.ProtectionPlayerStateSystems;
import com.Melrivio.Mod.ProtectionResistanceSystems;
import com.Melrivio.Mod.ProtectionShieldDrainSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.Redirect;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public abstract class LivingEntityMixin {
    @Shadow
    private long field_6226;

    @Shadow
    protected float field_6253;

    @Shadow
    public int field_6235;

    @Shadow
    public int field_6254;

    /**
     * The first argument is the damage vanilla would pass to getInflictedDamage. The vanilla
     * protection value is handed to applyCustomProtection instead of being applied here, so the
     * custom calculator alone decides the protection reduction.
     */
    @Redirect(
        method = "modifyAppliedDamage",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/entity/DamageUtil;getInflictedDamage(FF)F")
    )
    private float protection$replaceVanillaProtection(float damageAfterResistance, float ignoredVanillaProtection, class_1282 source, float originalDamage) {
        return ProtectionCalculator.applyCustomProtection((class_1309)(Object)this, source, damageAfterResistance, ignoredVanillaProtection);
    }

    /**
     * For server players, modifyIncoming is given originalDamage, the amount before any reduction.
     * If it returns a different number, that number becomes the result, replacing the computed
     * value and skipping the chain below. A throw in that step is swallowed, and the normal chain
     * runs.
     */
    @Inject(method = "modifyAppliedDamage", at = @At("RETURN"), cancellable = true)
    private void protection$applyPlayerDamageRules(class_1282 source, float originalDamage, CallbackInfoReturnable<Float> callbackInfo) {
        try {
            if ((Object) this instanceof class_3222 player) {
                float adj = ProtectionEnvironmentDamageSystems.modifyIncoming(player, source, originalDamage);
                if (adj != originalDamage) {
                    callbackInfo.setReturnValue(adj);
                    return;
                }
            }
        } catch (Throwable ignored) {
        }
        // Each step takes the previous step's output, starting from the value modifyAppliedDamage
        // returned. recordRecentHit sees the damage after lag spike protection but before the
        // grace clamp.
        class_1309 entity = (class_1309)(Object)this;
        float damage = ProtectionResistanceSystems.applyDamageTaken(entity, callbackInfo.getReturnValueF());
        damage = ProtectionPlayerStateSystems.applyIncomingDamage(entity, source, damage);
        if (entity instanceof class_1308 mob) {
            damage = ProtectionPerformanceSystems.applyMergedMobDamage(mob, source, damage);
        }
        damage = ProtectionAntiGhostSystems.applyLagSpikeProtection(entity, damage);
        ProtectionAntiGhostSystems.recordRecentHit(entity, source, damage);
        damage = ProtectionAntiGhostSystems.applyGraceClamp(entity, source, damage);
        callbackInfo.setReturnValue(damage);
    }

    /**
     * Alters the first float argument of damageEquipment before the method body uses it:
     * resistance reduction first, then player state, then the armor drain multiplier for the stack
     * returned by source.method_60948().
     */
    @ModifyVariable(
        method = "damageEquipment",
        at = @At("HEAD"),
        argsOnly = true,
        ordinal = 0
    )
    private float protection$applyArmorDrain(float armorDamage, class_1282 source) {
        class_1309 entity = (class_1309)(Object)this;
        float reducedArmorDamage = ProtectionResistanceSystems.applyArmorDamageReduction(entity, armorDamage);
        reducedArmorDamage = ProtectionPlayerStateSystems.applyArmorDamage(entity, reducedArmorDamage);
        return reducedArmorDamage * ProtectionItemSystems.getArmorDrainMultiplier(source.method_60948());
    }

    /**
     * Runs at the very start of onDeath, so life sacrifice is stripped from the equipment before
     * the rest of the death handling executes.
     */
    @Inject(method = "onDeath", at = @At("HEAD"))
    private void protection$removeLifeSacrificeOnDeath(class_1282 source, CallbackInfo callbackInfo) {
        ProtectionItemSystems.removeLifeSacrificeFromEquipment((class_1309)(Object)this);
    }

    /**
     * Two independent cancels for server players only: the anti-ping check comes first, then
     * environment spam. Either one makes damage return false.
     */
    @Inject(method = "damage", at = @At("HEAD"), cancellable = true, require = 0)
    private void protection$blockEnvSpam(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        try {
            if (!((Object) this instanceof class_3222 player)) return;
            if (ProtectionAntiPingSystems.shouldBlockDamage(player, source)) {
                callbackInfo.setReturnValue(false);
                return;
            }
            if (!ProtectionEnvironmentDamageSystems.shouldCancel(player, source, amount)) return;
            callbackInfo.setReturnValue(false);
        } catch (Throwable ignored) { }
    }

    /**
     * At the start of damage, any longer leftover timeUntilRegen is cut to the configured ceiling.
     * Example: iframeTicks 5 gives a ceiling of 10 + 5 = 15, while iframeTicks 0 gives 0 and also
     * zeroes field_6253. Negative config values are treated as 0.
     */
    @Inject(method = "damage", at = @At("HEAD"))
    private void protection$openCustomIframeWindow(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        int iframeTicks = Math.max(0, ProtectionConfig.iframeTicks());
        int vanillaTimer = iframeTicks == 0 ? 0 : 10 + iframeTicks;
        EntityAccessor entityAccessor = (EntityAccessor) this;
        entityAccessor.protection$setTimeUntilRegen(Math.min(entityAccessor.protection$getTimeUntilRegen(), vanillaTimer));
        if (iframeTicks == 0) {
            field_6253 = 0.0f;
        }
    }

    /**
     * Only a hit that returned true flushes the victim's velocity; a false return leaves velocity
     * alone.
     */
    @Inject(method = "damage", at = @At("RETURN"))
    private void protection$antiPingKb(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!callbackInfo.getReturnValueZ()) return;
        if ((Object) this instanceof class_3222 victim) {
            try {
                ProtectionAntiPingSystems.flushVelocity(victim);
            } catch (Throwable ignored) { }
        }
    }

    @Inject(method = "damage", at = @At("RETURN"))
    private void protection$markEnvHit(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        try {
            if ((Object) this instanceof class_3222 player && callbackInfo.getReturnValueZ()) {
                ProtectionEnvironmentDamageSystems.markAllowed(player, source);
            }
        } catch (Throwable ignored) { }
    }

    /**
     * After a successful hit, a player flagged by ProtectionShieldDrainSystems gets timeUntilRegen
     * 0 and field_6253 0, and nothing else is changed; everyone else gets the configured window
     * below.
     */
    @Inject(method = "damage", at = @At("RETURN"))
    private void protection$shortenIFrames(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> callbackInfo) {
        if (!callbackInfo.getReturnValueZ()) return;
        try {
            if ((Object) this instanceof class_3222 sp
                    && ProtectionShieldDrainSystems.shouldIgnoreIframe(sp.method_5667())) {
                ((EntityAccessor) this).protection$setTimeUntilRegen(0);
                field_6253 = 0.0f;
                return;
            }
        } catch (Throwable ignored) { }
        int iframeTicks = Math.max(0, ProtectionConfig.iframeTicks());
        int vanillaTimer = iframeTicks == 0 ? 0 : 10 + iframeTicks;
        ((EntityAccessor) this).protection$setTimeUntilRegen(vanillaTimer);
        if (iframeTicks == 0) {
            field_6253 = 0.0f;
        }
        // field_6226 is backdated from the world time by 40 - iframeTicks. Example: iframeTicks 10
        // places it 30 ticks in the past, while at 40 or more it is left unchanged.
        if (iframeTicks < 40) {
            field_6226 = world.method_75260() - Math.max(0L, 40L - iframeTicks);
        }
        // field_6235 and field_6254 are only ever lowered to iframeTicks, never raised.
        if (iframeTicks < field_6235) {
            field_6235 = iframeTicks;
        }
        if (iframeTicks < field_6254) {
            field_6254 = iframeTicks;
        }
    }
}
