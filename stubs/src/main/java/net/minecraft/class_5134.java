// Stand-in for Minecraft's EntityAttributes (class_5134): plain state, intermediary names only.
package net.minecraft;

public class class_5134 {
    private static final class_2378<class_1320> hostRegistry = class_7923.field_41190;

    public static final class_6880<class_1320> field_23716 = hostRegister("max_health", 20.0, 1.0, 1024.0);  // MAX_HEALTH minecraft:max_health
    public static final class_6880<class_1320> field_23717 = hostRegister("follow_range", 32.0, 0.0, 2048.0);  // FOLLOW_RANGE minecraft:follow_range
    public static final class_6880<class_1320> field_23719 = hostRegister("movement_speed", 0.7, 0.0, 1024.0);  // MOVEMENT_SPEED minecraft:movement_speed
    public static final class_6880<class_1320> field_23721 = hostRegister("attack_damage", 2.0, 0.0, 2048.0);  // ATTACK_DAMAGE minecraft:attack_damage
    public static final class_6880<class_1320> field_23723 = hostRegister("attack_speed", 4.0, 0.0, 1024.0);  // ATTACK_SPEED minecraft:attack_speed
    public static final class_6880<class_1320> field_23725 = hostRegister("armor_toughness", 0.0, 0.0, 20.0);  // ARMOR_TOUGHNESS minecraft:armor_toughness
    public static final class_6880<class_1320> field_49076 = hostRegister("block_break_speed", 1.0, 0.0, 1024.0);  // BLOCK_BREAK_SPEED minecraft:block_break_speed
    // Armor points: read through class_1309.method_6096 (getArmor); armor items add to it.
    static final class_6880<class_1320> hostArmor = hostRegister("armor", 0.0, 0.0, 30.0);

    private static class_6880<class_1320> hostRegister(String path, double defaultValue, double min, double max) {
        return hostRegistry.hostRegister("minecraft:" + path, new class_1320(defaultValue, min, max));
    }
}
