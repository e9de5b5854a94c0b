// Stand-in for Minecraft's DamageSource (class_1282): plain state, intermediary names only.
package net.minecraft;

public class class_1282 {
    private final class_2960 hostType;
    private final String hostMessageId;
    private final class_1297 hostSource;
    private final class_1297 hostAttacker;

    // A source of the damage type with this id (e.g. minecraft:player_attack) and its death-message id,
    // dealt directly by source on behalf of attacker (either may be null).
    public class_1282(class_2960 type, String messageId, class_1297 source, class_1297 attacker) {
        this.hostType = type;
        this.hostMessageId = messageId;
        this.hostSource = source;
        this.hostAttacker = attacker;
    }

    public class_1297 method_5526() { return hostSource; }  // getSource
    public class_1297 method_5529() { return hostAttacker; }  // getAttacker
    public boolean method_48789(class_6862 a0) { return a0 != null && a0.hostContains(hostType); }  // isIn
    public class_1799 method_60948() {  // getWeaponStack
        return hostSource instanceof class_1309 living ? living.method_6047() : null;
    }

    /** The damage type id, e.g. minecraft:generic_kill. */
    public class_2960 hostType() {
        return hostType;
    }

    boolean hostBypassesInvulnerability() {
        return method_48789(class_8103.hostBypassesInvulnerability);
    }

    // The death message of the server's damage tracker (English), e.g. "Steve was slain by Alex".
    String hostDeathMessage(class_1309 victim) {
        String name = victim.method_5477().getString();
        // Any attacker gives "was slain by" whatever the type, and unlisted ids give "died";
        // Minecraft uses the death.attack.<id> translation instead.
        if (hostAttacker != null && hostAttacker != victim) return name + " was slain by " + hostAttacker.method_5477().getString();
        return switch (hostMessageId) {
            case "genericKill" -> name + " was killed";
            case "outOfWorld" -> name + " fell out of the world";
            case "lava" -> name + " tried to swim in lava";
            case "inWall" -> name + " suffocated in a wall";
            case "fall" -> name + " hit the ground too hard";
            default -> name + " died";
        };
    }

    @Override
    public String toString() {
        return "DamageSource (" + hostMessageId + ")";
    }
}
