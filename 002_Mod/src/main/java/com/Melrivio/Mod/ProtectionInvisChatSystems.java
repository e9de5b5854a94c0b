/*
 * Keeps a global enabled flag and a set of opted-in player UUIDs for hiding chat while invisible.
 * register adds nothing, and toggle updates the set and tells the player the new state.
 */
package com.Melrivio.Mod;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Per-player opt-in for hiding chat while invisible, with a global enable switch.
 */
public final class ProtectionInvisChatSystems {

    private static boolean enabled = true;
    /**
     * Held in memory only and keyed by UUID, so the opt-in choice follows the player's UUID, not
     * the player object.
     */
    private static final Set<UUID> OPTED_IN = new HashSet<>();

    private ProtectionInvisChatSystems() {}

    public static void register() {
    }

    /**
     * A null force flips the player's membership, and true or false sets it directly. The message
     * always reports the resulting state, and the method returns 1 as a command result.
     */
    private static int toggle(class_3222 player, Boolean force) {
        UUID id = player.method_5667();
        boolean now;
        if (force == null) {
            if (OPTED_IN.contains(id)) { OPTED_IN.remove(id); now = false; }
            else { OPTED_IN.add(id); now = true; }
        } else if (force) { OPTED_IN.add(id); now = true; }
        else { OPTED_IN.remove(id); now = false; }
        player.method_7353(class_2561.method_43470("Invis chat hide: "
                + (now ? "ON" : "OFF") + " (only applies while invisible).")
                .method_27692(class_124.field_1054), false);
        return 1;
    }

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean value) { enabled = value; }
}
