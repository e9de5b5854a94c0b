/*
 * Swaps an opted-in, invisible player's custom name for an empty, hidden one, and restores it once
 * hiding ends. shouldHide decides this for each player, and tickNames applies the decision to
 * every online player, saving the name and its visibility the first time a player is hidden.
 * toggle edits the opt-in set, and setEnabled flips the global switch. A call to tickNames after
 * setEnabled(false) still runs while saved names remain, and restores them.
 */
package com.Melrivio.Mod;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_124;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Hides the name of opted-in players while they have the invisibility effect, with a global
 * enable switch.
 */
public final class ProtectionInvisHideSystems {

    private static boolean enabled = true;
    private static final Set<UUID> OPT_IN = new HashSet<>();

    private static final Set<UUID> HIDDEN_JOIN = new HashSet<>();

    // Custom name and its visibility as they were before hiding, restored once hiding ends.
    private static final Map<UUID, class_2561> ORIGINAL_NAMES = new HashMap<>();
    private static final Map<UUID, Boolean> ORIGINAL_VISIBLE = new HashMap<>();

    private ProtectionInvisHideSystems() {}

    public static void register() {
    }

    /**
     * All three must hold: the global switch is on, the player's UUID is opted in, and the status
     * effect field_5905 is active.
     */
    public static boolean shouldHide(class_3222 player) {
        if (!enabled) return false;
        if (!OPT_IN.contains(player.method_5667())) return false;
        return player.method_6059(class_1294.field_5905);
    }

    /**
     * Gives every player that should be hidden an empty, invisible custom name.
     */
    public static void tickNames(MinecraftServer server) {
        // Skips the work only when the switch is off and nothing is saved. While disabled with
        // saved names left, shouldHide is false for everyone, so the loop below restores them.
        if (!enabled && ORIGINAL_VISIBLE.isEmpty()) return;
        for (class_3222 player : server.method_3760().method_14571()) {
            UUID id = player.method_5667();
            if (!shouldHide(player)) {
                // A non-null result means this player was hidden earlier, so the saved name and
                // visibility are put back and both entries are removed.
                Boolean visible = ORIGINAL_VISIBLE.remove(id);
                if (visible != null) {
                    player.method_5665(ORIGINAL_NAMES.remove(id));
                    player.method_5880(visible);
                }
                continue;
            }
            // only when the name isn't already empty
            if (player.method_5797() == null || !player.method_5797().getString().isEmpty()) {
                // Saving only once keeps later ticks from overwriting the original with the empty
                // name set here.
                if (!ORIGINAL_VISIBLE.containsKey(id)) {
                    ORIGINAL_NAMES.put(id, player.method_5797());
                    ORIGINAL_VISIBLE.put(id, player.method_5807());
                }
                player.method_5665(class_2561.method_43470(""));
                player.method_5880(false);
            }
        }
    }

    /**
     * A null force flips opt-in, true adds and false removes. The player is told the result, and
     * the method returns 1.
     */
    private static int toggle(class_3222 player, Boolean force) {
        UUID id = player.method_5667();
        boolean on;
        if (force == null) {
            on = !OPT_IN.contains(id);
            if (on) OPT_IN.add(id); else OPT_IN.remove(id);
        } else {
            if (force) { OPT_IN.add(id); on = true; } else { OPT_IN.remove(id); on = false; }
        }
        player.method_7353(class_2561.method_43470("Invis hide: " + (on ? "ON" : "OFF"))
                .method_27692(class_124.field_1054), false);
        return 1;
    }

    public static boolean isEnabled() { return enabled; }
    public static void setEnabled(boolean value) {
        enabled = value;
    }

}
