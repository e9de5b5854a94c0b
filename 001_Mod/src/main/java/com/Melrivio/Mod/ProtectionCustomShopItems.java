/*
 * Converts between shop item ids and item stacks in both directions. create dispatches on the id's
 * namespace: "protection" ids build custom stacks (the shield and golden apple aliases, custom
 * books, rockets, spawners and maxed gear), and "minecraft" ids build potion-style items and
 * enchanted books from alias strings. identify runs the reverse, probing a stack with a fixed
 * sequence of matchers and returning the first id string found. Both directions read the server's
 * enchantment registry, so they need a live MinecraftServer. The builders and matchers share the
 * string formats, so an alias added on one side must be mirrored on the other to round-trip.
 */
package com.Melrivio.Mod;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1842;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2591;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_6880;
import net.minecraft.class_7924;
import net.minecraft.class_9284;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Holds only static helpers; the private constructor keeps the class from being instantiated.
 */
public final class ProtectionCustomShopItems {
    private ProtectionCustomShopItems() {
    }

    /**
     * Builds the stack for a shop id by namespace. For example, protection:rocket_flight_2 reaches
     * createProtectionItem with path "rocket_flight_2", and minecraft:potion_of_healing_1 reaches
     * createMinecraftAlias. Any other namespace, and any path that no builder accepts, yields
     * class_1799.field_8037. Every failure path in this class returns that value, so callers
     * should test for it rather than for null. amount is passed through without a range check.
     */
    public static class_1799 create(MinecraftServer server, class_2960 itemId, int amount) {
        if ("protection".equals(itemId.method_12836())) {
            return createProtectionItem(server, itemId.method_12832(), amount);
        }
        if ("minecraft".equals(itemId.method_12836())) {
            return createMinecraftAlias(server, itemId.method_12832(), amount);
        }
        return class_1799.field_8037;
    }

    /**
     * Returns the shop id for a stack, or empty when nothing matches; null and empty stacks return
     * empty at once. The matchers run in a fixed order and the first hit wins, and each one first
     * checks the stack's item, so unrelated stacks fall through cheaply. As a worked round trip,
     * create on protection:maxed_netherite_thorns_helmet builds the helmet with Protection 4,
     * Unbreaking 3, Mending 1 and Thorns 3, and identify on that stack returns the same id.
     */
    public static Optional<String> identify(MinecraftServer server, class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return Optional.empty();
        }

        Optional<String> potion = identifyPotion(stack);
        if (potion.isPresent()) {
            return potion;
        }

        Optional<String> enchantedBook = identifyEnchantedBook(server, stack);
        if (enchantedBook.isPresent()) {
            return enchantedBook;
        }

        Optional<String> rocket = identifyRocket(stack);
        if (rocket.isPresent()) {
            return rocket;
        }

        // The shield alias is matched inline. The stack must be the item that createProtectionItem
        // uses for shield_unbreaking_3_mending_1 and carry at least Unbreaking 3 and Mending 1;
        // higher levels still match. identifyMaxedGear's item lists do not include this item, so
        // it could not be caught there.
        if (stack.method_31574(class_1802.field_8255) && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
            return Optional.of("protection:shield_unbreaking_3_mending_1");
        }

        Optional<String> spawner = identifySpawner(stack);
        if (spawner.isPresent()) {
            return spawner;
        }

        // Maxed gear is tried last; it only applies to the armor, sword, spear and pickaxe items
        // it lists, and it reads several enchantment levels.
        Optional<String> maxed = identifyMaxedGear(server, stack);
        if (maxed.isPresent()) {
            return maxed;
        }

