/*
 * Checks the armor-protection formula and the Life Sacrifice, Armor Drain and Fragility helpers by
 * calling ProtectionCalculator and ProtectionItemSystems directly. The shared static player is
 * dressed through its equipment slots with enchantments looked up in the world's registry. Damage
 * sources are built by type name with Bob as the attacker. Each test re-equips what it needs,
 * because earlier tests leave armor or a sword behind, and config changes are switched back
 * afterwards.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1280;
import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1887;
import net.minecraft.class_1890;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_5321;
import net.minecraft.class_7924;

/**
 * Jobs 94-96: the custom armor-protection formula, Armor Drain, Fragility and Life Sacrifice. The
 * LivingEntity and EnchantmentHelper mixins do not weave here, so the own methods they call are run
 * on a joined player's armor with the damage sources a fight gives.
 */
class ProtectionFormulaTest {
	static Console c;
	static class_3222 alice;
	static class_3218 world;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "join Bob", "op Alice");
		alice = c.server.method_3760().method_14566("Alice");
		world = alice.method_51469();
	}

	/**
	 * Builds the item from its id and, when an enchantment name is given, adds it at the given
	 * level from the minecraft namespace. The stack is put in the slot and returned.
	 */
	static class_1799 armor(class_1304 slot, String item, String enchant, int level) {
		class_1799 stack = new class_1799(net.minecraft.class_7923.field_41178.method_63535(class_2960.method_60654(item)));
		if (enchant != null) {
			class_2378<class_1887> reg = world.method_30349().method_30530(class_7924.field_41265);
			var entry = reg.method_47983(reg.method_31140(class_5321.method_29179(class_7924.field_41265, class_2960.method_60655("minecraft", enchant))));
			class_1890.method_57531(stack, b -> b.method_57547(entry, level));
		}
		alice.method_5673(slot, stack);
		return stack;
	}

	/**
	 * Four pieces at the same level, so fullSet(4) counts 16 Protection levels in all.
	 */
	static void fullSet(int protection) {
		armor(class_1304.field_6169, "minecraft:diamond_helmet", "protection", protection);
		armor(class_1304.field_6174, "minecraft:diamond_chestplate", "protection", protection);
		armor(class_1304.field_6172, "minecraft:diamond_leggings", "protection", protection);
		armor(class_1304.field_6166, "minecraft:diamond_boots", "protection", protection);
	}

	static float protect(String type, float damage) {
		class_1282 source = world.method_48963().hostOf(type, null, c.server.method_3760().method_14566("Bob"));
		// The armor value is fixed at 16.0F, the same number the vanilla fallback test passes.
		return ProtectionCalculator.applyCustomProtection(alice, source, damage, 16.0F);
	}

	@Test
	void protectionFormulaScalesByTypeAndSpecialisedLevel() {
		fullSet(4);
		// 16 Protection levels: 10 x 0.9^16
		assertEquals(10 * Math.pow(0.9, 16), protect("player_attack", 10), 1e-4);
		// fire counts Protection at 25%, projectiles at 20%, explosions not at all
		assertEquals(10 * Math.pow(0.9, 4), protect("in_fire", 10), 1e-4);
		// 16 levels × 0.2 = 3.2, so 10 × 0.9^3.2 ≈ 7.14.
		assertEquals(10 * Math.pow(0.9, 3.2), protect("arrow", 10), 1e-4);
		assertEquals(10.0F, protect("explosion", 10));
		// The blast-protection chestplate replaces a Protection 4 piece. Explosion damage becomes
		// 10 × 0.85^4 ≈ 5.22.
		armor(class_1304.field_6174, "minecraft:diamond_chestplate", "blast_protection", 4);
		assertEquals(10 * Math.pow(0.85, 4), protect("explosion", 10), 1e-4);
	}

	@Test
	void nearImmunityIsRoundedButNeverFull() {
		// 400 levels give 20 × 0.9^400, which is far below 0.001, yet the result is 0.001.
		fullSet(100);
		float damage = protect("player_attack", 20);
		assertEquals(0.001F, damage, 1e-6);
		assertTrue(damage > 0);
	}

	@Test
	void disabledFormulaFallsBackToVanilla() {
		fullSet(4);
		c.run("Alice /protection config set protection enabled false");
		// The finally block turns the formula back on even if the assertion fails, so later tests
		// still use it.
		try {
			assertEquals(class_1280.method_5497(10, 16), protect("player_attack", 10));
		} finally {
			c.run("Alice /protection config set protection enabled true");
		}
	}

	@Test
	void lifeSacrificeGivesBackPreventedDamageAndLeavesOnDeath() {
		fullSet(4);
		// buffedit works on the main-hand item, so the chestplate is moved there for the edit and
		// then put back on.
		alice.method_5673(class_1304.field_6173, alice.method_6118(class_1304.field_6174));
		assertTrue(c.text("Alice /protection buffedit lifeSacrifice 3").contains("Life Sacrifice level to 3"));
		alice.method_5673(class_1304.field_6174, alice.method_6047());
		double reduced = 10 * Math.pow(0.9, 16);
		// 3 levels: penalty 7.5% of the prevented damage
		assertEquals(reduced + (10 - reduced) * 0.075, protect("player_attack", 10), 1e-4);
		// durability: each point is kept with chance 1 / (1 + 15), so most wear is saved
		int kept = ProtectionItemSystems.applyLifeSacrificeDurabilityReduction(world, alice.method_6118(class_1304.field_6174), 1000);
		// The count is random: about 1000 / 16 ≈ 62 is expected, and the bounds leave a wide
		// margin.
		assertTrue(kept > 20 && kept < 150, "kept " + kept);
		ProtectionItemSystems.removeLifeSacrificeFromEquipment(alice);
		assertEquals(0, ProtectionItemSystems.getLifeSacrificeLevel(alice.method_6118(class_1304.field_6174)));
	}

	@Test
	void armorDrainAndFragilityMultiplyWear() {
		// Holds a new sword so that buffedit edits the sword, not the armor.
		alice.method_5673(class_1304.field_6173, new class_1799(class_1802.field_22022));
		c.run("Alice /protection buffedit armorDrain 2", "Alice /protection buffedit fragility 4");
		class_1799 sword = alice.method_6047();
		assertTrue(c.text("Alice /protection buffedit inspect").contains("armor_drain=2 | fragility=4"));
		// The multiplier is one above the level: drain 2 gives 3 and fragility 4 gives 5, while an
		// unedited sword gives 1.
		assertEquals(3, ProtectionItemSystems.getArmorDrainMultiplier(sword));
		assertEquals(5, ProtectionItemSystems.getFragilityDamageMultiplier(sword));
		assertEquals(1, ProtectionItemSystems.getArmorDrainMultiplier(new class_1799(class_1802.field_22022)));
	}
}
