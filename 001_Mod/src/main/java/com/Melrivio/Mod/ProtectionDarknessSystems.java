/*
 * Gives players darkness effects per world, checking once every 20 ticks of world time. Each world
 * has an in-memory DarknessState keyed by its key string, holding when the next random event may
 * start and when the current one ends. tickWorld first advances that schedule, then applies both
 * effects to every player while an event runs, or otherwise only to players who pass the
 * night-or-cave test. Both features are switched through ProtectionConfig.
 */
package com.Melrivio.Mod;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5819;

/**
 * Darkness modes:
 * <ul>
 *   <li>True black mode applies Darkness and Blindness to players at night, or when they
 *       stand in a very dark spot below sea level + 12.</li>
 *   <li>Random darkness events are scheduled per world at randomized intervals; while an
 *       event is active the effects are applied to every player in that world.</li>
 * </ul>
 */
public final class ProtectionDarknessSystems {
    /**
     * One in-game day; night is found modulo this and delays are whole multiples of it.
     */
    private static final long DAY_TICKS = 24000L;
    private static final long FIVE_MINUTES_TICKS = 6000L;

    /**
     * Held only in memory, so schedules start over after a server restart.
     */
    private static final Map<String, DarknessState> STATES = new HashMap<>();

    private ProtectionDarknessSystems() {
    }

    public static void register() {
        ServerTickEvents.END_WORLD_TICK.register(ProtectionDarknessSystems::tickWorld);
    }

    private static void tickWorld(class_3218 world) {
        if (!ProtectionConfig.trueBlackMode() && !ProtectionConfig.randomDarknessEvents()) {
            return;
        }
        long time = world.method_75260();
        // Work runs only when world time is a multiple of 20.
        if (time % 20L != 0L) {
            return;
        }
        DarknessState state = STATES.computeIfAbsent(world.method_27983().method_29177().toString(), key -> new DarknessState());
        if (ProtectionConfig.randomDarknessEvents()) {
            tickRandomEvent(world, state, time);
        }
        // Read after tickRandomEvent, so an event that starts now applies on this same tick.
        boolean eventActive = state.eventEndTick > time;
        for (class_3222 player : world.method_18456()) {
            if (!eventActive && !shouldApplyTrueBlack(world, player)) {
                continue;
            }
            applyDarkness(player);
        }
    }

    private static void applyDarkness(class_3222 player) {
        // 120 ticks outlasts the 20-tick check interval, so repeated application keeps the effects
        // unbroken.
        player.method_6092(new class_1293(class_1294.field_38092, 120, 0, true, false, false));
        player.method_6092(new class_1293(class_1294.field_5919, 120, 0, true, false, false));
    }

    private static void tickRandomEvent(class_3218 world, DarknessState state, long time) {
        // A nextEventTick of 0 means unscheduled, so the first call only sets a delay.
        if (state.nextEventTick <= 0L) {
            state.nextEventTick = time + chooseDelayTicks(world.method_8409(), state.lastDurationTicks);
            return;
        }
        if (state.eventEndTick > time) {
            return;
        }
        if (time < state.nextEventTick) {
            return;
        }
        class_5819 random = world.method_8409();
        // Rolls 0..100 against the configured chance; a failed roll retries one day plus a random
        // 0..6000 ticks later.
        if (random.method_43058() * 100.0 > ProtectionConfig.darknessEventChancePercent()) {
            state.nextEventTick = time + DAY_TICKS + random.method_39332(0, 6000);
            return;
        }
        long duration = chooseDurationTicks(random);
        state.lastDurationTicks = duration;
        state.eventEndTick = time + duration;
        state.nextEventTick = state.eventEndTick + chooseDelayTicks(random, duration);
        notifyOps(world, "darkness has come");
    }

    private static boolean shouldApplyTrueBlack(class_3218 world, class_3222 player) {
        if (!ProtectionConfig.trueBlackMode()) {
            return false;
        }
        long dayTime = world.method_8532() % DAY_TICKS;
        // Night is day time 13000..23000 ticks; a low value at the player's block and a height
        // below method_8615() + 12 counts as cave.
        boolean night = dayTime >= 13000L && dayTime <= 23000L;
        boolean cave = world.method_22339(player.method_24515()) <= 2
            && player.method_31478() < world.method_8615() + 12;
        return night || cave;
    }

    private static long chooseDelayTicks(class_5819 random, long lastDurationTicks) {
        // Adds 1 day plus round(lastDuration / 168000 * 20), capped at 20. A 6000-tick event gives
        // round(0.71) = 1, so 2 days; a 168000-tick event gives 21 days.
        int days = 1 + (int) Math.round(Math.min(20.0, Math.max(0.0, lastDurationTicks / 168000.0 * 20.0)));
        return days * DAY_TICKS + random.method_39332(0, 6000);
    }

    private static long chooseDurationTicks(class_5819 random) {
        // Tiers by roll: 2%, 5%, 16%, 65% and the remaining 12%.
        double roll = random.method_43058();
        // 200 ticks up to 7 in-game days, weighted toward short events.
        if (roll < 0.02) {
            return random.method_39332(24000, 168000);
        }
        if (roll < 0.07) {
            return random.method_39332(12000, 72000);
        }
        if (roll < 0.23) {
            return random.method_39332(6000, 18000);
        }
        if (roll < 0.88) {
            return random.method_39332(1200, 6000);
        }
        return random.method_39332(200, 1200);
    }

    private static void notifyOps(class_3218 world, String message) {
        class_2561 text = class_2561.method_43470(message);
        for (class_3222 player : world.method_8503().method_3760().method_14571()) {
            // Only players the player list treats as operators receive the message.
            if (world.method_8503().method_3760().method_14569(player.method_72498())) {
                player.method_7353(text, false);
            }
        }
    }

    private static final class DarknessState {
        private long nextEventTick;
        private long eventEndTick;
        /**
         * A default of 200 makes the first delay 1 day, since round(0.02) = 0.
         */
        private long lastDurationTicks = 200L;
    }
}
