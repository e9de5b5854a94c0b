/*
 * Replaces armor-enchantment damage reduction with a configurable exponential model, or defers to
 * class_1280.method_5497 when that model is disabled. Enchantment levels are summed over four
 * armor slots after ProtectionItemSystems adjusts each piece. Damage is multiplied by a multiplier
 * raised to the general level, scaled by source type, and then by each specialized level matching
 * the source. Part of the prevented damage is added back for life sacrifice, and near-total
 * reductions are rounded so a small minimum still lands.
 */
package com.Melrivio.Mod;

import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_1937;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_8103;

public final class ProtectionCalculator {
    /**
     * Only keys; each call resolves them against the entity's world registry.
     */
    private static final class_5321<class_1887> PROTECTION = key("protection");
    private static final class_5321<class_1887> FIRE_PROTECTION = key("fire_protection");
    private static final class_5321<class_1887> BLAST_PROTECTION = key("blast_protection");
    private static final class_5321<class_1887> PROJECTILE_PROTECTION = key("projectile_protection");

    private ProtectionCalculator() {
    }

    public static float applyCustomProtection(class_1309 entity, class_1282 source, float damageAfterResistance, float vanillaProtection) {
        if (!ProtectionConfig.customProtectionEnabled()) {
            return class_1280.method_5497(damageAfterResistance, vanillaProtection);
        }
        // Sources carrying the field_42245 tag skip the reduction entirely, and zero or negative
        // damage is returned as is, which also keeps the later division by baseDamage away from
        // zero.
        if (damageAfterResistance <= 0F || source.method_48789(class_8103.field_42245)) {
            return damageAfterResistance;
        }

        double generalProtectionEffectiveness = getGeneralProtectionEffectiveness(source);
        int generalLevel = getTotalLevel(entity, PROTECTION);
        // A specialized level counts only when the source carries its tag; otherwise it stays 0
        // and its pow factor is 1.
        int fireLevel = source.method_48789(class_8103.field_42246) ? getTotalLevel(entity, FIRE_PROTECTION) : 0;
        int blastLevel = source.method_48789(class_8103.field_42249) ? getTotalLevel(entity, BLAST_PROTECTION) : 0;
        int projectileLevel = source.method_48789(class_8103.field_42247) ? getTotalLevel(entity, PROJECTILE_PROTECTION) : 0;

        // Without any applicable level the damage is returned untouched, skipping the penalty and
        // rounding.
        if ((generalLevel <= 0 || generalProtectionEffectiveness <= 0D) && fireLevel <= 0 && blastLevel <= 0 && projectileLevel <= 0) {
            return damageAfterResistance;
        }

        double reducedDamage = damageAfterResistance;
        if (generalLevel > 0 && generalProtectionEffectiveness > 0D) {
            // Example: multiplier 0.9, level 8, effectiveness 0.5 gives 0.9^4, about 0.656, so 10
            // damage becomes about 6.56.
            reducedDamage *= Math.pow(ProtectionConfig.generalProtectionMultiplier(), generalLevel * generalProtectionEffectiveness);
        }
        reducedDamage *= Math.pow(ProtectionConfig.specializedProtectionMultiplier(), fireLevel);
        reducedDamage *= Math.pow(ProtectionConfig.specializedProtectionMultiplier(), blastLevel);
        reducedDamage *= Math.pow(ProtectionConfig.specializedProtectionMultiplier(), projectileLevel);
        // The penalty measures prevented damage against the original value, not a partially
        // reduced one.
        reducedDamage = applyLifeSacrificePenalty(entity, damageAfterResistance, reducedDamage);
        return roundProtectedDamage(damageAfterResistance, reducedDamage);
    }

    /**
     * Adds back a fraction of the prevented damage, e.g. base 10 reduced to 4 with penalty 0.25
     * returns 4 + 6 * 0.25 = 5.5.
     */
    private static double applyLifeSacrificePenalty(class_1309 entity, float baseDamage, double reducedDamage) {
        int totalLifeSacrificeLevel = 0;
        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            totalLifeSacrificeLevel += ProtectionItemSystems.getLifeSacrificeLevel(entity.method_6118(slot));
        }

        if (totalLifeSacrificeLevel <= 0) {
            return reducedDamage;
        }

        double preventedDamage = Math.max(0D, baseDamage - reducedDamage);
        return reducedDamage + preventedDamage * ProtectionItemSystems.getLifeSacrificeProtectionPenalty(totalLifeSacrificeLevel);
    }

    /**
     * The first matching tag wins, so a source tagged both explosion and fire uses the explosion
     * effectiveness.
     */
    private static double getGeneralProtectionEffectiveness(class_1282 source) {
        if (source.method_48789(class_8103.field_42249)) {
            return ProtectionConfig.explosionProtectionEffectiveness();
        }
        if (source.method_48789(class_8103.field_42246)) {
            return ProtectionConfig.fireProtectionEffectiveness();
        }
        if (source.method_48789(class_8103.field_42247)) {
            return ProtectionConfig.projectileProtectionEffectiveness();
        }
        return 1D;
    }

    /**
     * Below 99% reduction no rounding applies; above it damage snaps to a step no smaller than the
     * step itself. Example: base 10, reduced 0.004 is a 99.96% reduction, step 0.01, rounding
     * gives 0, so 0.01 lands. The result never exceeds baseDamage.
     */
    private static float roundProtectedDamage(float baseDamage, double reducedDamage) {
        double clampedDamage = Math.max(reducedDamage, 0.000001D);
        double reduction = 1D - clampedDamage / baseDamage;
        double roundingStep = 0D;

        if (reduction >= 0.9999D) {
            roundingStep = 0.001D;
        } else if (reduction >= 0.999D) {
            roundingStep = 0.01D;
        } else if (reduction >= 0.99D) {
            roundingStep = 0.1D;
        }

        if (roundingStep > 0D) {
            double roundedDamage = Math.round(clampedDamage / roundingStep) * roundingStep;
            double minimumDamage = Math.min(roundingStep, baseDamage);
            clampedDamage = Math.max(minimumDamage, roundedDamage);
        }

        return (float) Math.min(baseDamage, clampedDamage);
    }

    /**
     * Empty slots are skipped; each piece's raw level is passed through
     * getEffectiveProtectionLevel before summing.
     */
    private static int getTotalLevel(class_1309 entity, class_5321<class_1887> enchantmentKey) {
        class_6880<class_1887> enchantment = getEnchantment(entity.method_73183(), enchantmentKey);
        int totalLevel = 0;

        for (class_1304 slot : new class_1304[]{class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166}) {
            class_1799 stack = entity.method_6118(slot);
            if (!stack.method_7960()) {
                int level = class_1890.method_8225(enchantment, stack);
                totalLevel += ProtectionItemSystems.getEffectiveProtectionLevel(stack, level);
            }
        }

        return totalLevel;
    }

    /**
     * Looks the enchantment up by key in the world's registry and returns its registry entry for
     * level queries.
     */
    private static class_6880<class_1887> getEnchantment(class_1937 world, class_5321<class_1887> enchantmentKey) {
        class_2378<class_1887> registry = world.method_30349().method_30530(class_7924.field_41265);
        class_1887 enchantment = registry.method_31140(enchantmentKey);
        return registry.method_47983(enchantment);
    }

    private static class_5321<class_1887> key(String path) {
        return class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", path));
    }
}
