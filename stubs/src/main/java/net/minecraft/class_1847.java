// Stand-in for Minecraft's Potions (class_1847): plain state, intermediary names only.
package net.minecraft;

/**
 * The vanilla potions, registered in class_7923.field_41179 under their ids with their effects.
 */
public class class_1847 {
    /**
     * Registers the vanilla potions in declaration order through class_7923.field_41179's
     * hostRegister, each with its id, a base name shared by its long and strong forms, and its
     * effects given as effect id, duration in ticks and amplifier.
     */
    public static final class_6880<class_1842> field_8991 = hostRegister("water", "water");  // WATER minecraft:water
    public static final class_6880<class_1842> field_8967 = hostRegister("mundane", "mundane");  // MUNDANE minecraft:mundane
    public static final class_6880<class_1842> field_8985 = hostRegister("thick", "thick");  // THICK minecraft:thick
    public static final class_6880<class_1842> field_8999 = hostRegister("awkward", "awkward");  // AWKWARD minecraft:awkward
    public static final class_6880<class_1842> field_8968 = hostRegister("night_vision", "night_vision", "night_vision", 3600, 0);  // NIGHT_VISION minecraft:night_vision
    public static final class_6880<class_1842> field_8981 = hostRegister("long_night_vision", "night_vision", "night_vision", 9600, 0);  // LONG_NIGHT_VISION minecraft:long_night_vision
    public static final class_6880<class_1842> field_8997 = hostRegister("invisibility", "invisibility", "invisibility", 3600, 0);  // INVISIBILITY minecraft:invisibility
    public static final class_6880<class_1842> field_9000 = hostRegister("long_invisibility", "invisibility", "invisibility", 9600, 0);  // LONG_INVISIBILITY minecraft:long_invisibility
    public static final class_6880<class_1842> field_8979 = hostRegister("leaping", "leaping", "jump_boost", 3600, 0);  // LEAPING minecraft:leaping
    public static final class_6880<class_1842> field_8971 = hostRegister("long_leaping", "leaping", "jump_boost", 9600, 0);  // LONG_LEAPING minecraft:long_leaping
    public static final class_6880<class_1842> field_8998 = hostRegister("strong_leaping", "leaping", "jump_boost", 1800, 1);  // STRONG_LEAPING minecraft:strong_leaping
    public static final class_6880<class_1842> field_8987 = hostRegister("fire_resistance", "fire_resistance", "fire_resistance", 3600, 0);  // FIRE_RESISTANCE minecraft:fire_resistance
    public static final class_6880<class_1842> field_8969 = hostRegister("long_fire_resistance", "fire_resistance", "fire_resistance", 9600, 0);  // LONG_FIRE_RESISTANCE minecraft:long_fire_resistance
    public static final class_6880<class_1842> field_9005 = hostRegister("swiftness", "swiftness", "speed", 3600, 0);  // SWIFTNESS minecraft:swiftness
    public static final class_6880<class_1842> field_8983 = hostRegister("long_swiftness", "swiftness", "speed", 9600, 0);  // LONG_SWIFTNESS minecraft:long_swiftness
    public static final class_6880<class_1842> field_8966 = hostRegister("strong_swiftness", "swiftness", "speed", 1800, 1);  // STRONG_SWIFTNESS minecraft:strong_swiftness
    public static final class_6880<class_1842> field_8996 = hostRegister("slowness", "slowness", "slowness", 1800, 0);  // SLOWNESS minecraft:slowness
    public static final class_6880<class_1842> field_8989 = hostRegister("long_slowness", "slowness", "slowness", 4800, 0);  // LONG_SLOWNESS minecraft:long_slowness
    public static final class_6880<class_1842> field_8976 = hostRegister("strong_slowness", "slowness", "slowness", 400, 3);  // STRONG_SLOWNESS minecraft:strong_slowness
    public static final class_6880<class_1842> field_8990 = hostRegister("turtle_master", "turtle_master", "slowness", 400, 3, "resistance", 400, 2);  // TURTLE_MASTER minecraft:turtle_master
    public static final class_6880<class_1842> field_8988 = hostRegister("long_turtle_master", "turtle_master", "slowness", 800, 3, "resistance", 800, 2);  // LONG_TURTLE_MASTER minecraft:long_turtle_master
    public static final class_6880<class_1842> field_8977 = hostRegister("strong_turtle_master", "turtle_master", "slowness", 400, 5, "resistance", 400, 3);  // STRONG_TURTLE_MASTER minecraft:strong_turtle_master
    public static final class_6880<class_1842> field_8994 = hostRegister("water_breathing", "water_breathing", "water_breathing", 3600, 0);  // WATER_BREATHING minecraft:water_breathing
    public static final class_6880<class_1842> field_9001 = hostRegister("long_water_breathing", "water_breathing", "water_breathing", 9600, 0);  // LONG_WATER_BREATHING minecraft:long_water_breathing
    public static final class_6880<class_1842> field_8963 = hostRegister("healing", "healing", "instant_health", 1, 0);  // HEALING minecraft:healing
    public static final class_6880<class_1842> field_8980 = hostRegister("strong_healing", "healing", "instant_health", 1, 1);  // STRONG_HEALING minecraft:strong_healing
    public static final class_6880<class_1842> field_9004 = hostRegister("harming", "harming", "instant_damage", 1, 0);  // HARMING minecraft:harming
    public static final class_6880<class_1842> field_8973 = hostRegister("strong_harming", "harming", "instant_damage", 1, 1);  // STRONG_HARMING minecraft:strong_harming
    public static final class_6880<class_1842> field_8982 = hostRegister("poison", "poison", "poison", 900, 0);  // POISON minecraft:poison
    public static final class_6880<class_1842> field_9002 = hostRegister("long_poison", "poison", "poison", 1800, 0);  // LONG_POISON minecraft:long_poison
    public static final class_6880<class_1842> field_8972 = hostRegister("strong_poison", "poison", "poison", 432, 1);  // STRONG_POISON minecraft:strong_poison
    public static final class_6880<class_1842> field_8986 = hostRegister("regeneration", "regeneration", "regeneration", 900, 0);  // REGENERATION minecraft:regeneration
    public static final class_6880<class_1842> field_9003 = hostRegister("long_regeneration", "regeneration", "regeneration", 1800, 0);  // LONG_REGENERATION minecraft:long_regeneration
    public static final class_6880<class_1842> field_8992 = hostRegister("strong_regeneration", "regeneration", "regeneration", 450, 1);  // STRONG_REGENERATION minecraft:strong_regeneration
    public static final class_6880<class_1842> field_8978 = hostRegister("strength", "strength", "strength", 3600, 0);  // STRENGTH minecraft:strength
    public static final class_6880<class_1842> field_8965 = hostRegister("long_strength", "strength", "strength", 9600, 0);  // LONG_STRENGTH minecraft:long_strength
    public static final class_6880<class_1842> field_8993 = hostRegister("strong_strength", "strength", "strength", 1800, 1);  // STRONG_STRENGTH minecraft:strong_strength
    public static final class_6880<class_1842> field_8975 = hostRegister("weakness", "weakness", "weakness", 1800, 0);  // WEAKNESS minecraft:weakness
    public static final class_6880<class_1842> field_8970 = hostRegister("long_weakness", "weakness", "weakness", 4800, 0);  // LONG_WEAKNESS minecraft:long_weakness
    private static final class_6880<class_1842> HOST_LUCK = hostRegister("luck", "luck", "luck", 6000, 0);
    public static final class_6880<class_1842> field_8974 = hostRegister("slow_falling", "slow_falling", "slow_falling", 1800, 0);  // SLOW_FALLING minecraft:slow_falling
    public static final class_6880<class_1842> field_8964 = hostRegister("long_slow_falling", "slow_falling", "slow_falling", 4800, 0);  // LONG_SLOW_FALLING minecraft:long_slow_falling
    public static final class_6880<class_1842> field_50153 = hostRegister("wind_charged", "wind_charged", "wind_charged", 3600, 0);  // WIND_CHARGED minecraft:wind_charged
    public static final class_6880<class_1842> field_50154 = hostRegister("weaving", "weaving", "weaving", 3600, 0);  // WEAVING minecraft:weaving
    public static final class_6880<class_1842> field_50155 = hostRegister("oozing", "oozing", "oozing", 3600, 0);  // OOZING minecraft:oozing
    public static final class_6880<class_1842> field_50156 = hostRegister("infested", "infested", "infested", 3600, 0);  // INFESTED minecraft:infested

    private static class_6880<class_1842> hostRegister(String id, String baseName, Object... effects) {
        return class_7923.field_41179.hostRegister(id, new class_1842(baseName, effects));
    }
}
