// Stand-in for Minecraft's StatusEffects (class_1294): plain state, intermediary names only.
package net.minecraft;

/**
 * Only these effects are registered here, while Minecraft's StatusEffects also holds poison,
 * hunger, instant health, instant damage, saturation and others, which have no constant in this
 * stub.
 */
public class class_1294 {
    private static final class_2378<class_1291> hostRegistry = class_7923.field_41174;

    public static final class_6880<class_1291> field_5904 = hostRegister("speed", new class_1291(true)
            .hostModifier(class_5134.field_23719, "minecraft:effect.speed", 0.2, class_1322.class_1323.field_6331));  // SPEED minecraft:speed
    public static final class_6880<class_1291> field_5909 = hostRegister("slowness", new class_1291(false)
            .hostModifier(class_5134.field_23719, "minecraft:effect.slowness", -0.15, class_1322.class_1323.field_6331));  // SLOWNESS minecraft:slowness
    public static final class_6880<class_1291> field_5917 = hostRegister("haste", new class_1291(true)
            .hostModifier(class_5134.field_23723, "minecraft:effect.haste", 0.1, class_1322.class_1323.field_6331));  // HASTE minecraft:haste
    public static final class_6880<class_1291> field_5901 = hostRegister("mining_fatigue", new class_1291(false)
            .hostModifier(class_5134.field_23723, "minecraft:effect.mining_fatigue", -0.1, class_1322.class_1323.field_6331));  // MINING_FATIGUE minecraft:mining_fatigue
    public static final class_6880<class_1291> field_5910 = hostRegister("strength", new class_1291(true)
            .hostModifier(class_5134.field_23721, "minecraft:effect.strength", 3.0, class_1322.class_1323.field_6328));  // STRENGTH minecraft:strength
    /**
     * Jump boost carries no attribute modifier in this stub, whereas Minecraft's raises the safe
     * fall distance by one per level.
     */
    public static final class_6880<class_1291> field_5913 = hostRegister("jump_boost", new class_1291(true));  // JUMP_BOOST minecraft:jump_boost
    public static final class_6880<class_1291> field_5916 = hostRegister("nausea", new class_1291(false));  // NAUSEA minecraft:nausea
    public static final class_6880<class_1291> field_5924 = hostRegister("regeneration", new class_1291(true));  // REGENERATION minecraft:regeneration
    public static final class_6880<class_1291> field_5907 = hostRegister("resistance", new class_1291(true));  // RESISTANCE minecraft:resistance
    public static final class_6880<class_1291> field_5918 = hostRegister("fire_resistance", new class_1291(true));  // FIRE_RESISTANCE minecraft:fire_resistance
    public static final class_6880<class_1291> field_5923 = hostRegister("water_breathing", new class_1291(true));  // WATER_BREATHING minecraft:water_breathing
    public static final class_6880<class_1291> field_5905 = hostRegister("invisibility", new class_1291(true));  // INVISIBILITY minecraft:invisibility
    public static final class_6880<class_1291> field_5919 = hostRegister("blindness", new class_1291(false));  // BLINDNESS minecraft:blindness
    public static final class_6880<class_1291> field_5911 = hostRegister("weakness", new class_1291(false)
            .hostModifier(class_5134.field_23721, "minecraft:effect.weakness", -4.0, class_1322.class_1323.field_6328));  // WEAKNESS minecraft:weakness
    public static final class_6880<class_1291> field_5920 = hostRegister("wither", new class_1291(false));  // WITHER minecraft:wither
    /**
     * Absorption adds no max_absorption modifier here, unlike Minecraft's four per level; the
     * living entity stub takes its absorption cap from the effect itself.
     */
    public static final class_6880<class_1291> field_5898 = hostRegister("absorption", new class_1291(true));  // ABSORPTION minecraft:absorption
    public static final class_6880<class_1291> field_5912 = hostRegister("glowing", new class_1291(false));  // GLOWING minecraft:glowing
    public static final class_6880<class_1291> field_5902 = hostRegister("levitation", new class_1291(false));  // LEVITATION minecraft:levitation
    /**
     * Luck gives no luck attribute modifier in this stub, while Minecraft's adds one per level.
     */
    public static final class_6880<class_1291> field_5926 = hostRegister("luck", new class_1291(true));  // LUCK minecraft:luck
    public static final class_6880<class_1291> field_5906 = hostRegister("slow_falling", new class_1291(true));  // SLOW_FALLING minecraft:slow_falling
    public static final class_6880<class_1291> field_5900 = hostRegister("dolphins_grace", new class_1291(true));  // DOLPHINS_GRACE minecraft:dolphins_grace
    public static final class_6880<class_1291> field_18980 = hostRegister("hero_of_the_village", new class_1291(true));  // HERO_OF_THE_VILLAGE minecraft:hero_of_the_village
    public static final class_6880<class_1291> field_38092 = hostRegister("darkness", new class_1291(false));  // DARKNESS minecraft:darkness

    private static class_6880<class_1291> hostRegister(String path, class_1291 effect) {
        return hostRegistry.hostRegister("minecraft:" + path, effect);
    }
}
