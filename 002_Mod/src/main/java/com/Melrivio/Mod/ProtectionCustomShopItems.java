/*
 * Converts between string shop ids and configured item stacks in both directions. create splits an
 * id by namespace, and the path then picks a builder. The builder makes the stack, adds
 * enchantments through the server's enchantment registry and sets a colored custom name. identify
 * runs the reverse checks in a fixed order and returns the first id that matches. Both directions
 * need a running server, because enchantment holders are looked up from its registry on each call,
 * and three book kinds are built and recognised through ProtectionItemSystems.
 */
package com.Melrivio.Mod;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.class_11580;
import net.minecraft.class_124;
import net.minecraft.class_1293;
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
import net.minecraft.class_9279;
import net.minecraft.class_9284;
import net.minecraft.class_9304;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Static-only holder; the private constructor keeps it from being instantiated.
 */
public final class ProtectionCustomShopItems {

	private ProtectionCustomShopItems() {
	}

	/**
	 * Dispatches on the id's namespace, so "protection:pig_spawner" goes to the custom builders
	 * and "minecraft:splash_potion_of_healing_2" goes to the enchanted-book and potion aliases.
	 * Any other namespace, and any path that no builder accepts, yields class_1799.field_8037,
	 * which callers should treat as "no item". count is passed to each builder and applied to the
	 * stack it returns.
	 */
	public static class_1799 create(MinecraftServer server, class_2960 id, int count) {
		if ("protection".equals(id.method_12836())) {
			return createProtectionItem(server, id.method_12832(), count);
		}
		if ("minecraft".equals(id.method_12836())) {
			return createMinecraftAlias(server, id.method_12832(), count);
		}
		return class_1799.field_8037;
	}

	/**
	 * Returns the shop id a stack would be sold under, or empty. Checks run in the order shown and
	 * the first hit wins; most of them test the stack's item first, so they rarely compete. A null
	 * stack, or one for which method_7960 is true, returns empty before any registry lookup.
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

		// The shield id needs only minimum levels, so a stack with higher levels or extra
		// enchantments still matches. These are the two enchantments createProtectionItem puts on
		// it.
		if (stack.method_31574(class_1802.field_8255)
				&& enchantLevel(server, stack, "unbreaking") >= 3
				&& enchantLevel(server, stack, "mending") >= 1) {
			return Optional.of("protection:shield_unbreaking_3_mending_1");
		}

		Optional<String> spawner = identifySpawner(stack);
		if (spawner.isPresent()) {
			return spawner;
		}

		Optional<String> maxedGear = identifyMaxedGear(server, stack);
		if (maxedGear.isPresent()) {
			return maxedGear;
		}

		return Optional.empty();
	}

	/**
	 * Maps a "protection" path to a builder. Exact names are tried first, then the prefixed book
	 * and rocket forms, then the "_spawner" suffix, then the "maxed_" prefix. A path matching none
	 * of these yields the failure value.
	 */
	private static class_1799 createProtectionItem(MinecraftServer server, String path, int count) {
		if (path.equals("shield_unbreaking_3_mending_1")) {
			class_1799 stack = new class_1799(class_1802.field_8255, count);
			enchant(server, stack, "unbreaking", 3);
			enchant(server, stack, "mending", 1);
			stack.method_57379(class_9334.field_49631, class_2561.method_43470("Unbreaking III Mending Shield").method_27692(class_124.field_1075));
			return stack;
		}

		if (path.equals("vanishing_golden_apple")) {
			class_1799 stack = new class_1799(class_1802.field_8463, count);
			enchant(server, stack, "vanishing_curse", 1);
			stack.method_57379(class_9334.field_49631, class_2561.method_43470("Vanishing Golden Apple").method_27692(class_124.field_1065));
			return stack;
		}

		// The level is the text after the prefix, so "armor_drain_book_3" asks for level 3. Zero,
		// negative and unparsable levels are rejected here, and no upper bound is applied in this
		// method. The count is set on the book after ProtectionItemSystems builds it.
		if (path.startsWith("armor_drain_book_")) {
			int level = parseTrailingInt(path, "armor_drain_book_");
			if (level <= 0) return class_1799.field_8037;
			class_1799 book = ProtectionItemSystems.createArmorDrainBook(level);
			book.method_7939(count);
			return book;
		}

		if (path.startsWith("fragility_book_")) {
			int level = parseTrailingInt(path, "fragility_book_");
			if (level <= 0) return class_1799.field_8037;
			class_1799 book = ProtectionItemSystems.createFragilityBook(level);
			book.method_7939(count);
			return book;
		}

		if (path.startsWith("life_sacrifice_book_")) {
			int level = parseTrailingInt(path, "life_sacrifice_book_");
			if (level <= 0) return class_1799.field_8037;
			class_1799 book = ProtectionItemSystems.createLifeSacrificeBook(level);
			book.method_7939(count);
			return book;
		}


		// Only flight values 1 to 3 are built, the same range identifyRocket accepts, so
		// "rocket_flight_4" gives the failure value. The stack gets a fireworks component with
		// that flight and an empty explosion list.
		if (path.startsWith("rocket_flight_")) {
			int flight = parseTrailingInt(path, "rocket_flight_");
			if (flight < 1 || flight > 3) {
				return class_1799.field_8037;
			}
			class_1799 stack = new class_1799(class_1802.field_8639, count);
			stack.method_57379(class_9334.field_49616, new class_9284(flight, List.of()));
			return stack;
		}

		if (path.endsWith("_spawner")) {
			return createSpawner(path, count);
		}

		if (path.startsWith("maxed_")) {
			return createMaxedGear(server, path, count);
		}

		return class_1799.field_8037;
	}

