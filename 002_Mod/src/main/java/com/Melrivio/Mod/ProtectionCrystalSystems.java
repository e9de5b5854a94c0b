/*
 * Speeds up end crystal detonation on the server. Using a field_8301 item on a block queues the
 * position next to the clicked face. The crystal found near it is remembered per player in LAST
 * with a millisecond deadline, looked up right after the callback via server.execute and again at
 * the end of the world tick. Attacks on a crystal, on another entity, or on a block then call
 * explode, which damages the crystal as the player's attack and clears LAST.
 */
package com.Melrivio.Mod;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2338;

/**
 * Instant crystal detonation. Tracks the latest crystal placed by a player within a
 * short window and makes a following attack detonate it immediately.
 */
public final class ProtectionCrystalSystems {

    /**
     * instant is checked inside all four listeners, so flipping it takes effect at once. windowMs
     * sets how long a remembered crystal stays eligible.
     */
    public static boolean instant = true;
    public static int windowMs = 450;

    private ProtectionCrystalSystems() {}

    /**
     * The entity id allows a direct lookup. The position allows a rescan when the id no longer
     * resolves to a live crystal. untilMs is a wall-clock deadline.
     */
    private record Placed(int entityId, class_2338 pos, long untilMs) {}

    /**
     * Each map holds one entry per player, and a later placement overwrites the earlier one.
     */
    private static final java.util.Map<UUID, Placed> LAST = new ConcurrentHashMap<>();
    private static final java.util.Map<UUID, class_2338> PENDING = new ConcurrentHashMap<>();

    public static void register() {

        // Raise every end crystal's age (entity.field_6012) to at least 2 each tick
        net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents.END_WORLD_TICK.register(world -> {
            // Worlds that are not class_3218 are skipped entirely.
            if (!instant || !((Object) world instanceof net.minecraft.class_3218 sw)) return;
            try {
                for (net.minecraft.class_1297 entity : sw.method_27909()) {
                    if (entity instanceof net.minecraft.class_1511 crystal) {
                        try {
                            // Applies to every end crystal in the world on every tick, not only
                            // tracked ones.
                            if (crystal.field_6012 < 2) crystal.field_6012 = 2;
                        } catch (Throwable ignored) {}
                    }
                }
            } catch (Throwable ignored) {}

            // Resolve any crystals that landed since the placement listener queued us
            try {
                for (net.minecraft.class_3222 sp : sw.method_18456()) {
                    // Removing the entry means each queued position is resolved at most once at
                    // tick end.
                    class_2338 pending = PENDING.remove(sp.method_5667());
                    if (pending == null) continue;
                    rememberNearbyCrystal(sp, pending);
                }
            } catch (Throwable ignored) {}
        });

        // End crystal used on a block → track it briefly so any subsequent attack hits it
        net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.register(
                (player, world, hand, hit) -> {
                    if (!instant || world.method_8608()) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    if (!(player instanceof net.minecraft.class_3222 sp)) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    net.minecraft.class_1799 held = player.method_5998(hand);
                    if (held.method_7909() != net.minecraft.class_1802.field_8301) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    // method_10093 offsets the clicked position by the hit face. Clicking the top
                    // of a block at y=64 queues y=65.
                    class_2338 stand = hit.method_17777().method_10093(hit.method_17780());
                    // The crystal entity may not exist yet; look it up once this callback
                    // has finished and again at the end of the world tick.
                    PENDING.put(sp.method_5667(), stand);
                    try {
                        net.minecraft.server.MinecraftServer server = sp.method_51469().method_8503();
                        if (server != null) {
                            // PENDING is also set, so the same crystal can be looked up twice. The
                            // second lookup overwrites LAST with a fresh deadline.
                            server.execute(() -> rememberNearbyCrystal(sp, stand));
                        }
                    } catch (Throwable ignored) {}
                    return net.minecraft.class_1269.field_5811;
                });

        // Attack against an entity → detonate any recently-placed crystal instantly
        net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.register(
                (player, world, hand, entity, hit) -> {
                    if (!instant || world.method_8608()) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    if (!(player instanceof net.minecraft.class_3222 sp)) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    if (entity instanceof net.minecraft.class_1511 crystal) {
                        // A direct hit detonates that crystal and skips the tracked one.
                        explode(sp, (net.minecraft.class_3218) world, crystal);
                        return net.minecraft.class_1269.field_5811;
                    }
                    // Hitting any other entity still fires our last placed crystal
                    tryExplodeLast(sp);
                    return net.minecraft.class_1269.field_5811;
                });

        // Attack against a block where a crystal sits / was placed
        net.fabricmc.fabric.api.event.player.AttackBlockCallback.EVENT.register(
                (player, world, hand, pos, dir) -> {
                    if (!instant || world.method_8608()) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    if (!(player instanceof net.minecraft.class_3222 sp)) {
                        return net.minecraft.class_1269.field_5811;
                    }
                    // Tries the clicked block, then the block above it, then the tracked crystal.
                    // Each attempt can detonate a different crystal.
                    tryExplodeAt(sp, pos);
                    tryExplodeAt(sp, pos.method_10084());
                    tryExplodeLast(sp);
                    return net.minecraft.class_1269.field_5811;
                });
    }

