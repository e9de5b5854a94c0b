// Stand-in for Minecraft's World (class_1937, with the members of WorldView, WorldAccess, BlockView, EntityView and the other world interfaces): plain state, intermediary names only.
package net.minecraft;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * A world of one server: its blocks, block entities, entities, time, weather, spawn point and
 * border.
 *
 * Blocks: every world is a flat world from y -64 to 319: bedrock at -64, stone up to 61, dirt at
 * 62 and 63, a grass block at 64 and air above. Blocks that were set differ from that layout and
 * are kept by position.
 *
 * Entities: the players are the online players (player manager) whose world is this one; other
 * entities are in the world from spawnEntity until they are removed or move to another world.
 *
 * Sounds, particles, world events and entity statuses have no client to go to; they are kept as
 * lines in hostEvents() (the newest 256) so that what was played can be read back.
 */
public class class_1937 {
    public static final class_5321<class_1937> field_25179 = hostKey("overworld");  // OVERWORLD
    public static final class_5321<class_1937> field_25180 = hostKey("the_nether");  // NETHER
    public static final class_5321<class_1937> field_25181 = hostKey("the_end");  // END

    private static final int HOST_BOTTOM_Y = -64;
    private static final int HOST_TOP_Y = 319;
    private static final int HOST_SURFACE_Y = 64;
    private static final int HOST_SEA_LEVEL = 63;
    private static final int HOST_DAY_TICKS = 24000;
    private static final int HOST_EVENT_LIMIT = 256;

    private final MinecraftServer hostServer;
    private final class_5321<class_1937> hostKey;
    private final Map<class_2338, class_2680> hostBlocks = new HashMap<>();
    private final Map<class_2338, class_2586> hostBlockEntities = new HashMap<>();
    private final Set<class_2338> hostLightSources = new HashSet<>();
    private final List<class_1297> hostEntities = new ArrayList<>();
    private final List<String> hostEvents = new ArrayList<>();
    private final class_5819 hostRandom = class_5819.method_43047();
    private final class_2784 hostBorder = new class_2784();
    private final class_8109 hostDamageSources = new class_8109();
    private final HostSpawnPoint hostSpawn = new HostSpawnPoint(new class_2338(0, HOST_SURFACE_Y + 1, 0));
    private int hostHighestSetY = HOST_SURFACE_Y;
    long hostTime;
    long hostTimeOfDay;
    boolean hostRaining;
    boolean hostThundering;
    int hostWeatherTicks;

    protected class_1937(MinecraftServer server, class_5321<class_1937> key) {
        this.hostServer = server;
        this.hostKey = key;
    }

