// Stand-in for Minecraft's DamageSources (class_8109): plain state, intermediary names only.
package net.minecraft;

public class class_8109 {
    // The message id of each damage type this host deals (data/minecraft/damage_type/*.json "message_id").
    private static final java.util.Map<String, String> hostMessageIds = java.util.Map.ofEntries(
            java.util.Map.entry("player_attack", "player"),
            java.util.Map.entry("mob_attack", "mob"),
            java.util.Map.entry("generic", "generic"),
            java.util.Map.entry("generic_kill", "genericKill"),
            java.util.Map.entry("out_of_world", "outOfWorld"),
            java.util.Map.entry("lava", "lava"),
            java.util.Map.entry("in_fire", "inFire"),
            java.util.Map.entry("on_fire", "onFire"),
            java.util.Map.entry("in_wall", "inWall"),
            java.util.Map.entry("fall", "fall"),
            java.util.Map.entry("drown", "drown"),
            java.util.Map.entry("magic", "magic"),
            java.util.Map.entry("wither", "wither"),
            java.util.Map.entry("explosion", "explosion"),
            java.util.Map.entry("player_explosion", "explosion.player"),
            java.util.Map.entry("arrow", "arrow"),
            java.util.Map.entry("lightning_bolt", "lightningBolt"),
            java.util.Map.entry("starve", "starve"));

    public class_1282 method_48802(class_1657 a0) { return hostOf("player_attack", a0, a0); }  // playerAttack
    public class_1282 method_48812(class_1309 a0) { return hostOf("mob_attack", a0, a0); }  // mobAttack
    public class_1282 method_48830() { return hostOf("generic", null, null); }  // generic
    public class_1282 method_51847() { return hostOf("generic_kill", null, null); }  // genericKill

    /** A source of the damage type with this id ("lava", "minecraft:out_of_world", ...); null for an unknown type. */
    public class_1282 hostOf(String type, class_1297 source, class_1297 attacker) {
        class_2960 id = class_2960.method_12829(type);
        // Only the ids mapped above give a source; any other id gives null. Minecraft takes any
        // type from its damage_type registry, data-pack types included.
        if (id == null || !"minecraft".equals(id.method_12836())) return null;
        String messageId = hostMessageIds.get(id.method_12832());
        return messageId == null ? null : new class_1282(id, messageId, source, attacker);
    }
}
