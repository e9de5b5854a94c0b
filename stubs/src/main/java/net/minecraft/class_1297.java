// Stand-in for Minecraft's Entity (class_1297): plain state, intermediary names only.
package net.minecraft;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class class_1297 {
    private static final AtomicInteger hostNextId = new AtomicInteger(1);

    public int field_6008;  // timeUntilRegen 
    public int field_6012;  // age 
    public double field_6017;  // fallDistance 
    public boolean field_64356;  // velocityModified 

    private final class_1299<?> hostType;
    private final int hostId = hostNextId.getAndIncrement();
    private UUID hostUuid = UUID.randomUUID();
    private final class_5819 hostRandom = class_5819.method_43047();
    protected class_1937 hostWorld;
    private double hostX;
    private double hostY;
    private double hostZ;
    private float hostYaw;
    private float hostPitch;
    private float hostHeadYaw;
    private float hostBodyYaw;
    private double hostVx;
    private double hostVy;
    private double hostVz;
    private class_2561 hostCustomName;
    private boolean hostCustomNameVisible;
    private boolean hostSneaking;
    private boolean hostSprinting;
    private boolean hostOnGround;
    private boolean hostInvulnerable;
    private int hostFireTicks;
    private int hostAir = 300;
    private int hostFrozenTicks;
    private boolean hostRemoved;
    private class_1297 hostOwner;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.hostType = type;
        this.hostWorld = world;
    }

    public class_2561 method_5477() {  // getName
        if (hostCustomName != null) return hostCustomName;
        return class_2561.method_43470(hostType.hostDisplayName());
    }
    public class_2561 method_5797() { return hostCustomName; }  // getCustomName
    public boolean method_16914() { return hostCustomName != null; }  // hasCustomName
    public int method_5628() { return hostId; }  // getId
    public java.util.UUID method_5667() { return hostUuid; }  // getUuid
    public void hostSetUuid(UUID uuid) { hostUuid = uuid; }
    public class_238 method_5829() {  // getBoundingBox
        double half = hostType.hostWidth() / 2.0;
        return new class_238(hostX - half, hostY, hostZ - half, hostX + half, hostY + method_17682(), hostZ + half);
    }
    public class_2338 method_24515() { return class_2338.method_49637(hostX, hostY, hostZ); }  // getBlockPos
    public void method_5636(float a0) { hostBodyYaw = a0; }  // setBodyYaw
    public void method_5639(float a0) {  // setOnFireFor
        int ticks = (int) Math.floor(a0 * 20.0F);
        if (hostFireTicks < ticks) hostFireTicks = ticks;
    }
    public void method_5660(boolean a0) { hostSneaking = a0; }  // setSneaking
    public void method_5665(class_2561 a0) { hostCustomName = a0; }  // setCustomName
    public int method_5669() { return hostAir; }  // getAir
    public void method_5684(boolean a0) { hostInvulnerable = a0; }  // setInvulnerable
    public class_243 method_5720() { return hostRotationVector(hostPitch, hostYaw); }  // getRotationVector
    public void method_5728(boolean a0) { hostSprinting = a0; }  // setSprinting
    public boolean method_5757() {  // isInsideWall
        class_2338 eye = class_2338.method_49637(hostX, method_23320(), hostZ);
        return hostWorld.method_8320(eye).method_26228(hostWorld, eye);
    }
    public void method_5762(double a0, double a1, double a2) {  // addVelocity
        method_18800(hostVx + a0, hostVy + a1, hostVz + a2);
    }
    public boolean method_5765() { return false; }  // hasVehicle: nothing rides another entity in this host
    public void method_5768(class_3218 a0) { method_31472(); }  // kill
    /**
     * Lava is looked up only in the block at the entity's feet, unlike the game, which checks
     * fluid across the whole bounding box.
     */
    public boolean method_5771() {  // isInLava
        class_3610 fluid = hostWorld.method_8316(method_24515());
        return fluid.method_15767(class_3486.field_15518);
    }
    public boolean method_5799() {  // isTouchingWater
        // Any fluid other than lava in the block at the feet counts as water here, while the game
        // tracks water contact over the bounding box.
        class_3610 fluid = hostWorld.method_8316(method_24515());
        return !fluid.method_15769() && !fluid.method_15767(class_3486.field_15518);
    }
    public boolean method_5805() { return !hostRemoved; }  // isAlive
    public void method_5808(double a0, double a1, double a2, float a3, float a4) {  // refreshPositionAndAngles
        hostSetPosition(a0, a1, a2);
        method_36456(a3);
        method_36457(a4);
    }
    /**
     * The tick-delta argument is ignored here, so this gives the current facing, unlike the game,
     * which interpolates pitch and yaw between the last tick and the current one.
     */
    public class_243 method_5828(float a0) { return method_5720(); }  // getRotationVec
    public void method_5847(float a0) { hostHeadYaw = a0; }  // setHeadYaw
    public void method_5855(int a0) { hostAir = a0; }  // setAir
    public double method_5858(class_1297 a0) {  // squaredDistanceTo
        double dx = hostX - a0.hostX;
        double dy = hostY - a0.hostY;
        double dz = hostZ - a0.hostZ;
        return dx * dx + dy * dy + dz * dz;
    }
    public class_1299<?> method_5864() { return hostType; }  // getType
    public void method_5880(boolean a0) { hostCustomNameVisible = a0; }  // setCustomNameVisible
    public boolean method_5807() { return hostCustomNameVisible; }  // isCustomNameVisible
    public boolean method_7325() { return false; }  // isSpectator: only players can be spectators
    public float method_17682() { return hostType.hostHeight(); }  // getHeight
    public class_243 method_18798() { return new class_243(hostVx, hostVy, hostVz); }  // getVelocity
    public void method_18800(double a0, double a1, double a2) {  // setVelocity
        hostVx = a0;
        hostVy = a1;
        hostVz = a2;
    }
    public double method_23317() { return hostX; }  // getX
    public double method_23318() { return hostY; }  // getY
    public double method_23320() { return hostY + hostEyeHeight(); }  // getEyeY
    public double method_23321() { return hostZ; }  // getZ
    public double method_23323(double a0) { return hostY + method_17682() * a0; }  // getBodyY
    public void method_24203(double a0, double a1, double a2) { hostSetPosition(a0, a1, a2); }  // refreshPositionAfterTeleport
    public boolean method_24828() { return hostOnGround; }  // isOnGround
    public void method_31472() { hostRemoved = true; }  // discard
    public int method_31478() { return (int) Math.floor(hostY); }  // getBlockY
    public int method_32312() { return hostFrozenTicks; }  // getFrozenTicks
    public void method_32317(int a0) { hostFrozenTicks = a0; }  // setFrozenTicks
    public class_243 method_33571() { return new class_243(hostX, method_23320(), hostZ); }  // getEyePos
    public float method_36454() { return hostYaw; }  // getYaw
    public float method_36455() { return hostPitch; }  // getPitch
    public void method_36456(float a0) { hostYaw = a0 % 360.0F; }  // setYaw
    public void method_36457(float a0) { hostPitch = Math.max(-90.0F, Math.min(90.0F, a0)) % 360.0F; }  // setPitch
    /**
     * The set of relative flags is ignored, so the coordinates and angles are always taken as
     * absolute, unlike the game, where flagged values are added to the current ones.
     */
    public boolean method_48105(class_3218 a0, double a1, double a2, double a3, Set<?> a4, float a5, float a6, boolean a7) {  // teleport
        if (a0 != hostWorld) {
            hostWorld = a0;
            a0.method_8649(this);
        }
        method_5808(a1, a2, a3, a5, a6);
        hostSetVelocityZero();
        field_6017 = 0;
        return true;
    }
    public class_8109 method_48923() { return hostWorld.method_48963(); }  // getDamageSources
    public class_5455 method_56673() { return hostWorld.method_30349(); }  // getRegistryManager
    public class_5819 method_59922() { return hostRandom; }  // getRandom
    public boolean method_64397(class_3218 a0, class_1282 a1, float a2) { return false; }  // damage: plain entities take none; living ones, items and crystals override
    public void method_7432(class_1297 a0) { hostOwner = a0; }  // setOwner
    public class_1937 method_73183() { return hostWorld; }  // getEntityWorld

    // tick: one game tick of this entity, run by its world (baseTick: lava sets it burning and
    // hurts 4; burning hurts 1 every second until the fire ticks run out).
    public void method_5773() {
        field_6012++;
        if (field_6008 > 0) field_6008--;
        boolean inLava = method_5771();
        class_3218 world = hostWorld instanceof class_3218 server ? server : null;
        if (inLava && world != null) {
            method_5639(15.0F);
            class_1282 lava = method_48923().hostOf("lava", null, null);
            if (lava != null) method_64397(world, lava, 4.0F);
        }
        if (hostFireTicks > 0) {
            if (hostFireTicks % 20 == 0 && !inLava && world != null) {
                class_1282 fire = method_48923().hostOf("on_fire", null, null);
                if (fire != null) method_64397(world, fire, 1.0F);
            }
            hostFireTicks--;
        }
    }

    /** Whether this entity was removed from its world (discarded or killed). */
    public boolean hostIsRemoved() {
        return hostRemoved;
    }

    /** Whether this entity is invulnerable to the given source, as the real isInvulnerableTo. */
    protected boolean hostIsInvulnerableTo(class_1282 source) {
        return hostInvulnerable && !source.hostBypassesInvulnerability() || hostRemoved;
    }

    boolean hostIsSprinting() {
        return hostSprinting;
    }

    protected float hostEyeHeight() {
        return method_17682() * 0.85F;
    }

    /** Moves the entity and updates whether it stands on a solid block. */
    public void hostSetPosition(double x, double y, double z) {
        hostX = x;
        hostY = y;
        hostZ = z;
        hostOnGround = false;
        // Whether the entity is on the ground is decided only from a whole-number Y and the block
        // just below, not from collisions during movement as in the game.
        if (hostWorld != null && y - Math.floor(y) < 1.0E-4) {
            class_2338 below = class_2338.method_49637(x, y - 0.5, z);
            hostOnGround = hostWorld.method_8320(below).method_26212(hostWorld, below);
        }
    }

    private void hostSetVelocityZero() {
        hostVx = 0;
        hostVy = 0;
        hostVz = 0;
    }

    private static class_243 hostRotationVector(float pitch, float yaw) {
        float f = pitch * (float) (Math.PI / 180.0);
        float g = -yaw * (float) (Math.PI / 180.0);
        float h = (float) Math.cos(g);
        float i = (float) Math.sin(g);
        float j = (float) Math.cos(f);
        float k = (float) Math.sin(f);
        return new class_243(i * j, -k, h * j);
    }
}
