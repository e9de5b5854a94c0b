/*
 * Keeps per-player protection settings in memory, keyed by UUID, and applies them to damage values
 * passed in by callers. The set methods create or update an entry. remove clears one setting or
 * the whole entry, and an entry is dropped once no setting is left on. applyIncomingDamage first
 * scales damage by the attacker's outgoing factor; for a player target it then runs
 * spawn-protection cancellation, invulnerability, the target's incoming factor and the
 * minimum-health cap, in that order. applyArmorDamage scales armor wear from the same entry, and
 * minimum health is stored as twice the hearts the setter takes.
 */
package com.Melrivio.Mod;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.class_1268;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

public final class ProtectionPlayerStateSystems {
    /**
     * An entry exists only while at least one setting is on, because every setter turns one on and
     * remove drops empty entries; a missing entry means no adjustment anywhere in this class.
     */
    private static final Map<UUID, PlayerState> STATES = new HashMap<>();

    private ProtectionPlayerStateSystems() {
    }

    public static void setInvincibility(class_3222 player, double minimumHearts) {
        PlayerState state = getOrCreate(player);
        // Hearts become health points, so 3 hearts gives 6.0. Negative input gives 0.0, which
        // still counts as on, since only a negative value means off. Setting a minimum also turns
        // invulnerability off.
        state.minimumHealth = Math.max(0.0D, minimumHearts * 2.0D);
        state.invulnerability = false;
    }

    public static void setInvulnerability(class_3222 player) {
        PlayerState state = getOrCreate(player);
        state.invulnerability = true;
    }

    public static void setPlotArmor(class_3222 player) {
        PlayerState state = getOrCreate(player);
        // 1.0 is half a heart, and it replaces any minimum set earlier by setInvincibility.
        state.minimumHealth = 1.0D;
        state.invulnerability = false;
        state.plotArmor = true;
    }

    public static void setPlotWeakness(class_3222 player, double incomingDamagePercent, double outgoingDamagePercent, double armorDamagePercent) {
        PlayerState state = getOrCreate(player);
        state.plotWeakness = true;
        // Percent becomes a factor: 50 gives 0.5 and 200 gives 2.0. Negatives and NaN become 0,
        // and there is no upper bound.
        state.incomingDamageMultiplier = clampNonNegative(incomingDamagePercent) / 100.0D;
        state.outgoingDamageMultiplier = clampNonNegative(outgoingDamagePercent) / 100.0D;
        state.armorDamageMultiplier = clampNonNegative(armorDamagePercent) / 100.0D;
    }

    public static boolean remove(class_3222 player, String thing) {
        PlayerState state = STATES.get(player.method_5667());
        if (state == null) {
            return false;
        }

        String normalized = thing.toLowerCase(Locale.ROOT);
        switch (normalized) {
            // -1 is the off value that isEmpty, describe and applyIncomingDamage test for.
            case "invincibility" -> state.minimumHealth = -1.0D;
            case "invulnerability", "invurnability" -> state.invulnerability = false;
            case "plotarmor" -> {
                state.plotArmor = false;
                // Only the minimum that plot armor itself sets is cleared; any other minimum from
                // setInvincibility stays in place.
                if (state.minimumHealth == 1.0D) {
                    state.minimumHealth = -1.0D;
                }
            }
            case "plotweakness" -> {
                state.plotWeakness = false;
                state.incomingDamageMultiplier = 1.0D;
                state.outgoingDamageMultiplier = 1.0D;
                state.armorDamageMultiplier = 1.0D;
            }
            // Drops the whole entry, so the emptiness check below is skipped for this case.
            case "all" -> STATES.remove(player.method_5667());
            default -> {
                // Unknown names return false and leave the entry untouched.
                return false;
            }
        }

        // Removing the last active setting drops the entry, so later lookups see null.
        if (!normalized.equals("all") && state.isEmpty()) {
            STATES.remove(player.method_5667());
        }
        return true;
    }

    public static void clearAll(class_3222 player) {
        if (player != null) {
            STATES.remove(player.method_5667());
        }
    }

    /**
     * Example: 10 damage from an attacker with plot weakness at 50% outgoing becomes 5. A target
     * with plot armor halves that to 2.5. With a 1.0 minimum and 3.0 from method_6032, the cap
     * allows at most 2.0, so 2.0 is returned. Zero or negative damage passes through untouched.
     */
    public static float applyIncomingDamage(class_1309 target, class_1282 source, float damage) {
        if (damage <= 0.0F) {
            return damage;
        }

        // While ProtectionAntiGhostSystems.isFinalizing is true for the target, every adjustment
        // is bypassed, including spawn protection and invulnerability.
        if (target instanceof class_3222 possibleTarget && ProtectionAntiGhostSystems.isFinalizing(possibleTarget.method_5667())) {
            return damage;
        }

        float adjustedDamage = damage;
        if (source != null) {
            // The attacker's outgoing factor applies whatever the target is, player or not.
            adjustedDamage = (float) (adjustedDamage * getOutgoingDamageMultiplier(source.method_5529()));
        }

        if (target instanceof class_3222 player) {
            // Checked before the target's own entry, so spawn protection works for players who
            // have no entry.
            if (ProtectionSpawnProtectionSystems.shouldCancelDamage(player, source)) {
                return 0.0F;
            }

            boolean lethalWithDeathProtection = adjustedDamage >= player.method_6032() && hasDeathProtectionInHands(player);
            PlayerState state = STATES.get(player.method_5667());
            if (state != null) {
                if (state.invulnerability) {
                    return 0.0F;
                }

                adjustedDamage = (float) (adjustedDamage * getIncomingDamageMultiplier(state));
                // A lethal hit with a death-protection item in hand is left uncapped so the item can trigger.
                lethalWithDeathProtection = adjustedDamage >= player.method_6032() && hasDeathProtectionInHands(player);
                if (state.minimumHealth >= 0.0D && !lethalWithDeathProtection) {
                    // Never negative: if method_6032 is already at or below the minimum, the hit
                    // is cut to 0.
                    float maxAllowedDamage = (float) Math.max(0.0D, player.method_6032() - state.minimumHealth);
                    adjustedDamage = Math.min(adjustedDamage, maxAllowedDamage);
                }
            }

            return adjustedDamage;
        }

        return adjustedDamage;
    }

