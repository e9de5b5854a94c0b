/*
 * Answers whether a player is combat-locked by deferring to ProtectionCombatLogSystems, behind a
 * global switch and per-feature flags that other code reads and sets.
 */
package com.Melrivio.Mod;

/**
 * Combat-lock gate built on ProtectionCombatLogSystems{@code isTagged()}
 * with feature toggles.
 */
public final class ProtectionCombatLockSystems {

    private static boolean enabled = true;
    private static boolean blockTpa = true;
    private static boolean blockRtp = true;
    private static boolean blockHome = true;
    private static boolean blockSpawn = true;
    private static boolean blockBack = true;

    private ProtectionCombatLockSystems() {}

    public static void register() { /* nothing to register */ }

    public static boolean isLocked(net.minecraft.class_3222 player) {
        // A disabled lock or a null player gives false without consulting the tag, so callers need
        // no null check.
        if (!enabled || player == null) return false;
        return ProtectionCombatLogSystems.isTagged(player.method_5667());
    }

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean v) { enabled = v; }
    public static boolean blockTpa() { return blockTpa; }
    public static void setBlockTpa(boolean v) { blockTpa = v; }
    public static boolean blockRtp() { return blockRtp; }
    public static void setBlockRtp(boolean v) { blockRtp = v; }
    public static boolean blockHome() { return blockHome; }
    public static void setBlockHome(boolean v) { blockHome = v; }
}
