/*
 * Stores an optional per-player pair of percentages, keyed by UUID, and scales damage and armor
 * wear with them. set clamps both values to 0–100 and replaces any earlier pair. With no entry,
 * damage taken stays at 100% and armor reduction at 0%, so both apply methods return their input.
 * The two values work in opposite directions: damage taken is the share kept, while armor
 * reduction is the share removed.
 */
package com.Melrivio.Mod;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1309;
import net.minecraft.class_3222;

public final class ProtectionResistanceSystems {
    private static final Map<UUID, ResistanceSettings> SETTINGS = new HashMap<>();

    private ProtectionResistanceSystems() {
    }

    public static void set(class_3222 player, double damageTakenPercent, Double armorDamageReductionPercent) {
        double clampedDamageTaken = clampPercent(damageTakenPercent);
        // A null armor value copies the damage-taken percent: set(player, 40, null) keeps 40% of
        // damage and also cuts armor wear by 40%, down to 60%.
        double clampedArmorReduction = armorDamageReductionPercent == null
            ? clampedDamageTaken
            : clampPercent(armorDamageReductionPercent);
        SETTINGS.put(player.method_5667(), new ResistanceSettings(clampedDamageTaken, clampedArmorReduction));
    }

    public static void clear(class_3222 player) {
        SETTINGS.remove(player.method_5667());
    }

    public static boolean has(class_3222 player) {
        return SETTINGS.containsKey(player.method_5667());
    }

    public static double getDamageTakenPercent(class_3222 player) {
        ResistanceSettings settings = SETTINGS.get(player.method_5667());
        return settings == null ? 100.0D : settings.damageTakenPercent;
    }

    public static double getArmorDamageReductionPercent(class_3222 player) {
        ResistanceSettings settings = SETTINGS.get(player.method_5667());
        return settings == null ? 0.0D : settings.armorDamageReductionPercent;
    }

    public static float applyDamageTaken(class_1309 entity, float damage) {
        if (!(entity instanceof class_3222 player) || damage <= 0.0F) {
            return damage;
        }

        // Skipped while ProtectionAntiGhostSystems.isFinalizing is true for the player, as in the
        // player-state damage path.
        if (ProtectionAntiGhostSystems.isFinalizing(player.method_5667())) {
            return damage;
        }

        return (float) (damage * (getDamageTakenPercent(player) / 100.0D));
    }

    public static float applyArmorDamageReduction(class_1309 entity, float armorDamage) {
        if (!(entity instanceof class_3222 player) || armorDamage <= 0.0F) {
            return armorDamage;
        }

        double reduction = getArmorDamageReductionPercent(player);
        // 25% reduction turns 8 armor damage into 8 times 0.75, which is 6.
        return (float) (armorDamage * ((100.0D - reduction) / 100.0D));
    }

    private static double clampPercent(double percent) {
        // NaN becomes 0, which as a damage-taken value removes all damage.
        if (Double.isNaN(percent)) {
            return 0.0D;
        }
        return Math.max(0.0D, Math.min(100.0D, percent));
    }

    private record ResistanceSettings(double damageTakenPercent, double armorDamageReductionPercent) {
    }
}
