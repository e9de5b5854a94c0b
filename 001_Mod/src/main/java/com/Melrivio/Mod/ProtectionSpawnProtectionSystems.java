/*
 * Guards a zone around the world spawn on the server. It vetoes block breaking, block use aimed at
 * the adjacent position and attacks between players, and answers shouldCancelDamage for callers.
 * Zones are circles in X and Z around the spawn position read from the server world, with an
 * optional Y band. Breaking and placing share breakRadius, while attacks and damage use
 * damageRadius. Settings live only in these static fields and change through the setters.
 */
package com.Melrivio.Mod;

import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_124;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;

public final class ProtectionSpawnProtectionSystems {
    private static boolean enabled = true;
    private static int breakRadius = 48;
    private static int damageRadius = 64;
    private static boolean verticalUnlimited = true;
    private static int minY = Integer.MIN_VALUE;
    private static int maxY = Integer.MAX_VALUE;
    private static boolean preventBlockBreak = true;
    private static boolean preventBlockPlace = true;
    private static boolean preventPvp = true;
    private static boolean preventAllDamage = true;

    private ProtectionSpawnProtectionSystems() {
    }

    public static void register() {
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Client-side worlds are skipped, so only the server decides.
            if (!enabled || !preventBlockBreak || world.method_8608()) {
                return true;
            }
            if (!(player instanceof class_3222 serverPlayer)) {
                return true;
            }
            // Players who pass this game-mode check on field_13974 are exempt from the break,
            // place and damage rules; the PvP handler has no such check.
            if (serverPlayer.field_13974.method_14257().method_8386()) {
                return true;
            }
            if (isInsideBreakZone(world, pos)) {
                serverPlayer.method_7353(class_2561.method_43470("You cannot break blocks in spawn protection.")
                        .method_27692(class_124.field_1061), true);
                return false;
            }
            return true;
        });

        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // Runs for every block use, not only placements, so any use whose adjacent position
            // falls inside the zone is refused.
            if (!enabled || !preventBlockPlace || world.method_8608()) {
                return class_1269.field_5811;
            }
            if (!(player instanceof class_3222 serverPlayer)) {
                return class_1269.field_5811;
            }
            if (serverPlayer.field_13974.method_14257().method_8386()) {
                return class_1269.field_5811;
            }

            // The block would be placed against the clicked face
            class_2338 placePos = hitResult.method_17777().method_10093(hitResult.method_17780());
            // Placement shares the break radius.
            if (isInsideBreakZone(world, placePos)) {
                serverPlayer.method_7353(class_2561.method_43470("You cannot place blocks in spawn protection.")
                        .method_27692(class_124.field_1061), true);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });

        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!enabled || !preventPvp || world.method_8608()) {
                return class_1269.field_5811;
            }
            if (!(player instanceof class_3222 attacker)) {
                return class_1269.field_5811;
            }
            if (!(entity instanceof class_3222 victim)) {
                return class_1269.field_5811;
            }
            // Blocked when either player stands inside the damage radius, so a player just outside
            // cannot hit one inside, and the reverse.
            if (isInsideDamageZone(world, attacker.method_24515()) || isInsideDamageZone(world, victim.method_24515())) {
                attacker.method_7353(class_2561.method_43470("PvP is disabled in spawn protection.")
                        .method_27692(class_124.field_1061), true);
                return class_1269.field_5814;
            }
            return class_1269.field_5811;
        });
    }

    /**
     * Returns false when the feature or the all-damage rule is off or the player is exempt;
     * otherwise it reports whether the player stands in the damage zone.
     */
    public static boolean shouldCancelDamage(class_3222 player, class_1282 source) {
        if (!enabled || !preventAllDamage) {
            return false;
        }
        if (player.field_13974.method_14257().method_8386()) {
            return false;
        }
        return isInsideDamageZone(player.method_51469(), player.method_24515());
    }

    public static boolean isInsideBreakZone(class_1937 world, class_2338 pos) {
        return isInside(world, pos, breakRadius);
    }

    public static boolean isInsideDamageZone(class_1937 world, class_2338 pos) {
        return isInside(world, pos, damageRadius);
    }

    /**
     * A world that is not a server world never counts as inside. The Y band applies only when
     * verticalUnlimited is false, and if minY exceeds maxY no position passes.
     */
    private static boolean isInside(class_1937 world, class_2338 pos, int radius) {
        if (!(world instanceof class_3218 serverWorld)) {
            return false;
        }

        class_2338 spawn = serverWorld.method_74854().method_74897();
        if (!verticalUnlimited && (pos.method_10264() < minY || pos.method_10264() > maxY)) {
            return false;
        }

        // Differences and squares are computed in long because coordinates far from spawn square
        // beyond int range; e.g. radius 48 allows 2304, so offset (30, 37) at 2269 is inside and
        // (30, 40) at 2500 is not.
        long dx = (long) pos.method_10263() - spawn.method_10263();
        long dz = (long) pos.method_10260() - spawn.method_10260();
        return (dx * dx) + (dz * dz) <= ((long) radius * radius);
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }

    public static int breakRadius() {
        return breakRadius;
    }

    public static void setBreakRadius(int radius) {
        // Clamped to 0–1024; a radius of 0 covers only the spawn column itself.
        breakRadius = Math.max(0, Math.min(1024, radius));
    }

    public static int damageRadius() {
        return damageRadius;
    }

    public static void setDamageRadius(int radius) {
        damageRadius = Math.max(0, Math.min(1024, radius));
    }

    public static boolean verticalUnlimited() {
        return verticalUnlimited;
    }

    public static void setVerticalUnlimited(boolean value) {
        verticalUnlimited = value;
    }

    /**
     * Stored as given, with no ordering check; the bounds only matter while verticalUnlimited is
     * false.
     */
    public static void setYBounds(int min, int max) {
        minY = min;
        maxY = max;
    }
}
