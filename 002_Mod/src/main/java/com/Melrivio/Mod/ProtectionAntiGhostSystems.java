/*
 * Holds per-player combat state keyed by UUID and measured against one tick counter that is
 * advanced by this class's own END_SERVER_TICK listener. When a hit with a non-null method_5529
 * would reach the player's method_6032 value, applyGraceClamp returns one less and parks the
 * shortfall in ACTIVE. Each tick, resolve then saves the player with a field_54274 stack, drops
 * the entry, or re-applies the shortfall through finalizeDeath once a ping-based number of ticks
 * has passed. samplePing keeps a smoothed ping baseline for lag-spike immunity. recordRecentHit
 * and onUseItem roll back a hit when a field_8255 item is raised soon after it.
 */
package com.Melrivio.Mod;

import com.Melrivio.Mod.mixin.EntityAccessor;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_10216;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ProtectionAntiGhostSystems {

    /**
     * Pending clamped hits, at most one per player. An entry leaves through tick's removeIf, a
     * second qualifying hit in applyGraceClamp, or finalizeIfPending.
     */
    private static final Map<UUID, GraceState> ACTIVE = new HashMap<>();
    /**
     * Concurrent set used only as a marker that other classes read through isFinalizing.
     * finalizeDeath adds and removes it inside try/finally, so the mark never outlives that call.
     */
    private static final Set<UUID> FINALIZING = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<UUID, PingState> PING = new HashMap<>();
    private static final Map<UUID, RecentHit> RECENT_HITS = new HashMap<>();

    /**
     * Counts this class's END_SERVER_TICK callbacks. Every expiresAtTick and lagSpikeUntilTick is
     * compared against it, so all those deadlines are in server ticks.
     */
    private static long currentTick;

    private ProtectionAntiGhostSystems() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter is incremented before samplePing and tick run, so both see the new
            // value. A grace stored at tick N with 3 grace ticks finalizes in the callback where
            // currentTick reaches N+3.
            currentTick++;
            samplePing(server);
            tick(server);
        });

        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Any pending grace is finalized before the ping and hit entries are dropped, so a
            // player who leaves while clamped still takes the stored shortfall.
            finalizeIfPending(handler.field_14140);
            if (handler.field_14140 != null) {
                PING.remove(handler.field_14140.method_5667());
                RECENT_HITS.remove(handler.field_14140.method_5667());
            }
        });

        UseItemCallback.EVENT.register(ProtectionAntiGhostSystems::onUseItem);

        // History is recorded only for players for whom method_6115 is true while holding a
        // field_8255 item. Everyone else is skipped, so their stored history keeps its last
        // values.
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_SERVER_TICK.register(server -> {
            for (net.minecraft.class_3222 p : server.method_3760().method_14571()) {
                try {
                    if (!p.method_6115()) {
                        continue;
                    }
                    if (p.method_6030().method_7909() != net.minecraft.class_1802.field_8255) {
                        continue;
                    }
                    // The first sample fills all four slots with the current method_36454 value,
                    // so delayedYaw returns a real value before four samples exist.
                    float[] h = YAW_HIST.computeIfAbsent(
                            p.method_5667(),
                            u -> new float[] {
                                    p.method_36454(), p.method_36454(),
                                    p.method_36454(), p.method_36454()
                            });
                    // Shifts the window one slot toward the end before storing the newest value.
                    // For samples 10, 20, 30 and 40, h becomes {40, 30, 20, 10} and delayedYaw
                    // returns 10.
                    h[3] = h[2];
                    h[2] = h[1];
                    h[1] = h[0];
                    h[0] = p.method_36454();
                } catch (Throwable ignored) {
                }
            }
        });
    }

    // Last four yaw samples per player, taken while raising a shield (newest first)
    private static final java.util.Map<java.util.UUID, float[]> YAW_HIST = new java.util.HashMap<>();

    /**
     * Returns the oldest of the four stored samples, or the live method_36454 value for a player
     * with no history.
     */
    public static float delayedYaw(net.minecraft.class_3222 player) {
        float[] h = YAW_HIST.get(player.method_5667());
        if (h == null) {
            return player.method_36454();
        }
        return h[3];
    }

    public static boolean isFinalizing(UUID uuid) {
        return uuid != null && FINALIZING.contains(uuid);
    }

    public static float applyGraceClamp(class_1309 target, class_1282 source, float damage) {
        if (!ProtectionConfig.antiGhostEnabled()) {
            return damage;
        }
        if (!(target instanceof class_3222 player)) {
            return damage;
        }
        if (isFinalizing(player.method_5667())) {
            return damage;
        }
        if (source == null || source.method_5529() == null) {
            return damage;
        }
        // Only hits that reach or pass the current method_6032 value are clamped. Smaller hits,
        // and hits while the player is finalizing, pass through unchanged.
        if (damage < player.method_6032()) {
            return damage;
        }
        int graceTicks = computeGraceTicks(player);
        if (graceTicks <= 0) {
            return damage;
        }

        // A second qualifying hit during a grace ends it and returns the larger of the new damage
        // and the stored shortfall, so graces never stack.
        GraceState existing = ACTIVE.remove(player.method_5667());
        if (existing != null) {
            return Math.max(damage, existing.shortfall);
        }

        // Leaves the player 1.0 below the current value, floored at 0. The stored shortfall plus
        // the returned amount equals the original damage: value 6 and damage 10 return 5 and store
        // 5.
        float clamped = Math.max(0.0F, player.method_6032() - 1.0F);
        GraceState state = new GraceState();
        state.player = player.method_5667();
        state.expiresAtTick = currentTick + graceTicks;
        state.shortfall = damage - clamped;
        state.source = source;
        ACTIVE.put(player.method_5667(), state);
        return clamped;
    }

    /**
     * Converts ping times the multiplier into 50 ms ticks, rounded up and capped at
     * antiGhostGraceTicks. For example, 120 ms times 1.5 is 180 ms, which gives 3.6 and rounds up
     * to 4. A ping of 0 gives 0 ticks, so no clamp happens.
     */
    private static int computeGraceTicks(class_3222 player) {
        int pingMs = Math.max(0, player.field_13987.method_52405());
        double windowMs = pingMs * ProtectionConfig.antiGhostPingMultiplier();
        int ticks = (int) Math.ceil(windowMs / 50.0);
        return Math.max(0, Math.min(ProtectionConfig.antiGhostGraceTicks(), ticks));
    }

    public static float applyLagSpikeProtection(class_1309 target, float damage) {
        if (!ProtectionConfig.lagSpikeProtectionEnabled()) {
            return damage;
        }
        if (damage <= 0.0F) {
            return damage;
        }
        if (!(target instanceof class_3222 player) || isFinalizing(player.method_5667())) {
            return damage;
        }
        PingState state = PING.get(player.method_5667());
        if (state == null) {
            return damage;
        }
        // Any positive damage becomes 0 while currentTick is below lagSpikeUntilTick. A player
        // with no PingState yet always takes full damage.
        if (currentTick < state.lagSpikeUntilTick) {
            return 0.0F;
        }
        return damage;
    }

    private static void samplePing(MinecraftServer server) {

        boolean lagSpikeOn = ProtectionConfig.lagSpikeProtectionEnabled();
        for (class_3222 player : server.method_3760().method_14571()) {
            int pingMs = Math.max(0, player.field_13987.method_52405());
            PingState state = PING.computeIfAbsent(player.method_5667(), ignored -> new PingState());
            // The first sample only seeds the baseline (the -1 sentinel), so a player who joins
            // with high ping cannot trigger a spike on that tick.
            if (state.baselineMs < 0) {
                state.baselineMs = pingMs;
                continue;
            }
            // A spike needs both a high absolute ping and a large jump over the baseline. With
            // baseline 80, ping 400 and thresholds 300 and 200, the jump is 320, so the window is
            // set.
            if (lagSpikeOn
                    && pingMs >= ProtectionConfig.lagSpikePingThreshold()
                    && pingMs - state.baselineMs >= ProtectionConfig.lagSpikeJumpThreshold()) {
                state.lagSpikeUntilTick = currentTick + ProtectionConfig.lagSpikeGraceTicks();
            }
            // Exponential average with weight 0.2, applied even during a spike: baseline 80 and
            // ping 400 give 144. A sustained high ping is absorbed over time, so later checks need
            // a fresh jump.
            state.baselineMs += (pingMs - state.baselineMs) * 0.2;
        }
    }

    public static void recordRecentHit(class_1309 target, class_1282 source, float damageAboutToApply) {
        if (!ProtectionConfig.shieldGhostFixEnabled()) {
            return;
        }
        if (damageAboutToApply <= 0.0F) {
            return;
        }
        if (!(target instanceof class_3222 player) || isFinalizing(player.method_5667())) {
            return;
        }
        if (source == null || source.method_5529() == null) {
            return;
        }
        // Only the latest qualifying hit per player is kept, because put overwrites any earlier
        // snapshot.
        RecentHit hit = new RecentHit();
        hit.expiresAtTick = currentTick + ProtectionConfig.shieldGhostWindowTicks();
        hit.damageAmount = damageAboutToApply;
        hit.healthBefore = player.method_6032();
        // The slot order must match armorSlots in onUseItem, because restoration pairs saved
        // values with slots by index.
        hit.armorDamageBefore = new int[] {
                player.method_6118(net.minecraft.class_1304.field_6169).method_7919(),
                player.method_6118(net.minecraft.class_1304.field_6174).method_7919(),
                player.method_6118(net.minecraft.class_1304.field_6172).method_7919(),
                player.method_6118(net.minecraft.class_1304.field_6166).method_7919()
        };
        RECENT_HITS.put(player.method_5667(), hit);
    }

    private static net.minecraft.class_1269 onUseItem(
            net.minecraft.class_1657 genericPlayer, net.minecraft.class_1937 world, net.minecraft.class_1268 hand) {
        // Every path returns class_1269.field_5811, so the callback result is the same whether or
        // not a rollback happened.
        if (!(genericPlayer instanceof class_3222 player) || world.method_8608()) {
            return net.minecraft.class_1269.field_5811;
        }
        if (!ProtectionConfig.shieldGhostFixEnabled()) {
            return net.minecraft.class_1269.field_5811;
        }

        net.minecraft.class_1799 raised = player.method_5998(hand);
        if (raised.method_7960() || raised.method_7909() != net.minecraft.class_1802.field_8255) {
            return net.minecraft.class_1269.field_5811;
        }
        // The entry is removed even if it has expired, so a single raise consumes it. Expiry is
        // inclusive: currentTick equal to expiresAtTick still rolls back.
        RecentHit hit = RECENT_HITS.remove(player.method_5667());
        if (hit == null || currentTick > hit.expiresAtTick) {
            return net.minecraft.class_1269.field_5811;
        }

        // Restores the method_6032 value captured before the hit, capped at method_6063.
        player.method_6033(Math.min(player.method_6063(), hit.healthBefore));
        net.minecraft.class_1304[] armorSlots = {
                net.minecraft.class_1304.field_6169,
                net.minecraft.class_1304.field_6174,
                net.minecraft.class_1304.field_6172,
                net.minecraft.class_1304.field_6166
        };
        for (int i = 0; i < armorSlots.length; i++) {
            net.minecraft.class_1799 piece = player.method_6118(armorSlots[i]);
            if (!piece.method_7960()) {
                piece.method_7974(hit.armorDamageBefore[i]);
            }
        }

        // The field_5810 hand maps to slot field_6171, and any other hand maps to field_6173. The
        // hit's damage is rounded up before it is passed to method_7970, so 6.5 becomes 7.
        net.minecraft.class_1304 shieldSlot = hand == net.minecraft.class_1268.field_5810
                ? net.minecraft.class_1304.field_6171
                : net.minecraft.class_1304.field_6173;
        raised.method_7970((int) Math.ceil(hit.damageAmount), player, shieldSlot);
        return net.minecraft.class_1269.field_5811;
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) {
            return;
        }
        // Entries for which resolve returns false stay for the next tick.
        ACTIVE.entrySet().removeIf(entry -> resolve(server, entry.getValue()));
    }

    /**
     * Checks run in order: player gone, protection stack, method_6032 above 1, deadline reached.
     * Because the stack check runs first, a stack picked up during the grace still saves the
     * player.
     */
    private static boolean resolve(MinecraftServer server, GraceState state) {
        class_3222 player = server.method_3760().method_14602(state.player);
        if (player == null) {
            return true;
        }

        net.minecraft.class_1799 protection = findDeathProtectionStack(player);
        if (protection != null) {
            saveWithProtection(player, protection);
            return true;
        }

        if (player.method_6032() > 1.0F) {
            return true;
        }
        if (currentTick >= state.expiresAtTick) {
            finalizeDeath(player, state);
            return true;
        }
        return false;
    }

    /**
     * The main hand is checked before the off hand, so that stack is the one consumed when both
     * qualify.
     */
    private static net.minecraft.class_1799 findDeathProtectionStack(class_3222 player) {
        net.minecraft.class_1799 main = player.method_5998(net.minecraft.class_1268.field_5808);
        if (main != null && !main.method_7960() && main.method_57826(net.minecraft.class_9334.field_54274)) {
            return main;
        }
        net.minecraft.class_1799 off = player.method_5998(net.minecraft.class_1268.field_5810);
        if (off != null && !off.method_7960() && off.method_57826(net.minecraft.class_9334.field_54274)) {
            return off;
        }
        return null;
    }

    /**
     * Sets the value to 1.0, applies the component's method_64201, and takes one item unless
     * field_7477 is set. It then sends status byte 35 to the world.
     */
    private static void saveWithProtection(class_3222 player, net.minecraft.class_1799 stack) {
        class_10216 component = stack.method_58694(net.minecraft.class_9334.field_54274);
        player.method_6033(1.0F);
        if (component != null) {
            component.method_64201(stack, player);
        }
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        player.method_51469().method_8421(player, (byte) 35);
    }

    /**
     * While marked, applyGraceClamp returns damage unchanged, so a call that re-enters it during
     * method_64397 is not clamped again. The accessor timer is reset to 0 before the stored source
     * and shortfall are applied.
     */
    private static void finalizeDeath(class_3222 player, GraceState state) {
        FINALIZING.add(player.method_5667());
        try {
            ((EntityAccessor) player).protection$setTimeUntilRegen(0);
            player.method_64397(player.method_51469(), state.source, state.shortfall);
        } finally {
            FINALIZING.remove(player.method_5667());
        }
    }

    public static void finalizeIfPending(class_3222 player) {
        if (player == null) {
            return;
        }
        // Removing the entry before finalizing means tick cannot finalize the same grace a second
        // time.
        GraceState state = ACTIVE.remove(player.method_5667());
        if (state != null) {
            finalizeDeath(player, state);
        }
    }

    private static final class GraceState {
        UUID player;
        long expiresAtTick;
        float shortfall;
        class_1282 source;
    }

    private static final class PingState {
        /**
         * A value of -1 means no sample has been taken yet. It is replaced on the first samplePing
         * pass.
         */
        double baselineMs = -1.0;
        long lagSpikeUntilTick;
    }

    private static final class RecentHit {
        long expiresAtTick;
        float damageAmount;
        float healthBefore;
        int[] armorDamageBefore;
    }
}
