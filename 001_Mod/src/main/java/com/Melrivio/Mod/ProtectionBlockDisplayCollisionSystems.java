/*
 * Registers nothing and always reports itself disabled to isEnabled callers.
 */
package com.Melrivio.Mod;

public final class ProtectionBlockDisplayCollisionSystems {
    private ProtectionBlockDisplayCollisionSystems() {
    }

    public static void register() {
    }

    public static boolean isEnabled() {
        return false;
    }
}