	/**
	 * Paths starting "enchanted_book_" become enchanted books. Everything else is tried as a
	 * potion alias, and an unknown alias gives the failure value.
	 */
	private static class_1799 createMinecraftAlias(MinecraftServer server, String path, int count) {
		if (path.startsWith("enchanted_book_")) {
			return createEnchantedBook(server, path, count);
		}

		PotionAlias alias = parsePotionAlias(path);
		if (alias == null) {
			return class_1799.field_8037;
		}
		// method_57400 builds a stack of the alias item holding the chosen potion. It takes no
		// count, so the count is set afterwards.
		class_1799 stack = class_1844.method_57400(alias.item, alias.potion);
		stack.method_7939(count);
		return stack;
	}

	/**
	 * Builds a single-enchantment book from a path like "enchanted_book_sharpness_5". The
	 * enchantment is always looked up in the "minecraft" namespace. A name missing from the
	 * registry gives the failure value rather than a plain book. The same path becomes the custom
	 * name, so this example is named "Enchanted book sharpness 5".
	 */
	private static class_1799 createEnchantedBook(MinecraftServer server, String path, int count) {
		EnchantmentAlias alias = parseEnchantedBookAlias(path);
		if (alias == null) {
			return class_1799.field_8037;
		}

		class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
		Optional<class_6880.class_6883<class_1887>> enchantment = registry.method_10223(class_2960.method_60655("minecraft", alias.enchantmentPath));
		if (enchantment.isEmpty()) {
			return class_1799.field_8037;
		}

		// Starts from class_9304.field_49385 and adds the one enchantment. The result is stored
		// under field_49643, the same component identifyEnchantedBook reads back, so a created
		// book maps back to the id it was made from.
		class_9304.class_9305 builder = new class_9304.class_9305(class_9304.field_49385);
		builder.method_57547(enchantment.get(), alias.level);
		class_1799 stack = new class_1799(class_1802.field_8598, count);
		stack.method_57379(class_9334.field_49643, builder.method_57549());
		stack.method_57379(class_9334.field_49641, true);
		stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName(path)).method_27692(class_124.field_1075));
		return stack;
	}

	/**
	 * Builds a "maxed_" item whose material, piece and options are found as substrings of the
	 * path. Their order in the path matters little, but the underscores around each word do. A
	 * path containing "maxed_mace" is built before the material is looked at.
	 */
	private static class_1799 createMaxedGear(MinecraftServer server, String path, int count) {
		if (path.contains("maxed_mace")) {
			class_1799 maceEarly = new class_1799(class_1802.field_49814, count);
			enchant(server, maceEarly, "wind_burst", 1);
			enchant(server, maceEarly, "density", 5);
			enchant(server, maceEarly, "fire_aspect", 2);
			enchant(server, maceEarly, "unbreaking", 3);
			enchant(server, maceEarly, "mending", 1);
			maceEarly.method_57379(class_9334.field_49631, class_2561.method_43470("Maxed Mace").method_27692(class_124.field_1076));
			return maceEarly;
		}

		// Material words need underscores on both sides, and netherite is tested first. So
		// "maxed_diamond_helmet" gives "diamond", while a path with no known material gives the
		// failure value.
		String material = path.contains("_netherite_") ? "netherite" : path.contains("_diamond_") ? "diamond" : path.contains("_iron_") ? "iron" : "";
		if (material.isEmpty()) {
			return class_1799.field_8037;
		}

		// Unreachable: maces are already handled at the top.
		if (path.contains("maxed_mace")) {
			class_1799 mace = new class_1799(class_1802.field_49814, count);
			enchant(server, mace, "wind_burst", 1);
			enchant(server, mace, "density", 5);
			enchant(server, mace, "fire_aspect", 2);
			enchant(server, mace, "unbreaking", 3);
			enchant(server, mace, "mending", 1);
			mace.method_57379(class_9334.field_49631, class_2561.method_43470("Maxed Mace").method_27692(class_124.field_1076));
			return mace;
		}


		class_1792 item = itemFor(path, material);
		if (item == null) {
			return class_1799.field_8037;
		}

		class_1799 stack = new class_1799(item, count);
		// thorns and blast are flags read from the path. ironSimple covers plain iron armor
		// pieces, which get only protection 4, plus feather falling 4 on boots, and no unbreaking
		// or mending.
		boolean thorns = path.contains("_thorns_");
		boolean blast = path.contains("_blast_");
		boolean ironSimple = material.equals("iron") && !thorns && !blast
				&& (path.contains("_helmet") || path.contains("_chestplate") || path.contains("_leggings") || path.contains("_boots"));

		// The branches are ordered and only the first match runs. "maxed_iron_boots" takes the
		// ironSimple branch. "maxed_netherite_blast_boots" takes the blast branch with blast
		// protection, unbreaking, mending and feather falling. "maxed_diamond_thorns_chestplate"
		// reaches the chestplate branch with thorns 3 added. A blast helmet or chestplate skips
		// the blast branch and is enchanted like normal armor.
		if (ironSimple) {
			enchant(server, stack, "protection", 4);
			if (path.contains("_boots")) {
				enchant(server, stack, "feather_falling", 4);
			}
		} else if (blast && (path.contains("_leggings") || path.contains("_boots"))) {
			enchant(server, stack, "blast_protection", 4);
			enchant(server, stack, "unbreaking", 3);
			enchant(server, stack, "mending", 1);
			if (path.contains("_boots")) {
				enchant(server, stack, "feather_falling", 4);
			}
		} else if (path.contains("_helmet")) {
			enchantArmor(server, stack, thorns);
			enchant(server, stack, "respiration", 3);
			enchant(server, stack, "aqua_affinity", 1);
		} else if (path.contains("_chestplate") || path.contains("_leggings")) {
			enchantArmor(server, stack, thorns);
			if (path.contains("_leggings")) {
				enchant(server, stack, "swift_sneak", 3);
			}
		} else if (path.contains("_boots")) {
			enchantArmor(server, stack, thorns);
			enchant(server, stack, "feather_falling", 4);
			enchant(server, stack, "depth_strider", 3);
			enchant(server, stack, "soul_speed", 3);
		} else if (path.contains("_sword_")) {
			enchantSword(server, stack);
			if (path.endsWith("_kb1")) enchant(server, stack, "knockback", 1);
			else if (path.endsWith("_kb2")) enchant(server, stack, "knockback", 2);
		} else if (path.contains("_spear_")) {
			enchantWeaponBase(server, stack);
			enchant(server, stack, "sharpness", 5);
			// The second test keeps "_no_lunge" from counting, since that ending also ends with
			// "_lunge".
			if (path.endsWith("_lunge") && !path.endsWith("_no_lunge")) {
				enchant(server, stack, "lunge", 3);
			}
		} else if (path.contains("_pickaxe_")) {
			enchantTool(server, stack);
			if (path.endsWith("_fortune_3")) enchant(server, stack, "fortune", 3);
			else if (path.endsWith("_silk_touch")) enchant(server, stack, "silk_touch", 1);
		} else if (path.contains("_axe")) {
			enchantTool(server, stack);
			enchant(server, stack, "sharpness", 5);
		} else if (path.contains("_shovel") || path.contains("_hoe")) {
			enchantTool(server, stack);
			enchant(server, stack, "fortune", 3);
		}

		// The custom name comes from the path, so "maxed_diamond_sword_kb2" is named "Maxed
		// diamond sword kb2". A path whose piece word matched itemFor but none of the branches
		// above still gets this name, with no enchantments.
		stack.method_57379(class_9334.field_49631, class_2561.method_43470(displayName(path)).method_27692(class_124.field_1076));
		return stack;
	}

	/**
	 * Accepts only the ten fixed spawner names. identifySpawner reads back the same list, so
	 * adding a mob means adding it to both switches.
	 */
	private static class_1799 createSpawner(String path, int count) {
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

		class_1799 stack = new class_1799(class_1802.field_8849, count);
		// Builds the nested compound {SpawnData: {entity: {id: ...}}} and stores it as
		// block-entity data for class_2591.field_11889. identifySpawner walks the same three keys.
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
	 * Reads the entity id back from the block-entity data written by createSpawner. A stack of
	 * another item or one without that data gives empty, and so does an id outside the ten known
	 * names.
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
		// The second argument is the fallback value, and "" falls to the default case of the
		// switch below.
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
	 * Picks the item for a piece and material: iron selects the first constant, netherite the
	 * second, and any other material, in practice diamond, the third. The spear line has only two
	 * choices. Returns null when no piece word is in the path, which the caller turns into the
	 * failure value.
	 */
	private static class_1792 itemFor(String path, String material) {
		boolean netherite = material.equals("netherite");
		boolean iron = material.equals("iron");
		if (path.contains("_helmet")) return iron ? class_1802.field_8743 : netherite ? class_1802.field_22027 : class_1802.field_8805;
		if (path.contains("_chestplate")) return iron ? class_1802.field_8523 : netherite ? class_1802.field_22028 : class_1802.field_8058;
		if (path.contains("_leggings")) return iron ? class_1802.field_8396 : netherite ? class_1802.field_22029 : class_1802.field_8348;
		if (path.contains("_boots")) return iron ? class_1802.field_8660 : netherite ? class_1802.field_22030 : class_1802.field_8285;
		if (path.contains("_sword_")) return iron ? class_1802.field_8371 : netherite ? class_1802.field_22022 : class_1802.field_8802;
		if (path.contains("_spear_")) return netherite ? class_1802.field_63390 : class_1802.field_63389;
		if (path.contains("_pickaxe")) return iron ? class_1802.field_8403 : netherite ? class_1802.field_22024 : class_1802.field_8377;
		if (path.contains("_axe")) return iron ? class_1802.field_8475 : netherite ? class_1802.field_22025 : class_1802.field_8556;
		if (path.contains("_shovel")) return iron ? class_1802.field_8699 : netherite ? class_1802.field_22023 : class_1802.field_8250;
		if (path.contains("_hoe")) return iron ? class_1802.field_8609 : netherite ? class_1802.field_22026 : class_1802.field_8527;
		return null;
	}

	/**
	 * Shared armor set of protection 4, unbreaking 3 and mending 1, plus thorns 3 when the path
	 * asks for it. Callers add the piece-specific enchantments afterwards.
	 */
	private static void enchantArmor(MinecraftServer server, class_1799 stack, boolean thorns) {
		enchant(server, stack, "protection", 4);
		enchant(server, stack, "unbreaking", 3);
		enchant(server, stack, "mending", 1);
		if (thorns) enchant(server, stack, "thorns", 3);
	}

	/**
	 * Sword set: the weapon base of unbreaking and mending, plus sharpness 5, fire aspect 2,
	 * looting 3 and sweeping edge 3. The caller adds knockback.
	 */
	private static void enchantSword(MinecraftServer server, class_1799 stack) {
		enchantWeaponBase(server, stack);
		enchant(server, stack, "sharpness", 5);
		enchant(server, stack, "fire_aspect", 2);
		enchant(server, stack, "looting", 3);
		enchant(server, stack, "sweeping_edge", 3);
	}

	private static void enchantWeaponBase(MinecraftServer server, class_1799 stack) {
		enchant(server, stack, "unbreaking", 3);
		enchant(server, stack, "mending", 1);
	}

	/**
	 * Tool base of efficiency 5, unbreaking 3 and mending 1; each tool branch then adds its own
	 * extra.
	 */
	private static void enchantTool(MinecraftServer server, class_1799 stack) {
		enchant(server, stack, "efficiency", 5);
		enchant(server, stack, "unbreaking", 3);
		enchant(server, stack, "mending", 1);
	}

	/**
	 * Looks the name up in the "minecraft" namespace of the server's enchantment registry. If
	 * found, it passes method_57531 a builder that adds the enchantment at the given level, and
	 * method_57530 stores the result on the stack. An unknown name is skipped silently, so a
	 * misspelled name leaves the stack without that enchantment and raises no error.
	 */
	static void enchant(MinecraftServer server, class_1799 stack, String enchantmentPath, int level) {
		class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
		class_5321<class_1887> key = class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", enchantmentPath));
		Optional<class_6880.class_6883<class_1887>> entry = registry.method_10223(key.method_29177());
		if (entry.isEmpty()) {
			return;
		}
		class_6880<class_1887> enchantment = entry.get();
		class_1890.method_57530(stack, class_1890.method_57531(stack, builder -> builder.method_57547(enchantment, level)));
	}

	/**
	 * Reads the stack's level of a "minecraft" enchantment by name. A name not in the registry
	 * returns 0, which every caller's ">= n" test treats as absent.
	 */
	static int enchantLevel(MinecraftServer server, class_1799 stack, String enchantmentPath) {
		class_2378<class_1887> registry = server.method_30611().method_30530(class_7924.field_41265);
		Optional<class_6880.class_6883<class_1887>> enchantment = registry.method_10223(class_2960.method_60655("minecraft", enchantmentPath));
		return enchantment.map(e -> stack.method_58657().method_57536(e)).orElse(0);
	}

	/**
	 * Reverses createMaxedGear for swords, spears, pickaxes and armor. Material is netherite for
	 * the listed netherite items, iron for iron armor and diamond for anything else. The piece
	 * checks that follow decide whether any id is produced.
	 */
	private static Optional<String> identifyMaxedGear(MinecraftServer server, class_1799 stack) {
		String material = stack.method_7909() == class_1802.field_22022
				|| stack.method_7909() == class_1802.field_63390
				|| stack.method_7909() == class_1802.field_22024
				|| stack.method_7909() == class_1802.field_22025
				|| stack.method_7909() == class_1802.field_22023
				|| stack.method_7909() == class_1802.field_22026
				|| stack.method_7909() == class_1802.field_22027
				|| stack.method_7909() == class_1802.field_22028
				|| stack.method_7909() == class_1802.field_22029
				|| stack.method_7909() == class_1802.field_22030 ? "netherite" : isIronArmor(stack) ? "iron" : "diamond";

		// Weapons and tools: maxed must include Mending, Unbreaking III, and the tool/weapon line's max enchant.
		if (stack.method_7909() == class_1802.field_8802 || stack.method_7909() == class_1802.field_22022) {
			// Knockback is capped at 2 in the id. A netherite sword with knockback 3 gives
			// "protection:maxed_netherite_sword_kb2", and one without knockback ends in
			// "_sword_no_kb".
			if (enchantLevel(server, stack, "sharpness") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
				int knockback = enchantLevel(server, stack, "knockback");
				return Optional.of("protection:maxed_" + material + "_sword_" + (knockback <= 0 ? "no_kb" : "kb" + Math.min(2, knockback)));
			}
			return Optional.empty();
		}
		if (stack.method_7909() == class_1802.field_63389 || stack.method_7909() == class_1802.field_63390) {
			if (enchantLevel(server, stack, "sharpness") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
				// The id records only whether lunge is present, not its level.
				return Optional.of("protection:maxed_" + material + "_spear_" + (enchantLevel(server, stack, "lunge") > 0 ? "lunge" : "no_lunge"));
			}
			return Optional.empty();
		}
		if (stack.method_7909() == class_1802.field_8377 || stack.method_7909() == class_1802.field_22024) {
			if (enchantLevel(server, stack, "efficiency") >= 5 && enchantLevel(server, stack, "unbreaking") >= 3 && enchantLevel(server, stack, "mending") >= 1) {
				// Only silk touch is read. Any qualifying pickaxe without it gets the "fortune_3"
				// id, whether or not it has fortune.
				return Optional.of("protection:maxed_" + material + "_pickaxe_" + (enchantLevel(server, stack, "silk_touch") > 0 ? "silk_touch" : "fortune_3"));
			}
			return Optional.empty();
		}

		String armorPiece = armorPiece(stack);
		// Armor needs protection 4 to count as maxed, and non-iron armor also needs unbreaking 3
		// and mending 1. Helmet, boots and leggings extras are not checked here.
		if (armorPiece == null || enchantLevel(server, stack, "protection") < 4
				|| (!material.equals("iron") && (enchantLevel(server, stack, "unbreaking") < 3 || enchantLevel(server, stack, "mending") < 1))) {
			return Optional.empty();
		}
		// The thorns marker goes between material and piece, matching the "_thorns_" test in
		// createMaxedGear. A diamond helmet with thorns gives
		// "protection:maxed_diamond_thorns_helmet".
		return Optional.of("protection:maxed_" + material + (enchantLevel(server, stack, "thorns") > 0 ? "_thorns_" : "_") + armorPiece);
	}

	/**
	 * Returns the piece word for the twelve armor items that itemFor can return, three per piece.
	 * Anything else gives null, which ends identifyMaxedGear with empty.
	 */
	private static String armorPiece(class_1799 stack) {
		if (stack.method_7909() == class_1802.field_8805 || stack.method_7909() == class_1802.field_22027 || stack.method_7909() == class_1802.field_8743) return "helmet";
		if (stack.method_7909() == class_1802.field_8058 || stack.method_7909() == class_1802.field_22028 || stack.method_7909() == class_1802.field_8523) return "chestplate";
		if (stack.method_7909() == class_1802.field_8348 || stack.method_7909() == class_1802.field_22029 || stack.method_7909() == class_1802.field_8396) return "leggings";
		if (stack.method_7909() == class_1802.field_8285 || stack.method_7909() == class_1802.field_22030 || stack.method_7909() == class_1802.field_8660) return "boots";
		return null;
	}

	private static boolean isIronArmor(class_1799 stack) {
		return stack.method_7909() == class_1802.field_8743 || stack.method_7909() == class_1802.field_8523 || stack.method_7909() == class_1802.field_8396 || stack.method_7909() == class_1802.field_8660;
	}

	/**
	 * An enchanted book is named by its first stored enchantment with a non-blank key path, as
	 * "minecraft:enchanted_book_<path>_<level>". A book holding sharpness 5 gives
	 * "minecraft:enchanted_book_sharpness_5". On a book with several enchantments only the first
	 * in iteration order counts, and the enchantment's namespace is dropped.
	 */
	private static Optional<String> identifyEnchantedBook(MinecraftServer server, class_1799 stack) {
		if (!stack.method_31574(class_1802.field_8598)) {
			return Optional.empty();
		}

		// The custom armor drain, fragility and life sacrifice books are checked before their stored enchantments.
		// A book carrying that data is identified by the data, not by its enchantments.
		Optional<String> armorDrainBook = identifyProtectionBook(stack, "armor_drain_book", "protection:armor_drain_book_");
		if (armorDrainBook.isPresent()) {
			return armorDrainBook;
		}

		Optional<String> fragilityBook = identifyProtectionBook(stack, "fragility_book", "protection:fragility_book_");
		if (fragilityBook.isPresent()) {
			return fragilityBook;
		}

		Optional<String> lifeSacrificeBook = identifyProtectionBook(stack, "life_sacrifice_book", "protection:life_sacrifice_book_");
		if (lifeSacrificeBook.isPresent()) {
			return lifeSacrificeBook;
		}

		class_9304 enchantments = stack.method_58694(class_9334.field_49643);
		// A book with no stored enchantments, or an empty set, has no id.
		if (enchantments == null || enchantments.method_57543()) {
			return Optional.empty();
		}

		server.method_30611().method_30530(class_7924.field_41265);
		for (Object2IntMap.Entry<class_6880<class_1887>> entry : enchantments.method_57539()) {
			Optional<class_5321<class_1887>> key = entry.getKey().method_40230();
			String path = key.map(k -> k.method_29177().method_12832()).orElse("");
			if (!path.isBlank()) {
				return Optional.of("minecraft:enchanted_book_" + path + "_" + entry.getIntValue());
			}
		}
		return Optional.empty();
	}

	/**
	 * A stored value above zero becomes the level in the id, so a value of 2 under
	 * "fragility_book" gives "protection:fragility_book_2". Zero or less gives empty.
	 */
	private static Optional<String> identifyProtectionBook(class_1799 stack, String dataKey, String prefix) {
		int level = ProtectionItemSystems.getProtectionBookDataValue(stack, dataKey);
		return level > 0 ? Optional.of(prefix + level) : Optional.empty();
	}

	/**
	 * A rocket stack without a fireworks component counts as flight 1, so such a stack maps to
	 * "protection:rocket_flight_1". Flights outside 1 to 3 give empty.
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
	 * Turns a stored potion name into a shop id. Text up to the first colon is dropped, the rest
	 * is mapped by the switch, and an unmapped name is used unchanged as the suffix. With prefix
	 * "minecraft:potion_of_", "minecraft:strong_healing" gives "minecraft:potion_of_healing_2".
	 * Null or blank input gives null.
	 */
	private static String mapPotionRegistryToShopId(String prefix, String raw) {
		if (raw == null || raw.isBlank()) return null;
		String path = raw;
		int cidx = path.indexOf(':');
		if (cidx >= 0) path = path.substring(cidx + 1);
		path = path.replace("minecraft:", "");
		String suffix = switch (path) {
			case "water" -> "water";
			case "night_vision" -> "night_vision_1";
			case "long_night_vision" -> "night_vision_extended";
			case "invisibility" -> "invisibility_1";
			case "long_invisibility" -> "invisibility_extended";
			case "leaping", "jump_boost" -> "leaping_1";
			case "long_leaping" -> "leaping_extended";
			case "strong_leaping" -> "leaping_2";
			case "fire_resistance" -> "fire_resistance_1";
			case "long_fire_resistance" -> "fire_resistance_extended";
			case "swiftness", "speed" -> "swiftness_1";
			case "long_swiftness" -> "swiftness_extended";
			case "strong_swiftness" -> "swiftness_2";
			case "slowness" -> "slowness_1";
			case "long_slowness" -> "slowness_extended";
			case "strong_slowness" -> "slowness_2";
			case "water_breathing" -> "water_breathing_1";
			case "long_water_breathing" -> "water_breathing_extended";
			case "healing", "instant_health" -> "healing_1";
			case "strong_healing" -> "healing_2";
			case "harming", "instant_damage" -> "harming_1";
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
			case "luck" -> "luck_1";
			case "turtle_master" -> "turtle_master_1";
			case "long_turtle_master" -> "turtle_master_extended";
			case "strong_turtle_master" -> "turtle_master_2";
			case "slow_falling" -> "slow_falling_1";
			case "long_slow_falling" -> "slow_falling_extended";
			case "wind_charged" -> "wind_charged_1";
			case "weaving" -> "weaving_1";
			case "oozing" -> "oozing_1";
			case "infested" -> "infested_1";
			default -> path;
		};
		// Water uses the bottle form, the same rule identifyPotion applies:
		// "minecraft:splash_potion_of_" becomes "minecraft:splash_water_bottle".
		if ("water".equals(suffix)) {
			return prefix.replace("potion_of_", "").replace("arrow_of_", "arrow_of_water_") + "water_bottle";
		}
		return prefix + suffix;
	}

	/**
	 * Used only when the potion contents hold no registered potion. Each step is wrapped, so a
	 * failure while reading falls through to the next step or to empty instead of propagating.
	 */
	private static Optional<String> recoverExtendedPotionId(class_1799 stack, String prefix) {
		// First try an explicit potion id stored in the custom data.
		try {
			class_9279 cd = stack.method_58694(class_9334.field_49628);
			if (cd != null) {
				class_2487 nbt = cd.method_57461();
				// Both spellings of the key are tried in order, and the first one that maps wins.
				for (String k : new String[]{"ProtectionPotionId", "protectionPotionId"}) {
					try {
						// A missing key reads as "", which the next check rejects.
						String s = nbt.method_68564(k, "");
						if (s != null && !s.isBlank() && !"null".equals(s) && !s.isEmpty()) {
							String mapped = mapPotionRegistryToShopId(prefix, s);
							if (mapped != null) return Optional.of(mapped);
						}
					} catch (Throwable ignored) {}
				}
			}
		} catch (Throwable ignored) {}

		// Fallback: infer the id from the longest-lasting effect in the potion contents.
		try {
			class_1844 contents = stack.method_58694(class_9334.field_49651);
			if (contents == null) return Optional.empty();
			class_1293 best = null;
			// The strict comparison keeps the first effect when two are tied.
			for (class_1293 e : contents.method_57397()) {
				if (best == null || e.method_5584() > best.method_5584()) best = e;
			}
			if (best == null) return Optional.empty();
			String effect = String.valueOf(best.method_5579()).toLowerCase();
			// Tokens are tried in array order, and the first one found in the text replaces the
			// whole text, so any text containing "speed" becomes "speed". The colon and character
			// filtering below matter only when no token matched.
			for (String token : new String[]{"swiftness","speed","strength","regeneration","poison","fire_resistance","night_vision","invisibility","leaping","jump","slowness","turtle","slow_falling","water_breathing","healing","harming","luck","infest","oozing","weaving","wind"}) {
				if (effect.contains(token)) { effect = token; break; }
			}
			if (effect.contains(":")) effect = effect.substring(effect.lastIndexOf(':') + 1);
			effect = effect.replaceAll("[^a-z_]", "");
			// A method_5578 value of 1 or more gives the "_2" form even when the effect also lasts
			// 7200 or more. Only below that does the 7200 threshold choose "_extended". Under the
			// splash prefix, a "speed" effect with method_5578 of 1 gives
			// "minecraft:splash_potion_of_swiftness_2".
			boolean strong = best.method_5578() >= 1;
			boolean extended = best.method_5584() >= 7200;
			String suffix = effect;
			if (effect.equals("jump_boost")) suffix = "leaping";
			if (effect.equals("speed")) suffix = "swiftness";
			if (effect.equals("instant_health")) suffix = "healing";
			if (effect.equals("instant_damage")) suffix = "harming";
			if (effect.equals("strength")) suffix = "strength";
			if (strong) suffix += "_2";
			else if (extended) suffix += "_extended";
			else suffix += "_1";
			return Optional.of(prefix + suffix);
		} catch (Throwable ignored) {
			return Optional.empty();
		}
	}

	/**
	 * The item picks the prefix. Stacks of any other item, or stacks without potion contents, give
	 * empty.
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
		if (contents == null) {
			return Optional.empty();
		}

		// Without a registered potion id, recover the id from custom data or the effects instead.
		if (contents.comp_2378().isEmpty()) {
			Optional<String> recovered = recoverExtendedPotionId(stack, prefix);
			if (recovered.isPresent()) return recovered;
			return Optional.empty();
		}

		// A registered potion outside the switch in potionSuffix yields null and therefore no id.
		String suffix = potionSuffix(contents.comp_2378().get());
		if (suffix == null) {
			return Optional.empty();
		}
		if (suffix.equals("water")) {
			return Optional.of(prefix.replace("potion_of_", "").replace("arrow_of_", "arrow_of_water_") + "water_bottle");
		}
		return Optional.of(prefix + suffix);
	}

	/**
	 * Exact names map the three water bottles and three base potions to fixed entries. Other paths
	 * must start with one of four item prefixes, and potionAlias looks up the remainder.
	 * "splash_potion_of_..." does not start with "potion_of_", so the prefix order does not
	 * matter.
	 */
	private static PotionAlias parsePotionAlias(String path) {
		if (path.equals("water_bottle")) return new PotionAlias(class_1802.field_8574, class_1847.field_8991);
		if (path.equals("splash_water_bottle")) return new PotionAlias(class_1802.field_8436, class_1847.field_8991);
		if (path.equals("lingering_water_bottle")) return new PotionAlias(class_1802.field_8150, class_1847.field_8991);
		if (path.equals("awkward_potion")) return new PotionAlias(class_1802.field_8574, class_1847.field_8999);
		if (path.equals("mundane_potion")) return new PotionAlias(class_1802.field_8574, class_1847.field_8967);
		if (path.equals("thick_potion")) return new PotionAlias(class_1802.field_8574, class_1847.field_8985);
		if (path.equals("awkward_splash_potion")) return new PotionAlias(class_1802.field_8436, class_1847.field_8999);
		if (path.equals("awkward_lingering_potion")) return new PotionAlias(class_1802.field_8150, class_1847.field_8999);

		if (path.startsWith("potion_of_")) return potionAlias(class_1802.field_8574, path.substring("potion_of_".length()));
		if (path.startsWith("splash_potion_of_")) return potionAlias(class_1802.field_8436, path.substring("splash_potion_of_".length()));
		if (path.startsWith("lingering_potion_of_")) return potionAlias(class_1802.field_8150, path.substring("lingering_potion_of_".length()));
		if (path.startsWith("arrow_of_")) return potionAlias(class_1802.field_8087, path.substring("arrow_of_".length()));
		return null;
	}

	/**
	 * Splits at the last underscore, so enchantment names may contain underscores:
	 * "enchanted_book_fire_aspect_2" gives "fire_aspect" at level 2. The level is clamped to
	 * 1..255, so "_0" gives 1 and "_999" gives 255. A missing underscore, an empty name, an empty
	 * level or a level that is not an integer each return null.
	 */
	private static EnchantmentAlias parseEnchantedBookAlias(String path) {
		String rest = path.substring("enchanted_book_".length());
		int levelSeparator = rest.lastIndexOf('_');
		if (levelSeparator <= 0 || levelSeparator >= rest.length() - 1) {
			return null;
		}

		try {
			String enchantmentPath = rest.substring(0, levelSeparator);
			int level = Math.max(1, Math.min(255, Integer.parseInt(rest.substring(levelSeparator + 1))));
			return new EnchantmentAlias(enchantmentPath, level);
		} catch (NumberFormatException exception) {
			return null;
		}
	}

	/**
	 * Maps the suffixes potionSuffix produces back to the same potion entries, and also accepts
	 * "weakness" as the level-1 form. Any other suffix returns null.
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
			case "weakness", "weakness_1" -> class_1847.field_8975;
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
	 * Maps a potion's registry path to the suffix used in shop ids: plain names get "_1", "long_"
	 * names get "_extended" and "strong_" names get "_2". A holder without a key gives "", which
	 * then gives null.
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
	 * Parses the text after the prefix, so "fragility_book_2" gives 2. An empty or non-numeric
	 * remainder, or one too large for an int, gives -1, which every caller rejects.
	 */
	private static int parseTrailingInt(String path, String prefix) {
		try {
			return Integer.parseInt(path.substring(prefix.length()));
		} catch (NumberFormatException exception) {
			return -1;
		}
	}

	/**
	 * Replaces "maxed_" with "Maxed " and the remaining underscores with spaces, then capitalises
	 * the first character, so "pig_spawner" becomes "Pig spawner". Callers always pass a non-empty
	 * path.
	 */
	private static String displayName(String path) {
		String clean = path.replace("maxed_", "Maxed ").replace('_', ' ');
		return clean.substring(0, 1).toUpperCase(Locale.ROOT) + clean.substring(1);
	}

	/**
	 * Item and potion pair that createMinecraftAlias turns into a potion stack.
	 */
	private record PotionAlias(class_1792 item, class_6880<class_1842> potion) {
	}

	/**
	 * Enchantment name without its namespace, and a level already clamped to 1..255.
	 */
	private record EnchantmentAlias(String enchantmentPath, int level) {
	}
}
