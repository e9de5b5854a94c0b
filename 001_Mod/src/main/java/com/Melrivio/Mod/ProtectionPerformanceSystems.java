/*
 * Cuts mob load near players on every 40th tick of each world while performance is enabled. It
 * gathers the class_1308 mobs around players, prunes its tracking, optionally merges nearby
 * same-type mobs into one stronger mob, and switches off AI in dense same-type clusters.
 * MERGED_COUNTS records how many mobs each surviving keeper stands for and feeds
 * applyMergedMobDamage. AI_FROZEN_BY_MOD lists the mobs whose AI this class switched off, so only
 * those get it back. Both are shared across all worlds, and the frozen set is released when the
 * system is switched off or the server stops.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1309;
import net.minecraft.class_1321;
import net.minecraft.class_1324;
import net.minecraft.class_1496;
import net.minecraft.class_1657;
import net.minecraft.class_238;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.server.MinecraftServer;

public final class ProtectionPerformanceSystems {
    /**
     * Mob UUID to the number of original mobs it now represents; a missing entry means 1.
     */
    private static final Map<UUID, Integer> MERGED_COUNTS = new HashMap<>();
    /**
     * UUIDs of mobs whose AI this class disabled, as opposed to mobs that already had it off.
     */
    private static final Set<UUID> AI_FROZEN_BY_MOD = new HashSet<>();

    private ProtectionPerformanceSystems() {
    }

    public static void register() {
        // Registers the per-world tick and the stop handler; each call adds another pair.
        ServerTickEvents.END_WORLD_TICK.register(ProtectionPerformanceSystems::tickWorld);
        // The frozen mobs get their AI back before the worlds are saved.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> thawTracked(server, Set.of()));
    }

    // Merged mobs take extra damage from players, scaled by how many mobs were merged
    public static float applyMergedMobDamage(class_1308 target, class_1282 source, float damage) {
        // The multiplier is sqrt(count) capped at 16, applied only when the attacker is a
        // class_1657. Count 4 doubles the damage, while count 300 gives 16, since its square root
        // is about 17.3.
        int count = MERGED_COUNTS.getOrDefault(target.method_5667(), 1);
        if (count <= 1 || !(source.method_5529() instanceof class_1657)) {
            return damage;
        }
        return (float) (damage * Math.min(16.0D, Math.sqrt(count)));
    }

    private static void tickWorld(class_3218 world) {
        // Switched off, the system gives back the AI it took.
        if (!ProtectionConfig.performanceEnabled() && !AI_FROZEN_BY_MOD.isEmpty()) {
            thawTracked(world.method_8503(), Set.of());
        }
        // The work below only runs when method_75260() is a multiple of 40.
        if (!ProtectionConfig.performanceEnabled() || world.method_75260() % 40L != 0L) {
            return;
        }
        // A rough size bound: once either collection tops 2048 entries it is emptied entirely.
        if (MERGED_COUNTS.size() > 2048) {
            MERGED_COUNTS.clear();
        }
        if (AI_FROZEN_BY_MOD.size() > 2048) {
            AI_FROZEN_BY_MOD.clear();
        }

        List<class_1308> mobs = collectNearbyMobs(world);
        cleanupTrackedMobs(world, mobs);
        if (ProtectionConfig.mobMergeEnabled()) {
            mergeDenseMobs(mobs);
        }
        freezeDenseClusters(mobs);
    }

    /**
     * Gathers mobs passing method_5805 inside a box grown by 96 blocks horizontally and 48
     * vertically around each player, listing each once even when boxes overlap.
     */
    private static List<class_1308> collectNearbyMobs(class_3218 world) {
        List<class_1308> mobs = new ArrayList<>();
        Set<UUID> seen = new HashSet<>();
        for (class_3222 player : world.method_18456()) {
            class_238 box = player.method_5829().method_1009(96.0D, 48.0D, 96.0D);
            for (class_1308 mob : world.method_8390(class_1308.class, box, class_1309::method_5805)) {
                if (seen.add(mob.method_5667())) {
                    mobs.add(mob);
                }
            }
        }
        return mobs;
    }

    /**
     * Pairwise pass: each keeper at index i takes in later mobs of the same type within
     * mobMergeRange, skipping protected ones, until its method_6063 value reaches the health cap.
     * Distances are compared squared, so no square root is needed.
     */
    private static void mergeDenseMobs(List<class_1308> mobs) {
        double range = ProtectionConfig.mobMergeRange();
        double rangeSquared = range * range;
        double healthCap = ProtectionConfig.mobMergeHealthCap();

        for (int i = 0; i < mobs.size(); i++) {
            class_1308 keeper = mobs.get(i);
            // A keeper already at the cap can absorb nothing.
            if (!keeper.method_5805() || keeper.method_6063() >= healthCap) {
                continue;
            }

            class_1299<?> type = keeper.method_5864();
            for (int j = i + 1; j < mobs.size(); j++) {
                class_1308 absorbed = mobs.get(j);
                if (!absorbed.method_5805() || isProtectedFromMerge(absorbed) || absorbed.method_5864() != type || keeper.method_5858(absorbed) > rangeSquared
                        || keeper.method_6063() >= healthCap) {
                    continue;
                }

                mergeMobInto(keeper, absorbed, healthCap);
            }
        }
    }

    /**
     * A mob passing any of these four checks is never absorbed.
     */
    private static boolean isProtectedFromMerge(class_1308 mob) {
        return mob.method_16914() || mob.method_17326()
                || (mob instanceof class_1321 tameable && tameable.method_6181())
                || (mob instanceof class_1496 horse && horse.method_6727());
    }

    /**
     * Looks the UUID up in every world, so counts survive for mobs that are alive but far from
     * players.
     */
    private static boolean isLoadedAndAlive(class_3218 world, UUID uuid) {
        for (class_3218 each : world.method_8503().method_3738()) {
            class_1297 entity = each.method_66347(uuid);
            if (entity != null && entity.method_5805()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sums both mobs into the keeper: max and current health add up, capped at healthCap and at
     * the new max, and their counts add. For a 20-max keeper with count 1 absorbing a 20-max mob
     * with count 3 under cap 100, the result is max 40 and count 4. The absorbed mob loses its
     * tracking before method_31472 is called on it.
     */
    private static void mergeMobInto(class_1308 keeper, class_1308 absorbed, double healthCap) {
        class_1324 maxHealth = keeper.method_5996(class_5134.field_23716);
        if (maxHealth == null) {
            return;
        }

        double newMaxHealth = Math.min(healthCap, keeper.method_6063() + absorbed.method_6063());
        float newHealth = (float) Math.min(newMaxHealth, keeper.method_6032() + absorbed.method_6032());
        int mergedCount = MERGED_COUNTS.getOrDefault(keeper.method_5667(), 1) + MERGED_COUNTS.getOrDefault(absorbed.method_5667(), 1);

        maxHealth.method_6192(newMaxHealth);
        keeper.method_6033(newHealth);
        MERGED_COUNTS.put(keeper.method_5667(), mergedCount);
        MERGED_COUNTS.remove(absorbed.method_5667());
        AI_FROZEN_BY_MOD.remove(absorbed.method_5667());
        absorbed.method_31472();
    }

    /**
     * Freezes each mob that has at least threshold same-type mobs within range, itself included
     * since its own distance is 0; so threshold 8 needs seven others, and threshold 1 freezes
     * every mob. A threshold of 0 or less thaws everything this class froze.
     */
    private static void freezeDenseClusters(List<class_1308> mobs) {
        int threshold = ProtectionConfig.clusterFreezeThreshold();
        if (threshold <= 0) {
            thawAll(mobs);
            return;
        }

        double range = ProtectionConfig.clusterFreezeRange();
        double rangeSquared = range * range;
        Set<UUID> shouldFreeze = new HashSet<>();

        for (class_1308 mob : mobs) {
            if (!mob.method_5805()) {
                continue;
            }
            int nearbySameType = 0;
            for (class_1308 other : mobs) {
                if (!other.method_5805() || other.method_5864() != mob.method_5864()) {
                    continue;
                }
                if (mob.method_5858(other) <= rangeSquared) {
                    nearbySameType++;
                }
            }
            if (nearbySameType >= threshold) {
                shouldFreeze.add(mob.method_5667());
                // Mobs whose AI was already off stay untracked, so this class never turns their AI
                // back on.
                if (!mob.method_5987()) {
                    mob.method_5977(true);
                    AI_FROZEN_BY_MOD.add(mob.method_5667());
                }
            }
        }

        // Only thaw mobs whose AI was disabled by this system
        for (class_1308 mob : mobs) {
            if (AI_FROZEN_BY_MOD.contains(mob.method_5667()) && !shouldFreeze.contains(mob.method_5667())) {
                mob.method_5977(false);
                AI_FROZEN_BY_MOD.remove(mob.method_5667());
            }
        }
    }

    /**
     * Only mobs in the list that carry a marker are given their AI back.
     */
    private static void thawAll(List<class_1308> mobs) {
        for (class_1308 mob : mobs) {
            if (AI_FROZEN_BY_MOD.remove(mob.method_5667())) {
                mob.method_5977(false);
            }
        }
    }

    /**
     * Drops frozen markers for mobs that are dead or out of range of all players, and merge counts
     * for mobs that are no longer loaded and alive in any world. A frozen mob that is still loaded
     * out of range gets its AI back as it loses its marker.
     */
    private static void cleanupTrackedMobs(class_3218 world, List<class_1308> mobs) {
        Set<UUID> alive = new HashSet<>();
        // The maps are shared by all worlds, so the mobs near players in the other worlds count too.
        for (class_3218 each : world.method_8503().method_3738()) {
            for (class_1308 mob : each == world ? mobs : collectNearbyMobs(each)) {
                if (mob.method_5805()) {
                    alive.add(mob.method_5667());
                }
            }
        }
        // A merge count is dropped only when its mob is neither near a player in any world nor
        // loaded and alive anywhere.
        MERGED_COUNTS.keySet().removeIf(uuid -> !alive.contains(uuid) && !isLoadedAndAlive(world, uuid));
        thawTracked(world.method_8503(), alive);
    }

    /**
     * Gives the AI back to every loaded mob this system froze, except those in keep, and drops
     * their markers.
     */
    private static void thawTracked(MinecraftServer server, Set<UUID> keep) {
        for (UUID uuid : AI_FROZEN_BY_MOD) {
            if (keep.contains(uuid)) {
                continue;
            }
            for (class_3218 each : server.method_3738()) {
                if (each.method_66347(uuid) instanceof class_1308 mob) {
                    mob.method_5977(false);
                }
            }
        }
        // Markers are removed after the loop, since removing them inside the for-each over the
        // same set would throw ConcurrentModificationException.
        AI_FROZEN_BY_MOD.removeIf(uuid -> !keep.contains(uuid));
    }
}
