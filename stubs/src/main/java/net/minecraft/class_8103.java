// Stand-in for Minecraft's DamageTypeTags (class_8103): plain state, intermediary names only.
package net.minecraft;

/**
 * Each tag key carries its members here. Minecraft's holds only a registry and an id, and the
 * members come from data packs.
 */
public class class_8103 {
    static final class_5321<class_2378<Object>> hostDamageTypes = class_5321.hostOfRegistry(class_2960.method_60656("damage_type"));

    // The vanilla contents of each tag (data/minecraft/tags/damage_type), for the damage types this host deals.
    public static final class_6862<Object> field_42245 = hostTag("bypasses_enchantments")  // BYPASSES_ENCHANTMENTS 
            .hostAdd("sonic_boom");
    public static final class_6862<Object> field_42246 = hostTag("is_fire")  // IS_FIRE 
            .hostAdd("in_fire", "campfire", "on_fire", "lava", "hot_floor", "unattributed_fireball", "fireball");
    public static final class_6862<Object> field_42247 = hostTag("is_projectile")  // IS_PROJECTILE 
            .hostAdd("arrow", "trident", "mob_projectile", "unattributed_fireball", "fireball", "wither_skull", "thrown", "wind_charge", "spit");
    public static final class_6862<Object> field_42249 = hostTag("is_explosion")  // IS_EXPLOSION 
            .hostAdd("fireworks", "explosion", "player_explosion", "bad_respawn_point");
    static final class_6862<Object> hostBypassesArmor = hostTag("bypasses_armor")
            .hostAdd("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve",
                    "fall", "ender_pearl", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill",
                    "sonic_boom", "outside_border");
    static final class_6862<Object> hostBypassesShield = hostTag("bypasses_shield")
            .hostAdd("on_fire", "in_wall", "cramming", "drown", "fly_into_wall", "generic", "wither", "dragon_breath", "starve",
                    "fall", "ender_pearl", "freeze", "stalagmite", "magic", "indirect_magic", "out_of_world", "generic_kill",
                    "sonic_boom", "outside_border", "falling_anvil", "falling_stalactite");
    static final class_6862<Object> hostBypassesInvulnerability = hostTag("bypasses_invulnerability")
            .hostAdd("out_of_world", "generic_kill");
    static final class_6862<Object> hostBypassesResistance = hostTag("bypasses_resistance")
            .hostAdd("out_of_world", "generic_kill");
    static final class_6862<Object> hostBypassesEffects = hostTag("bypasses_effects")
            .hostAdd("starve");
    static final class_6862<Object> hostIsFall = hostTag("is_fall")
            .hostAdd("fall", "ender_pearl", "stalagmite");

    private static class_6862<Object> hostTag(String path) {
        return class_6862.method_40092(hostDamageTypes, class_2960.method_60656(path));
    }
}
