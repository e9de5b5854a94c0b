/*
 * Replaces the vanilla armor-protection step with ProtectionCalculator and passes the applied
 * damage through a fixed chain of resistance, player state, merged-mob handling, lag-spike
 * protection, hit recording and a grace clamp. Armor wear is reduced by resistance and player
 * state, then scaled by an armor-drain multiplier taken from the damage source. Death strips life
 * sacrifice from equipment. Around each damage call, the regen timer and related shadowed fields
 * are held to the configured iframe window: a HEAD pass caps them, and a RETURN pass resets them
 * after a successful hit.
 */
package com.Melrivio.Mod.mixin;

import com.Melrivio.Mod.ProtectionAntiGhostSystems;
import com.Melrivio.Mod.ProtectionCalculator;
import com.Melrivio.Mod.ProtectionConfig;
import com.Melrivio.Mod.ProtectionItemSystems;
import com.Melrivio.Mod.ProtectionPerformanceSystems;
import com.Melrivio.Mod.ProtectionPlayerStateSystems;
import com.Melrivio.Mod.ProtectionResistanceSystems;

import net.minecraft.class_1282;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_3218;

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
	@Shadow private long field_6226;
	@Shadow protected float field_6253;
	@Shadow public int field_6235;
	@Shadow public int field_6254;

	@Redirect(
			method = "modifyAppliedDamage",
			at = @At(
					value = "INVOKE",
					target = "Lnet/minecraft/entity/DamageUtil;getInflictedDamage(FF)F"
			)
	)
	private float protection$replaceVanillaProtection(float damageAfterResistance, float ignoredVanillaProtection, class_1282 source, float originalDamage) {
		return ProtectionCalculator.applyCustomProtection((class_1309) (Object) this, source, damageAfterResistance, ignoredVanillaProtection);
	}

	@Inject(method = "modifyAppliedDamage", at = @At("RETURN"), cancellable = true)
	private void protection$applyPlayerDamageRules(class_1282 source, float originalDamage, CallbackInfoReturnable<Float> cir) {
		class_1309 entity = (class_1309) (Object) this;
		float damage = cir.getReturnValueF();
		damage = ProtectionResistanceSystems.applyDamageTaken(entity, damage);
		damage = ProtectionPlayerStateSystems.applyIncomingDamage(entity, source, damage);
		if ((Object) entity instanceof class_1308 mob) {
			damage = ProtectionPerformanceSystems.applyMergedMobDamage(mob, source, damage);
		}
		damage = ProtectionAntiGhostSystems.applyLagSpikeProtection(entity, damage);
		ProtectionAntiGhostSystems.recordRecentHit(entity, source, damage);
		damage = ProtectionAntiGhostSystems.applyGraceClamp(entity, source, damage);
		cir.setReturnValue(damage);
	}

	@ModifyVariable(method = "damageEquipment", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private float protection$applyArmorDrain(float armorDamage, class_1282 source) {
		class_1309 entity = (class_1309) (Object) this;
		float reducedArmorDamage = ProtectionResistanceSystems.applyArmorDamageReduction(entity, armorDamage);
		reducedArmorDamage = ProtectionPlayerStateSystems.applyArmorDamage(entity, reducedArmorDamage);
		return reducedArmorDamage * ProtectionItemSystems.getArmorDrainMultiplier(source.method_60948());
	}

	@Inject(method = "onDeath", at = @At("HEAD"))
	private void protection$removeLifeSacrificeOnDeath(class_1282 source, CallbackInfo ci) {
		ProtectionItemSystems.removeLifeSacrificeFromEquipment((class_1309) (Object) this);
	}

	@Inject(method = "damage", at = @At("HEAD"))
	private void protection$openCustomIframeWindow(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		// A negative configured value counts as 0. For example, with 5 ticks the cap is 15: an
		// existing timer of 20 drops to 15, while 8 stays 8. With 0, both the timer and field_6253
		// become 0.
		int iframeTicks = Math.max(0, ProtectionConfig.iframeTicks());
		// The regen timer carries a 10-tick offset on top of the configured window
		int vanillaTimer = iframeTicks == 0 ? 0 : 10 + iframeTicks;
		EntityAccessor entityAccessor = (EntityAccessor) this;
		entityAccessor.protection$setTimeUntilRegen(Math.min(entityAccessor.protection$getTimeUntilRegen(), vanillaTimer));
		if (iframeTicks == 0) {
			this.field_6253 = 0.0F;
		}
	}

	@Inject(method = "damage", at = @At("RETURN"))
	private void protection$shortenIFrames(class_3218 world, class_1282 source, float amount, CallbackInfoReturnable<Boolean> cir) {
		if (!cir.getReturnValueZ()) {
			return;
		}

		int iframeTicks = Math.max(0, ProtectionConfig.iframeTicks());
		((EntityAccessor) this).protection$setTimeUntilRegen(iframeTicks == 0 ? 0 : 10 + iframeTicks);

		if (iframeTicks == 0) {
			this.field_6253 = 0.0F;
		}

		if (iframeTicks < 40) {
			// For windows under 40 ticks, field_6226 is moved back by the difference. For example,
			// a 10-tick window sets it to world.method_75260() minus 30.
			this.field_6226 = world.method_75260() - Math.max(0L, 40L - iframeTicks);
		}

		// field_6235 and field_6254 are only lowered to the window, never raised.
		if (iframeTicks < this.field_6235) {
			this.field_6235 = iframeTicks;
		}

		if (iframeTicks < this.field_6254) {
			this.field_6254 = iframeTicks;
		}
	}
}