    private static void rememberNearbyCrystal(net.minecraft.class_3222 player, class_2338 pos) {
        if (!(player.method_51469() instanceof net.minecraft.class_3218 world)) return;
        try {
            // The box is grown by 1.6 on every side. With several crystals inside, the last one
            // returned by method_8390 is remembered, not the nearest.
            net.minecraft.class_238 box = new net.minecraft.class_238(pos).method_1014(1.6);
            net.minecraft.class_1511 best = null;
            for (net.minecraft.class_1511 crystal :
                    world.method_8390(net.minecraft.class_1511.class,
                            box,
                            entity -> entity.method_5805())) {
                best = crystal;
                try {
                    if (crystal.field_6012 < 2) crystal.field_6012 = 2;
                } catch (Throwable ignored) {}
            }
            if (best != null) {
                LAST.put(player.method_5667(),
                        new Placed(best.method_5628(), best.method_24515(),
                                System.currentTimeMillis() + windowMs));
            }
        } catch (Throwable ignored) {}
    }

    private static void tryExplodeLast(net.minecraft.class_3222 player) {
        Placed placed = LAST.get(player.method_5667());
        // The deadline uses System.currentTimeMillis, so it does not depend on tick rate. A
        // crystal still counts at exactly untilMs.
        if (placed == null || System.currentTimeMillis() > placed.untilMs()) {
            return;
        }
        if (!(player.method_51469() instanceof net.minecraft.class_3218 world)) return;
        // The id lookup comes first. If it does not yield a live crystal, the position scan below
        // takes over.
        net.minecraft.class_1297 entity = world.method_8469(placed.entityId());
        if (entity instanceof net.minecraft.class_1511 crystal && crystal.method_5805()) {
            explode(player, world, crystal);
            return;
        }
        // Tracked crystal not found by id — scan around its remembered position instead
        tryExplodeAt(player, placed.pos());
    }

    private static void tryExplodeAt(net.minecraft.class_3222 player, class_2338 pos) {
        if (!(player.method_51469() instanceof net.minecraft.class_3218 world)) return;
        try {
            // Uses a smaller box than rememberNearbyCrystal, and only the first match is
            // detonated.
            net.minecraft.class_238 box = new net.minecraft.class_238(pos).method_1014(1.4);
            java.util.Optional<net.minecraft.class_1511> hit = world
                    .method_8390(net.minecraft.class_1511.class, box,
                            entity -> entity.method_5805())
                    .stream().findFirst();
            hit.ifPresent(crystal -> explode(player, world, crystal));
        } catch (Throwable ignored) {}
    }

    private static void explode(net.minecraft.class_3222 player,
                                net.minecraft.class_3218 world,
                                net.minecraft.class_1511 crystal) {
        try {
            if (crystal.field_6012 < 2) crystal.field_6012 = 2;
        } catch (Throwable ignored) {}
        try {
            // Damage the crystal as a player attack so it explodes
            crystal.method_64397(world, player.method_48923().method_48802(player), 1.0F);
        } catch (Throwable t) {
            // Fallback — just kill the crystal
            try { crystal.method_5768(world); } catch (Throwable ignored) {}
        }
        // Forget the tracked crystal once detonated
        LAST.remove(player.method_5667());
    }
}
