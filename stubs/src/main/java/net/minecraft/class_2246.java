// Stand-in for Minecraft's Blocks (class_2246): plain state, intermediary names only.
package net.minecraft;

/**
 * The blocks the mod names, plus the few the stand-in's flat worlds are made of (air, stone, dirt,
 * grass block, bedrock), the shulker box that shulker box items place and the vault. Each is registered in
 * class_7923.field_41175 under its id when this class loads.
 */
public class class_2246 {
    static final class_3610 HOST_LAVA_FLUID = new class_3610(class_2960.method_60656("lava"));

    public static final class_2248 field_10124 = hostRegister("air", new class_2248(class_2248.HOST_AIR, 0));  // AIR
    public static final class_2248 field_10340 = hostRegister("stone", new class_2248(class_2248.HOST_FULL, 0));  // STONE
    public static final class_2248 field_10219 = hostRegister("grass_block", new class_2248(class_2248.HOST_FULL, 0));  // GRASS_BLOCK
    public static final class_2248 field_10566 = hostRegister("dirt", new class_2248(class_2248.HOST_FULL, 0));  // DIRT
    public static final class_2248 field_9987 = hostRegister("bedrock", new class_2248(class_2248.HOST_FULL, 0));  // BEDROCK
    public static final class_2248 field_10029 = hostRegister("cactus", new class_2248(class_2248.HOST_PARTIAL, 0));  // CACTUS minecraft:cactus
    public static final class_2248 field_10036 = hostRegister("fire", new class_2248(class_2248.HOST_PASSABLE, 15));  // FIRE minecraft:fire
    public static final class_2248 field_10092 = hostRegister("magma_block", new class_2248(class_2248.HOST_FULL, 3));  // MAGMA_BLOCK minecraft:magma_block
    public static final class_2248 field_10164 = hostRegister("lava", new class_2248(class_2248.HOST_LAVA, 15));  // LAVA minecraft:lava
    public static final class_2248 field_10333 = hostRegister("brewing_stand", new class_2248(class_2248.HOST_PARTIAL, 1) {  // BREWING_STAND minecraft:brewing_stand
        @Override
        class_2586 hostCreateBlockEntity(class_2338 pos, class_2680 state) {
            return new class_2589(pos, state);
        }
    });
    public static final class_2248 field_10424 = hostRegister("sugar_cane", new class_2523());  // SUGAR_CANE minecraft:sugar_cane
    public static final class_2248 field_10443 = hostRegister("ender_chest", new class_2336());  // ENDER_CHEST minecraft:ender_chest
    public static final class_2248 field_10603 = hostRegister("shulker_box", new class_2480());  // SHULKER_BOX minecraft:shulker_box
    public static final class_2248 field_10593 = hostRegister("cauldron", new class_2248(class_2248.HOST_PARTIAL, 0));  // CAULDRON minecraft:cauldron
    public static final class_2248 field_16330 = hostRegister("lectern", new class_2248(class_2248.HOST_PARTIAL, 0) {  // LECTERN minecraft:lectern
        @Override
        class_2586 hostCreateBlockEntity(class_2338 pos, class_2680 state) {
            return new class_3722(pos, state);
        }
    });
    public static final class_2248 field_16999 = hostRegister("sweet_berry_bush", new class_2248(class_2248.HOST_PASSABLE, 0));  // SWEET_BERRY_BUSH minecraft:sweet_berry_bush
    public static final class_2248 field_22089 = hostRegister("soul_fire", new class_2248(class_2248.HOST_PASSABLE, 10));  // SOUL_FIRE minecraft:soul_fire
    public static final class_2248 field_27097 = hostRegister("water_cauldron", new class_5556());  // WATER_CAULDRON minecraft:water_cauldron
    public static final class_2248 field_27879 = hostRegister("powder_snow", new class_2248(class_2248.HOST_PASSABLE, 0));  // POWDER_SNOW minecraft:powder_snow

    // The vault, which the mod finds by its id alone, and the state it goes through as players open it.
    public static final class_2769<String> hostVaultState = new class_2769<>("vault_state") {
        @Override
        public java.util.List<String> method_11898() { return java.util.List.of("inactive", "active", "unlocking", "ejecting"); }  // getValues
    };
    static final class_2248 hostVault = hostRegister("vault", new class_2248(class_2248.HOST_FULL, 0, hostVaultState) {
        @Override
        class_2586 hostCreateBlockEntity(class_2338 pos, class_2680 state) {
            return new class_2586(pos, state);
        }
    });

    private static class_2248 hostRegister(String id, class_2248 block) {
        block.hostId = "minecraft:" + id;
        class_7923.field_41175.hostRegister(id, block);
        return block;
    }
}
