// Stand-in for Minecraft's Items (class_1802): plain state, intermediary names only.
package net.minecraft;

import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

/**
 * The items the mod names, registered in class_7923.field_41178 under their ids with vanilla
 * stack sizes and default components: durability, armor slots and attribute modifiers
 * (base_attack_damage / base_attack_speed for weapons, armor / armor_toughness /
 * knockback_resistance per armor piece), potion contents, stored enchantments, the shield's
 * blocks-attacks component, the totem's death protection, ...
 */
public class class_1802 {
    private static final class_1844 HOST_NO_POTION = new class_1844(Optional.empty(), Optional.empty(), java.util.List.of(), Optional.empty());
    private static final class_9288 HOST_EMPTY_CONTAINER = class_9288.method_57493(java.util.List.of());
    private static final class_2960 HOST_BASE_ATTACK_DAMAGE = class_2960.method_60656("base_attack_damage");
    private static final class_2960 HOST_BASE_ATTACK_SPEED = class_2960.method_60656("base_attack_speed");

    public static final class_1792 field_8045 = hostItem("minecart", 1);  // MINECART minecraft:minecart
    public static final class_1792 field_8049 = hostBlockItem("yellow_banner", "yellow_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // YELLOW_BANNER minecraft:yellow_banner
    public static final class_1792 field_8058 = hostArmor("diamond_chestplate", class_1304.field_6174, 528, 8, 2.0D, 0.0D);  // DIAMOND_CHESTPLATE minecraft:diamond_chestplate
    public static final class_1792 field_8070 = hostItem("ghast_tear", 64);  // GHAST_TEAR minecraft:ghast_tear
    public static final class_1792 field_8071 = hostItem("golden_carrot", 64);  // GOLDEN_CARROT minecraft:golden_carrot
    public static final class_1792 field_8074 = hostBlockItem("flower_pot", "flower_pot", 64);  // FLOWER_POT minecraft:flower_pot
    public static final class_1792 field_8077 = hostBlockItem("barrier", "barrier", 64);  // BARRIER minecraft:barrier
    public static final class_1792 field_8087 = hostItem("tipped_arrow", 64, c -> c.put(class_9334.field_49651, HOST_NO_POTION));  // TIPPED_ARROW minecraft:tipped_arrow
    public static final class_1792 field_8106 = hostBlockItem("chest", "chest", 64);  // CHEST minecraft:chest
    public static final class_1792 field_8107 = hostItem("arrow", 64);  // ARROW minecraft:arrow
    public static final class_1792 field_8124 = hostBlockItem("brown_banner", "brown_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // BROWN_BANNER minecraft:brown_banner
    public static final class_1792 field_8128 = hostBlockItem("blue_banner", "blue_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // BLUE_BANNER minecraft:blue_banner
    public static final class_1792 field_8140 = hostBlockItem("conduit", "conduit", 64);  // CONDUIT minecraft:conduit
    public static final class_1792 field_8150 = hostItem("lingering_potion", 1, c -> c.put(class_9334.field_49651, HOST_NO_POTION));  // LINGERING_POTION minecraft:lingering_potion
    public static final class_1792 field_8153 = hostItem("feather", 64);  // FEATHER minecraft:feather
    public static final class_1792 field_8162 = hostItem("air", 64);  // AIR minecraft:air
    public static final class_1792 field_8207 = hostItem("heart_of_the_sea", 64);  // HEART_OF_THE_SEA minecraft:heart_of_the_sea
    public static final class_1792 field_8239 = hostBlockItem("hopper", "hopper", 64);  // HOPPER minecraft:hopper
    public static final class_1792 field_8240 = hostBlockItem("light_gray_stained_glass_pane", "light_gray_stained_glass_pane", 64);  // LIGHT_GRAY_STAINED_GLASS_PANE minecraft:light_gray_stained_glass_pane
    public static final class_1792 field_8250 = hostWeapon("diamond_shovel", 1561, 4.5D, -3.0D, 2);  // DIAMOND_SHOVEL minecraft:diamond_shovel
    public static final class_1792 field_8251 = hostItem("compass", 64);  // COMPASS minecraft:compass
    public static final class_1792 field_8253 = hostBlockItem("lime_carpet", "lime_carpet", 64);  // LIME_CARPET minecraft:lime_carpet
    public static final class_1792 field_8255 = hostShield("shield");  // SHIELD minecraft:shield
    public static final class_1792 field_8264 = hostItem("red_dye", 64);  // RED_DYE minecraft:red_dye
    public static final class_1792 field_8270 = hostBlockItem("grass_block", "grass_block", 64);  // GRASS_BLOCK minecraft:grass_block
    /**
     * Foods such as this one, the golden carrot and both golden apples get no food or consumable
     * component here, so nothing marks them as edible, unlike the server's items.
     */
    public static final class_1792 field_8279 = hostItem("apple", 64);  // APPLE minecraft:apple
    public static final class_1792 field_8285 = hostArmor("diamond_boots", class_1304.field_6166, 429, 3, 2.0D, 0.0D);  // DIAMOND_BOOTS minecraft:diamond_boots
    public static final class_1792 field_8288 = hostItem("totem_of_undying", 1, c -> c.put(class_9334.field_54274, class_10216.HOST_TOTEM));  // TOTEM_OF_UNDYING minecraft:totem_of_undying
    public static final class_1792 field_8295 = hostBlockItem("green_banner", "green_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // GREEN_BANNER minecraft:green_banner
    public static final class_1792 field_8301 = hostItem("end_crystal", 64);  // END_CRYSTAL minecraft:end_crystal
    public static final class_1792 field_8324 = hostItem("bone_meal", 64);  // BONE_MEAL minecraft:bone_meal
    public static final class_1792 field_8328 = hostBlockItem("netherrack", "netherrack", 64);  // NETHERRACK minecraft:netherrack
    public static final class_1792 field_8329 = hostBlockItem("pink_banner", "pink_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // PINK_BANNER minecraft:pink_banner
    public static final class_1792 field_8348 = hostArmor("diamond_leggings", class_1304.field_6172, 495, 6, 2.0D, 0.0D);  // DIAMOND_LEGGINGS minecraft:diamond_leggings
    public static final class_1792 field_8367 = hostItem("enchanted_golden_apple", 64);  // ENCHANTED_GOLDEN_APPLE minecraft:enchanted_golden_apple
    public static final class_1792 field_8371 = hostWeapon("iron_sword", 250, 5.0D, -2.4D, 1);  // IRON_SWORD minecraft:iron_sword
    public static final class_1792 field_8377 = hostWeapon("diamond_pickaxe", 1561, 4.0D, -2.8D, 2);  // DIAMOND_PICKAXE minecraft:diamond_pickaxe
    public static final class_1792 field_8378 = hostItem("fishing_rod", 1, c -> hostDamageable(c, 64));  // FISHING_ROD minecraft:fishing_rod
    public static final class_1792 field_8379 = hostBlockItem("light_blue_banner", "light_blue_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // LIGHT_BLUE_BANNER minecraft:light_blue_banner
    public static final class_1792 field_8396 = hostArmor("iron_leggings", class_1304.field_6172, 225, 5, 0.0D, 0.0D);  // IRON_LEGGINGS minecraft:iron_leggings
    public static final class_1792 field_8397 = hostItem("gold_nugget", 64);  // GOLD_NUGGET minecraft:gold_nugget
    public static final class_1792 field_8403 = hostWeapon("iron_pickaxe", 250, 3.0D, -2.8D, 2);  // IRON_PICKAXE minecraft:iron_pickaxe
    public static final class_1792 field_8405 = hostBlockItem("purple_banner", "purple_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // PURPLE_BANNER minecraft:purple_banner
    public static final class_1792 field_8407 = hostItem("paper", 64);  // PAPER minecraft:paper
    public static final class_1792 field_8426 = hostBlockItem("ice", "ice", 64);  // ICE minecraft:ice
    public static final class_1792 field_8436 = hostItem("splash_potion", 1, c -> c.put(class_9334.field_49651, HOST_NO_POTION));  // SPLASH_POTION minecraft:splash_potion
    public static final class_1792 field_8449 = hostItem("ender_eye", 64);  // ENDER_EYE minecraft:ender_eye
    public static final class_1792 field_8463 = hostItem("golden_apple", 64);  // GOLDEN_APPLE minecraft:golden_apple
    public static final class_1792 field_8466 = hostBlockItem("ender_chest", "ender_chest", 64);  // ENDER_CHEST minecraft:ender_chest
    public static final class_1792 field_8475 = hostAxe("iron_axe", 250, 8.0D, -3.1D);  // IRON_AXE minecraft:iron_axe
    public static final class_1792 field_8477 = hostItem("diamond", 64);  // DIAMOND minecraft:diamond
    public static final class_1792 field_8482 = hostBlockItem("red_carpet", "red_carpet", 64);  // RED_CARPET minecraft:red_carpet
    public static final class_1792 field_8494 = hostBlockItem("gold_block", "gold_block", 64);  // GOLD_BLOCK minecraft:gold_block
    public static final class_1792 field_8511 = hostItem("rotten_flesh", 64);  // ROTTEN_FLESH minecraft:rotten_flesh
    public static final class_1792 field_8523 = hostArmor("iron_chestplate", class_1304.field_6174, 240, 6, 0.0D, 0.0D);  // IRON_CHESTPLATE minecraft:iron_chestplate
    public static final class_1792 field_8527 = hostWeapon("diamond_hoe", 1561, 0.0D, 0.0D, 2);  // DIAMOND_HOE minecraft:diamond_hoe
    public static final class_1792 field_8529 = hostItem("book", 64);  // BOOK minecraft:book
    public static final class_1792 field_8539 = hostBlockItem("white_banner", "white_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // WHITE_BANNER minecraft:white_banner
    public static final class_1792 field_8545 = hostBlockItem("shulker_box", "shulker_box", 1, c -> c.put(class_9334.field_49622, HOST_EMPTY_CONTAINER));  // SHULKER_BOX minecraft:shulker_box
    public static final class_1792 field_8547 = hostWeapon("trident", 250, 8.0D, -2.9D, 1);  // TRIDENT minecraft:trident
    public static final class_1792 field_8556 = hostAxe("diamond_axe", 1561, 8.0D, -3.0D);  // DIAMOND_AXE minecraft:diamond_axe
    public static final class_1792 field_8572 = hostBlockItem("black_banner", "black_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // BLACK_BANNER minecraft:black_banner
    public static final class_1792 field_8574 = hostItem("potion", 1, c -> c.put(class_9334.field_49651, HOST_NO_POTION));  // POTION minecraft:potion
    public static final class_1792 field_8575 = hostBlockItem("player_head", "player_head", 64, c -> c.put(class_9334.field_54196, new class_10192(class_1304.field_6169)));  // PLAYER_HEAD minecraft:player_head
    public static final class_1792 field_8581 = hostBlockItem("lime_stained_glass_pane", "lime_stained_glass_pane", 64);  // LIME_STAINED_GLASS_PANE minecraft:lime_stained_glass_pane
    public static final class_1792 field_8583 = hostBlockItem("oak_log", "oak_log", 64);  // OAK_LOG minecraft:oak_log
    public static final class_1792 field_8586 = hostBlockItem("red_banner", "red_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // RED_BANNER minecraft:red_banner
    public static final class_1792 field_8598 = hostItem("enchanted_book", 1, c -> c.put(class_9334.field_49643, class_9304.field_49385), c -> c.put(class_9334.field_49641, true));  // ENCHANTED_BOOK minecraft:enchanted_book
    public static final class_1792 field_8603 = hostBlockItem("diamond_block", "diamond_block", 64);  // DIAMOND_BLOCK minecraft:diamond_block
    public static final class_1792 field_8609 = hostWeapon("iron_hoe", 250, 0.0D, -1.0D, 2);  // IRON_HOE minecraft:iron_hoe
    public static final class_1792 field_8614 = hostItem("phantom_membrane", 64);  // PHANTOM_MEMBRANE minecraft:phantom_membrane
    public static final class_1792 field_8615 = hostBlockItem("structure_void", "structure_void", 64);  // STRUCTURE_VOID minecraft:structure_void
    public static final class_1792 field_8617 = hostBlockItem("gray_banner", "gray_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // GRAY_BANNER minecraft:gray_banner
    public static final class_1792 field_8620 = hostItem("iron_ingot", 64);  // IRON_INGOT minecraft:iron_ingot
    public static final class_1792 field_8629 = hostBlockItem("cyan_banner", "cyan_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // CYAN_BANNER minecraft:cyan_banner
    public static final class_1792 field_8634 = hostItem("ender_pearl", 16);  // ENDER_PEARL minecraft:ender_pearl
    public static final class_1792 field_8639 = hostItem("firework_rocket", 64, c -> c.put(class_9334.field_49616, new class_9284(1, java.util.List.of())));  // FIREWORK_ROCKET minecraft:firework_rocket
    public static final class_1792 field_8660 = hostArmor("iron_boots", class_1304.field_6166, 195, 2, 0.0D, 0.0D);  // IRON_BOOTS minecraft:iron_boots
    public static final class_1792 field_8668 = hostBlockItem("beacon", "beacon", 64);  // BEACON minecraft:beacon
    public static final class_1792 field_8671 = hostBlockItem("magenta_banner", "magenta_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // MAGENTA_BANNER minecraft:magenta_banner
    public static final class_1792 field_8674 = hostItem("writable_book", 1);  // WRITABLE_BOOK minecraft:writable_book
    public static final class_1792 field_8681 = hostBlockItem("creeper_head", "creeper_head", 64, c -> c.put(class_9334.field_54196, new class_10192(class_1304.field_6169)));  // CREEPER_HEAD minecraft:creeper_head
    public static final class_1792 field_8687 = hostItem("emerald", 64);  // EMERALD minecraft:emerald
    public static final class_1792 field_8695 = hostItem("gold_ingot", 64);  // GOLD_INGOT minecraft:gold_ingot
    public static final class_1792 field_8699 = hostWeapon("iron_shovel", 250, 3.5D, -3.0D, 2);  // IRON_SHOVEL minecraft:iron_shovel
    public static final class_1792 field_8703 = hostBlockItem("yellow_stained_glass_pane", "yellow_stained_glass_pane", 64);  // YELLOW_STAINED_GLASS_PANE minecraft:yellow_stained_glass_pane
    public static final class_1792 field_8712 = hostBlockItem("dragon_head", "dragon_head", 64, c -> c.put(class_9334.field_54196, new class_10192(class_1304.field_6169)));  // DRAGON_HEAD minecraft:dragon_head
    public static final class_1792 field_8725 = hostBlockItem("redstone", "redstone_wire", 64);  // REDSTONE minecraft:redstone
    public static final class_1792 field_8733 = hostBlockItem("emerald_block", "emerald_block", 64);  // EMERALD_BLOCK minecraft:emerald_block
    public static final class_1792 field_8740 = hostBlockItem("brewing_stand", "brewing_stand", 64);  // BREWING_STAND minecraft:brewing_stand
    public static final class_1792 field_8743 = hostArmor("iron_helmet", class_1304.field_6169, 165, 2, 0.0D, 0.0D);  // IRON_HELMET minecraft:iron_helmet
    public static final class_1792 field_8745 = hostItem("leather", 64);  // LEATHER minecraft:leather
    public static final class_1792 field_8773 = hostBlockItem("iron_block", "iron_block", 64);  // IRON_BLOCK minecraft:iron_block
    public static final class_1792 field_8778 = hostBlockItem("lime_banner", "lime_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // LIME_BANNER minecraft:lime_banner
    public static final class_1792 field_8782 = hostBlockItem("anvil", "anvil", 64);  // ANVIL minecraft:anvil
    public static final class_1792 field_8802 = hostWeapon("diamond_sword", 1561, 6.0D, -2.4D, 1);  // DIAMOND_SWORD minecraft:diamond_sword
    public static final class_1792 field_8805 = hostArmor("diamond_helmet", class_1304.field_6169, 363, 3, 2.0D, 0.0D);  // DIAMOND_HELMET minecraft:diamond_helmet
    public static final class_1792 field_8814 = hostItem("fire_charge", 64);  // FIRE_CHARGE minecraft:fire_charge
    public static final class_1792 field_8824 = hostBlockItem("orange_banner", "orange_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // ORANGE_BANNER minecraft:orange_banner
    /**
     * The elytra gets durability and a chest slot but no glider component and no repair item, both
     * of which the server's elytra carries.
     */
    public static final class_1792 field_8833 = hostItem("elytra", 1, c -> hostDamageable(c, 432), c -> c.put(class_9334.field_54196, new class_10192(class_1304.field_6174)));  // ELYTRA minecraft:elytra
    public static final class_1792 field_8839 = hostBlockItem("lime_concrete", "lime_concrete", 64);  // LIME_CONCRETE minecraft:lime_concrete
    public static final class_1792 field_8849 = hostBlockItem("spawner", "spawner", 64);  // SPAWNER minecraft:spawner
    public static final class_1792 field_8855 = hostBlockItem("light_gray_banner", "light_gray_banner", 16, c -> c.put(class_9334.field_49619, class_9307.hostEmpty()));  // LIGHT_GRAY_BANNER minecraft:light_gray_banner
    public static final class_1792 field_8861 = hostItem("wheat", 64);  // WHEAT minecraft:wheat
    public static final class_1792 field_8871 = hostBlockItem("gray_stained_glass_pane", "gray_stained_glass_pane", 64);  // GRAY_STAINED_GLASS_PANE minecraft:gray_stained_glass_pane
    public static final class_1792 field_8879 = hostBlockItem("red_stained_glass_pane", "red_stained_glass_pane", 64);  // RED_STAINED_GLASS_PANE minecraft:red_stained_glass_pane
    public static final class_1792 field_8895 = hostItem("map", 64);  // MAP minecraft:map
    public static final class_1792 field_17515 = hostBlockItem("wither_rose", "wither_rose", 64);  // WITHER_ROSE minecraft:wither_rose
    public static final class_1792 field_20391 = hostBlockItem("stone", "stone", 64);  // STONE minecraft:stone
    public static final class_1792 field_20399 = hostBlockItem("end_stone", "end_stone", 64);  // END_STONE minecraft:end_stone
    public static final class_1792 field_22020 = hostItem("netherite_ingot", 64);  // NETHERITE_INGOT minecraft:netherite_ingot
    public static final class_1792 field_22022 = hostWeapon("netherite_sword", 2031, 7.0D, -2.4D, 1);  // NETHERITE_SWORD minecraft:netherite_sword
    public static final class_1792 field_22023 = hostWeapon("netherite_shovel", 2031, 5.5D, -3.0D, 2);  // NETHERITE_SHOVEL minecraft:netherite_shovel
    public static final class_1792 field_22024 = hostWeapon("netherite_pickaxe", 2031, 5.0D, -2.8D, 2);  // NETHERITE_PICKAXE minecraft:netherite_pickaxe
    public static final class_1792 field_22025 = hostAxe("netherite_axe", 2031, 9.0D, -3.0D);  // NETHERITE_AXE minecraft:netherite_axe
    public static final class_1792 field_22026 = hostWeapon("netherite_hoe", 2031, 0.0D, 0.0D, 2);  // NETHERITE_HOE minecraft:netherite_hoe
    public static final class_1792 field_22027 = hostArmor("netherite_helmet", class_1304.field_6169, 407, 3, 3.0D, 0.1D);  // NETHERITE_HELMET minecraft:netherite_helmet
    public static final class_1792 field_22028 = hostArmor("netherite_chestplate", class_1304.field_6174, 592, 8, 3.0D, 0.1D);  // NETHERITE_CHESTPLATE minecraft:netherite_chestplate
    public static final class_1792 field_22029 = hostArmor("netherite_leggings", class_1304.field_6172, 555, 6, 3.0D, 0.1D);  // NETHERITE_LEGGINGS minecraft:netherite_leggings
    public static final class_1792 field_22030 = hostArmor("netherite_boots", class_1304.field_6166, 481, 3, 3.0D, 0.1D);  // NETHERITE_BOOTS minecraft:netherite_boots
    public static final class_1792 field_23141 = hostBlockItem("respawn_anchor", "respawn_anchor", 64);  // RESPAWN_ANCHOR minecraft:respawn_anchor
    public static final class_1792 field_23256 = hostBlockItem("lodestone", "lodestone", 64);  // LODESTONE minecraft:lodestone
    public static final class_1792 field_23984 = hostItem("music_disc_pigstep", 1);  // MUSIC_DISC_PIGSTEP minecraft:music_disc_pigstep
    public static final class_1792 field_27051 = hostBlockItem("lightning_rod", "lightning_rod", 64);  // LIGHTNING_ROD minecraft:lightning_rod
    public static final class_1792 field_28354 = hostItem("axolotl_bucket", 1);  // AXOLOTL_BUCKET minecraft:axolotl_bucket
    public static final class_1792 field_38747 = hostItem("recovery_compass", 64);  // RECOVERY_COMPASS minecraft:recovery_compass
    public static final class_1792 field_38973 = hostItem("music_disc_5", 1);  // MUSIC_DISC_5 minecraft:music_disc_5
    public static final class_1792 field_39057 = hostItem("goat_horn", 1);  // GOAT_HORN minecraft:goat_horn
    public static final class_1792 field_41946 = hostItem("netherite_upgrade_smithing_template", 64);  // NETHERITE_UPGRADE_SMITHING_TEMPLATE minecraft:netherite_upgrade_smithing_template
    public static final class_1792 field_41948 = hostItem("dune_armor_trim_smithing_template", 64);  // DUNE_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:dune_armor_trim_smithing_template
    public static final class_1792 field_41950 = hostItem("wild_armor_trim_smithing_template", 64);  // WILD_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:wild_armor_trim_smithing_template
    public static final class_1792 field_41954 = hostItem("tide_armor_trim_smithing_template", 64);  // TIDE_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:tide_armor_trim_smithing_template
    public static final class_1792 field_41956 = hostItem("rib_armor_trim_smithing_template", 64);  // RIB_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:rib_armor_trim_smithing_template
    public static final class_1792 field_41957 = hostItem("spire_armor_trim_smithing_template", 64);  // SPIRE_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:spire_armor_trim_smithing_template
    public static final class_1792 field_42716 = hostItem("brush", 1, c -> hostDamageable(c, 64));  // BRUSH minecraft:brush
    public static final class_1792 field_43198 = hostItem("silence_armor_trim_smithing_template", 64);  // SILENCE_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:silence_armor_trim_smithing_template
    public static final class_1792 field_49813 = hostBlockItem("heavy_core", "heavy_core", 64);  // HEAVY_CORE minecraft:heavy_core
    public static final class_1792 field_49814 = hostWeapon("mace", 500, 5.0D, -3.4D, 1);  // MACE minecraft:mace
    public static final class_1792 field_49817 = hostItem("flow_armor_trim_smithing_template", 64);  // FLOW_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:flow_armor_trim_smithing_template
    public static final class_1792 field_49818 = hostItem("bolt_armor_trim_smithing_template", 64);  // BOLT_ARMOR_TRIM_SMITHING_TEMPLATE minecraft:bolt_armor_trim_smithing_template
    public static final class_1792 field_49821 = hostItem("breeze_rod", 64);  // BREEZE_ROD minecraft:breeze_rod
    public static final class_1792 field_50139 = hostItem("ominous_trial_key", 64);  // OMINOUS_TRIAL_KEY minecraft:ominous_trial_key
    public static final class_1792 field_50140 = hostItem("ominous_bottle", 64);  // OMINOUS_BOTTLE minecraft:ominous_bottle
    public static final class_1792 field_51630 = hostItem("music_disc_precipice", 1);  // MUSIC_DISC_PRECIPICE minecraft:music_disc_precipice
    public static final class_1792 field_63389 = hostSpear("diamond_spear", 1561, 3.0D, -2.95D);  // DIAMOND_SPEAR minecraft:diamond_spear
    public static final class_1792 field_63390 = hostSpear("netherite_spear", 2031, 4.0D, -3.05D);  // NETHERITE_SPEAR minecraft:netherite_spear

    // Items the mod names only by id (its default price list): registered so those ids resolve.
    static {
        hostItem("string", 64);
        hostItem("bone", 64);
        hostItem("spider_eye", 64);
        hostItem("gunpowder", 64);
        hostItem("copper_nugget", 64);
        hostItem("wind_charge", 64);
        hostBlockItem("emerald_ore", "emerald_ore", 64);
        hostBlockItem("deepslate_emerald_ore", "deepslate_emerald_ore", 64);
        hostBlockItem("netherite_block", "netherite_block", 64);
    }

    @SafeVarargs
    private static class_1792 hostItem(String id, int maxCount, Consumer<Map<class_9331<?>, Object>>... setup) {
        return hostRegister(id, new class_1792(maxCount, hostAll(setup)));
    }

    @SafeVarargs
    private static class_1792 hostBlockItem(String id, String blockId, int maxCount, Consumer<Map<class_9331<?>, Object>>... setup) {
        return hostRegister(id, new class_1747(blockId, maxCount, hostAll(setup)));
    }

    // A sword, pickaxe, shovel, hoe, mace or trident: durability, attack damage and speed
    // modifiers, and the weapon component (durability lost per hit).
    private static class_1792 hostWeapon(String id, int maxDamage, double attackDamage, double attackSpeed, int damagePerAttack) {
        // Only durability, the two attack modifiers and the weapon component are set. The server's
        // weapons also carry components such as enchantability and a repair material, and its
        // swords and mining tools carry a tool component with mining rules; none of these exist
        // here.
        return hostRegister(id, new class_1792(1, c -> hostTool(c, maxDamage, attackDamage, attackSpeed, damagePerAttack, 0.0F)));
    }

    // An axe: like a tool, and its hits disable a raised shield for 5 seconds.
    private static class_1792 hostAxe(String id, int maxDamage, double attackDamage, double attackSpeed) {
        return hostRegister(id, new class_1743(c -> hostTool(c, maxDamage, attackDamage, attackSpeed, 2, 5.0F)));
    }

    // A spear: a weapon with a charge attack (its kinetic weapon component).
    private static class_1792 hostSpear(String id, int maxDamage, double attackDamage, double attackSpeed) {
        return hostRegister(id, new class_1792(1, c -> {
            hostTool(c, maxDamage, attackDamage, attackSpeed, 1, 0.0F);
            c.put(class_9334.field_63632, new class_12123(10, 0,
                    Optional.of(new class_12123.class_12124(100, 14.0F, 0.0F)),
                    Optional.of(new class_12123.class_12124(200, 5.1F, 0.0F)),
                    Optional.of(new class_12123.class_12124(300, 4.6F, 0.0F)),
                    0.38F, 1.0F, Optional.empty(), Optional.empty()));
        }));
    }

    private static class_1792 hostShield(String id) {
        return hostRegister(id, new class_1819(c -> {
            hostDamageable(c, 336);
            c.put(class_9334.field_56396, class_10707.hostShield());
            c.put(class_9334.field_49619, class_9307.hostEmpty());
        }));
    }

    // An armor piece: durability, its slot, and armor, toughness and knockback resistance while
    // worn there.
    private static class_1792 hostArmor(String id, class_1304 slot, int maxDamage, int armor, double toughness, double knockbackResistance) {
        // The equippable component here holds only the slot, with no equip sound or model, and the
        // armor gets no enchantability or repair material, unlike the server's armor.
        return hostRegister(id, new class_1792(1, c -> {
            hostDamageable(c, maxDamage);
            c.put(class_9334.field_54196, new class_10192(slot));
            class_9274 group = class_9274.method_59524(slot);
            class_2960 modifierId = class_2960.method_60656("armor." + (slot == class_1304.field_6169 ? "helmet"
                    : slot == class_1304.field_6174 ? "chestplate" : slot == class_1304.field_6172 ? "leggings" : "boots"));
            class_9285.class_9286 modifiers = class_9285.method_57480();
            hostModifier(modifiers, "armor", modifierId, armor, group);
            hostModifier(modifiers, "armor_toughness", modifierId, toughness, group);
            if (knockbackResistance > 0.0D) hostModifier(modifiers, "knockback_resistance", modifierId, knockbackResistance, group);
            c.put(class_9334.field_49636, modifiers.method_57486());
        }));
    }

    private static void hostTool(Map<class_9331<?>, Object> c, int maxDamage, double attackDamage, double attackSpeed, int damagePerAttack,
            float disableBlockingSeconds) {
        hostDamageable(c, maxDamage);
        class_9285.class_9286 modifiers = class_9285.method_57480();
        hostModifier(modifiers, "attack_damage", HOST_BASE_ATTACK_DAMAGE, attackDamage, class_9274.field_49217);
        hostModifier(modifiers, "attack_speed", HOST_BASE_ATTACK_SPEED, attackSpeed, class_9274.field_49217);
        c.put(class_9334.field_49636, modifiers.method_57486());
        c.put(class_9334.field_55878, new class_9334.HostWeapon(damagePerAttack, disableBlockingSeconds));
    }

    private static void hostDamageable(Map<class_9331<?>, Object> c, int maxDamage) {
        c.put(class_9334.field_50072, maxDamage);
        c.put(class_9334.field_49629, 0);
    }

    // An additive modifier of the attribute with this id, if the attribute registry holds it.
    private static void hostModifier(class_9285.class_9286 modifiers, String attribute, class_2960 id, double amount, class_9274 slot) {
        class_6880<class_1320> entry = class_7923.field_41190.hostEntry(attribute);
        // If the named attribute is missing from the attribute registry, the modifier is silently
        // left out here; the server's items always carry their attribute modifiers.
        if (entry != null) modifiers.method_57487(entry, new class_1322(id, amount, class_1322.class_1323.field_6328), slot);
    }

    @SafeVarargs
    private static Consumer<Map<class_9331<?>, Object>> hostAll(Consumer<Map<class_9331<?>, Object>>... setup) {
        return c -> {
            for (Consumer<Map<class_9331<?>, Object>> s : setup) s.accept(c);
        };
    }

    private static class_1792 hostRegister(String id, class_1792 item) {
        class_7923.field_41178.hostRegister(id, item);
        return item;
    }
}