        return Optional.empty();
    }

    /**
     * Handles the protection namespace by trying the exact names first, then prefix forms that end
     * in a number, then the _spawner suffix and the maxed_ prefix. The first match builds the
     * stack, and an unmatched path returns field_8037.
     */
    private static class_1799 createProtectionItem(MinecraftServer server, String path, int amount) {
        if (path.equals("shield_unbreaking_3_mending_1")) {
            class_1799 stack = new class_1799(class_1802.field_8255, amount);
            enchant(server, stack, "unbreaking", 3);
            enchant(server, stack, "mending", 1);
            // The custom name only affects display; identify matches this shield by item and
            // enchantment levels, not by name.
            stack.method_57379(class_9334.field_49631, class_2561.method_43470("Unbreaking III Mending Shield").method_27692(class_124.field_1075));
            return stack;
        }

        if (path.equals("vanishing_golden_apple")) {
            class_1799 stack = new class_1799(class_1802.field_8463, amount);
            enchant(server, stack, "vanishing_curse", 1);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470("Vanishing Golden Apple").method_27692(class_124.field_1065));
            return stack;
        }

        // Book levels come from the text after the prefix, so armor_drain_book_3 gives 3.
        // Non-numeric text parses to -1, and zero or negative levels are rejected before
        // ProtectionItemSystems is called.
        if (path.startsWith("armor_drain_book_")) {
            int level = parseTrailingInt(path, "armor_drain_book_");
            if (level <= 0) {
                return class_1799.field_8037;
            }
            class_1799 stack = ProtectionItemSystems.createArmorDrainBook(level);
            // createArmorDrainBook takes only the level, so the requested amount is set on the
            // returned stack afterwards; the same holds for the two book branches below.
            stack.method_7939(amount);
            return stack;
        }

        if (path.startsWith("fragility_book_")) {
            int level = parseTrailingInt(path, "fragility_book_");
            if (level <= 0) {
                return class_1799.field_8037;
            }
            class_1799 stack = ProtectionItemSystems.createFragilityBook(level);
            stack.method_7939(amount);
            return stack;
        }

        if (path.startsWith("life_sacrifice_book_")) {
            int level = parseTrailingInt(path, "life_sacrifice_book_");
            if (level <= 0) {
                return class_1799.field_8037;
            }
            class_1799 stack = ProtectionItemSystems.createLifeSacrificeBook(level);
            stack.method_7939(amount);
            return stack;
        }

        // Flight must be 1 through 3, the same range identifyRocket accepts; rocket_flight_4 and
        // rocket_flight_x both return field_8037.
        if (path.startsWith("rocket_flight_")) {
            int flight = parseTrailingInt(path, "rocket_flight_");
            if (flight < 1 || flight > 3) {
                return class_1799.field_8037;
            }
            class_1799 stack = new class_1799(class_1802.field_8639, amount);
            // The fireworks component stores the flight value with an empty list as its second
            // value.
            stack.method_57379(class_9334.field_49616, new class_9284(flight, List.of()));
            return stack;
        }

        // Any path ending in _spawner goes to createSpawner, which returns field_8037 for names
        // outside its table.
        if (path.endsWith("_spawner")) {
            return createSpawner(path, amount);
        }

        // createMaxedGear reads maxed_ paths with contains and endsWith checks, so the id is
        // interpreted by the markers it holds rather than by strict position.
        if (path.startsWith("maxed_")) {
            return createMaxedGear(server, path, amount);
        }

        return class_1799.field_8037;
    }

    /**
     * The minecraft namespace covers enchanted_book_ aliases and potion-style aliases; a path that
     * parsePotionAlias does not recognise returns field_8037.
     */
    private static class_1799 createMinecraftAlias(MinecraftServer server, String path, int amount) {
        if (path.startsWith("enchanted_book_")) {
            return createEnchantedBook(server, path, amount);
        }

        PotionAlias alias = parsePotionAlias(path);
        if (alias == null) {
            return class_1799.field_8037;
        }
        // class_1844.method_57400 builds a stack of the alias item holding the chosen potion, and
        // the count is then set to amount.
        class_1799 stack = class_1844.method_57400(alias.item(), alias.potion());
        stack.method_7939(amount);
        return stack;
    }

    /**
     * For example, minecraft:enchanted_book_fire_aspect_2 parses to path fire_aspect at level 2
     * and looks up minecraft:fire_aspect in the enchantment registry. If that id is not
     * registered, the method returns field_8037.
     */
    private static class_1799 createEnchantedBook(MinecraftServer server, String path, int amount) {
        EnchantmentAlias alias = parseEnchantedBookAlias(path);
        if (alias == null) {
            return class_1799.field_8037;
        }

        class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
        Optional<class_6880.class_6883<class_1887>> optional = registry.method_10223(class_2960.method_60655("minecraft", alias.enchantmentPath()));
        if (optional.isEmpty()) {
            return class_1799.field_8037;
        }

        // The enchantment set is built from class_9304.field_49385 with this single entry and
        // stored under field_49643, the component that identifyEnchantedBook reads back.
        class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
        builder.method_57547(optional.get(), alias.level());
        class_1799 stack = new class_1799(class_1802.field_8598, amount);
        stack.method_57379(class_9334.field_49643, builder.method_57549());
        stack.method_57379(class_9334.field_49641, true);
        // The label comes from displayName, so the example above is named "Enchanted book fire
        // aspect 2".
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName(path)).method_27692(class_124.field_1075));
        return stack;
    }

    /**
     * The material is the first of _netherite_, _diamond_ and _iron_ found in the path, so
     * maxed_diamond_sword_kb1 gives diamond. A path holding none of the three returns field_8037.
     * The order matters: a path containing both the netherite and the diamond marker gets
     * netherite.
     */
    private static class_1799 createMaxedGear(MinecraftServer server, String path, int amount) {
        String material = path.contains("_netherite_") ? "netherite" : path.contains("_diamond_") ? "diamond" : path.contains("_iron_") ? "iron" : "";
        if (material.isEmpty()) {
            return class_1799.field_8037;
        }

        // itemFor picks the item from the piece word and the material; null means no known piece
        // word, which yields field_8037.
        class_1792 item = itemFor(path, material);
        if (item == null) {
            return class_1799.field_8037;
        }

        class_1799 stack = new class_1799(item, amount);
        // Thorns is a marker anywhere in the path, as in maxed_diamond_thorns_chestplate. Only
        // enchantArmor reads it, so it has no effect on weapons or tools.
        boolean thorns = path.contains("_thorns_");
        // The branches follow itemFor's order, so each piece gets the enchantments meant for the
        // item built above. The four armor pieces share enchantArmor and add their own extras.
        if (path.contains("_helmet")) {
            enchantArmor(server, stack, thorns);
            enchant(server, stack, "respiration", 3);
            enchant(server, stack, "aqua_affinity", 1);
        } else if (path.contains("_chestplate")) {
            enchantArmor(server, stack, thorns);
        } else if (path.contains("_leggings")) {
            enchantArmor(server, stack, thorns);
            enchant(server, stack, "swift_sneak", 3);
        } else if (path.contains("_boots")) {
            enchantArmor(server, stack, thorns);
            enchant(server, stack, "feather_falling", 4);
            enchant(server, stack, "depth_strider", 3);
            enchant(server, stack, "soul_speed", 3);
        } else if (path.contains("_sword_")) {
            enchantSword(server, stack);
            // Knockback is chosen by the final token. _kb1 and _kb2 add level 1 or 2, and anything
            // else, such as _no_kb, adds none; these are the names identifyMaxedGear emits.
            if (path.endsWith("_kb1")) {
                enchant(server, stack, "knockback", 1);
            } else if (path.endsWith("_kb2")) {
                enchant(server, stack, "knockback", 2);
            }
        } else if (path.contains("_spear_")) {
            enchantWeaponBase(server, stack);
            enchant(server, stack, "sharpness", 5);
            // The second test is needed because a _no_lunge path also ends with _lunge; without
            // it, maxed_diamond_spear_no_lunge would gain Lunge 3.
            if (path.endsWith("_lunge") && !path.endsWith("_no_lunge")) {
                enchant(server, stack, "lunge", 3);
            }
        } else if (path.contains("_pickaxe_")) {
            enchantTool(server, stack);
            // A pickaxe gets either Fortune 3 or Silk Touch 1 from its final token, never both.
            if (path.endsWith("_fortune_3")) {
                enchant(server, stack, "fortune", 3);
            } else if (path.endsWith("_silk_touch")) {
                enchant(server, stack, "silk_touch", 1);
            }
        } else if (path.contains("_axe")) {
            enchantTool(server, stack);
            // Axes get Sharpness 5 on top of the tool set, while shovels and hoes get Fortune 3
            // instead.
            enchant(server, stack, "sharpness", 5);
        } else if (path.contains("_shovel") || path.contains("_hoe")) {
            enchantTool(server, stack);
            enchant(server, stack, "fortune", 3);
        }

        // Each maxed item is named from its path, so maxed_netherite_sword_kb2 becomes "Maxed
        // netherite sword kb2".
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName(path)).method_27692(class_124.field_1076));
        return stack;
    }

    /**
     * Maps each supported path to an entity id, for example cow_spawner to minecraft:cow. This
     * table and the one in identifySpawner must list the same entities, or created spawners will
     * not be identified.
     */
    private static class_1799 createSpawner(String path, int amount) {
        String entity = switch (path) {
            case "pig_spawner" -> "minecraft:pig";
            case "cow_spawner" -> "minecraft:cow";
            case "zombie_spawner" -> "minecraft:zombie";
            case "spider_spawner" -> "minecraft:spider";
            case "skeleton_spawner" -> "minecraft:skeleton";
            case "creeper_spawner" -> "minecraft:creeper";
            case "zombified_piglin_spawner" -> "minecraft:zombified_piglin";
            case "blaze_spawner" -> "minecraft:blaze";
            case "iron_golem_spawner" -> "minecraft:iron_golem";
            case "breeze_spawner" -> "minecraft:breeze";
            default -> "";
        };
        if (entity.isEmpty()) {
            return class_1799.field_8037;
        }

        // The entity id is nested as SpawnData.entity.id inside block entity data tagged with
        // class_2591.field_11889. identifySpawner walks the same path back.
        class_1799 stack = new class_1799(class_1802.field_8849, amount);
        class_2487 entityData = new class_2487();
        entityData.method_10582("id", entity);
        class_2487 spawnData = new class_2487();
        spawnData.method_10566("entity", entityData);
        class_2487 blockEntityData = new class_2487();
        blockEntityData.method_10566("SpawnData", spawnData);
        stack.method_57379(class_9334.field_49611, class_11580.method_72535(class_2591.field_11889, blockEntityData));
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName(path)).method_27692(class_124.field_1065));
        return stack;
    }

    /**
     * Reads the nested entity id back from the block entity data component. A stack without that
     * component, or with an entity outside the table, returns empty.
     */
    private static Optional<String> identifySpawner(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8849)) {
            return Optional.empty();
        }

        class_11580<class_2591<?>> data = stack.method_58694(class_9334.field_49611);
        if (data == null) {
            return Optional.empty();
        }

        class_2487 nbt = data.method_72540();
        class_2487 spawnData = nbt.method_68568("SpawnData");
        class_2487 entityData = spawnData.method_68568("entity");
        // A missing id falls back to "", which the switch sends to its default branch.
        String entity = entityData.method_68564("id", "");

        return switch (entity) {
            case "minecraft:pig" -> Optional.of("protection:pig_spawner");
            case "minecraft:cow" -> Optional.of("protection:cow_spawner");
            case "minecraft:zombie" -> Optional.of("protection:zombie_spawner");
            case "minecraft:spider" -> Optional.of("protection:spider_spawner");
            case "minecraft:skeleton" -> Optional.of("protection:skeleton_spawner");
            case "minecraft:creeper" -> Optional.of("protection:creeper_spawner");
            case "minecraft:zombified_piglin" -> Optional.of("protection:zombified_piglin_spawner");
            case "minecraft:blaze" -> Optional.of("protection:blaze_spawner");
            case "minecraft:iron_golem" -> Optional.of("protection:iron_golem_spawner");
            case "minecraft:breeze" -> Optional.of("protection:breeze_spawner");
            default -> Optional.empty();
        };
    }

    /**
     * Picks the item for a piece and material, testing the piece words in a fixed order and
     * returning null when none is present. Only the armor pieces have an iron variant. For weapons
     * and tools, only netherite selects a different item, so an iron sword path builds the same
     * item as any other non-netherite sword path.
     */
    private static class_1792 itemFor(String path, String material) {
        boolean netherite = material.equals("netherite");
        boolean iron = material.equals("iron");

        if (path.contains("_helmet")) {
            return iron ? class_1802.field_8743 : netherite ? class_1802.field_22027 : class_1802.field_8805;
        }
        if (path.contains("_chestplate")) {
            return iron ? class_1802.field_8523 : netherite ? class_1802.field_22028 : class_1802.field_8058;
        }
        if (path.contains("_leggings")) {
            return iron ? class_1802.field_8396 : netherite ? class_1802.field_22029 : class_1802.field_8348;
        }
        if (path.contains("_boots")) {
            return iron ? class_1802.field_8660 : netherite ? class_1802.field_22030 : class_1802.field_8285;
        }
        if (path.contains("_sword_")) {
            return netherite ? class_1802.field_22022 : class_1802.field_8802;
        }
        if (path.contains("_spear_")) {
            return netherite ? class_1802.field_63390 : class_1802.field_63389;
        }
        if (path.contains("_pickaxe_")) {
            return netherite ? class_1802.field_22024 : class_1802.field_8377;
        }
        if (path.contains("_axe")) {
            return netherite ? class_1802.field_22025 : class_1802.field_8556;
        }
        if (path.contains("_shovel")) {
            return netherite ? class_1802.field_22023 : class_1802.field_8250;
        }
        if (path.contains("_hoe")) {
            return netherite ? class_1802.field_22026 : class_1802.field_8527;
        }
        return null;
    }

    /**
     * These levels are the minimums that identifyMaxedGear checks for armor, so lowering one would
     * stop created armor from being identified.
     */
    private static void enchantArmor(MinecraftServer server, class_1799 stack, boolean thorns) {
        enchant(server, stack, "protection", 4);
        enchant(server, stack, "unbreaking", 3);
        enchant(server, stack, "mending", 1);
        if (thorns) {
            enchant(server, stack, "thorns", 3);
        }
    }

    /**
     * Of this sword set, identifyMaxedGear tests only Sharpness, Unbreaking and Mending on the way
     * back; Fire Aspect, Looting and Sweeping Edge are not checked.
     */
    private static void enchantSword(MinecraftServer server, class_1799 stack) {
        enchantWeaponBase(server, stack);
        enchant(server, stack, "sharpness", 5);
        enchant(server, stack, "fire_aspect", 2);
        enchant(server, stack, "looting", 3);
        enchant(server, stack, "sweeping_edge", 3);
    }

    /**
     * This is the base set shared by swords and spears; both identify checks require these two
     * levels.
     */
    private static void enchantWeaponBase(MinecraftServer server, class_1799 stack) {
        enchant(server, stack, "unbreaking", 3);
        enchant(server, stack, "mending", 1);
    }

    /**
     * This is the tool set. For pickaxes, identifyMaxedGear requires Efficiency 5 together with
     * Unbreaking 3 and Mending 1.
     */
    private static void enchantTool(MinecraftServer server, class_1799 stack) {
        enchant(server, stack, "efficiency", 5);
        enchant(server, stack, "unbreaking", 3);
        enchant(server, stack, "mending", 1);
    }

    /**
     * Puts one minecraft-namespace enchantment at the given level on the stack. The id is looked
     * up in the server's enchantment registry. An unregistered id returns silently and leaves the
     * stack unchanged, so a misspelt name produces an item missing that enchantment rather than an
     * error. No compatibility check against the item is made here.
     */
    static void enchant(MinecraftServer server, class_1799 stack, String enchantmentPath, int level) {
        class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
        class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", enchantmentPath));
        Optional<class_6880.class_6883<class_1887>> optional = registry.method_10223(key.method_29177());
        if (optional.isEmpty()) {
            return;
        }

        class_6880.class_6883<class_1887> entry = optional.get();
        // method_57531 is given the stack and a callback that adds the entry at this level to a
        // builder, and method_57530 stores the result back on the stack.
        class_1890.method_57530(stack, class_1890.method_57531(stack, builder -> builder.method_57547(entry, level)));
    }

    /**
     * Returns the level of a minecraft-namespace enchantment on the stack, or 0 when the id is not
     * registered. The matchers compare the result with minimum thresholds, so higher levels still
     * match.
     */
    static int enchantLevel(MinecraftServer server, class_1799 stack, String enchantmentPath) {
        class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
        Optional<class_6880.class_6883<class_1887>> optional = registry.method_10223(class_2960.method_60655("minecraft", enchantmentPath));
        return optional.map(enchantment -> stack.method_58657().method_57536(enchantment)).orElse(0);
    }

    /**
     * The material is netherite for the listed items, iron for the four iron armor pieces, and
     * diamond for everything else. Swords, spears and pickaxes are handled explicitly. Any other
     * item goes to armorPiece, which returns null for axes, shovels and hoes, so this method does
     * not identify those.
     */
    private static Optional<String> identifyMaxedGear(MinecraftServer server, class_1799 stack) {
        String material = stack.method_7909() == class_1802.field_22022 || stack.method_7909() == class_1802.field_63390 || stack.method_7909() == class_1802.field_22024 || stack.method_7909() == class_1802.field_22025 || stack.method_7909() == class_1802.field_22023 || stack.method_7909() == class_1802.field_22026
                || stack.method_7909() == class_1802.field_22027 || stack.method_7909() == class_1802.field_22028 || stack.method_7909() == class_1802.field_22029 || stack.method_7909() == class_1802.field_22030 ? "netherite" : isIronArmor(stack) ? "iron" : "diamond";

        if (stack.method_7909() == class_1802.field_8802 || stack.method_7909() == class_1802.field_22022) {
            if (enchantLevel(server, stack, "sharpness") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
                int knockback = enchantLevel(server, stack, "knockback");
                // Knockback is capped at 2 for the name: level 0 gives no_kb, level 1 gives kb1,
                // and level 3 or more gives kb2.
                return Optional.of("protection:maxed_" + material + "_sword_" + (knockback <= 0 ? "no_kb" : "kb" + Math.min(2, knockback)));
            }
            return Optional.empty();
        }

        if (stack.method_7909() == class_1802.field_63389 || stack.method_7909() == class_1802.field_63390) {
            if (enchantLevel(server, stack, "sharpness") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
                // Any Lunge level above 0 gives the lunge name, and create adds Lunge 3 for that
                // name.
                return Optional.of("protection:maxed_" + material + "_spear_" + (enchantLevel(server, stack, "lunge") > 0 ? "lunge" : "no_lunge"));
            }
            return Optional.empty();
        }

        if (stack.method_7909() == class_1802.field_8377 || stack.method_7909() == class_1802.field_22024) {
            if (enchantLevel(server, stack, "efficiency") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
                // A pickaxe without Silk Touch is reported as fortune_3 whether or not it carries
                // Fortune.
                return Optional.of("protection:maxed_" + material + "_pickaxe_" + (enchantLevel(server, stack, "silk_touch") > 0 ? "silk_touch" : "fortune_3"));
            }
            return Optional.empty();
        }

        String armorPiece = armorPiece(stack);
        // Armor needs Protection 4, Unbreaking 3 and Mending 1. The thorns marker goes between
        // material and piece, giving names such as maxed_iron_thorns_boots that createMaxedGear
        // accepts.
        if (armorPiece == null || enchantLevel(server, stack, "protection") < 4 || enchantLevel(server, stack, "unbreaking") < 3 || enchantLevel(server, stack, "mending") < 1) {
            return Optional.empty();
        }
        return Optional.of("protection:maxed_" + material + (enchantLevel(server, stack, "thorns") > 0 ? "_thorns_" : "_") + armorPiece);
    }

    /**
     * Maps each armor item of the three materials to the piece word used in maxed ids, or null for
     * any other item.
     */
    private static String armorPiece(class_1799 stack) {
        if (stack.method_7909() == class_1802.field_8805 || stack.method_7909() == class_1802.field_22027 || stack.method_7909() == class_1802.field_8743) {
            return "helmet";
        }
        if (stack.method_7909() == class_1802.field_8058 || stack.method_7909() == class_1802.field_22028 || stack.method_7909() == class_1802.field_8523) {
            return "chestplate";
        }
        if (stack.method_7909() == class_1802.field_8348 || stack.method_7909() == class_1802.field_22029 || stack.method_7909() == class_1802.field_8396) {
            return "leggings";
        }
        if (stack.method_7909() == class_1802.field_8285 || stack.method_7909() == class_1802.field_22030 || stack.method_7909() == class_1802.field_8660) {
            return "boots";
        }
        return null;
    }

    /**
     * Marks the iron armor pieces for the material label; no iron weapon or tool is listed because
     * itemFor builds none.
     */
    private static boolean isIronArmor(class_1799 stack) {
        return stack.method_7909() == class_1802.field_8743 || stack.method_7909() == class_1802.field_8523
                || stack.method_7909() == class_1802.field_8396 || stack.method_7909() == class_1802.field_8660;
    }

    /**
     * Custom protection books are checked before regular enchantments, so a book carrying both
     * custom data and enchantments is reported as the custom one. For a regular book, the id comes
     * from the first entry that has a registry key, with its level appended, as in
     * enchanted_book_fire_aspect_2. A book holding several enchantments reports only that one
     * entry.
     */
    private static Optional<String> identifyEnchantedBook(MinecraftServer server, class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8598)) {
            return Optional.empty();
        }

        Optional<String> armorDrain = identifyProtectionBook(stack, "armor_drain_book", "protection:armor_drain_book_");
        if (armorDrain.isPresent()) {
            return armorDrain;
        }

        Optional<String> fragility = identifyProtectionBook(stack, "fragility_book", "protection:fragility_book_");
        if (fragility.isPresent()) {
            return fragility;
        }

        Optional<String> lifeSacrifice = identifyProtectionBook(stack, "life_sacrifice_book", "protection:life_sacrifice_book_");
        if (lifeSacrifice.isPresent()) {
            return lifeSacrifice;
        }

        class_9304 enchantments = stack.method_58694(class_9334.field_49643);
        if (enchantments == null || enchantments.method_57543()) {
            return Optional.empty();
        }

        server.method_30611().method_30530(class_7924.field_41265);
        for (Object2IntMap.Entry<class_6880<class_1887>> entry : enchantments.method_57539()) {
            // Entries without a registry key map to "" and are skipped by the blank test.
            String path = entry.getKey().method_40230().map(key -> key.method_29177().method_12832()).orElse("");
            if (!path.isBlank()) {
                return Optional.of("minecraft:enchanted_book_" + path + "_" + entry.getIntValue());
            }
        }

        return Optional.empty();
    }

    /**
     * Reads the value stored under dataKey through ProtectionItemSystems and takes a positive
     * value as the level, so 2 under fragility_book gives protection:fragility_book_2.
     */
    private static Optional<String> identifyProtectionBook(class_1799 stack, String dataKey, String prefix) {
        int level = ProtectionItemSystems.getProtectionBookDataValue(stack, dataKey);
        return level > 0 ? Optional.of(prefix + level) : Optional.empty();
    }

    /**
     * A rocket without a fireworks component counts as flight 1. Values outside 1 to 3 return
     * empty, the same range createProtectionItem accepts.
     */
    private static Optional<String> identifyRocket(class_1799 stack) {
        if (!stack.method_31574(class_1802.field_8639)) {
            return Optional.empty();
        }

        class_9284 fireworks = stack.method_58694(class_9334.field_49616);
        int flight = fireworks == null ? 1 : fireworks.comp_2391();
        if (flight < 1 || flight > 3) {
            return Optional.empty();
        }
        return Optional.of("protection:rocket_flight_" + flight);
    }

    /**
     * The item chooses the prefix and the potion's registry path chooses the suffix through
     * potionSuffix. For example, a splash potion holding long_swiftness gives
     * minecraft:splash_potion_of_swiftness_extended. Stacks with no potion contents, or with an
     * unlisted potion, return empty.
     */
    private static Optional<String> identifyPotion(class_1799 stack) {
        String prefix;
        if (stack.method_31574(class_1802.field_8574)) {
            prefix = "minecraft:potion_of_";
        } else if (stack.method_31574(class_1802.field_8436)) {
            prefix = "minecraft:splash_potion_of_";
        } else if (stack.method_31574(class_1802.field_8150)) {
            prefix = "minecraft:lingering_potion_of_";
        } else if (stack.method_31574(class_1802.field_8087)) {
            prefix = "minecraft:arrow_of_";
        } else {
            return Optional.empty();
        }

        class_1844 contents = stack.method_58694(class_9334.field_49651);
        if (contents == null || contents.comp_2378().isEmpty()) {
            return Optional.empty();
        }

        String suffix = potionSuffix(contents.comp_2378().get());
        if (suffix == null) {
            return Optional.empty();
        }
        // For example, minecraft:splash_potion_of_ loses potion_of_ to become minecraft:splash_,
        // then water_bottle is appended, giving minecraft:splash_water_bottle, an exact name that
        // parsePotionAlias accepts.
        if (suffix.equals("water")) {
            // Water potions map to the "..._water_bottle" aliases instead of "..._of_water"
            return Optional.of(prefix.replace("potion_of_", "").replace("arrow_of_", "arrow_of_water_") + "water_bottle");
        }
        return Optional.of(prefix + suffix);
    }

    /**
     * Fixed names cover the water bottles and the base potions. Other paths are a prefix plus a
     * suffix that potionAlias understands, such as lingering_potion_of_poison_2, and null means
     * the path is not a potion alias.
     */
    private static PotionAlias parsePotionAlias(String path) {
        if (path.equals("water_bottle")) {
            return new PotionAlias(class_1802.field_8574, class_1847.field_8991);
        }
        if (path.equals("splash_water_bottle")) {
            return new PotionAlias(class_1802.field_8436, class_1847.field_8991);
        }
        if (path.equals("lingering_water_bottle")) {
            return new PotionAlias(class_1802.field_8150, class_1847.field_8991);
        }
        if (path.equals("awkward_potion")) {
            return new PotionAlias(class_1802.field_8574, class_1847.field_8999);
        }
        if (path.equals("mundane_potion")) {
            return new PotionAlias(class_1802.field_8574, class_1847.field_8967);
        }
        if (path.equals("thick_potion")) {
            return new PotionAlias(class_1802.field_8574, class_1847.field_8985);
        }
        if (path.equals("awkward_splash_potion")) {
            return new PotionAlias(class_1802.field_8436, class_1847.field_8999);
        }
        if (path.equals("awkward_lingering_potion")) {
            return new PotionAlias(class_1802.field_8150, class_1847.field_8999);
        }
        if (path.startsWith("potion_of_")) {
            return potionAlias(class_1802.field_8574, path.substring("potion_of_".length()));
        }
        if (path.startsWith("splash_potion_of_")) {
            return potionAlias(class_1802.field_8436, path.substring("splash_potion_of_".length()));
        }
        if (path.startsWith("lingering_potion_of_")) {
            return potionAlias(class_1802.field_8150, path.substring("lingering_potion_of_".length()));
        }
        if (path.startsWith("arrow_of_")) {
            return potionAlias(class_1802.field_8087, path.substring("arrow_of_".length()));
        }
        return null;
    }

    /**
     * The split uses the last underscore, so enchantment names that contain underscores survive:
     * fire_aspect_2 gives fire_aspect and 2. The caller has already checked the enchanted_book_
     * prefix.
     */
    private static EnchantmentAlias parseEnchantedBookAlias(String path) {
        String rest = path.substring("enchanted_book_".length());
        int levelSeparator = rest.lastIndexOf('_');
        // This rejects a missing separator or an empty side. "sharpness" and "sharpness_" both
        // return null, and so does "_5", because the separator at 0 leaves no enchantment path.
        if (levelSeparator <= 0 || levelSeparator >= rest.length() - 1) {
            return null;
        }

        try {
            String enchantmentPath = rest.substring(0, levelSeparator);
            // Levels are clamped to 1 through 255: sharpness_0 becomes 1 and sharpness_300 becomes
            // 255. Digits too large for an int throw and return null.
            int level = Math.max(1, Math.min(255, Integer.parseInt(rest.substring(levelSeparator + 1))));
            return new EnchantmentAlias(enchantmentPath, level);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Turns a suffix into a potion holder, or null when the suffix is unknown. This table is the
     * inverse of potionSuffix, except that plain weakness is also accepted for weakness_1.
     */
    private static PotionAlias potionAlias(class_1792 item, String suffix) {
        class_6880<class_1842> potion = switch (suffix) {
            case "night_vision_1" -> class_1847.field_8968;
            case "night_vision_extended" -> class_1847.field_8981;
            case "invisibility_1" -> class_1847.field_8997;
            case "invisibility_extended" -> class_1847.field_9000;
            case "leaping_1" -> class_1847.field_8979;
            case "leaping_extended" -> class_1847.field_8971;
            case "leaping_2" -> class_1847.field_8998;
            case "fire_resistance_1" -> class_1847.field_8987;
            case "fire_resistance_extended" -> class_1847.field_8969;
            case "swiftness_1" -> class_1847.field_9005;
            case "swiftness_extended" -> class_1847.field_8983;
            case "swiftness_2" -> class_1847.field_8966;
            case "slowness_1" -> class_1847.field_8996;
            case "slowness_extended" -> class_1847.field_8989;
            case "slowness_2" -> class_1847.field_8976;
            case "the_turtle_master_1" -> class_1847.field_8990;
            case "the_turtle_master_extended" -> class_1847.field_8988;
            case "the_turtle_master_2" -> class_1847.field_8977;
            case "water_breathing_1" -> class_1847.field_8994;
            case "water_breathing_extended" -> class_1847.field_9001;
            case "healing_1" -> class_1847.field_8963;
            case "healing_2" -> class_1847.field_8980;
            case "harming_1" -> class_1847.field_9004;
            case "harming_2" -> class_1847.field_8973;
            case "poison_1" -> class_1847.field_8982;
            case "poison_extended" -> class_1847.field_9002;
            case "poison_2" -> class_1847.field_8972;
            case "regeneration_1" -> class_1847.field_8986;
            case "regeneration_extended" -> class_1847.field_9003;
            case "regeneration_2" -> class_1847.field_8992;
            case "strength_1" -> class_1847.field_8978;
            case "strength_extended" -> class_1847.field_8965;
            case "strength_2" -> class_1847.field_8993;
            case "weakness_1", "weakness" -> class_1847.field_8975;
            case "weakness_extended" -> class_1847.field_8970;
            case "slow_falling_1" -> class_1847.field_8974;
            case "slow_falling_extended" -> class_1847.field_8964;
            case "wind_charging_1" -> class_1847.field_50153;
            case "weaving_1" -> class_1847.field_50154;
            case "oozing_1" -> class_1847.field_50155;
            case "infestation_1" -> class_1847.field_50156;
            default -> null;
        };
        return potion == null ? null : new PotionAlias(item, potion);
    }

    /**
     * Maps a potion's registry path to the suffix used in ids, for example strong_healing to
     * healing_2. long_ becomes _extended and strong_ becomes _2. water is passed through for
     * identifyPotion's special case. Unlisted paths, including a holder without a key, give null.
     */
    private static String potionSuffix(class_6880<class_1842> potion) {
        String path = potion.method_40230().map(key -> key.method_29177().method_12832()).orElse("");
        return switch (path) {
            case "water" -> "water";
            case "night_vision" -> "night_vision_1";
            case "long_night_vision" -> "night_vision_extended";
            case "invisibility" -> "invisibility_1";
            case "long_invisibility" -> "invisibility_extended";
            case "leaping" -> "leaping_1";
            case "long_leaping" -> "leaping_extended";
            case "strong_leaping" -> "leaping_2";
            case "fire_resistance" -> "fire_resistance_1";
            case "long_fire_resistance" -> "fire_resistance_extended";
            case "swiftness" -> "swiftness_1";
            case "long_swiftness" -> "swiftness_extended";
            case "strong_swiftness" -> "swiftness_2";
            case "slowness" -> "slowness_1";
            case "long_slowness" -> "slowness_extended";
            case "strong_slowness" -> "slowness_2";
            case "turtle_master" -> "the_turtle_master_1";
            case "long_turtle_master" -> "the_turtle_master_extended";
            case "strong_turtle_master" -> "the_turtle_master_2";
            case "water_breathing" -> "water_breathing_1";
            case "long_water_breathing" -> "water_breathing_extended";
            case "healing" -> "healing_1";
            case "strong_healing" -> "healing_2";
            case "harming" -> "harming_1";
            case "strong_harming" -> "harming_2";
            case "poison" -> "poison_1";
            case "long_poison" -> "poison_extended";
            case "strong_poison" -> "poison_2";
            case "regeneration" -> "regeneration_1";
            case "long_regeneration" -> "regeneration_extended";
            case "strong_regeneration" -> "regeneration_2";
            case "strength" -> "strength_1";
            case "long_strength" -> "strength_extended";
            case "strong_strength" -> "strength_2";
            case "weakness" -> "weakness_1";
            case "long_weakness" -> "weakness_extended";
            case "slow_falling" -> "slow_falling_1";
            case "long_slow_falling" -> "slow_falling_extended";
            case "wind_charged" -> "wind_charging_1";
            case "weaving" -> "weaving_1";
            case "oozing" -> "oozing_1";
            case "infested" -> "infestation_1";
            default -> null;
        };
    }

    /**
     * Parses the text after the prefix, which the caller has already matched with startsWith.
     * Non-numeric or empty text returns -1, so callers can reject it with one range check.
     */
    private static int parseTrailingInt(String path, String prefix) {
        try {
            return Integer.parseInt(path.substring(prefix.length()));
        } catch (NumberFormatException exception) {
            return -1;
        }
    }

    /**
     * Builds a display label: maxed_ becomes "Maxed ", underscores become spaces, and the first
     * character is upper-cased, so pig_spawner becomes "Pig spawner". The path must be non-empty,
     * which holds for each caller here because each has matched a prefix or a table entry first.
     */
    private static String displayName(String path) {
        String clean = path.replace("maxed_", "Maxed ").replace('_', ' ');
        return clean.substring(0, 1).toUpperCase(Locale.ROOT) + clean.substring(1);
    }

    /**
     * Pairs the item that carries the potion with the potion holder placed in it; parsePotionAlias
     * and potionAlias produce it for createMinecraftAlias.
     */
    private record PotionAlias(class_1792 item, class_6880<class_1842> potion) {
    }

    /**
     * Holds the enchantment path without its namespace and the level already clamped to 1 through
     * 255.
     */
    private record EnchantmentAlias(String enchantmentPath, int level) {
    }
}
