/*
 * Blocks player-versus-player damage based on measured ping. shouldBlockDamage takes the attacker
 * from the source's method_5529 or, failing that, method_5526, and blocks the hit when either
 * side's realPing reaches the limit. realPing prefers ProtectionFakePingSystems, falls back to the
 * connection's method_52405, and otherwise returns 0.
 */
package com.Melrivio.Mod;

import net.minecraft.class_3222;

public final class ProtectionAntiPingSystems {

    public static boolean enabled = true;
    public static int maxCombatPing = 400;

    private static long lastNotifyMs = 0;

    private ProtectionAntiPingSystems() {}

    public static void register() {
        // nothing to register
    }

    public static int realPing(class_3222 player) {
        try {
            return ProtectionFakePingSystems.realPing(player);
        } catch (Throwable t) {
            try {
                // fall back to the connection latency
                return Math.max(0, player.field_13987.method_52405());
            } catch (Throwable ignored) {}
            return 0;
        }
    }

    public static boolean tooHigh(class_3222 player) {
        if (!enabled || player == null) {
            return false;
        }
        // The limit never drops below 50 ms: with maxCombatPing set to 30, a 40 ms player is still
        // allowed to fight.
        return realPing(player) >= Math.max(50, maxCombatPing);
    }

    /** Pair check: if EITHER participant is above maxCombatPing, combat is blocked. */
    public static boolean shouldBlockPvp(class_3222 a, class_3222 b) {
        if (!enabled) {
            return false;
        }
        return tooHigh(a) || tooHigh(b);
    }

    /** Damage gate: blocks player-vs-player damage when either side is high ping. */
    public static boolean shouldBlockDamage(Object victimObj, net.minecraft.class_1282 source) {
        if (!enabled || !(victimObj instanceof class_3222 victim)) {
            return false;
        }
        class_3222 attacker = null;
        try {
            if (source.method_5529() instanceof class_3222 p) {
                attacker = p;
            } else if (source.method_5526() instanceof class_3222 p) {
                attacker = p;
            }
        } catch (Throwable ignored) {}
        if (attacker == null || attacker == victim) {
            return false;
        }
        if (shouldBlockPvp(attacker, victim)) {
            // lastNotifyMs is one static shared by all players, so within 800 ms of any notice no
            // pair gets another message. The damage is still blocked.
            long now = System.currentTimeMillis();
            if (now - lastNotifyMs > 800) {
                lastNotifyMs = now;
                notify(attacker);
                notify(victim);
            }
            return true;
        }
        return false;
    }

    /** Sends the player's current velocity to their client,
     *  except while the Anti-Ghost system is finalising their death. */
    public static void flushVelocity(class_3222 player) {
        if (player == null) {
            return;
        }
        try {
            if (ProtectionAntiGhostSystems.isFinalizing(player.method_5667())) {
                return;
            }
        } catch (Throwable ignored) {}
        try {
            player.field_13987.method_14364(
                    new net.minecraft.class_2743(player));
        } catch (Throwable ignored) {}
    }

    private static void notify(net.minecraft.class_3222 player) {
        if (player == null) return;
        int ping = realPing(player);
        // This compares against the raw maxCombatPing without the 50 ms floor. The side whose ping
        // is below it gets no message, so usually only the high-ping player is told.
        if (ping >= maxCombatPing) {
            player.method_7353(
                    net.minecraft.class_2561.method_43470(
                            "Combat blocked — ping " + ping + "ms (max " + maxCombatPing + "ms)")
                            .method_27692(net.minecraft.class_124.field_1061),
                    true);
        }
    }
}