    /**
     * Non-player targets and non-positive values pass unchanged. Otherwise plot armor halves and
     * plot weakness multiplies by its stored factor, so 0.5 times 2.0 gives 1.0.
     */
    public static float applyArmorDamage(class_1309 target, float armorDamage) {
        if (!(target instanceof class_3222 player) || armorDamage <= 0.0F) {
            return armorDamage;
        }

        PlayerState state = STATES.get(player.method_5667());
        if (state == null) {
            return armorDamage;
        }

        if (state.invulnerability) {
            return 0.0F;
        }

        double multiplier = 1.0D;
        if (state.plotArmor) {
            multiplier *= 0.5D;
        }
        if (state.plotWeakness) {
            multiplier *= state.armorDamageMultiplier;
        }

        return (float) (armorDamage * multiplier);
    }

    public static String describe(class_3222 player) {
        PlayerState state = STATES.get(player.method_5667());
        if (state == null) {
            return "no custom player protection";
        }

        // min_hearts converts health points back to hearts. incoming_x and armor_x show the
        // combined factors, including plot armor's halving.
        return "invulnerability=" + state.invulnerability
            + ", min_hearts=" + (state.minimumHealth < 0.0D ? "off" : format(state.minimumHealth / 2.0D))
            + ", plotarmor=" + state.plotArmor
            + ", plotweakness=" + state.plotWeakness
            + ", incoming_x=" + format(getIncomingDamageMultiplier(state))
            + ", outgoing_x=" + format(state.outgoingDamageMultiplier)
            + ", armor_x=" + format(getArmorDamageMultiplier(state));
    }

    /**
     * With plot armor and plot weakness at 50%, this gives 0.5 times 0.5, which is 0.25.
     */
    private static double getIncomingDamageMultiplier(PlayerState state) {
        double multiplier = 1.0D;
        if (state.plotArmor) {
            multiplier *= 0.5D;
        }
        if (state.plotWeakness) {
            multiplier *= state.incomingDamageMultiplier;
        }
        return multiplier;
    }

    private static double getArmorDamageMultiplier(PlayerState state) {
        double multiplier = 1.0D;
        if (state.plotArmor) {
            multiplier *= 0.5D;
        }
        if (state.plotWeakness) {
            multiplier *= state.armorDamageMultiplier;
        }
        return multiplier;
    }

    /**
     * Non-player attackers, including a null one, and players without plot weakness give 1.0.
     */
    private static double getOutgoingDamageMultiplier(class_1297 attacker) {
        if (attacker instanceof class_3222 player) {
            PlayerState state = STATES.get(player.method_5667());
            if (state != null && state.plotWeakness) {
                return state.outgoingDamageMultiplier;
            }
            return 1.0D;
        }
        return 1.0D;
    }

    /**
     * True when either of the two class_1268 hand slots holds a stack that passes
     * hasDeathProtection.
     */
    static boolean hasDeathProtectionInHands(class_3222 player) {
        return hasDeathProtection(player.method_5998(class_1268.field_5808))
            || hasDeathProtection(player.method_5998(class_1268.field_5810));
    }

    private static boolean hasDeathProtection(class_1799 stack) {
        // A stack counts when it is non-null, method_7960 is false and it carries
        // class_9334.field_54274.
        return stack != null && !stack.method_7960() && stack.method_57826(class_9334.field_54274);
    }

    private static PlayerState getOrCreate(class_3222 player) {
        return STATES.computeIfAbsent(player.method_5667(), ignored -> new PlayerState());
    }

    private static double clampNonNegative(double value) {
        if (Double.isNaN(value)) {
            return 0.0D;
        }
        return Math.max(0.0D, value);
    }

    private static String format(double value) {
        // Whole numbers print without decimals, so 2.0 gives 2; other values get three places, so
        // 0.25 gives 0.250.
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }
        return String.format(Locale.ROOT, "%.3f", value);
    }

    private static final class PlayerState {
        private boolean invulnerability;
        /**
         * Stored in health points, not hearts; any negative value means no minimum.
         */
        private double minimumHealth = -1.0D;
        private boolean plotArmor;
        private boolean plotWeakness;
        private double incomingDamageMultiplier = 1.0D;
        private double outgoingDamageMultiplier = 1.0D;
        private double armorDamageMultiplier = 1.0D;

        /**
         * The three factors are ignored here because they only take effect while plotWeakness is
         * set.
         */
        private boolean isEmpty() {
            return !this.invulnerability
                && this.minimumHealth < 0.0D
                && !this.plotArmor
                && !this.plotWeakness;
        }
    }
}