    private static class_5321<class_1937> hostKey(String path) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60656(path));
    }

    // Blocks

    public class_2680 method_8320(class_2338 a0) {  // getBlockState
        class_2680 state = hostBlocks.get(a0);
        return state != null ? state : hostLayout(a0.method_10264());
    }

    public class_3610 method_8316(class_2338 a0) {  // getFluidState
        return method_8320(a0).method_26227();
    }

    public class_2586 method_8321(class_2338 a0) {  // getBlockEntity
        return hostBlockEntities.get(a0);
    }

    public boolean method_8501(class_2338 a0, class_2680 a1) {  // setBlockState
        return method_8652(a0, a1, 3);
    }

    // Places the state; false when the position is outside the build height or already holds it.
    // A block entity goes with its block: replacing the block drops it, placing one that has one
    // makes a new one. The flags (block updates, client sync) have nothing to act on here.
    public boolean method_8652(class_2338 a0, class_2680 a1, int a2) {  // setBlockState
        int y = a0.method_10264();
        if (y < HOST_BOTTOM_Y || y > HOST_TOP_Y) return false;
        class_2680 old = method_8320(a0);
        if (old == a1) return false;
        if (a1 == hostLayout(y)) {
            hostBlocks.remove(a0);
        } else {
            hostBlocks.put(a0, a1);
            if (!a1.method_26215()) hostHighestSetY = Math.max(hostHighestSetY, y);
        }
        if (a1.method_26204().hostLight > 0) hostLightSources.add(a0);
        else hostLightSources.remove(a0);
        if (old.method_26204() != a1.method_26204()) {
            hostBlockEntities.remove(a0);
            class_2586 blockEntity = a1.method_26204().hostCreateBlockEntity(a0, a1);
            if (blockEntity != null) hostBlockEntities.put(a0, blockEntity);
        }
        return true;
    }

    /**
     * A new chunk object on every call, unlike the game, where a loaded chunk stays one object;
     * compare chunks by their coordinates, not by identity.
     */
    public class_2818 method_8497(int a0, int a1) {  // getChunk
        return new class_2818(this, a0, a1);
    }

    public int method_31607() { return HOST_BOTTOM_Y; }  // getBottomY
    public int method_31600() { return HOST_TOP_Y; }  // getTopYInclusive
    public int method_8615() { return HOST_SEA_LEVEL; }  // getSeaLevel

    // The y just above the highest block of the column that counts for the heightmap; the bottom
    // y when none does.
    public int method_8624(class_2902.class_2903 a0, int a1, int a2) {  // getTopY
        for (int y = Math.min(HOST_TOP_Y, hostHighestSetY); y >= HOST_BOTTOM_Y; y--) {
            if (a0.hostCounts(method_8320(new class_2338(a1, y, a2)))) return y + 1;
        }
        return HOST_BOTTOM_Y;
    }

    public class_2338 method_8598(class_2902.class_2903 a0, class_2338 a1) {  // getTopPosition
        return new class_2338(a1.method_10263(), method_8624(a0, a1.method_10263(), a1.method_10260()), a1.method_10260());
    }

    // Open to the sky: no full solid block above the position, nor at it.
    public boolean method_8311(class_2338 a0) {  // isSkyVisible
        for (int y = Math.min(HOST_TOP_Y, hostHighestSetY); y >= a0.method_10264(); y--) {
            class_2338 pos = new class_2338(a0.method_10263(), y, a0.method_10260());
            if (method_8320(pos).method_26212(this, pos)) return false;
        }
        return true;
    }

    // The brighter of sky light (15 under open sky, less the darkness of night and bad weather; 0
    // under cover) and block light (a source's level less one per block of distance).
    public int method_22339(class_2338 a0) {  // getLightLevel
        int sky = method_8311(a0) ? 15 - hostAmbientDarkness() : 0;
        int block = 0;
        // Block light here ignores what lies between: it reaches through walls by plain block
        // distance, where in the game opaque blocks stop it.
        for (class_2338 source : hostLightSources) {
            int distance = Math.abs(source.method_10263() - a0.method_10263()) + Math.abs(source.method_10264() - a0.method_10264())
                    + Math.abs(source.method_10260() - a0.method_10260());
            block = Math.max(block, method_8320(source).method_26204().hostLight - distance);
        }
        return Math.max(sky, block);
    }

    public class_2784 method_8621() { return hostBorder; }  // getWorldBorder

    // The first block with a collision shape that the ray meets, or a miss at the ray's end.
    public class_3965 method_17742(class_3959 a0) {  // raycast
        // Only the context's start and end are used, and a colliding block counts as a whole cube;
        // the game tests each block's actual shape and the context's fluid setting.
        class_243 start = a0.hostStart;
        class_243 end = a0.hostEnd;
        double dx = end.field_1352 - start.field_1352;
        double dy = end.field_1351 - start.field_1351;
        double dz = end.field_1350 - start.field_1350;
        int x = (int) Math.floor(start.field_1352);
        int y = (int) Math.floor(start.field_1351);
        int z = (int) Math.floor(start.field_1350);
        class_2338 pos = new class_2338(x, y, z);
        if (method_8320(pos).hostCollides()) {
            return new class_3965(start, hostFacing(-dx, -dy, -dz), pos, true);
        }
        int stepX = (int) Math.signum(dx), stepY = (int) Math.signum(dy), stepZ = (int) Math.signum(dz);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tMaxX = stepX == 0 ? Double.MAX_VALUE : tDeltaX * (stepX > 0 ? x + 1 - start.field_1352 : start.field_1352 - x);
        double tMaxY = stepY == 0 ? Double.MAX_VALUE : tDeltaY * (stepY > 0 ? y + 1 - start.field_1351 : start.field_1351 - y);
        double tMaxZ = stepZ == 0 ? Double.MAX_VALUE : tDeltaZ * (stepZ > 0 ? z + 1 - start.field_1350 : start.field_1350 - z);
        while (true) {
            double t;
            class_2350 side;
            if (tMaxX <= tMaxY && tMaxX <= tMaxZ) {
                t = tMaxX;
                x += stepX;
                tMaxX += tDeltaX;
                side = stepX > 0 ? class_2350.field_11039 : class_2350.field_11034;
            } else if (tMaxY <= tMaxZ) {
                t = tMaxY;
                y += stepY;
                tMaxY += tDeltaY;
                side = stepY > 0 ? class_2350.field_11033 : class_2350.field_11036;
            } else {
                t = tMaxZ;
                z += stepZ;
                tMaxZ += tDeltaZ;
                side = stepZ > 0 ? class_2350.field_11043 : class_2350.field_11035;
            }
            if (t > 1.0) break;
            pos = new class_2338(x, y, z);
            if (method_8320(pos).hostCollides()) {
                return new class_3965(start.method_1019(new class_243(dx, dy, dz).method_1021(t)), side, pos, false);
            }
        }
        return new class_3965(end, hostFacing(dx, dy, dz), class_2338.method_49638(end), false);
    }

    // Entities

    // Adds the entity to this world and fires ENTITY_LOAD; false when it is already here. Players
    // are in the world through the player manager, so they are only announced.
    public boolean method_8649(class_1297 a0) {  // spawnEntity
        if (!(a0 instanceof class_3222)) {
            hostEntities.removeIf(e -> e.method_73183() != this || e.hostIsRemoved());
            if (hostEntities.contains(a0)) return false;
            hostEntities.add(a0);
        }
        if (this instanceof class_3218 world) ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(a0, world);
        return true;
    }

    public List<class_3222> method_18456() {  // getPlayers
        List<class_3222> players = new ArrayList<>();
        if (hostServer == null) return players;
        for (class_3222 player : hostServer.method_3760().method_14571()) {
            if (player.method_73183() == this && !player.hostIsRemoved()) players.add(player);
        }
        return players;
    }

    public List<class_1297> method_8333(class_1297 a0, class_238 a1, Predicate<? super class_1297> a2) {  // getOtherEntities
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : hostAllEntities()) {
            if (entity != a0 && entity.method_5829().method_994(a1) && a2.test(entity)) found.add(entity);
        }
        return found;
    }

    // Spectators are left out, as on the server.
    public List<class_1297> method_8335(class_1297 a0, class_238 a1) {  // getOtherEntities
        return method_8333(a0, a1, entity -> !entity.method_7325());
    }

    public <T extends class_1297> List<T> method_8390(Class<T> a0, class_238 a1, Predicate<? super T> a2) {  // getEntitiesByClass
        List<T> found = new ArrayList<>();
        for (class_1297 entity : hostAllEntities()) {
            if (!a0.isInstance(entity) || !entity.method_5829().method_994(a1)) continue;
            T typed = a0.cast(entity);
            if (a2.test(typed)) found.add(typed);
        }
        return found;
    }

    public class_1297 method_8469(int a0) {  // getEntityById
        for (class_1297 entity : hostAllEntities()) {
            if (entity.method_5628() == a0) return entity;
        }
        return null;
    }

    public class_1297 method_66347(UUID a0) {  // getEntity
        for (class_1297 entity : hostAllEntities()) {
            if (entity.method_5667().equals(a0)) return entity;
        }
        return null;
    }

    // The players first, then the other entities in the order they came.
    List<class_1297> hostAllEntities() {
        hostEntities.removeIf(e -> e.method_73183() != this || e.hostIsRemoved());
        List<class_1297> all = new ArrayList<>(method_18456());
        all.addAll(hostEntities);
        return all;
    }

    // Explosions: every entity within twice the power takes damage through its damage method (more
    // the closer it is, as on the server), then the blocks within three quarters of the power are
    // destroyed, except bedrock and fluids; with fire, a third of the cleared spots above solid
    // ground catch fire.
    public void method_8537(class_1297 a0, double a1, double a2, double a3, float a4, boolean a5, class_1937.class_7867 a6) {  // createExplosion
        hostEvent("explosion " + a6 + " power " + a4 + " at " + hostPosText(a1, a2, a3));
        double reach = a4 * 2.0;
        class_1282 source = hostDamageSources.hostOf(a0 instanceof class_1657 ? "player_explosion" : "explosion", a0,
                a0 instanceof class_1657 ? a0 : null);
        class_238 box = new class_238(a1 - reach - 1, a2 - reach - 1, a3 - reach - 1, a1 + reach + 1, a2 + reach + 1, a3 + reach + 1);
        // Unlike the game, damage ignores cover between blast and entity, and below the blocks go
        // whatever their blast resistance and drop nothing.
        for (class_1297 entity : method_8333(a0, box, entity -> true)) {
            double ex = entity.method_23317() - a1, ey = entity.method_23318() - a2, ez = entity.method_23321() - a3;
            double distance = Math.sqrt(ex * ex + ey * ey + ez * ez) / reach;
            if (distance > 1.0) continue;
            double impact = 1.0 - distance;
            float damage = (float) ((impact * impact + impact) / 2.0 * 7.0 * reach + 1.0);
            if (this instanceof class_3218 world) entity.method_64397(world, source, damage);
        }
        double radius = a4 * 0.75;
        int r = (int) Math.ceil(radius);
        class_2338 center = class_2338.method_49637(a1, a2, a3);
        List<class_2338> cleared = new ArrayList<>();
        for (class_2338 pos : class_2338.method_10097(center.method_10069(-r, -r, -r), center.method_10069(r, r, r))) {
            double bx = pos.method_10263() + 0.5 - a1, by = pos.method_10264() + 0.5 - a2, bz = pos.method_10260() + 0.5 - a3;
            if (bx * bx + by * by + bz * bz > radius * radius) continue;
            class_2680 state = method_8320(pos);
            if (state.method_26215() || state.method_27852(class_2246.field_9987) || !state.method_26227().method_15769()) continue;
            method_8501(pos, class_2246.field_10124.method_9564());
            cleared.add(pos);
        }
        if (a5) {
            for (class_2338 pos : cleared) {
                if (hostRandom.method_43048(3) == 0 && method_8320(pos).method_26215()
                        && method_8320(pos.method_10074()).method_26212(this, pos.method_10074())) {
                    method_8501(pos, class_2246.field_10036.method_9564());
                }
            }
        }
    }

    // Time, randomness, server

    public long method_75260() { return hostTime; }  // getTime
    public long method_8532() { return hostTimeOfDay; }  // getTimeOfDay

    // Sets the time of day (0 = sunrise, 6000 = noon, 13000 = night, 18000 = midnight).
    public void hostSetTimeOfDay(long time) {
        hostTimeOfDay = time;
    }

    public class_5819 method_8409() { return hostRandom; }  // getRandom
    public MinecraftServer method_8503() { return hostServer; }  // getServer
    public boolean method_8608() { return false; }  // isClient
    public class_5321<class_1937> method_27983() { return hostKey; }  // getRegistryKey
    public class_8109 method_48963() { return hostDamageSources; }  // getDamageSources

    public class_5455 method_30349() {  // getRegistryManager
        // Null with no server, where the game always has a registry manager.
        return hostServer == null ? null : hostServer.method_30611();
    }

    public HostSpawnPoint method_74854() { return hostSpawn; }  // getSpawnPoint

    // Sounds, world events and statuses

    public void method_8396(class_1657 a0, class_2338 a1, class_3414 a2, class_3419 a3, float a4, float a5) {  // playSound
        hostEvent("sound " + a2 + " at " + a1.method_23854());
    }

    public void method_43128(class_1657 a0, double a1, double a2, double a3, class_3414 a4, class_3419 a5, float a6, float a7) {  // playSound
        hostEvent("sound " + a4 + " at " + hostPosText(a1, a2, a3));
    }

    public void method_60511(class_1657 a0, double a1, double a2, double a3, class_6880<class_3414> a4, class_3419 a5, float a6, float a7) {  // playSound
        hostEvent("sound " + a4.method_55840() + " at " + hostPosText(a1, a2, a3));
    }

    public void method_20290(int a0, class_2338 a1, int a2) {  // syncWorldEvent
        hostEvent("world event " + a0 + " at " + a1.method_23854() + " data " + a2);
    }

    public void method_8421(class_1297 a0, byte a1) {  // sendEntityStatus
        hostEvent("entity status " + a1 + " of " + a0.method_5477().getString());
    }

    // What was played in this world, oldest first (at most the newest 256 lines).
    public List<String> hostEvents() {
        return new ArrayList<>(hostEvents);
    }

    void hostEvent(String line) {
        hostEvents.add(line);
        if (hostEvents.size() > HOST_EVENT_LIMIT) hostEvents.remove(0);
    }

    // Helpers

    private class_2680 hostLayout(int y) {
        if (y < HOST_BOTTOM_Y || y > HOST_SURFACE_Y) return class_2246.field_10124.method_9564();
        if (y == HOST_BOTTOM_Y) return class_2246.field_9987.method_9564();
        if (y < HOST_SURFACE_Y - 2) return class_2246.field_10340.method_9564();
        if (y < HOST_SURFACE_Y) return class_2246.field_10566.method_9564();
        return class_2246.field_10219.method_9564();
    }

    // How much night and bad weather darken the sky (0 at noon in clear weather, 11 at night).
    private int hostAmbientDarkness() {
        double dayPart = (hostTimeOfDay % HOST_DAY_TICKS) / (double) HOST_DAY_TICKS - 0.25;
        dayPart -= Math.floor(dayPart);
        double skyAngle = (dayPart * 2.0 + (0.5 - Math.cos(dayPart * Math.PI) / 2.0)) / 3.0;
        double light = Math.max(0.0, Math.min(1.0, Math.cos(skyAngle * Math.PI * 2.0) * 2.0 + 0.5));
        if (hostRaining) light *= 1.0 - 5.0 / 16.0;
        if (hostThundering) light *= 1.0 - 5.0 / 16.0;
        return (int) ((1.0 - light) * 11.0);
    }

    private static class_2350 hostFacing(double dx, double dy, double dz) {
        double ax = Math.abs(dx), ay = Math.abs(dy), az = Math.abs(dz);
        if (ax >= ay && ax >= az) return dx > 0 ? class_2350.field_11034 : class_2350.field_11039;
        if (ay >= az) return dy > 0 ? class_2350.field_11036 : class_2350.field_11033;
        return dz > 0 ? class_2350.field_11035 : class_2350.field_11043;
    }

    private static String hostPosText(double x, double y, double z) {
        return String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", x, y, z);
    }

    // Where players appear in this world.
    public static final class HostSpawnPoint {
        private final class_2338 hostPos;

        HostSpawnPoint(class_2338 pos) {
            this.hostPos = pos;
        }

        public class_2338 method_74897() { return hostPos; }  // getPos
    }

    public static enum class_7867 {
        field_40891;  // TNT
    }
}
