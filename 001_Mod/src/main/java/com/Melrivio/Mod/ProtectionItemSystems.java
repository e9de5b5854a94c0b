/*
 * Stores per-item upgrade and penalty levels as integers in a "protection" compound inside each
 * stack's field_49628 data, then rebuilds the item's attribute modifiers, maximum durability,
 * damage resistance and lore from those numbers. Smithing checks and results, anvil book merges
 * (resolve a target level, then create the result), enchanting hooks and direct setters all write
 * a level through setProtectionDataValue and then call refreshManagedComponents with the state
 * from before the write. The refresh removes its own modifiers and prefixed lore lines before
 * adding them again, so repeated refreshes do not stack them. Spear charge damage and the worn
 * fraction of durability are instead rescaled from the previous state. Limits come from
 * ProtectionConfig and the MAX_* constants, and books keep their level under separate *_book keys
 * next to the item keys.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.class_10192;
import net.minecraft.class_10215;
import net.minecraft.class_12123;
import net.minecraft.class_124;
import net.minecraft.class_1304;
import net.minecraft.class_1309;
import net.minecraft.class_1322;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5134;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_6880;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8053;
import net.minecraft.class_8054;
import net.minecraft.class_8055;
import net.minecraft.class_8103;
import net.minecraft.class_9274;
import net.minecraft.class_9279;
import net.minecraft.class_9285;
import net.minecraft.class_9290;
import net.minecraft.class_9304;
import net.minecraft.class_9334;

public final class ProtectionItemSystems
{
	/**
	 * Caps the level used for standard tool damage, mining speed and durability scaling while
	 * ProtectionConfig.extraUpgradeScaling() is off; with it on, stored levels above 2 keep
	 * scaling.
	 */
	public static final int MAX_STANDARD_TOOL_UPGRADE_LEVEL = 2;
	/**
	 * With extra scaling on, spear levels above this count as flat attack damage levels, e.g. a
	 * stored level 6 adds +2 damage.
	 */
	public static final int MAX_SPEAR_UPGRADE_LEVEL = 4;
	public static final int MAX_MACE_UPGRADE_LEVEL = 4;
	public static final int MAX_ARMOR_SMITHING_UPGRADE_LEVEL = 2;
	/**
	 * VANILLA caps clamp levels coming from the enchanting hooks to 1..3, while COMMAND caps clamp
	 * setters, books and anvil merges to at most 255.
	 */
	public static final int MAX_ARMOR_DRAIN_VANILLA_LEVEL = 3;
	public static final int MAX_ARMOR_DRAIN_COMMAND_LEVEL = 255;
	public static final int MAX_FRAGILITY_VANILLA_LEVEL = 3;
	public static final int MAX_FRAGILITY_COMMAND_LEVEL = 255;
	public static final int MAX_LIFE_SACRIFICE_VANILLA_LEVEL = 3;
	public static final int MAX_LIFE_SACRIFICE_COMMAND_LEVEL = 255;

	/**
	 * Every stored level lives under this compound inside the stack's field_49628 data; item keys
	 * and *_book keys share the same compound.
	 */
	private static final String ROOT_DATA_KEY = "protection";
	private static final String TOOL_UPGRADE_KEY = "tool_upgrade";
	private static final String ARMOR_UPGRADE_KEY = "armor_upgrade";
	private static final String FARLANDS_PROTECTION_UPGRADE_KEY = "farlands_protection_upgrade";
	private static final String ARMOR_DRAIN_KEY = "armor_drain";
	private static final String ARMOR_DRAIN_BOOK_KEY = "armor_drain_book";
	private static final String FRAGILITY_KEY = "fragility";
	private static final String FRAGILITY_BOOK_KEY = "fragility_book";
	private static final String LIFE_SACRIFICE_KEY = "life_sacrifice";
	private static final String LIFE_SACRIFICE_BOOK_KEY = "life_sacrifice_book";
	/**
	 * Modifiers with these ids are recognised by isManagedModifier and dropped before each
	 * rebuild, so refreshing replaces them rather than adding a second copy.
	 */
	private static final class_2960 TOOL_DAMAGE_MODIFIER_ID = class_2960.method_60655("protection", "tool_upgrade_damage");
	private static final class_2960 MINING_SPEED_MODIFIER_ID = class_2960.method_60655("protection", "tool_upgrade_mining_speed");
	private static final class_2960 SPEAR_ATTACK_SPEED_MODIFIER_ID = class_2960.method_60655("protection", "spear_upgrade_attack_speed");
	private static final class_2960 MACE_DAMAGE_MODIFIER_ID = class_2960.method_60655("protection", "mace_upgrade_damage");
	private static final class_2960 MACE_ATTACK_SPEED_MODIFIER_ID = class_2960.method_60655("protection", "mace_upgrade_attack_speed");
	/**
	 * Subtracted from the table speeds so the tables can hold final attack speeds, e.g. a table
	 * value of 2.4 becomes a target modifier sum of -1.6.
	 */
	private static final double PLAYER_BASE_ATTACK_SPEED = 4.0D;
	/**
	 * Tables indexed by upgrade level 0 to 4; each lookup clamps the index, so levels above 4
	 * reuse the last entry, and index 0 is the unupgraded state that the spear charge undo divides
	 * by.
	 */
	private static final float[] SPEAR_CHARGE_BONUS_BY_LEVEL = new float[] {0.0F, 0.25F, 0.5F, 0.7F, 0.9F};
	private static final double[] SPEAR_ATTACK_SPEED_BY_LEVEL = new double[] {0.0D, 1.6D, 2.0D, 2.8D, 4.0D};
	private static final double[] MACE_ATTACK_SPEED_BY_LEVEL = new double[] {0.0D, 1.6D, 2.4D, 3.2D, 4.0D};
	/**
	 * Fraction of the item's default attack damage added as a bonus; with extra scaling, levels
	 * above 4 add 0.25 each on top of the last entry.
	 */
	private static final double[] MACE_DAMAGE_BONUS_BY_LEVEL = new double[] {0.0D, 0.25D, 0.25D, 0.5D, 1.0D};
	private static final double[] MACE_DURABILITY_MULTIPLIER_BY_LEVEL = new double[] {1.0D, 2.0D, 2.0D, 3.0D, 3.0D};

	/**
	 * Keys only; they are resolved to enchantment entries at run time through a player's or a
	 * world's registries.
	 */
	private static final class_5321<class_1887> PROTECTION = class_5321.method_29179(
		class_7924.field_41265,
		class_2960.method_60655("minecraft", "protection")
	);
	private static final class_5321<class_1887> UNBREAKING = class_5321.method_29179(
		class_7924.field_41265,
		class_2960.method_60655("minecraft", "unbreaking")
	);

	private ProtectionItemSystems()
	{
	}

	/**
	 * All three inputs must match: template field_41946, addition field_22020 and a base among the
	 * nine items isUpgradeableTool accepts; the level limit is checked later by
	 * createToolUpgradeResult.
	 */
	public static boolean isToolUpgradeCandidate(final class_1799 template, final class_1799 base, final class_1799 addition)
	{
		return template.method_31574(class_1802.field_41946)
			&& addition.method_31574(class_1802.field_22020)
			&& isUpgradeableTool(base);
	}

	/**
	 * Uses the same template and addition as the tool check, but the base must be one of the four
	 * items isSmithingUpgradeableArmor accepts; the wider isUpgradeableArmor set only gets trim
	 * bonuses.
	 */
	public static boolean isArmorUpgradeCandidate(final class_1799 template, final class_1799 base, final class_1799 addition)
	{
		return template.method_31574(class_1802.field_41946)
			&& addition.method_31574(class_1802.field_22020)
			&& isSmithingUpgradeableArmor(base);
	}

	/**
	 * Builds the result from the stack returned by base.method_7972, raises its tool level by one,
	 * and passes base as the previous state for the refresh. Returns field_8037 when base is not
	 * an upgradeable tool or already holds the limit from getMaxToolUpgradeLevel, e.g. a standard
	 * tool storing 2 with a limit of 2.
	 */
	public static class_1799 createToolUpgradeResult(final class_1799 base)
	{
		if (!isUpgradeableTool(base))
		{
			return class_1799.field_8037;
		}

		final int previousLevel = getNetheriteUpgradeLevel(base);
		final int maxLevel = getMaxToolUpgradeLevel(base);
		if (previousLevel >= maxLevel)
		{
			return class_1799.field_8037;
		}

		final class_1799 result = base.method_7972();
		setProtectionDataValue(result, TOOL_UPGRADE_KEY, previousLevel + 1);
		refreshManagedComponents(result, base);
		return result;
	}

	public static class_1799 createArmorUpgradeResult(final class_1799 base, final class_1657 player)
	{
		if (!isSmithingUpgradeableArmor(base))
		{
			return class_1799.field_8037;
		}

		// This branch only opens once the smithing level has reached
		// ProtectionConfig.armorUpgradeLimit(), so the far lands step comes after the regular
		// upgrades; it raises Protection to 5 and sets the flag, leaving the smithing level as it
		// was.
		if (canApplyFarLandsProtectionUpgrade(base, player))
		{
			final class_1799 result = base.method_7972();
			promoteProtectionToFive(result, player);
			setProtectionDataValue(result, FARLANDS_PROTECTION_UPGRADE_KEY, 1);
			refreshManagedComponents(result, base);
			return result;
		}

		// Below the limit, each smithing use adds one level; at the limit with the far lands
		// conditions unmet, no result is produced.
		final int smithingLevel = getArmorSmithingUpgradeLevel(base);
		if (smithingLevel >= ProtectionConfig.armorUpgradeLimit())
		{
			return class_1799.field_8037;
		}

		final class_1799 result = base.method_7972();
		setProtectionDataValue(result, ARMOR_UPGRADE_KEY, smithingLevel + 1);
		refreshManagedComponents(result, base);
		return result;
	}

	/**
	 * The item field_8598 alone is not enough; it must also carry a positive armor drain book
	 * level.
	 */
	public static boolean isArmorDrainBook(final class_1799 stack)
	{
		return stack != null && !stack.method_7960() && stack.method_31574(class_1802.field_8598) && getArmorDrainBookLevel(stack) > 0;
	}

	public static class_1799 createArmorDrainBook(final int level)
	{
		final class_1799 book = new class_1799(class_1802.field_8598);
		applyArmorDrainBookLevel(book, level);
		return book;
	}

	public static boolean isFragilityBook(final class_1799 stack)
	{
		return stack != null && !stack.method_7960() && stack.method_31574(class_1802.field_8598) && getFragilityBookLevel(stack) > 0;
	}

	public static class_1799 createFragilityBook(final int level)
	{
		final class_1799 book = new class_1799(class_1802.field_8598);
		applyFragilityBookLevel(book, level);
		return book;
	}

	public static boolean isLifeSacrificeBook(final class_1799 stack)
	{
		return stack != null && !stack.method_7960() && stack.method_31574(class_1802.field_8598) && getLifeSacrificeBookLevel(stack) > 0;
	}

	public static class_1799 createLifeSacrificeBook(final int level)
	{
		final class_1799 book = new class_1799(class_1802.field_8598);
		applyLifeSacrificeBookLevel(book, level);
		return book;
	}

	/**
	 * Writes the book level, then sets the name and rebuilds the lore. Existing lore lines
	 * starting with this method's two prefixes are dropped before the new lines are appended, so
	 * applying again replaces them instead of duplicating them; other lore lines keep their order
	 * ahead of the new ones.
	 */
	public static void applyArmorDrainBookLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		// Zero or negative levels become 1 and anything above 255 becomes 255, so the stored book
		// level is always positive.
		final int clampedLevel = Math.max(1, Math.min(MAX_ARMOR_DRAIN_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, ARMOR_DRAIN_BOOK_KEY, clampedLevel);
		stack.method_57379(
			class_9334.field_49631,
			class_2561.method_43470("Armor Drain " + toRoman(clampedLevel) + " Book").method_27695(new class_124[] {class_124.field_1079, class_124.field_1067})
		);

		final List<class_2561> loreLines = new ArrayList<>();
		final class_9290 existingLore = stack.method_58694(class_9334.field_49632);
		if (existingLore != null)
		{
			for (final class_2561 line : existingLore.comp_2400())
			{
				final String plainText = line.getString();
				if (!plainText.startsWith("Apply in an anvil") && !plainText.startsWith("Armor durability damage x"))
				{
					loreLines.add(line);
				}
			}
		}
		loreLines.add(class_2561.method_43470("Apply in an anvil").method_27692(class_124.field_1080));
		// Shows the same factor getArmorDrainMultiplier applies on the finished weapon, level plus
		// one, e.g. a level 2 book reads x3.
		loreLines.add(class_2561.method_43470("Armor durability damage x" + (clampedLevel + 1)).method_27692(class_124.field_1080));
		stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
	}

	/**
	 * Same shape as applyArmorDrainBookLevel with its own key, name and prefixes; the durability
	 * line shows level plus one, matching getFragilityDamageMultiplier, so level 3 reads x4.
	 */
	public static void applyFragilityBookLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final int clampedLevel = Math.max(1, Math.min(MAX_FRAGILITY_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, FRAGILITY_BOOK_KEY, clampedLevel);
		stack.method_57379(
			class_9334.field_49631,
			class_2561.method_43470("Fragility " + toRoman(clampedLevel) + " Book").method_27695(new class_124[] {class_124.field_1064, class_124.field_1067})
		);

		final List<class_2561> loreLines = new ArrayList<>();
		final class_9290 existingLore = stack.method_58694(class_9334.field_49632);
		if (existingLore != null)
		{
			for (final class_2561 line : existingLore.comp_2400())
			{
				final String plainText = line.getString();
				if (!plainText.startsWith("Apply in an anvil") && !plainText.startsWith("Durability damage x"))
				{
					loreLines.add(line);
				}
			}
		}
		loreLines.add(class_2561.method_43470("Apply in an anvil").method_27692(class_124.field_1080));
		loreLines.add(class_2561.method_43470("Durability damage x" + (clampedLevel + 1)).method_27692(class_124.field_1080));
		stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
	}

	/**
	 * Adds a third lore line on top of the shared pattern; the penalty comes from
	 * getLifeSacrificeProtectionPenalty and the Unbreaking figure is five per level, e.g. level 2
	 * shows a 5 percent penalty and +10 levels.
	 */
	public static void applyLifeSacrificeBookLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final int clampedLevel = Math.max(1, Math.min(MAX_LIFE_SACRIFICE_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, LIFE_SACRIFICE_BOOK_KEY, clampedLevel);
		stack.method_57379(
			class_9334.field_49631,
			class_2561.method_43470("Life Sacrifice " + toRoman(clampedLevel) + " Book").method_27695(new class_124[] {class_124.field_1077, class_124.field_1067})
		);

		final List<class_2561> loreLines = new ArrayList<>();
		final class_9290 existingLore = stack.method_58694(class_9334.field_49632);
		if (existingLore != null)
		{
			for (final class_2561 line : existingLore.comp_2400())
			{
				final String plainText = line.getString();
				if (!plainText.startsWith("Apply in an anvil") && !plainText.startsWith("Protection effectiveness") && !plainText.startsWith("Acts like"))
				{
					loreLines.add(line);
				}
			}
		}
		loreLines.add(class_2561.method_43470("Apply in an anvil").method_27692(class_124.field_1080));
		loreLines.add(class_2561.method_43470("Protection effectiveness -" + formatLifeSacrificePenalty(clampedLevel)).method_27692(class_124.field_1080));
		loreLines.add(class_2561.method_43470("Acts like +" + (clampedLevel * 5) + " extra Unbreaking levels").method_27692(class_124.field_1080));
		stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
	}

	/**
	 * True for any field_8598 item, with or without a book level, and for any item
	 * canApplyArmorDrain accepts; the apply method then sorts the two cases.
	 */
	public static boolean canReceiveArmorDrainFromEnchanting(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_8598)
					|| canApplyArmorDrain(stack)
			);
	}

	/**
	 * Enchanting levels are clamped to 1..3 before use. Books become armor drain books through
	 * applyArmorDrainBookLevel; other items take the item key only if canApplyArmorDrain accepts
	 * them and are left unchanged otherwise.
	 */
	public static void applyArmorDrainFromEnchanting(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final int clampedLevel = Math.max(1, Math.min(MAX_ARMOR_DRAIN_VANILLA_LEVEL, level));
		// The book test runs first, so a field_8598 item taking this path gets the book key, never
		// the item key.
		if (stack.method_31574(class_1802.field_8598))
		{
			applyArmorDrainBookLevel(stack, clampedLevel);
			return;
		}

		if (!canApplyArmorDrain(stack))
		{
			return;
		}

		// previousStack is taken before the write because refreshManagedComponents reads the old
		// tool level and old maximum durability from it.
		final class_1799 previousStack = stack.method_7972();
		setProtectionDataValue(stack, ARMOR_DRAIN_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static boolean canReceiveFragilityFromEnchanting(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_8598)
					|| canApplyFragility(stack)
			);
	}

	/**
	 * Same routing as the armor drain hook: clamp to 1..3, books become fragility books, other
	 * items need canApplyFragility.
	 */
	public static void applyFragilityFromEnchanting(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final int clampedLevel = Math.max(1, Math.min(MAX_FRAGILITY_VANILLA_LEVEL, level));
		if (stack.method_31574(class_1802.field_8598))
		{
			applyFragilityBookLevel(stack, clampedLevel);
			return;
		}

		if (!canApplyFragility(stack))
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		setProtectionDataValue(stack, FRAGILITY_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static boolean canReceiveLifeSacrificeFromEnchanting(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_8598)
					|| canApplyLifeSacrifice(stack)
			);
	}

	/**
	 * Same routing again; only items accepted by canApplyLifeSacrifice, which requires an armor
	 * slot, take the item key.
	 */
	public static void applyLifeSacrificeFromEnchanting(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final int clampedLevel = Math.max(1, Math.min(MAX_LIFE_SACRIFICE_VANILLA_LEVEL, level));
		if (stack.method_31574(class_1802.field_8598))
		{
			applyLifeSacrificeBookLevel(stack, clampedLevel);
			return;
		}

		if (!canApplyLifeSacrifice(stack))
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		setProtectionDataValue(stack, LIFE_SACRIFICE_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	/**
	 * Roll below 0.12 gives 3, from 0.12 up to 0.42 gives 2, otherwise 1; for a roll spread evenly
	 * over 0 to 1 that is 12%, 30% and 58%.
	 */
	public static int rollArmorDrainEnchantLevel(final class_5819 random)
	{
		final float roll = random.method_43057();
		if (roll < 0.12F)
		{
			return 3;
		}

		if (roll < 0.42F)
		{
			return 2;
		}

		return 1;
	}

	/**
	 * Thresholds 0.08 and 0.30 give level 3, 2 and 1 with shares of 8%, 22% and 70% for an evenly
	 * spread roll.
	 */
	public static int rollFragilityEnchantLevel(final class_5819 random)
	{
		final float roll = random.method_43057();
		if (roll < 0.08F)
		{
			return 3;
		}

		if (roll < 0.30F)
		{
			return 2;
		}

		return 1;
	}

	/**
	 * Thresholds 0.08 and 0.32 give level 3, 2 and 1 with shares of 8%, 24% and 68% for an evenly
	 * spread roll.
	 */
	public static int rollLifeSacrificeEnchantLevel(final class_5819 random)
	{
		final float roll = random.method_43057();
		if (roll < 0.08F)
		{
			return 3;
		}

		if (roll < 0.32F)
		{
			return 2;
		}

		return 1;
	}

	/**
	 * Returns the level an anvil merge should produce, with 0 meaning no result. A weapon the
	 * check rejects, or a book without a book level, gives 0; a weapon without the level simply
	 * takes the book's level, e.g. 0 with a level 2 book gives 2.
	 */
	public static int resolveArmorDrainTargetLevel(final class_1799 weapon, final class_1799 book)
	{
		if (!canApplyArmorDrain(weapon))
		{
			return 0;
		}

		final int bookLevel = getArmorDrainBookLevel(book);
		if (bookLevel <= 0)
		{
			return 0;
		}

		final int currentLevel = getArmorDrainLevel(weapon);
		if (currentLevel == 0)
		{
			return bookLevel;
		}

		// Combining equal levels raises the level by one, like vanilla enchantment merging
		if (currentLevel == bookLevel && currentLevel < MAX_ARMOR_DRAIN_COMMAND_LEVEL)
		{
			return currentLevel + 1;
		}

		// Reached when the levels differ or the equal level is already 255: the higher wins, and
		// no gain returns 0. Weapon 2 with book 3 gives 3, weapon 3 with book 2 gives 0, and 255
		// with a 255 book gives 0.
		final int targetLevel = Math.min(MAX_ARMOR_DRAIN_COMMAND_LEVEL, Math.max(currentLevel, bookLevel));
		return targetLevel > currentLevel ? targetLevel : 0;
	}

	/**
	 * Rejects levels outside 1..255 and unsuitable bases with field_8037, so a 0 from the resolver
	 * turns into no result here.
	 */
	public static class_1799 createArmorDrainResult(final class_1799 base, final int targetLevel)
	{
		if (targetLevel <= 0 || targetLevel > MAX_ARMOR_DRAIN_COMMAND_LEVEL || !canApplyArmorDrain(base))
		{
			return class_1799.field_8037;
		}

		final class_1799 result = base.method_7972();
		setProtectionDataValue(result, ARMOR_DRAIN_KEY, targetLevel);
		refreshManagedComponents(result, base);
		return result;
	}

	/**
	 * Same merge rules as the armor drain resolver with the fragility keys, e.g. item level 1 with
	 * a level 1 book gives 2, item level 2 with a level 1 book gives 0.
	 */
	public static int resolveFragilityTargetLevel(final class_1799 base, final class_1799 book)
	{
		if (!canApplyFragility(base))
		{
			return 0;
		}

		final int bookLevel = getFragilityBookLevel(book);
		if (bookLevel <= 0)
		{
			return 0;
		}

		final int currentLevel = getFragilityLevel(base);
		if (currentLevel == 0)
		{
			return bookLevel;
		}

		if (currentLevel == bookLevel && currentLevel < MAX_FRAGILITY_COMMAND_LEVEL)
		{
			return currentLevel + 1;
		}

		final int targetLevel = Math.min(MAX_FRAGILITY_COMMAND_LEVEL, Math.max(currentLevel, bookLevel));
		return targetLevel > currentLevel ? targetLevel : 0;
	}

	/**
	 * Builds the result from base.method_7972 with the target level written and base passed as the
	 * previous state, returning field_8037 for levels outside 1..255.
	 */
	public static class_1799 createFragilityResult(final class_1799 base, final int targetLevel)
	{
		if (targetLevel <= 0 || targetLevel > MAX_FRAGILITY_COMMAND_LEVEL || !canApplyFragility(base))
		{
			return class_1799.field_8037;
		}

		final class_1799 result = base.method_7972();
		setProtectionDataValue(result, FRAGILITY_KEY, targetLevel);
		refreshManagedComponents(result, base);
		return result;
	}

	/**
	 * Same merge rules for life sacrifice; canApplyLifeSacrifice limits the base to items with
	 * durability in one of the four armor slots.
	 */
	public static int resolveLifeSacrificeTargetLevel(final class_1799 base, final class_1799 book)
	{
		if (!canApplyLifeSacrifice(base))
		{
			return 0;
		}

		final int bookLevel = getLifeSacrificeBookLevel(book);
		if (bookLevel <= 0)
		{
			return 0;
		}

		final int currentLevel = getLifeSacrificeLevel(base);
		if (currentLevel == 0)
		{
			return bookLevel;
		}

		if (currentLevel == bookLevel && currentLevel < MAX_LIFE_SACRIFICE_COMMAND_LEVEL)
		{
			return currentLevel + 1;
		}

		final int targetLevel = Math.min(MAX_LIFE_SACRIFICE_COMMAND_LEVEL, Math.max(currentLevel, bookLevel));
		return targetLevel > currentLevel ? targetLevel : 0;
	}

	/**
	 * Same construction as the other result builders, keyed on LIFE_SACRIFICE_KEY and limited by
	 * canApplyLifeSacrifice.
	 */
	public static class_1799 createLifeSacrificeResult(final class_1799 base, final int targetLevel)
	{
		if (targetLevel <= 0 || targetLevel > MAX_LIFE_SACRIFICE_COMMAND_LEVEL || !canApplyLifeSacrifice(base))
		{
			return class_1799.field_8037;
		}

		final class_1799 result = base.method_7972();
		setProtectionDataValue(result, LIFE_SACRIFICE_KEY, targetLevel);
		refreshManagedComponents(result, base);
		return result;
	}

	/**
	 * Rebuilds every derived component from the stored levels. previousStack must show the state
	 * from before the data change, because the spear charge step reads its old level from it and
	 * the durability step reads its old maximum to keep the worn fraction; a null previous is
	 * treated as field_8037.
	 */
	public static void refreshManagedComponents(final class_1799 stack, final class_1799 previousStack)
	{
		final class_1799 previous = previousStack == null ? class_1799.field_8037 : previousStack;
		// Attributes are rebuilt first and lore last, so the lore describes the levels every other
		// step has already applied.
		applyUpgradeAttributes(stack);
		applySpearChargeDamage(stack, getNetheriteUpgradeLevel(previous));
		applyDurabilityAdjustments(stack, previous);
		applyDamageResistanceAdjustments(stack);
		updateManagedLore(stack);
	}

	/**
	 * A trim alone changes toughness and durability, so a trim bonus on either side triggers a
	 * refresh even when no level is stored.
	 */
	public static boolean shouldRefreshAfterSmithing(final class_1799 base, final class_1799 output)
	{
		return !output.method_7960() && (hasManagedUpgradeData(base) || getArmorTrimUpgradeBonus(base) > 0 || getArmorTrimUpgradeBonus(output) > 0 || hasManagedUpgradeData(output));
	}

	/**
	 * Returns level plus one, or 1 without a level: a level 2 weapon multiplies armor durability
	 * loss by 3, a level 255 one by 256.
	 */
	public static int getArmorDrainMultiplier(final class_1799 weaponStack)
	{
		if (weaponStack == null || weaponStack.method_7960())
		{
			return 1;
		}

		final int armorDrainLevel = getArmorDrainLevel(weaponStack);
		return armorDrainLevel > 0 ? armorDrainLevel + 1 : 1;
	}

	public static int getNetheriteUpgradeLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, TOOL_UPGRADE_KEY);
	}

	/**
	 * The level is clamped to 0..getMaxToolUpgradeLevel for this item, so 0 or a negative value
	 * clears the key and the refresh removes the upgrade's modifiers and lore.
	 */
	public static void setNetheriteUpgradeLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		final int clampedLevel = Math.max(0, Math.min(getMaxToolUpgradeLevel(stack), level));
		setProtectionDataValue(stack, TOOL_UPGRADE_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static int getArmorSmithingUpgradeLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, ARMOR_UPGRADE_KEY);
	}

	/**
	 * Clamped to 0..ProtectionConfig.armorUpgradeLimit(); unlike the smithing path, any non-empty
	 * stack is accepted, though toughness and durability only react on isUpgradeableArmor items.
	 */
	public static void setArmorSmithingUpgradeLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		final int clampedLevel = Math.max(0, Math.min(ProtectionConfig.armorUpgradeLimit(), level));
		setProtectionDataValue(stack, ARMOR_UPGRADE_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static boolean hasFarLandsProtectionUpgrade(final class_1799 stack)
	{
		return getProtectionDataValue(stack, FARLANDS_PROTECTION_UPGRADE_KEY) > 0;
	}

	/**
	 * Only toggles the stored flag; unlike createArmorUpgradeResult it does not touch the
	 * Protection enchantment.
	 */
	public static void setFarLandsProtectionUpgrade(final class_1799 stack, final boolean enabled)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		setProtectionDataValue(stack, FARLANDS_PROTECTION_UPGRADE_KEY, enabled ? 1 : 0);
		refreshManagedComponents(stack, previousStack);
	}

	/**
	 * Smithing level plus trim bonus for the eight isUpgradeableArmor items, 0 for anything else,
	 * e.g. smithing 2 with a bonus trim gives 3.
	 */
	public static int getEffectiveArmorUpgradeCount(final class_1799 stack)
	{
		if (!isUpgradeableArmor(stack))
		{
			return 0;
		}

		return getArmorSmithingUpgradeLevel(stack) + getArmorTrimUpgradeBonus(stack);
	}

	/**
	 * Yields 1 when the trim material is field_42011 or field_42006 and 0 otherwise, so the trim
	 * bonus is never larger than one level.
	 */
	public static int getArmorTrimUpgradeBonus(final class_1799 stack)
	{
		if (stack == null || stack.method_7960())
		{
			return 0;
		}

		final class_8053 trim = stack.method_58694(class_9334.field_49607);
		if (trim == null)
		{
			return 0;
		}

		final class_6880<class_8054> material = trim.comp_3179();
		return material.method_40225(class_8055.field_42011) || material.method_40225(class_8055.field_42006) ? 1 : 0;
	}

	/**
	 * The stack is not consulted; negative levels become 0 and others pass through.
	 */
	public static int getEffectiveProtectionLevel(final class_1799 stack, final int enchantmentLevel)
	{
		return Math.max(0, enchantmentLevel);
	}

	public static double getLifeSacrificeProtectionPenalty(final int totalLifeSacrificeLevel)
	{
		// Diminishing penalty per level across bands, capped at 70%
		int remaining = Math.max(0, Math.min(70, totalLifeSacrificeLevel));
		double penalty = 0.0D;

		// Worked values: level 3 gives 0.075; level 12 gives 0.25 + 0.04 = 0.29; level 70 gives
		// 0.25 + 0.10 + 0.15 + 0.20 = 0.70, and higher levels are counted as 70.
		final int firstBand = Math.min(remaining, 10);
		penalty += firstBand * 0.025D;
		remaining -= firstBand;

		final int secondBand = Math.min(remaining, 5);
		penalty += secondBand * 0.02D;
		remaining -= secondBand;

		final int thirdBand = Math.min(remaining, 15);
		penalty += thirdBand * 0.01D;
		remaining -= thirdBand;

		// Levels beyond the first 30 add 0.005 each, and the final min keeps the result at or
		// under 0.70.
		penalty += remaining * 0.005D;
		return Math.min(0.70D, penalty);
	}

	public static int getArmorDrainLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, ARMOR_DRAIN_KEY);
	}

	public static int getFragilityLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, FRAGILITY_KEY);
	}

	public static int getLifeSacrificeLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, LIFE_SACRIFICE_KEY);
	}

	/**
	 * Level plus one, capped at 256, e.g. level 3 makes durability loss x4; stacks without the
	 * level return 1.
	 */
	public static int getFragilityDamageMultiplier(final class_1799 stack)
	{
		if (stack == null || stack.method_7960())
		{
			return 1;
		}

		final int level = getFragilityLevel(stack);
		return level > 0 ? Math.min(256, level + 1) : 1;
	}

	/**
	 * Only the three book keys can be read through this method; any other key returns 0.
	 */
	public static int getProtectionBookDataValue(final class_1799 stack, final String key)
	{
		if (!ARMOR_DRAIN_BOOK_KEY.equals(key) && !FRAGILITY_BOOK_KEY.equals(key) && !LIFE_SACRIFICE_BOOK_KEY.equals(key))
		{
			return 0;
		}

		return getProtectionDataValue(stack, key);
	}

	public static void setArmorDrainLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		final int clampedLevel = Math.max(0, Math.min(MAX_ARMOR_DRAIN_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, ARMOR_DRAIN_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static void setFragilityLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		final int clampedLevel = Math.max(0, Math.min(MAX_FRAGILITY_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, FRAGILITY_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	public static void setLifeSacrificeLevel(final class_1799 stack, final int level)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		final int clampedLevel = Math.max(0, Math.min(MAX_LIFE_SACRIFICE_COMMAND_LEVEL, level));
		setProtectionDataValue(stack, LIFE_SACRIFICE_KEY, clampedLevel);
		refreshManagedComponents(stack, previousStack);
	}

	/**
	 * Resets all six item-level keys in one refresh; the *_book keys are left as they were.
	 */
	public static void clearEditableUpgrades(final class_1799 stack)
	{
		if (stack == null || stack.method_7960())
		{
			return;
		}

		final class_1799 previousStack = stack.method_7972();
		setProtectionDataValue(stack, TOOL_UPGRADE_KEY, 0);
		setProtectionDataValue(stack, ARMOR_UPGRADE_KEY, 0);
		setProtectionDataValue(stack, FARLANDS_PROTECTION_UPGRADE_KEY, 0);
		setProtectionDataValue(stack, ARMOR_DRAIN_KEY, 0);
		setProtectionDataValue(stack, FRAGILITY_KEY, 0);
		setProtectionDataValue(stack, LIFE_SACRIFICE_KEY, 0);
		refreshManagedComponents(stack, previousStack);
	}

	/**
	 * Returns how much of currentDamage is kept: each point survives on its own with chance (1 +
	 * U) / (1 + U + 5L), U being the real Unbreaking level and L the life sacrifice level. With U
	 * 3 and L 2 that is 4/14, about 0.29, so 7 points keep about 2 on average. Zero or negative
	 * damage and a null world pass through unchanged.
	 */
	public static int applyLifeSacrificeDurabilityReduction(final class_3218 world, final class_1799 stack, final int currentDamage)
	{
		if (world == null || currentDamage <= 0)
		{
			return currentDamage;
		}

		final int lifeSacrificeLevel = getLifeSacrificeLevel(stack);
		if (lifeSacrificeLevel <= 0)
		{
			return currentDamage;
		}

		// Each life sacrifice level counts as five extra Unbreaking levels on top of the real ones
		final int vanillaUnbreaking = getUnbreakingLevel(world, stack);
		final int virtualUnbreaking = Math.min(MAX_LIFE_SACRIFICE_COMMAND_LEVEL, lifeSacrificeLevel) * 5;
		final double keepDamageChance = (1.0D + vanillaUnbreaking) / (1.0D + vanillaUnbreaking + virtualUnbreaking);

		int keptDamage = 0;
		// One random draw per point, so the work grows with the amount of damage.
		for (int i = 0; i < currentDamage; i++)
		{
			if (world.method_8409().method_43058() < keepDamageChance)
			{
				keptDamage++;
			}
		}

		return keptDamage;
	}

	/**
	 * Walks the four armor slots and clears life sacrifice on the stacks found there; stacks
	 * without the level are not refreshed.
	 */
	public static void removeLifeSacrificeFromEquipment(final class_1309 entity)
	{
		if (entity == null)
		{
			return;
		}

		for (final class_1304 slot : new class_1304[] {class_1304.field_6169, class_1304.field_6174, class_1304.field_6172, class_1304.field_6166})
		{
			final class_1799 stack = entity.method_6118(slot);
			if (getLifeSacrificeLevel(stack) > 0)
			{
				final class_1799 previousStack = stack.method_7972();
				setProtectionDataValue(stack, LIFE_SACRIFICE_KEY, 0);
				refreshManagedComponents(stack, previousStack);
			}
		}
	}

	/**
	 * Values 1 to 10 become numerals; anything else, including 0 and 12, is written in decimal
	 * digits.
	 */
	public static String toRoman(final int value)
	{
		return switch (value)
		{
			case 1 -> "I";
			case 2 -> "II";
			case 3 -> "III";
			case 4 -> "IV";
			case 5 -> "V";
			case 6 -> "VI";
			case 7 -> "VII";
			case 8 -> "VIII";
			case 9 -> "IX";
			case 10 -> "X";
			default -> Integer.toString(value);
		};
	}

	/**
	 * Nine items qualify; which of damage, mining speed and durability each gains follows
	 * addsStandardUpgradeDamage, addsUpgradeMiningSpeed and getToolDurabilityMultiplier.
	 */
	private static boolean isUpgradeableTool(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_22022)
					|| stack.method_31574(class_1802.field_22025)
					|| stack.method_31574(class_1802.field_22024)
					|| stack.method_31574(class_1802.field_22023)
					|| stack.method_31574(class_1802.field_22026)
					|| stack.method_31574(class_1802.field_63390)
					|| stack.method_31574(class_1802.field_49814)
					|| stack.method_31574(class_1802.field_8833)
					|| stack.method_31574(class_1802.field_8255)
			);
	}

	/**
	 * Eight items take trim bonuses, toughness and the armor durability bonus; the first four are
	 * also the smithing set.
	 */
	private static boolean isUpgradeableArmor(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_22027)
					|| stack.method_31574(class_1802.field_22028)
					|| stack.method_31574(class_1802.field_22029)
					|| stack.method_31574(class_1802.field_22030)
					|| stack.method_31574(class_1802.field_8805)
					|| stack.method_31574(class_1802.field_8058)
					|| stack.method_31574(class_1802.field_8348)
					|| stack.method_31574(class_1802.field_8285)
			);
	}

	private static boolean isSmithingUpgradeableArmor(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				stack.method_31574(class_1802.field_22027)
					|| stack.method_31574(class_1802.field_22028)
					|| stack.method_31574(class_1802.field_22029)
					|| stack.method_31574(class_1802.field_22030)
			);
	}

	/**
	 * Requires the field_55878 component, and armor drain books are excluded so a book cannot be
	 * merged into another book.
	 */
	private static boolean canApplyArmorDrain(final class_1799 stack)
	{
		return stack != null
			&& !stack.method_7960()
			&& stack.method_58694(class_9334.field_55878) != null
			&& !isArmorDrainBook(stack);
	}

	/**
	 * Any item passing method_7963 qualifies, the same test applyDurabilityAdjustments uses before
	 * changing maximum durability.
	 */
	private static boolean canApplyFragility(final class_1799 stack)
	{
		return stack != null
			&& !stack.method_7960()
			&& stack.method_7963()
			&& !isFragilityBook(stack);
	}

	/**
	 * Besides method_7963, the field_54196 component must name one of the four armor slots.
	 */
	private static boolean canApplyLifeSacrifice(final class_1799 stack)
	{
		return stack != null
			&& !stack.method_7960()
			&& stack.method_7963()
			&& isArmorSlot(stack)
			&& !isLifeSacrificeBook(stack);
	}

	/**
	 * Only item-level keys count; a stack holding only a book level reports false.
	 */
	private static boolean hasManagedUpgradeData(final class_1799 stack)
	{
		return stack != null && !stack.method_7960()
			&& (
				getNetheriteUpgradeLevel(stack) > 0
					|| getArmorSmithingUpgradeLevel(stack) > 0
					|| hasFarLandsProtectionUpgrade(stack)
					|| getArmorDrainLevel(stack) > 0
					|| getFragilityLevel(stack) > 0
					|| getLifeSacrificeLevel(stack) > 0
			);
	}

	/**
	 * field_63390 and field_49814 each have their own configured limit; every other tool shares
	 * the standard limit.
	 */
	private static int getMaxToolUpgradeLevel(final class_1799 stack)
	{
		if (stack != null && stack.method_31574(class_1802.field_63390))
		{
			return ProtectionConfig.spearUpgradeLimit();
		}

		if (stack != null && stack.method_31574(class_1802.field_49814))
		{
			return ProtectionConfig.maceUpgradeLimit();
		}

		return ProtectionConfig.standardToolUpgradeLimit();
	}

	/**
	 * With extra scaling off, level 3 scales as 2; with it on, as 3; negative levels scale as 0.
	 */
	private static int getStandardToolScalingLevel(final int level)
	{
		return ProtectionConfig.extraUpgradeScaling() ? Math.max(0, level) : Math.max(0, Math.min(level, MAX_STANDARD_TOOL_UPGRADE_LEVEL));
	}

	/**
	 * Every condition must hold: a player beyond the primary threshold, one of the four smithing
	 * armor items at the smithing limit, no flag yet, and Protection between 1 and 4, so
	 * Protection 0 or already 5 blocks the step.
	 */
	private static boolean canApplyFarLandsProtectionUpgrade(final class_1799 stack, final class_1657 player)
	{
		return player != null
			&& FarLandsSystems.isBeyondPrimaryThreshold(player)
			&& isSmithingUpgradeableArmor(stack)
			&& getArmorSmithingUpgradeLevel(stack) >= ProtectionConfig.armorUpgradeLimit()
			&& !hasFarLandsProtectionUpgrade(stack)
			&& getProtectionEnchantmentLevel(stack, player) > 0
			&& getProtectionEnchantmentLevel(stack, player) < 5;
	}

	/**
	 * Sets Protection to 5 in the enchantments built by method_57531 from the stack, then writes
	 * that set back onto the stack with method_57530.
	 */
	private static void promoteProtectionToFive(final class_1799 stack, final class_1657 player)
	{
		final class_6880<class_1887> protection = getEnchantment(player, PROTECTION);
		final class_9304 enchantments = class_1890.method_57531(
			stack,
			builder -> builder.method_57547(protection, 5)
		);
		class_1890.method_57530(stack, enchantments);
	}

	private static int getProtectionEnchantmentLevel(final class_1799 stack, final class_1657 player)
	{
		final class_6880<class_1887> protection = getEnchantment(player, PROTECTION);
		return class_1890.method_8225(protection, stack);
	}

	/**
	 * Resolves the key through the player's registries, so callers must pass a non-null player.
	 */
	private static class_6880<class_1887> getEnchantment(final class_1657 player, final class_5321<class_1887> enchantmentKey)
	{
		final class_2378<class_1887> registry = player.method_56673().method_30530(class_7924.field_41265);
		final class_1887 enchantment = registry.method_31140(enchantmentKey);
		return registry.method_47983(enchantment);
	}

	/**
	 * Starts from the stack's modifiers (field_49326 as fallback), keeps every entry that
	 * isManagedModifier rejects, then adds managed entries for the current levels only, so
	 * dropping a level to 0 removes its modifiers.
	 */
	private static void applyUpgradeAttributes(final class_1799 stack)
	{
		final class_9285 existing = stack.method_58695(class_9334.field_49636, class_9285.field_49326);
		final class_9285.class_9286 builder = class_9285.method_57480();
		for (final class_9285.class_9287 entry : existing.comp_2393())
		{
			if (!isManagedModifier(entry.comp_2396().comp_2447()))
			{
				builder.method_70728(entry.comp_2395(), entry.comp_2396(), entry.comp_2397(), entry.comp_4036());
			}
		}

		final int toolUpgradeLevel = getNetheriteUpgradeLevel(stack);
		if (toolUpgradeLevel > 0)
		{
			// Flat damage equals the scaled level and mining speed adds 0.5 per scaled level, e.g.
			// level 2 adds +2 damage and +1.0 mining speed.
			if (addsStandardUpgradeDamage(stack))
			{
				builder.method_57487(
					class_5134.field_23721,
					new class_1322(
						TOOL_DAMAGE_MODIFIER_ID,
						getStandardToolScalingLevel(toolUpgradeLevel),
						class_1322.class_1323.field_6328
					),
					class_9274.field_49217
				);
			}

			if (addsUpgradeMiningSpeed(stack))
			{
				builder.method_57487(
					class_5134.field_49076,
					new class_1322(
						MINING_SPEED_MODIFIER_ID,
						0.5D * getStandardToolScalingLevel(toolUpgradeLevel),
						class_1322.class_1323.field_6328
					),
					class_9274.field_49217
				);
			}

			if (stack.method_31574(class_1802.field_63390))
			{
				// The spear gets flat damage only for levels beyond 4 with extra scaling on, e.g.
				// level 5 adds 1.
				final int extraDamageLevels = ProtectionConfig.extraUpgradeScaling() ? Math.max(0, toolUpgradeLevel - MAX_SPEAR_UPGRADE_LEVEL) : 0;
				if (extraDamageLevels > 0)
				{
					builder.method_57487(
						class_5134.field_23721,
						new class_1322(TOOL_DAMAGE_MODIFIER_ID, extraDamageLevels, class_1322.class_1323.field_6328),
						class_9274.field_49217
					);
				}

				// The modifier tops up the item's own attack speed modifier to reach the target speed
				final double currentAttackSpeedModifier = getMainHandAttributeValue(
					builder.method_57486(),
					class_5134.field_23723
				);
				// The target is the table speed minus 4.0; e.g. spear level 2 targets 2.0, a
				// modifier sum of -2.0, and if the kept modifiers already sum to -2.8 the added
				// entry is +0.8. Gaps under 0.0001 add nothing.
				final double desiredAttackSpeedModifier = getDesiredSpearAttackSpeed(toolUpgradeLevel) - PLAYER_BASE_ATTACK_SPEED;
				final double extraAttackSpeed = desiredAttackSpeedModifier - currentAttackSpeedModifier;
				if (Math.abs(extraAttackSpeed) > 0.0001D)
				{
					builder.method_57487(
						class_5134.field_23723,
						new class_1322(
							SPEAR_ATTACK_SPEED_MODIFIER_ID,
							extraAttackSpeed,
							class_1322.class_1323.field_6328
						),
						class_9274.field_49217
					);
				}
			}

			if (stack.method_31574(class_1802.field_49814))
			{
				final double currentAttackSpeedModifier = getMainHandAttributeValue(
					builder.method_57486(),
					class_5134.field_23723
				);
				final double desiredAttackSpeedModifier = getDesiredMaceAttackSpeed(toolUpgradeLevel) - PLAYER_BASE_ATTACK_SPEED;
				final double extraAttackSpeed = desiredAttackSpeedModifier - currentAttackSpeedModifier;
				// The bonus is a fraction of the default damage from a new stack of the same item,
				// so earlier bonuses on this stack are not compounded; a default of 5 at level 3
				// adds 2.5.
				final double baseAttackDamage = getBaseMainHandAttributeValue(stack, class_5134.field_23721);
				final double extraAttackDamage = baseAttackDamage * getMaceDamageBonus(toolUpgradeLevel);

				if (extraAttackDamage > 0.0001D)
				{
					builder.method_57487(
						class_5134.field_23721,
						new class_1322(MACE_DAMAGE_MODIFIER_ID, extraAttackDamage, class_1322.class_1323.field_6328),
						class_9274.field_49217
					);
				}

				if (Math.abs(extraAttackSpeed) > 0.0001D)
				{
					builder.method_57487(
						class_5134.field_23723,
						new class_1322(
							MACE_ATTACK_SPEED_MODIFIER_ID,
							extraAttackSpeed,
							class_1322.class_1323.field_6328
						),
						class_9274.field_49217
					);
				}
			}
		}

		// Toughness equals the effective upgrade count and is placed in the armor's own slot
		// group; the id carries the item path so isManagedModifier can find it on the next
		// rebuild.
		final int effectiveArmorUpgradeLevel = getEffectiveArmorUpgradeCount(stack);
		if (effectiveArmorUpgradeLevel > 0 && isUpgradeableArmor(stack))
		{
			builder.method_57487(
				class_5134.field_23725,
				new class_1322(
					getArmorToughnessModifierId(stack),
					effectiveArmorUpgradeLevel,
					class_1322.class_1323.field_6328
				),
				class_9274.method_59524(getArmorEquipmentSlot(stack))
			);
		}

		// The rebuilt modifiers are written back even when no managed entry was added, which is
		// how stale managed entries disappear.
		stack.method_57379(class_9334.field_49636, builder.method_57486());
	}

	/**
	 * Only field_63390 stacks carrying field_63632 are changed; all fields but the charge damage
	 * multiplier are carried over as they were.
	 */
	private static void applySpearChargeDamage(final class_1799 stack, final int previousToolUpgradeLevel)
	{
		if (!stack.method_31574(class_1802.field_63390))
		{
			return;
		}

		final class_12123 kineticWeapon = stack.method_58694(class_9334.field_63632);
		if (kineticWeapon == null)
		{
			return;
		}

		// Undo the previous level's multiplier before applying the current one
		final int currentToolUpgradeLevel = getNetheriteUpgradeLevel(stack);
		final float previousMultiplier = getSpearChargeMultiplier(previousToolUpgradeLevel);
		final float currentMultiplier = getSpearChargeMultiplier(currentToolUpgradeLevel);
		// E.g. a stored value of 1.25 at level 1 divides back to a base of 1.0, and moving to
		// level 2 writes 1.0 × 1.5 = 1.5.
		final float baseDamageMultiplier = previousMultiplier > 0.0F
			? kineticWeapon.comp_4962() / previousMultiplier
			: kineticWeapon.comp_4962();

		stack.method_57379(
			class_9334.field_63632,
			new class_12123(
				kineticWeapon.comp_5145(),
				kineticWeapon.comp_4957(),
				kineticWeapon.comp_4958(),
				kineticWeapon.comp_4959(),
				kineticWeapon.comp_4960(),
				kineticWeapon.comp_4961(),
				baseDamageMultiplier * currentMultiplier,
				kineticWeapon.comp_4963(),
				kineticWeapon.comp_4964()
			)
		);
	}

	/**
	 * Armor is checked first, then field_49814, then other tools; each reads the base maximum from
	 * a new stack of the same item, so repeated refreshes recompute from the item's default
	 * instead of compounding.
	 */
	private static void applyDurabilityAdjustments(final class_1799 stack, final class_1799 previousStack)
	{
		if (!stack.method_7963())
		{
			return;
		}

		if (isUpgradeableArmor(stack))
		{
			final int effectiveArmorUpgradeLevel = getEffectiveArmorUpgradeCount(stack);
			// E.g. field_22027 with a base of 100 and an effective count of 2 gets 2 × 1.60 × 100
			// = 320%, a maximum of 420.
			final int currentMaxDamage = getAdjustedArmorMaxDamage(stack, new class_1799(stack.method_7909()).method_7936(), effectiveArmorUpgradeLevel);
			applyMaxDamageAdjustment(stack, previousStack, currentMaxDamage, effectiveArmorUpgradeLevel > 0);
			return;
		}

		if (stack.method_31574(class_1802.field_49814))
		{
			final int toolUpgradeLevel = getNetheriteUpgradeLevel(stack);
			// The mace table gives x3.0 at level 3, so a base of 100 becomes 300.
			final int currentMaxDamage = getAdjustedMaceMaxDamage(new class_1799(stack.method_7909()).method_7936(), toolUpgradeLevel);
			applyMaxDamageAdjustment(stack, previousStack, currentMaxDamage, toolUpgradeLevel > 0);
			return;
		}

		if (isUpgradeableTool(stack))
		{
			final int toolUpgradeLevel = getNetheriteUpgradeLevel(stack);
			// A standard tool at level 2 gets x2.0, while field_8833 or field_8255 at level 2 get
			// x3.0.
			final int currentMaxDamage = getAdjustedToolMaxDamage(stack, new class_1799(stack.method_7909()).method_7936(), toolUpgradeLevel);
			applyMaxDamageAdjustment(stack, previousStack, currentMaxDamage, toolUpgradeLevel > 0);
		}
	}

	private static void applyMaxDamageAdjustment(
		final class_1799 stack,
		final class_1799 previousStack,
		final int currentMaxDamage,
		final boolean enabled
	)
	{
		// When there is no previous stack, or it reports method_7960, the item's base maximum
		// stands in as the old maximum.
		final int baseMaxDamage = new class_1799(stack.method_7909()).method_7936();
		final int previousMaxDamage = previousStack == null || previousStack.method_7960()
			? baseMaxDamage
			: previousStack.method_7936();
		int damage = stack.method_7919();

		// Keep the same worn fraction when the maximum durability changes
		if (previousMaxDamage > 0 && currentMaxDamage > 0 && damage > 0 && previousMaxDamage != currentMaxDamage)
		{
			// E.g. 50 damage of an old maximum of 100 becomes round(0.5 × 420) = 210 on a new
			// maximum of 420.
			final double damageRatio = (double)damage / (double)previousMaxDamage;
			damage = (int)Math.round(damageRatio * currentMaxDamage);
		}

		// The override holds the upgraded value while an upgrade is active and the item's own value
		// otherwise; removing the component would hide that default and leave the item unbreakable.
		if (enabled)
		{
			stack.method_57379(class_9334.field_50072, currentMaxDamage);
		}
		else
		{
			stack.method_57379(class_9334.field_50072, baseMaxDamage);
		}

		// Damage is clamped to 0..maximum minus one, so rescaling never leaves the item at or past
		// its maximum; with a maximum of 0, damage is not touched.
		if (currentMaxDamage > 0)
		{
			stack.method_7974(Math.max(0, Math.min(currentMaxDamage - 1, damage)));
		}
	}

	/**
	 * An upgraded mace gets damage resistance to field_42246, and every other item gets its own
	 * default for that component back, or has it removed when it has no default.
	 */
	private static void applyDamageResistanceAdjustments(final class_1799 stack)
	{
		if (stack.method_31574(class_1802.field_49814) && getNetheriteUpgradeLevel(stack) > 0)
		{
			stack.method_57379(class_9334.field_54273, new class_10215(class_8103.field_42246));
			return;
		}

		// A new stack of the same item shows the default for this component, so a mace that loses
		// its upgrade falls back to its normal resistance.
		final class_10215 defaultResistance = new class_1799(stack.method_7909()).method_58694(class_9334.field_54273);
		if (defaultResistance != null)
		{
			stack.method_57379(class_9334.field_54273, defaultResistance);
			return;
		}

		stack.method_57381(class_9334.field_54273);
	}

	/**
	 * Drops earlier managed lines by prefix, then appends current ones in a fixed order; any other
	 * lore line beginning with a listed prefix, including a bare "+", is dropped as well. With no
	 * lines left, the lore component is removed.
	 */
	private static void updateManagedLore(final class_1799 stack)
	{
		final class_9290 existingLore = stack.method_58694(class_9334.field_49632);
		final List<class_2561> loreLines = new ArrayList<>();
		if (existingLore != null)
		{
			for (final class_2561 line : existingLore.comp_2400())
			{
				final String plainText = line.getString();
				if (
					!plainText.startsWith("Netherite Upgrade ")
						&& !plainText.startsWith("Armor Drain ")
						&& !plainText.startsWith("Fragility ")
						&& !plainText.startsWith("Life Sacrifice ")
						&& !plainText.startsWith("Armor Upgrade ")
						&& !plainText.startsWith("Trim Upgrade ")
						&& !plainText.startsWith("Farlands Protection ")
						&& !plainText.startsWith("Doesn't burn")
						&& !plainText.startsWith("+")
						&& !plainText.startsWith("Attack speed ")
				)
				{
					loreLines.add(line);
				}
			}
		}

		final int toolUpgradeLevel = getNetheriteUpgradeLevel(stack);
		if (toolUpgradeLevel > 0)
		{
			// The upgrade heading is followed by the per-item description from
			// describeToolUpgrade, and upgraded maces get a third line.
			loreLines.add(class_2561.method_43470("Netherite Upgrade " + toRoman(toolUpgradeLevel)).method_27692(class_124.field_1065));
			loreLines.add(class_2561.method_43470(describeToolUpgrade(stack, toolUpgradeLevel)).method_27692(class_124.field_1080));
			if (stack.method_31574(class_1802.field_49814))
			{
				loreLines.add(class_2561.method_43470("Doesn't burn").method_27692(class_124.field_1079));
			}
		}

		final int armorSmithingLevel = getArmorSmithingUpgradeLevel(stack);
		if (armorSmithingLevel > 0)
		{
			loreLines.add(class_2561.method_43470("Armor Upgrade " + toRoman(armorSmithingLevel)).method_27692(class_124.field_1075));
		}

		final int trimBonus = getArmorTrimUpgradeBonus(stack);
		if (trimBonus > 0)
		{
			loreLines.add(class_2561.method_43470("Trim Upgrade I").method_27692(class_124.field_1078));
		}

		final int effectiveArmorUpgradeLevel = getEffectiveArmorUpgradeCount(stack);
		if (effectiveArmorUpgradeLevel > 0)
		{
			// The percentage is effective count × per-level factor × 100, e.g. two levels on
			// field_22028 show "+2 toughness, +240% durability".
			loreLines.add(
				class_2561.method_43470("+" + effectiveArmorUpgradeLevel + " toughness, +" + Math.round(getArmorDurabilityBonusPercent(stack, effectiveArmorUpgradeLevel)) + "% durability")
					.method_27692(class_124.field_1080)
			);
		}

		if (hasFarLandsProtectionUpgrade(stack))
		{
			loreLines.add(class_2561.method_43470("Farlands Protection V Upgrade").method_27692(class_124.field_1076));
		}

		final int armorDrainLevel = getArmorDrainLevel(stack);
		if (armorDrainLevel > 0)
		{
			loreLines.add(class_2561.method_43470("Armor Drain " + toRoman(armorDrainLevel)).method_27692(class_124.field_1079));
		}

		final int fragilityLevel = getFragilityLevel(stack);
		if (fragilityLevel > 0)
		{
			// E.g. level 3 reads "Fragility III (durability x4)".
			loreLines.add(class_2561.method_43470("Fragility " + toRoman(fragilityLevel) + " (durability x" + (fragilityLevel + 1) + ")").method_27692(class_124.field_1064));
		}

		final int lifeSacrificeLevel = getLifeSacrificeLevel(stack);
		if (lifeSacrificeLevel > 0)
		{
			loreLines.add(
				class_2561.method_43470(
					"Life Sacrifice " + toRoman(lifeSacrificeLevel) + " (-" + formatLifeSacrificePenalty(lifeSacrificeLevel) + " protection, +" + (lifeSacrificeLevel * 5) + " virtual Unbreaking)"
				).method_27692(class_124.field_1077)
			);
		}

		if (loreLines.isEmpty())
		{
			stack.method_57381(class_9334.field_49632);
		}
		else
		{
			stack.method_57379(class_9334.field_49632, new class_9290(loreLines));
		}
	}

	/**
	 * Builds the description line under the upgrade heading. Standard items use the scaled level,
	 * so field_22025 at level 2 reads "+2 attack damage, +100% mining speed, +100% durability".
	 */
	private static String describeToolUpgrade(final class_1799 stack, final int level)
	{
		if (stack.method_31574(class_1802.field_22022))
		{
			return "+" + getStandardToolScalingLevel(level) + " attack damage, +"
				+ Math.round((getToolDurabilityMultiplier(stack, level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		if (stack.method_31574(class_1802.field_22025) || stack.method_31574(class_1802.field_22024) || stack.method_31574(class_1802.field_22023))
		{
			final int standardLevel = getStandardToolScalingLevel(level);
			return "+" + standardLevel + " attack damage, +" + (standardLevel * 50) + "% mining speed, +"
				+ Math.round((getToolDurabilityMultiplier(stack, level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		if (stack.method_31574(class_1802.field_22026))
		{
			return "+" + getStandardToolScalingLevel(level) * 50 + "% mining speed, +"
				+ Math.round((getToolDurabilityMultiplier(stack, level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		if (stack.method_31574(class_1802.field_63390))
		{
			final int extraDamageLevels = ProtectionConfig.extraUpgradeScaling() ? Math.max(0, level - MAX_SPEAR_UPGRADE_LEVEL) : 0;
			final String extraDamage = extraDamageLevels > 0 ? ", +" + extraDamageLevels + " attack damage" : "";
			// E.g. spear level 2 reads "Attack speed 2.0, +50% charge damage, +100% durability",
			// its durability coming from the standard tool formula.
			return "Attack speed " + getDesiredSpearAttackSpeed(level) + ", +"
				+ Math.round((getSpearChargeMultiplier(level) - 1.0F) * 100.0F) + "% charge damage"
				+ extraDamage + ", +"
				+ Math.round((getToolDurabilityMultiplier(stack, level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		if (stack.method_31574(class_1802.field_49814))
		{
			// E.g. mace level 3 reads "Attack speed 3.2, +50% damage, +200% durability".
			return "Attack speed " + getDesiredMaceAttackSpeed(level) + ", +"
				+ Math.round(getMaceDamageBonus(level) * 100.0D) + "% damage, +"
				+ Math.round((getMaceDurabilityMultiplier(level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		if (stack.method_31574(class_1802.field_8833) || stack.method_31574(class_1802.field_8255))
		{
			// These two items only gain durability: level 1 reads "+100% durability".
			return "+" + Math.round((getToolDurabilityMultiplier(stack, level) - 1.0D) * 100.0D)
				+ "% durability";
		}

		// Returned for any stack outside the lists above.
		return "Custom upgrade";
	}

	private static boolean addsStandardUpgradeDamage(final class_1799 stack)
	{
		return stack.method_31574(class_1802.field_22022)
			|| stack.method_31574(class_1802.field_22025)
			|| stack.method_31574(class_1802.field_22024)
			|| stack.method_31574(class_1802.field_22023);
	}

	private static boolean addsUpgradeMiningSpeed(final class_1799 stack)
	{
		return stack.method_31574(class_1802.field_22025)
			|| stack.method_31574(class_1802.field_22024)
			|| stack.method_31574(class_1802.field_22023)
			|| stack.method_31574(class_1802.field_22026);
	}

	/**
	 * Besides the five fixed ids, any id in namespace "protection" whose path starts with
	 * "armor_upgrade_toughness_" counts, covering the per-item toughness ids.
	 */
	private static boolean isManagedModifier(final class_2960 identifier)
	{
		return TOOL_DAMAGE_MODIFIER_ID.equals(identifier)
			|| MINING_SPEED_MODIFIER_ID.equals(identifier)
			|| SPEAR_ATTACK_SPEED_MODIFIER_ID.equals(identifier)
			|| MACE_DAMAGE_MODIFIER_ID.equals(identifier)
			|| MACE_ATTACK_SPEED_MODIFIER_ID.equals(identifier)
			|| (
				identifier.method_12836().equals("protection")
					&& identifier.method_12832().startsWith("armor_upgrade_toughness_")
			);
	}

	/**
	 * Sums the amounts of entries for this attribute in slot group field_49217 with operation
	 * field_6328; entries for other slots or operations are left out.
	 */
	private static double getMainHandAttributeValue(final class_9285 modifiers, final class_6880<?> attribute)
	{
		double total = 0.0D;
		for (final class_9285.class_9287 entry : modifiers.comp_2393())
		{
			if (entry.comp_2395().equals(attribute)
				&& entry.comp_2397() == class_9274.field_49217
				&& entry.comp_2396().comp_2450() == class_1322.class_1323.field_6328)
			{
				total += entry.comp_2396().comp_2449();
			}
		}

		return total;
	}

	/**
	 * Reads from a new stack of the item, so neither this code's modifiers nor other changes on
	 * the stack affect the base value.
	 */
	private static double getBaseMainHandAttributeValue(final class_1799 stack, final class_6880<?> attribute)
	{
		final class_9285 modifiers = new class_1799(stack.method_7909()).method_58695(
			class_9334.field_49636,
			class_9285.field_49326
		);
		return getMainHandAttributeValue(modifiers, attribute);
	}

	/**
	 * E.g. level 3 gives 1.7, level 9 clamps to index 4 and gives 1.9, and negative levels give
	 * 1.0.
	 */
	private static float getSpearChargeMultiplier(final int level)
	{
		final int clampedLevel = Math.max(0, Math.min(level, SPEAR_CHARGE_BONUS_BY_LEVEL.length - 1));
		return 1.0F + SPEAR_CHARGE_BONUS_BY_LEVEL[clampedLevel];
	}

	private static double getDesiredSpearAttackSpeed(final int level)
	{
		final int clampedLevel = Math.max(0, Math.min(level, SPEAR_ATTACK_SPEED_BY_LEVEL.length - 1));
		return SPEAR_ATTACK_SPEED_BY_LEVEL[clampedLevel];
	}

	private static double getDesiredMaceAttackSpeed(final int level)
	{
		final int clampedLevel = Math.max(0, Math.min(level, MACE_ATTACK_SPEED_BY_LEVEL.length - 1));
		return MACE_ATTACK_SPEED_BY_LEVEL[clampedLevel];
	}

	private static double getMaceDamageBonus(final int level)
	{
		final int clampedLevel = Math.max(0, Math.min(level, MACE_DAMAGE_BONUS_BY_LEVEL.length - 1));
		double bonus = MACE_DAMAGE_BONUS_BY_LEVEL[clampedLevel];
		// With scaling on, level 6 gives 1.0 + 2 × 0.25 = 1.5; with it off, any level from 4 up
		// gives 1.0.
		if (ProtectionConfig.extraUpgradeScaling() && level > MACE_DAMAGE_BONUS_BY_LEVEL.length - 1)
		{
			bonus += (level - (MACE_DAMAGE_BONUS_BY_LEVEL.length - 1)) * 0.25D;
		}

		return bonus;
	}

	private static double getMaceDurabilityMultiplier(final int level)
	{
		final int clampedLevel = Math.max(0, Math.min(level, MACE_DURABILITY_MULTIPLIER_BY_LEVEL.length - 1));
		return MACE_DURABILITY_MULTIPLIER_BY_LEVEL[clampedLevel];
	}

	private static boolean isArmorSlot(final class_1799 stack)
	{
		final class_10192 equippable = stack.method_58694(class_9334.field_54196);
		return equippable != null && isArmorSlot(equippable.comp_3174());
	}

	private static boolean isArmorSlot(final class_1304 slot)
	{
		return slot == class_1304.field_6169
			|| slot == class_1304.field_6174
			|| slot == class_1304.field_6172
			|| slot == class_1304.field_6166;
	}

	/**
	 * Falls back to field_6166 when the stack has no equippable component or names a slot outside
	 * the four armor slots.
	 */
	private static class_1304 getArmorEquipmentSlot(final class_1799 stack)
	{
		final class_10192 equippable = stack.method_58694(class_9334.field_54196);
		return equippable != null && isArmorSlot(equippable.comp_3174())
			? equippable.comp_3174()
			: class_1304.field_6166;
	}

	/**
	 * Appends the path of the item's registry id, giving one toughness id per item.
	 */
	private static class_2960 getArmorToughnessModifierId(final class_1799 stack)
	{
		return class_2960.method_60655(
			"protection",
			"armor_upgrade_toughness_" + class_7923.field_41178.method_10221(stack.method_7909()).method_12832()
		);
	}

	/**
	 * Computes round(base × (1 + percent / 100)), e.g. base 100 with 320% gives 420.
	 */
	private static int getAdjustedArmorMaxDamage(final class_1799 stack, final int baseMaxDamage, final int effectiveArmorUpgradeLevel)
	{
		return (int)Math.round(baseMaxDamage * (1.0D + getArmorDurabilityBonusPercent(stack, effectiveArmorUpgradeLevel) / 100.0D));
	}

	private static double getArmorDurabilityBonusPercent(final class_1799 stack, final int effectiveArmorUpgradeLevel)
	{
		return effectiveArmorUpgradeLevel * getArmorDurabilityBonusPerLevel(stack) * 100.0D;
	}

	/**
	 * The four smithing items have their own per-level factors; other armor items use 1.0, so a
	 * single trim bonus doubles their durability.
	 */
	private static double getArmorDurabilityBonusPerLevel(final class_1799 stack)
	{
		if (stack.method_31574(class_1802.field_22027))
		{
			return 1.60D;
		}

		if (stack.method_31574(class_1802.field_22028))
		{
			return 1.20D;
		}

		if (stack.method_31574(class_1802.field_22029))
		{
			return 1.25D;
		}

		if (stack.method_31574(class_1802.field_22030))
		{
			return 1.40D;
		}

		return 1.00D;
	}

	private static int getAdjustedMaceMaxDamage(final int baseMaxDamage, final int toolUpgradeLevel)
	{
		return (int)Math.round(baseMaxDamage * getMaceDurabilityMultiplier(toolUpgradeLevel));
	}

	private static int getAdjustedToolMaxDamage(final class_1799 stack, final int baseMaxDamage, final int toolUpgradeLevel)
	{
		return (int)Math.round(baseMaxDamage * getToolDurabilityMultiplier(stack, toolUpgradeLevel));
	}

	/**
	 * Levels at or below 0 give 1.0; field_8833 and field_8255 add a full 1.0 per level, others
	 * 0.5 per scaled level.
	 */
	private static double getToolDurabilityMultiplier(final class_1799 stack, final int toolUpgradeLevel)
	{
		if (toolUpgradeLevel <= 0)
		{
			return 1.0D;
		}

		if (stack.method_31574(class_1802.field_8833) || stack.method_31574(class_1802.field_8255))
		{
			return 1.0D + toolUpgradeLevel;
		}

		return 1.0D + (0.50D * getStandardToolScalingLevel(toolUpgradeLevel));
	}

	private static int getArmorDrainBookLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, ARMOR_DRAIN_BOOK_KEY);
	}

	private static int getFragilityBookLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, FRAGILITY_BOOK_KEY);
	}

	private static int getLifeSacrificeBookLevel(final class_1799 stack)
	{
		return getProtectionDataValue(stack, LIFE_SACRIFICE_BOOK_KEY);
	}

	/**
	 * Resolves Unbreaking through the world's registries; a null stack or one reporting
	 * method_7960 counts as 0.
	 */
	private static int getUnbreakingLevel(final class_3218 world, final class_1799 stack)
	{
		if (stack == null || stack.method_7960())
		{
			return 0;
		}

		final class_2378<class_1887> registry = world.method_30349().method_30530(class_7924.field_41265);
		final class_1887 enchantment = registry.method_31140(UNBREAKING);
		return class_1890.method_8225(registry.method_47983(enchantment), stack);
	}

	/**
	 * Whole percentages print with no decimals and others with one decimal; Locale.ROOT keeps the
	 * decimal mark a dot in every locale.
	 */
	private static String formatLifeSacrificePenalty(final int level)
	{
		final double percent = getLifeSacrificeProtectionPenalty(level) * 100.0D;
		if (percent == Math.rint(percent))
		{
			return Integer.toString((int)percent) + "%";
		}

		return String.format(Locale.ROOT, "%.1f%%", percent);
	}

	/**
	 * A null stack, one reporting method_7960, or a missing field_49628 component gives 0;
	 * otherwise method_68083 is asked with 0 as the fallback.
	 */
	private static int getProtectionDataValue(final class_1799 stack, final String key)
	{
		if (stack == null || stack.method_7960())
		{
			return 0;
		}

		final class_9279 customData = stack.method_58694(class_9334.field_49628);
		if (customData == null)
		{
			return 0;
		}

		final class_2487 rootData = customData.method_57461();
		final class_2487 protectionData = rootData.method_68568(ROOT_DATA_KEY);
		return protectionData.method_68083(key, 0);
	}

	/**
	 * There is no null check, so callers must pass a non-null stack; every public caller checks
	 * for null or method_7960 first.
	 */
	private static void setProtectionDataValue(final class_1799 stack, final String key, final int value)
	{
		final class_9279 customData = stack.method_58694(class_9334.field_49628);
		final class_2487 rootData = customData != null ? customData.method_57461() : new class_2487();
		final class_2487 protectionData = rootData.method_68568(ROOT_DATA_KEY);

		// Only positive values are stored; zero or negative values remove the key, which is how
		// setters clear a level.
		if (value > 0)
		{
			protectionData.method_10569(key, value);
		}
		else
		{
			protectionData.method_10551(key);
		}

		// An emptied protection compound is removed, and an emptied root removes the whole
		// component, so clearing the last level leaves no empty data on the stack.
		if (protectionData.method_33133())
		{
			rootData.method_10551(ROOT_DATA_KEY);
		}
		else
		{
			rootData.method_10566(ROOT_DATA_KEY, protectionData);
		}

		if (rootData.method_33133())
		{
			stack.method_57381(class_9334.field_49628);
		}
		else
		{
			stack.method_57379(class_9334.field_49628, class_9279.method_57456(rootData));
		}
	}
}
