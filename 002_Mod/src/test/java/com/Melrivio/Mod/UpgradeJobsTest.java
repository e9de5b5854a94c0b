/*
 * These tests call the item-system methods that anvil, enchanting-table and smithing screens would
 * use, passing stacks built in the test or handed out by /protection give commands. One console
 * with Alice as operator is shared, and alice holds her player object so books can be taken from
 * her inventory and her world and position used for registry lookups and the far-distance armor
 * upgrade. Each upgrade is checked by its level, lore lines or durability, and by the empty stack
 * returned once a limit is reached.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_5819;
import net.minecraft.class_7924;
import net.minecraft.class_8053;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

/**
 * Jobs 97-100: anvil books, enchanting-table custom enchants, the emerald-infused table and the
 * smithing upgrades. Their screen-handler mixins do not weave here, so the own methods they call
 * are run on the stacks a player would put into the screen.
 */
class UpgradeJobsTest {
	static Console c;
	/**
	 * Looked up once by name from the server's player list after Alice joins.
	 */
	static class_3222 alice;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice");
		alice = c.server.method_3760().method_14566("Alice");
	}

	/**
	 * A stack without lore gives an empty list, so callers can check items that may have none.
	 */
	static List<String> lore(class_1799 stack) {
		class_9290 lore = stack.method_58694(class_9334.field_49632);
		return lore == null ? List.of() : lore.comp_2400().stream().map(class_2561::getString).toList();
	}

	/** The first book the player was given by a give*Book command. */
	static class_1799 book(String command) {
		// Every inventory slot is emptied first so that the book from the command is the stack
		// found in slot 0.
		for (int i = 0; i < alice.method_31548().method_5439(); i++) alice.method_31548().method_5447(i, class_1799.field_8037);
		c.run("Alice /protection " + command);
		return alice.method_31548().method_5438(0).method_7972();
	}

	@Test
	void anvilMergesCustomBooks() {
		class_1799 sword = new class_1799(class_1802.field_22022);
		class_1799 drain2 = book("giveArmorDrainBook Alice 2");
		assertTrue(ProtectionItemSystems.isArmorDrainBook(drain2));
		int level = ProtectionItemSystems.resolveArmorDrainTargetLevel(sword, drain2);
		// A plain sword with a level 2 book resolves to level 2.
		assertEquals(2, level);
		class_1799 drained = ProtectionItemSystems.createArmorDrainResult(sword, level);
		assertEquals(2, ProtectionItemSystems.getArmorDrainLevel(drained));
		// Making the result leaves the sword passed in without the enchant.
		assertEquals(0, ProtectionItemSystems.getArmorDrainLevel(sword));
		// equal levels go up one; a lower book gives no result
		assertEquals(3, ProtectionItemSystems.resolveArmorDrainTargetLevel(drained, drain2));
		assertEquals(0, ProtectionItemSystems.resolveArmorDrainTargetLevel(
				ProtectionItemSystems.createArmorDrainResult(sword, 3), drain2));

		class_1799 chest = new class_1799(class_1802.field_22028);
		class_1799 sacrifice = book("giveLifeSacrificeBook Alice 3");
		class_1799 sacrificed = ProtectionItemSystems.createLifeSacrificeResult(chest,
				ProtectionItemSystems.resolveLifeSacrificeTargetLevel(chest, sacrifice));
		// Level 3 from the book carries over to the armor piece.
		assertEquals(3, ProtectionItemSystems.getLifeSacrificeLevel(sacrificed));
		// life sacrifice only goes on armor
		assertEquals(0, ProtectionItemSystems.resolveLifeSacrificeTargetLevel(sword, sacrifice));
		class_1799 fragile = book("giveFragilityBook Alice 255");
		// A book at level 255 applies at that level to an item without the enchant.
		assertEquals(255, ProtectionItemSystems.resolveFragilityTargetLevel(sword, fragile));
		// at the cap of 255 equal levels no longer merge
		assertEquals(0, ProtectionItemSystems.resolveFragilityTargetLevel(
				ProtectionItemSystems.createFragilityResult(sword, 255), fragile));
	}

	@Test
	void enchantingTableAddsACustomEnchantOfLevelOneToThree() {
		class_5819 random = alice.method_59922();
		for (int i = 0; i < 20; i++) {
			// Twenty rolls must all fall between 1 and 3.
			int level = ProtectionItemSystems.rollArmorDrainEnchantLevel(random);
			assertTrue(level >= 1 && level <= 3);
		}
		class_1799 sword = new class_1799(class_1802.field_22022);
		assertTrue(ProtectionItemSystems.canReceiveArmorDrainFromEnchanting(sword));
		// A level of 7 is passed here, yet the sword ends at 3, the top of the range seen in the
		// rolls.
		ProtectionItemSystems.applyArmorDrainFromEnchanting(sword, 7);
		assertEquals(3, ProtectionItemSystems.getArmorDrainLevel(sword));
		class_1799 helmet = new class_1799(class_1802.field_22027);
		ProtectionItemSystems.applyLifeSacrificeFromEnchanting(helmet, 2);
		assertEquals(2, ProtectionItemSystems.getLifeSacrificeLevel(helmet));
		// an enchanted book becomes a custom book
		class_1799 plainBook = new class_1799(class_1802.field_8598);
		// Applied to a plain book, the enchant turns it into a fragility book.
		ProtectionItemSystems.applyFragilityFromEnchanting(plainBook, 1);
		assertTrue(ProtectionItemSystems.isFragilityBook(plainBook));
	}

	@Test
	void emeraldInfuseIsSeenByTheEnchantTable() {
		assertFalse(ProtectionInfuseSystems.hasEffect(alice, "emerald"));
		c.run("/protection infuse give Alice emerald equip 1");
		// Equipping the emerald infuse in slot 1 is what makes hasEffect return true.
		assertTrue(ProtectionInfuseSystems.hasEffect(alice, "emerald"));
	}

	@Test
	void smithingUpgradesToolsToTheirLimit() {
		class_1799 template = new class_1799(class_1802.field_41946);
		class_1799 ingot = new class_1799(class_1802.field_22020);
		class_1799 sword = new class_1799(class_1802.field_22022);
		assertTrue(ProtectionItemSystems.isToolUpgradeCandidate(template, sword, ingot));
		// A different item with the same template and ingot is not a candidate.
		assertFalse(ProtectionItemSystems.isToolUpgradeCandidate(template, new class_1799(class_1802.field_8802), ingot));
		class_1799 one = ProtectionItemSystems.createToolUpgradeResult(sword);
		class_1799 two = ProtectionItemSystems.createToolUpgradeResult(one);
		// Two upgrades give level II; per the lore line, durability rises by 100%.
		assertEquals(List.of("Netherite Upgrade II", "+2 attack damage, +100% durability"), lore(two));
		// Maximum durability is doubled after two upgrades, matching the +100% lore.
		assertEquals(2 * sword.method_7936(), two.method_7936());
		// A third upgrade returns an empty stack, which means no result.
		assertTrue(ProtectionItemSystems.createToolUpgradeResult(two).method_7960());
		// a mace goes to IV
		class_1799 mace = new class_1799(class_1802.field_49814);
		// The mace takes four upgrades where the sword stopped at two.
		for (int i = 0; i < 4; i++) mace = ProtectionItemSystems.createToolUpgradeResult(mace);
		assertEquals(4, ProtectionItemSystems.getNetheriteUpgradeLevel(mace));
	}

	@Test
	void smithingUpgradesArmorAndFarlandsProtection() {
		class_1799 template = new class_1799(class_1802.field_41946);
		class_1799 ingot = new class_1799(class_1802.field_22020);
		class_1799 chest = new class_1799(class_1802.field_22028);
		class_2378<class_1887> reg = alice.method_51469().method_30349().method_30530(class_7924.field_41265);
		// Looks up the protection enchantment entry in the world's registry so it can be put on
		// the chestplate.
		var protection = reg.method_47983(reg.method_31140(class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", "protection"))));
		// The chestplate starts at Protection IV.
		class_1890.method_57531(chest, b -> b.method_57547(protection, 4));
		assertTrue(ProtectionItemSystems.isArmorUpgradeCandidate(template, chest, ingot));
		class_1799 two = ProtectionItemSystems.createArmorUpgradeResult(
				ProtectionItemSystems.createArmorUpgradeResult(chest, alice), alice);
		assertTrue(lore(two).contains("Armor Upgrade II"), lore(two).toString());
		// Near spawn, a third armor upgrade returns an empty stack.
		assertTrue(ProtectionItemSystems.createArmorUpgradeResult(two, alice).method_7960());
		// a diamond or netherite trim counts as one more upgrade when smithing refreshes the piece
		class_1799 trimmed = two.method_7972();
		trimmed.method_57379(class_9334.field_49607, class_8053.hostOf("diamond", "sentry"));
		// Putting on a trim counts as a change that must refresh the managed components.
		assertTrue(ProtectionItemSystems.shouldRefreshAfterSmithing(two, trimmed));
		ProtectionItemSystems.refreshManagedComponents(trimmed, two);
		assertTrue(lore(trimmed).contains("Trim Upgrade I") && lore(trimmed).stream().anyMatch(l -> l.startsWith("+3 toughness")), lore(trimmed).toString());
		c.run("tp Alice 12600000 70 0");
		// At x = 12,600,000 the same twice-upgraded piece, which gave no result at spawn, can
		// still be upgraded: Protection IV becomes V.
		class_1799 farlands = ProtectionItemSystems.createArmorUpgradeResult(two, alice);
		assertEquals(5, class_1890.method_8225(protection, farlands));
		assertTrue(lore(farlands).contains("Farlands Protection V Upgrade"), lore(farlands).toString());
		// Alice is sent back to the origin so later position-dependent checks start near spawn.
		c.run("tp Alice 0 70 0");
	}
}
