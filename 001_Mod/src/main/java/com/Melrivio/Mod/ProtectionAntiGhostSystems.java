/*
 * Delays lethal attacker-caused damage to server players by leaving them at 1 health for a
 * ping-scaled grace window, then applies the remaining damage when the window expires unless a
 * death-protection item or recovered health intervenes first. It also zeroes damage during
 * detected ping spikes, and when a shield is raised soon after a hit it restores the pre-hit
 * health and armor durability and charges the shield instead. All state lives in static maps keyed
 * by player UUID, measured against a tick counter that the end-of-tick handler advances before
 * sampling ping and resolving windows. On disconnect any pending death is applied and the
 * per-player entries are dropped.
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
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ProtectionAntiGhostSystems {
    /**
     * Pending grace windows by player UUID; an entry lives from a clamped lethal hit until
     * resolve, a chained hit or a disconnect removes it.
     */
    private static final Map<UUID, GraceState> ACTIVE = new HashMap<>();
    /**
     * Holds a UUID only while finalizeDeath runs its damage call, so the public hooks reached from
     * inside that call pass the damage through untouched.
     */
    private static final Set<UUID> FINALIZING = Collections.newSetFromMap(new ConcurrentHashMap<>());
    private static final Map<UUID, PingState> PING = new HashMap<>();
    private static final Map<UUID, RecentHit> RECENT_HITS = new HashMap<>();
    /**
     * Counts END_SERVER_TICK events since register; every expiry tick stored in the state classes
     * is compared against it.
     */
    private static long currentTick;

    private ProtectionAntiGhostSystems() {
    }

    public static void register() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // The counter is bumped first, so a window armed at tick T with N grace ticks is
            // finalized on the Nth end-of-tick event after arming.
            currentTick++;
            samplePing(server);
            tick(server);
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            // Applied before the maps are cleared so a player leaving mid-window still takes the
            // withheld damage; finalizeIfPending handles a null player itself.
            finalizeIfPending(handler.field_14140);
            if (handler.field_14140 != null) {
                PING.remove(handler.field_14140.method_5667());
                RECENT_HITS.remove(handler.field_14140.method_5667());
            }
        });
        UseItemCallback.EVENT.register(ProtectionAntiGhostSystems::onUseItem);
    }

    public static boolean isFinalizing(UUID uuid) {
        return uuid != null && FINALIZING.contains(uuid);
    }

    /**
     * Arms the anti-ghost grace window for a lethal hit.
     * Returns the (possibly clamped) damage that should actually be applied to health.
     */
    public static float applyGraceClamp(class_1309 target, class_1282 source, float damage) {
        // Each guard returns the damage unchanged, so only attacker-caused, lethal hits on server
        // players with a non-zero window are ever clamped.
        if (!ProtectionConfig.antiGhostEnabled()) return damage;
        if (!(target instanceof class_3222 player)) return damage;
        // Our own finalization call must never re-arm a grace window.
        if (isFinalizing(player.method_5667())) return damage;
        // Only count real entity attacks/projectiles; environmental damage lands immediately.
        if (source == null || source.method_5529() == null) return damage;
        // If damage alone doesn't reach zero, no ghost grace needed (attack will resolve naturally).
        if (damage < player.method_6032()) return damage;

        int graceTicks = computeGraceTicks(player);
        if (graceTicks <= 0) return damage;

        // Removing the entry ends the window; max(damage, shortfall) applies at least the withheld
        // amount now, e.g. at 1 HP with shortfall 5, a chained 3-damage hit returns 5.
        GraceState existing = ACTIVE.remove(player.method_5667());
        if (existing != null) {
            // Chain hit inside the grace window: don't re-clamp on top of an already-clamped
            // health (that would resurrect the player out of the clamp), just take the worse shortfall.
            return Math.max(damage, existing.shortfall);
        }

        // Leave the player at 1 HP for the duration; death fires properly after the grace window.
        float clamped = Math.max(0F, player.method_6032() - 1F);
        GraceState state = new GraceState();
        state.player = player.method_5667();
        state.expiresAtTick = currentTick + graceTicks;
        state.shortfall = damage - clamped;
        state.source = source;
        ACTIVE.put(player.method_5667(), state);
        return clamped;
    }

    /**
     * Example: 120 ms ping with multiplier 1.5 is 180 ms, ceil(180 / 50) = 4 ticks, then capped by
     * antiGhostGraceTicks; a ping of 0 yields 0 and no window.
     */
    private static int computeGraceTicks(class_3222 player) {
        int pingMs = Math.max(0, player.field_13987.method_52405());
        double windowMs = pingMs * ProtectionConfig.antiGhostPingMultiplier();
        int ticks = (int) Math.ceil(windowMs / 50.0);
        return Math.max(0, Math.min(ProtectionConfig.antiGhostGraceTicks(), ticks));
    }

    /**
     * Returns 0 while the player's spike window from samplePing is open; a player never sampled
     * has no entry and takes full damage.
     */
    public static float applyLagSpikeProtection(class_1309 target, float damage) {
        if (!ProtectionConfig.lagSpikeProtectionEnabled() || damage <= 0F) return damage;
        if (!(target instanceof class_3222 player) || isFinalizing(player.method_5667())) return damage;

        PingState state = PING.get(player.method_5667());
        if (state != null && currentTick < state.lagSpikeUntilTick) {
            return 0F;
        }
        return damage;
    }

    /**
     * Keeps an exponential moving average of each player's ping with weight 0.2; the first sample
     * only seeds the baseline. A spike needs both the absolute ping and its jump over the
     * pre-update baseline to reach their thresholds, e.g. baseline 80 and ping 400 is a jump of
     * 320, after which the baseline becomes 144.
     */
    private static void samplePing(MinecraftServer server) {
        boolean lagSpikeOn = ProtectionConfig.lagSpikeProtectionEnabled();
        for (class_3222 player : server.method_3760().method_14571()) {
            int pingMs = Math.max(0, player.field_13987.method_52405());
            PingState state = PING.computeIfAbsent(player.method_5667(), ignored -> new PingState());
            if (state.baselineMs < 0D) {
                state.baselineMs = pingMs;
                continue;
            }
            if (lagSpikeOn && pingMs >= ProtectionConfig.lagSpikePingThreshold()
                    && pingMs - state.baselineMs >= ProtectionConfig.lagSpikeJumpThreshold()) {
                // Each qualifying sample restarts the window from the current tick, so a sustained
                // spike keeps extending it.
                state.lagSpikeUntilTick = currentTick + ProtectionConfig.lagSpikeGraceTicks();
            }
            state.baselineMs += (pingMs - state.baselineMs) * 0.2D;
        }
    }

    /**
     * Snapshots health and the four armor pieces' damage values before the hit applies; a newer
     * hit overwrites the older snapshot.
     */
    public static void recordRecentHit(class_1309 target, class_1282 source, float damageAboutToApply) {
        if (!ProtectionConfig.shieldGhostFixEnabled() || damageAboutToApply <= 0F) return;
        if (!(target instanceof class_3222 player) || isFinalizing(player.method_5667())) return;
        if (source == null || source.method_5529() == null) return;

        RecentHit hit = new RecentHit();
        hit.expiresAtTick = currentTick + ProtectionConfig.shieldGhostWindowTicks();
        hit.damageAmount = damageAboutToApply;
        hit.healthBefore = player.method_6032();
        // This slot order must match armorSlots in onUseItem, which restores by index.
        hit.armorDamageBefore = new int[]{
                player.method_6118(class_1304.field_6169).method_7919(),
                player.method_6118(class_1304.field_6174).method_7919(),
                player.method_6118(class_1304.field_6172).method_7919(),
                player.method_6118(class_1304.field_6166).method_7919()
        };
        RECENT_HITS.put(player.method_5667(), hit);
    }

    /**
     * Every path returns class_1269.field_5811; the method acts only through side effects on
     * health, armor and the shield.
     */
    private static class_1269 onUseItem(class_1657 genericPlayer, class_1937 world, class_1268 hand) {
        if (!(genericPlayer instanceof class_3222 player) || world.method_8608()) {
            return class_1269.field_5811;
        }
        if (!ProtectionConfig.shieldGhostFixEnabled()) {
            return class_1269.field_5811;
        }

        class_1799 raised = player.method_5998(hand);
        if (raised.method_7960() || raised.method_7909() != class_1802.field_8255) {
            return class_1269.field_5811;
        }

        // Removing consumes the snapshot, so one hit is refunded at most once, and an expired
        // snapshot is discarded as well.
        RecentHit hit = RECENT_HITS.remove(player.method_5667());
        if (hit == null || currentTick > hit.expiresAtTick) {
            return class_1269.field_5811;
        }

        // Capped by method_6063 so restoring the snapshot cannot exceed that limit.
        player.method_6033(Math.min(player.method_6063(), hit.healthBefore));

        class_1304[] armorSlots = new class_1304[]{
                class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166
        };
        for (int i = 0; i < armorSlots.length; i++) {
            class_1799 piece = player.method_6118(armorSlots[i]);
            if (!piece.method_7960()) {
                piece.method_7974(hit.armorDamageBefore[i]);
            }
        }

        class_1304 shieldSlot = hand == class_1268.field_5810 ? class_1304.field_6171 : class_1304.field_6173;
        // The shield absorbs the refunded hit rounded up, e.g. 4.2 damage costs 5.
        raised.method_7970((int) Math.ceil(hit.damageAmount), player, shieldSlot);
        return class_1269.field_5811;
    }

    private static void tick(MinecraftServer server) {
        if (ACTIVE.isEmpty()) return;
        // Drops every window whose resolve returns true; the rest wait for a later tick.
        ACTIVE.entrySet().removeIf(entry -> resolve(server, entry.getValue()));
    }

    /**
     * Order matters: an offline player drops the window, a protection item saves before the health
     * check, health above 1 cancels, and only then does expiry finalize.
     */
    private static boolean resolve(MinecraftServer server, GraceState state) {
        class_3222 player = server.method_3760().method_14602(state.player);
        if (player == null) return true;

        // Checked every tick, so a protection item brought into either hand during the window
        // still saves the player.
        class_1799 protection = findDeathProtectionStack(player);
        if (protection != null) {
            saveWithProtection(player, protection);
            return true;
        }
        // If health is recovering above 1 HP by natural means (regen, another source), no ghost kill.
        if (player.method_6032() > 1F) return true;
        if (currentTick >= state.expiresAtTick) {
            finalizeDeath(player, state);
            return true;
        }
        return false;
    }

    private static class_1799 findDeathProtectionStack(class_3222 player) {
        class_1799 main = player.method_5998(class_1268.field_5808);
        if (main != null && !main.method_7960() && main.method_57826(class_9334.field_54274)) {
            return main;
        }
        class_1799 off = player.method_5998(class_1268.field_5810);
        if (off != null && !off.method_7960() && off.method_57826(class_9334.field_54274)) {
            return off;
        }
        return null;
    }

    /**
     * Sets health to 1, applies the item's component effects, consumes one item unless the
     * field_7477 flag is set, and sends entity status byte 35 to the world.
     */
    private static void saveWithProtection(class_3222 player, class_1799 stack) {
        class_10216 component = stack.method_58694(class_9334.field_54274);
        player.method_6033(1F);
        if (component != null) {
            component.method_64201(stack, player);
        }
        if (!player.method_31549().field_7477) {
            stack.method_7934(1);
        }
        player.method_51469().method_8421(player, (byte) 35);
    }

    /**
     * The try/finally removes the UUID from FINALIZING even if the damage call throws, so later
     * hits are not passed through unclamped.
     */
    private static void finalizeDeath(class_3222 player, GraceState state) {
        FINALIZING.add(player.method_5667());
        try {
            // Strip the hurt cooldown so the killing blow actually lands.
            ((EntityAccessor) player).protection$setTimeUntilRegen(0);
            // Deals only the withheld shortfall, with the original source, on top of the 1 HP left
            // by the clamp.
            player.method_64397(player.method_51469(), state.source, state.shortfall);
        } finally {
            FINALIZING.remove(player.method_5667());
        }
    }

    /**
     * Applies a pending window's damage immediately instead of waiting for expiry; does nothing
     * without one.
     */
    public static void finalizeIfPending(class_3222 player) {
        if (player == null) return;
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
         * A negative baseline marks a player whose ping has not been sampled yet.
         */
        double baselineMs = -1D;
        long lagSpikeUntilTick;
    }

    private static final class RecentHit {
        long expiresAtTick;
        float damageAmount;
        float healthBefore;
        int[] armorDamageBefore;
    }
}
