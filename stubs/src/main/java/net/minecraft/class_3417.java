// Stand-in for Minecraft's SoundEvents (class_3417): plain state, intermediary names only.
package net.minecraft;

/**
 * Sound events, registered in class_7923.field_41172 under their ids.
 */
public class class_3417 {
    public static final class_3414 field_14931 = hostRegister("item.totem.use").comp_349();  // ITEM_TOTEM_USE minecraft:item.totem.use
    public static final class_3414 field_15016 = hostRegister("entity.player.attack.crit").comp_349();  // ENTITY_PLAYER_ATTACK_CRIT minecraft:entity.player.attack.crit
    public static final class_6880.class_6883<class_3414> field_15075 = hostRegister("entity.item.break");  // ENTITY_ITEM_BREAK minecraft:entity.item.break
    public static final class_6880.class_6883<class_3414> field_15152 = hostRegister("entity.generic.explode");  // ENTITY_GENERIC_EXPLODE minecraft:entity.generic.explode
    public static final class_3414 field_23116 = hostRegister("block.respawn_anchor.charge").comp_349();  // BLOCK_RESPAWN_ANCHOR_CHARGE minecraft:block.respawn_anchor.charge
    public static final class_3414 field_49785 = hostRegister("item.mace.smash_ground").comp_349();  // ITEM_MACE_SMASH_GROUND minecraft:item.mace.smash_ground

    // The shield's block and break sounds (its blocks-attacks component names them).
    static {
        hostRegister("item.shield.block");
        hostRegister("item.shield.break");
    }

    private static class_6880.class_6883<class_3414> hostRegister(String id) {
        class_2960 parsed = class_2960.hostParse(id);
        return class_7923.field_41172.hostRegister(parsed.toString(), new class_3414(parsed));
    }
}
