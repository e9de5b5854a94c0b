package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1304;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

/**
 * The places that once looked members up by readable names, through the jobs they serve:
 * an augmented Infuse bottle, the quick-shulker self guard, a stored potion id on a sold potion, armor
 * toughness against void damage, and the orbital rod's fishing hook.
 */
class ReadableNamesTest {
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice");
	}

	@Test
	void augmentedBottleBindsAsAugmented() {
		// Each used bottle binds to the next free slot: the augmented one to slot 1, the plain one
		// to slot 2.
		String out = c.text("Alice /protection infuse give Alice fire augmented", "use Alice",
				"Alice /protection infuse give Alice speed", "use Alice");
		assertTrue(out.contains("[to Alice] Bound Infuse: Augmented Fire Effect (slot 1)."), out);
		assertTrue(out.contains("[to Alice] Bound Infuse: Speed Effect (slot 2)."), out);
	}

	@Test
	void openShulkerCannotGoIntoItself() {
		// Screen slot 54 is the first hotbar slot, where the box is held; slot 0 is the box's first slot.
		String out = c.text("join Bob", "give Bob shulker_box", "use Bob", "click Bob 54", "click Bob 0", "look Bob");
		assertTrue(out.contains("[actionbar Bob] You cannot put this shulker into itself."), out);
		// The box stays on the cursor and is never placed into its own first slot.
		assertTrue(out.contains("cursor: minecraft:shulker_box x1"), out);
		assertFalse(out.contains("\n0: minecraft:shulker_box"), out);
	}

	@Test
	void storedPotionIdNamesTheSoldPotion() {
		// A swiftness potion whose effect was lengthened keeps its own id in custom data; guessing
		// from the 9600-tick effect alone would call it the extended one.
		c.run("join Carol");
		class_1799 potion = new class_1799(class_1802.field_8574);
		potion.method_57379(class_9334.field_49651, new class_1844(Optional.empty(), Optional.empty(),
				List.of(new class_1293(class_1294.field_5904, 9600, 0)), Optional.empty()));
		class_2487 nbt = new class_2487();
		// The stored id is what names the potion, not its effect or duration.
		nbt.method_10582("ProtectionPotionId", "minecraft:swiftness");
		potion.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
		c.player("Carol").method_7270(potion);
		String out = c.text("Carol /shop sell hand");
		assertTrue(out.contains("[to Carol] Sold 1x potion_of_swiftness_1 for"), out);
	}

	@Test
	void voidDamageIsReducedByArmorAndToughness() {
		// Dave is moved below the world so that the damage comes from the void.
		c.run("join Dave", "tp Dave 0 -130 0");
		class_3222 dave = c.player("Dave");
		dave.method_5673(class_1304.field_6169, new class_1799(class_1802.field_8805));
		dave.method_5673(class_1304.field_6174, new class_1799(class_1802.field_8058));
		dave.method_5673(class_1304.field_6172, new class_1799(class_1802.field_8348));
		dave.method_5673(class_1304.field_6166, new class_1799(class_1802.field_8285));
		// Diamond armor: 20 armor, 8 toughness, so 8 damage is cut by max(4, 20 - 8 / 4) / 25 = 72%.
		float taken = ProtectionEnvironmentDamageSystems.modifyIncoming(dave, dave.method_48923().hostOf("out_of_world", null, null), 8.0F);
		// 8 x (1 - 0.72) = 2.24.
		assertEquals(2.24F, taken, 1.0E-4F);
		// Lava is known by its source's text: a second hit within 400 ms is cancelled.
		c.run("tp Dave 0 100 0");
		Object lava = dave.method_48923().hostOf("lava", null, null);
		assertFalse(ProtectionEnvironmentDamageSystems.shouldCancel(dave, lava, 4.0F));
		// Called again at once, inside the 400 ms window, the same hit is cancelled.
		assertTrue(ProtectionEnvironmentDamageSystems.shouldCancel(dave, lava, 4.0F));
	}

	@Test
	void stasisRodTeleportsToTheBobberOnceItIsGone() {
		c.run("join Erin", "tp Erin 10 100 10", "Alice /orbital give Erin stasis");
		String out = c.text("use Erin", "tick 2");
		class_3222 erin = c.player("Erin");
		// The bobber's position is read while it still exists; the teleport must land exactly
		// there.
		double x = erin.field_7513.method_23317(), y = erin.field_7513.method_23318(), z = erin.field_7513.method_23321();
		// The bobber is removed when its thrower walks more than 32 blocks away; the pull then fires.
		out += c.text("tp Erin 100 100 100", "tick 2");
		assertTrue(out.contains("[actionbar Erin] Stasis pull teleport."), out);
		assertEquals(List.of(x, y, z), List.of(erin.method_23317(), erin.method_23318(), erin.method_23321()));
	}
}
