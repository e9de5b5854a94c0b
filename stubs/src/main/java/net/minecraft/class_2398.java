// Stand-in for Minecraft's ParticleTypes (class_2398): plain state, intermediary names only.
package net.minecraft;

/**
 * Particle types, registered in class_7923.field_41180 under their ids.
 */
public class class_2398 {
    public static final class_2400 field_11205 = hostRegister("crit");  // CRIT minecraft:crit
    public static final class_2400 field_11209 = hostRegister("damage_indicator");  // DAMAGE_INDICATOR minecraft:damage_indicator
    public static final class_2400 field_11211 = hostRegister("happy_villager");  // HAPPY_VILLAGER minecraft:happy_villager
    public static final class_2400 field_11214 = hostRegister("portal");  // PORTAL minecraft:portal
    public static final class_2400 field_11236 = hostRegister("explosion");  // EXPLOSION minecraft:explosion
    public static final class_2400 field_11240 = hostRegister("flame");  // FLAME minecraft:flame
    public static final class_2400 field_11247 = hostRegister("bubble");  // BUBBLE minecraft:bubble
    public static final class_2400 field_11251 = hostRegister("smoke");  // SMOKE minecraft:smoke
    public static final class_2400 field_28013 = hostRegister("snowflake");  // SNOWFLAKE minecraft:snowflake
    public static final class_2400 field_29644 = hostRegister("electric_spark");  // ELECTRIC_SPARK minecraft:electric_spark

    private static class_2400 hostRegister(String id) {
        class_2400 type = new class_2400();
        class_7923.field_41180.hostRegister(id, type);
        return type;
    }
}
