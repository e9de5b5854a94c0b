/*
 * Exercises the Infuse feature through one Console shared by the class, booted once with the
 * operator Alice, grace off and Alice moved to 3000 100 3000. Tests join players with fresh at
 * spots spread along x and z so blocks, bottles and effect timers of one test stay apart from
 * another's. The helpers amp, inventory and level read results straight off the live entity and
 * item objects rather than from printed text. Tests that change the infuse config through
 * /protection config set the values back afterwards, since the server and its files outlive each
 * test.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.Melrivio.Mod.mixin.EntityAccessor;

import net.minecraft.class_1291;
import net.minecraft.class_1293;
import net.minecraft.class_1294;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1642;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_6880;

/**
 * Infuse: the brewing-stand menu, the recipe browser and the 3x3 crafting screen, the
 * /infuse commands, binding bottles, sparks, passives, on-hit effects, the Haste pickaxe and the
 * admin commands, run from the console by an admin (Alice) and players. Each test keeps its
 * players at its own spot far from the spawn zone, with grace off.
 */
class InfuseJobsTest {
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice", "Alice /protection grace enabled false", "tp Alice 3000 100 3000");
	}

	static class_3222 fresh(String name, int x, int z) {
		// Joins the player and moves it to y 100 at the given x and z, then returns the live
		// object so a test can read and change its state directly.
		c.run("join " + name, "tp " + name + " " + x + " 100 " + z);
		return c.player(name);
	}

	/** The amplifier of the effect on the entity, or -1 without it. */
	static int amp(class_1309 e, class_6880<class_1291> effect) {
		class_1293 instance = e.method_6112(effect);
		// An amplifier of 0 still means the effect is present, so -1 is what marks its absence.
		return instance == null ? -1 : instance.method_5578();
	}

	static String inventory(class_3222 p) {
		StringBuilder text = new StringBuilder();
		// Walks every slot index below method_5439 and skips stacks for which method_7960 is true,
		// so the text lists only filled slots in slot order, one per line, and an empty inventory
		// gives an empty string.
		for (int i = 0; i < p.method_31548().method_5439(); i++) {
			if (!p.method_31548().method_5438(i).method_7960()) text.append(p.method_31548().method_5438(i).hostDescribe()).append('\n');
		}
		return text.toString();
	}

	static int level(class_1799 stack, String enchantment) {
		// Reads the level through the mod's own shop helper, so the test sees what the mod sees on
		// the stack; the haste test expects 0 once an enchantment is gone.
		return ProtectionCustomShopItems.enchantLevel(c.server, stack, enchantment);
	}

	@Test
	void brewingStandOpensTheChoiceMenuWithBrewingDisabled() {
		fresh("Mia", 1000, 1000);
		// The stone one block further along z is a control: using it must open no screen.
		c.run("setblock 1000 100 1003 brewing_stand", "setblock 1000 100 1004 stone");
		c.run("useblock Mia 1000 100 1004");
		assertTrue(c.text("look Mia").contains("Mia has no screen open"));
		c.run("useblock Mia 1000 100 1003");
		String menu = c.text("look Mia");
		assertTrue(menu.startsWith("Brewing Stand\nminecraft:generic_9x1"), menu);
		assertTrue(menu.contains("2: minecraft:potion x1 \"Infuse Crafting\"\n4: minecraft:book x1 \"Infuse Recipes\"\n"
				+ "6: minecraft:barrier x1 \"Brewing (disabled)\""), menu);
		// Clicking the barrier in slot 6 must leave the menu text identical.
		assertEquals(menu, c.text("click Mia 6", "look Mia"), "the disabled brewing button does nothing");
		assertTrue(c.text("click Mia 2", "look Mia").startsWith("Infuse Crafting\n"));
		// With brewingDisabled off, slot 6 turns from a barrier into a Normal Brewing button that
		// opens the stand's own screen.
		c.run("close Mia", "Alice /protection config set infuse brewingDisabled false", "useblock Mia 1000 100 1003");
		assertTrue(c.text("look Mia").contains("6: minecraft:brewing_stand x1 \"Normal Brewing\""));
		assertTrue(c.text("click Mia 6", "look Mia").startsWith("Brewing Stand\nminecraft:brewing_stand"), "the stand's own screen");
		c.run("close Mia", "Alice /protection config set infuse brewingDisabled true", "Alice /protection config set infuse enabled false",
				"useblock Mia 1000 100 1003");
		String off = c.text("look Mia");
		// Infuse is switched back on before the assertion, so a failing check cannot leave the
		// feature off for later tests.
		c.run("Alice /protection config set infuse enabled true");
		assertTrue(off.contains("Mia has no screen open"), off);
	}

	@Test
	void recipeBrowserPullsTheRecipeIntoTheGridAndTheResultCrafts() {
		class_3222 p = fresh("Rob", 1100, 1000);
		// Five diamonds are one more than the fire pattern uses, so a single diamond stays in the
		// inventory after crafting.
		c.run("setblock 1100 100 1003 brewing_stand", "give Rob diamond 5", "give Rob netherite_upgrade_smithing_template 2",
				"give Rob respawn_anchor 2", "give Rob music_disc_pigstep", "useblock Rob 1100 100 1003", "click Rob 4");
		String browser = c.text("look Rob");
		assertTrue(browser.startsWith("Infuse Recipes — click an effect\n"), browser);
		assertTrue(browser.contains("7: minecraft:fire_charge x1 \"fire\"\n"), browser);
		assertTrue(browser.contains("13: minecraft:ghast_tear x1 \"regeneration\""), browser);
		// The browser fills slots from 0, so fire at 7 and regeneration at 13 with no slot 14
		// means 14 entries.
		assertFalse(browser.contains("\n14: "), "14 effects are listed");
		c.run("click Rob 7");
		String grid = c.text("look Rob");
		// Slot 4 holds a pane between grid cells and slot 15 previews the result, so the 3x3 grid
		// does not occupy contiguous slots.
		assertTrue(grid.contains("1: minecraft:diamond x1\n2: minecraft:netherite_upgrade_smithing_template x1\n3: minecraft:diamond x1\n"
				+ "4: minecraft:gray_stained_glass_pane"), grid);
		assertTrue(grid.contains("11: minecraft:music_disc_pigstep x1\n12: minecraft:respawn_anchor x1\n"), grid);
		assertTrue(grid.contains("15: minecraft:potion x1 \"Infuse: fire\""), grid);
		// Clicking the result slot consumes the grid, makes an augmented bottle and tells
		// operators who crafted what.
		String out = c.text("click Rob 15");
		assertTrue(out.contains("[to Rob] Crafted Augmented Fire Effect. Right-click to bind (max 2)."), out);
		assertTrue(out.contains("[to Alice] Rob crafted fire (augmented)."), out);
		assertTrue(c.text("look Rob").contains("15: minecraft:barrier x1 \"No matching Infuse recipe\""));
		assertEquals("minecraft:diamond x1\nminecraft:potion x1 \"Infuse: fire (Augmented)\"\n", inventory(p));
		c.run("close Rob", "useblock Rob 1100 100 1003", "click Rob 4");
		// Without thunder's items the grid is left with empty cells and the player is told which
		// recipe is short.
		out = c.text("click Rob 1");
		assertTrue(out.contains("[to Rob] You are missing items for thunder; fill the empty cells."), out);
	}

	@Test
	void craftingGridGivesPlacedItemsBackOnCloseAndOnDisconnect() {
		class_3222 p = fresh("Gil", 1200, 1000);
		c.run("setblock 1200 100 1003 brewing_stand", "give Gil diamond 4", "useblock Gil 1200 100 1003", "click Gil 2");
		// Slot 54 lies outside the grid: the first click there picks the diamonds up, the clicks
		// with a trailing 1 put one each in cells 1 and 3, and the last click at 54 sets the other
		// two down.
		c.run("click Gil 54", "click Gil 1 1", "click Gil 3 1", "click Gil 54");
		String grid = c.text("look Gil");
		assertTrue(grid.contains("1: minecraft:diamond x1\n") && grid.contains("3: minecraft:diamond x1\n"), grid);
		assertTrue(grid.contains("54: minecraft:diamond x2"), grid);
		c.run("close Gil");
		// Closing the screen returns both grid diamonds, so the count is back to 4.
		assertEquals("minecraft:diamond x4\n", inventory(p));
		// The same steps end with a disconnect instead of a close; the inventory object kept from
		// before is read after the player leaves.
		c.run("useblock Gil 1200 100 1003", "click Gil 2", "click Gil 54", "click Gil 10 1", "click Gil 54", "leave Gil");
		assertEquals("minecraft:diamond x4\n", inventory(p), "the grid is given back when the player disconnects");
	}

	@Test
	void recipeAndEffectListsInChat() {
		fresh("Lia", 1300, 1000);
		String out = c.text("Lia /infuse recipes", "Lia /infuse gui");
		assertTrue(out.contains("[to Lia] === Infuse Recipes (3x3) ==="), out);
		assertTrue(out.contains("[to Lia] fire: diamond, netherite_upgrade_smithing_template, diamond, respawn_anchor, "
				+ "music_disc_pigstep, respawn_anchor, diamond, netherite_upgrade_smithing_template, diamond"), out);
		assertTrue(out.contains("[to Lia] Infuse effects: strength, emerald, feather, fire, frost, haste, heart, ocean, "
				+ "invisibility, speed, regeneration, thunder, ender, thief, apophis"), out);
		// The last line starts with / and so runs from the console, where /infuse recipes needs a
		// player.
		out = c.text("Alice /infuse recipe give Lia", "/infuse recipes");
		assertTrue(out.contains("[to Lia] Infuse recipes listed. Open Infuse crafting and place the 3x3 pattern."), out);
		assertTrue(out.contains("[to Alice] Gave Infuse recipes to 1 player(s)."), out);
		assertTrue(out.contains("[console] A player is required to run this command here"), out);
	}

	@Test
	void adminCraftGivesAugmentedThenRegularBottlesUntilTheLimit() {
		fresh("Cal", 1400, 1000);
		c.run("Alice /protection config set infuse augmentedCraftLimit 1", "Alice /protection config set infuse regularCraftLimit 1");
		// With both limits at 1 the first ocean craft is augmented, the second regular and the
		// third refused; Ocean and ocean both work, water is unknown, and Cal, not an operator,
		// gets the argument error.
		String out = c.text("Alice /infuse craft Ocean", "Alice /infuse craft ocean", "Alice /infuse craft ocean", "Alice /infuse craft water",
				"Cal /infuse craft ocean");
		// The limits go back to 3 and 10 before the assertions, so a failing check still leaves
		// later tests with those limits.
		c.run("Alice /protection config set infuse augmentedCraftLimit 3", "Alice /protection config set infuse regularCraftLimit 10");
		assertTrue(out.contains("[to Cal] Alice crafted ocean (augmented).\n"), out);
		assertTrue(out.contains("[to Cal] Alice crafted ocean.\n"), out);
		assertTrue(out.contains("[to Alice] That effect reached its craft limit."), out);
		assertTrue(out.contains("[to Alice] Unknown infuse effect."), out);
		assertTrue(out.contains("[to Cal] Incorrect argument for command"), out);
		assertTrue(inventory(c.player("Alice")).contains("minecraft:potion x1 \"Infuse: ocean (Augmented)\"\nminecraft:potion x1 \"Infuse: ocean\"\n"));
		c.run("Alice /protection infuse reset");
	}

	@Test
	void usingABottleBindsItUpToTwoEffects() throws Exception {
		class_3222 p = fresh("Bea", 1500, 1000);
		// Fire binds to slot 1 and augmented heart to slot 2; the third bottle is refused because
		// both slots are taken.
		String out = c.text("Alice /protection infuse give Bea fire", "use Bea", "Alice /protection infuse give Bea heart augmented", "use Bea",
				"Alice /protection infuse give Bea strength bottled", "use Bea");
		assertTrue(out.contains("[to Bea] Bound Infuse: Fire Effect (slot 1)."), out);
		assertTrue(out.contains("[to Bea] Bound Infuse: Augmented Heart Effect (slot 2)."), out);
		assertTrue(out.contains("[to Bea] You already have 2 infused effects. Use /ldrain or /swap."), out);
		assertEquals("minecraft:potion x1 \"Infuse: strength\"\n", inventory(p), "bound bottles are used up, the refused one is kept");
		// Whitespace is stripped so the match does not depend on how the file is indented.
		String state = Files.readString(c.file("infuse_state.json")).replaceAll("\\s", "");
		assertTrue(state.contains("{\"type\":\"fire\",\"augmented\":false},{\"type\":\"heart\",\"augmented\":true}"), state);
		// The first /rspark and /spark fire; the repeats report the cooldown left, 30s for the
		// augmented heart in slot 2 against 60s for fire in slot 1.
		out = c.text("Bea /rspark", "Bea /rspark", "Bea /spark", "Bea /spark");
		assertTrue(out.contains("[to Bea] Spark slot 2 cooldown: 30s"), "augmented: half the cooldown\n" + out);
		assertTrue(out.contains("[to Bea] Spark slot 1 cooldown: 60s"), out);
	}

	@Test
	void everySparkDoesItsBurstAndStartsTheCooldown() {
		class_3222 sam = fresh("Sam", 1600, 1000);
		class_3222 tom = fresh("Tom", 1602, 1000);
		String none = c.text("Sam /spark");
		assertTrue(none.contains("[to Sam] No infused effects. Right-click an Infuse bottle or use equip."), none);
		for (String effect : new String[] {"strength", "emerald", "feather", "fire", "frost", "haste", "heart", "ocean", "invisibility",
				"speed", "regeneration", "thunder", "ender", "thief", "apophis"}) {
			// Each pass resets Sam, puts him back at the start spot and equips the effect straight
			// into slot 1, so no cooldown or effect from the previous pass carries over.
			c.run("Alice /protection infuse reset Sam", "tp Sam 1600 100 1000", "Alice /protection infuse give Sam " + effect + " equip 1");
			// Called on both players before every spark, with Tom also set to 20.0, so the checks
			// below read only this pass's result.
			sam.method_6012();
			tom.method_6012();
			tom.method_6033(20.0F);
			// Thief is checked by a transfer: Tom is given field_5910 at amplifier 1, and the
			// thief case expects Sam to hold it at 1 and Tom to have lost it.
			if (effect.equals("thief")) tom.method_6092(new class_1293(class_1294.field_5910, 1000, 1));
			String out = c.text("Sam /rspark");
			assertTrue(out.contains("[to Sam] Spark [1]: " + effect), out);
			// A second /spark in the same pass must report 60s instead of firing, proving the
			// cooldown started.
			assertTrue(c.text("Sam /spark").contains("[to Sam] Spark slot 1 cooldown: 60s"), effect);
			switch (effect) {
				case "strength" -> assertTrue(out.contains("[actionbar Sam] Strength Spark: auto-crit 15s"), out);
				case "emerald" -> assertEquals(24, amp(sam, class_1294.field_18980));
				// Expects field_1351 of Sam's method_18798 to be exactly 2.2.
				case "feather" -> assertEquals(2.2, sam.method_18798().field_1351, 1e-9);
				case "fire" -> {
					// The burn shows only after ticks pass, so 20 ticks run before Tom's health is
					// read.
					c.run("tick 20");
					assertTrue(tom.method_6032() < 20.0F, "Tom burns");
				}
				case "frost" -> assertTrue(tom.method_32312() > 0 && amp(tom, class_1294.field_5909) == 4, effect);
				case "haste" -> assertEquals(4, amp(sam, class_1294.field_5917));
				case "heart" -> assertTrue(amp(sam, class_1294.field_5898) == 4 && amp(tom, class_1294.field_5898) == 4, effect);
				case "ocean" -> assertTrue(amp(tom, class_1294.field_5909) == 2 && tom.method_18798().field_1352 < 0, effect);
				case "invisibility" -> assertTrue(amp(sam, class_1294.field_5905) == 0 && amp(tom, class_1294.field_5919) == 0, effect);
				case "speed" -> assertEquals(4, amp(sam, class_1294.field_5904));
				case "regeneration" -> assertEquals(3, amp(sam, class_1294.field_5924));
				case "thunder" -> {
					assertTrue(sam.method_51469().hostEvents().contains("weather thunder for 600 ticks"));
					assertTrue(c.text("entities").contains("Lightning Bolt at 1602.0 100.0 1000.0"));
				}
				// Expects method_23321 at 1012.0, 12 more than the 1000 Sam was placed at.
				case "ender" -> assertEquals(1012.0, sam.method_23321(), 1e-9);
				case "thief" -> assertTrue(amp(sam, class_1294.field_5910) == 1 && amp(tom, class_1294.field_5910) == -1
						&& amp(tom, class_1294.field_5911) == 0, effect);
				// Apophis sends the fire, emerald and heart spark messages before its own, in that
				// order.
				case "apophis" -> assertTrue(out.contains("[actionbar Sam] Fire Spark: burn 10 blocks / 30s\n[actionbar Sam] Emerald Spark: Hero + XP\n"
						+ "[actionbar Sam] Heart Spark: team heal\n[actionbar Sam] Apophis Spark"), out);
				// An effect added to the array without its own case fails here.
				default -> throw new AssertionError(effect);
			}
		}
	}

	@Test
	void drainGivesSlotOneBackAndSwapExchangesTheSlots() {
		class_3222 p = fresh("Dan", 1700, 1000);
		c.run("Alice /protection infuse give Dan fire equip 1", "Alice /protection infuse give Dan heart equip 2", "Dan /swap", "Dan /ldrain");
		assertEquals("minecraft:potion x1 \"Infuse: heart\"\n", inventory(p), "after the swap heart is in slot 1");
		// After /swap and /ldrain only fire is left, in slot 2; /rdrain returns it, and the next
		// /ldrain and /swap find both slots empty, which gives the no-effects message.
		String out = c.text("Dan /rdrain", "Dan /ldrain", "Dan /swap");
		assertTrue(out.contains("[to Dan] You have no infused effects."), out);
		assertEquals("minecraft:potion x1 \"Infuse: heart\"\nminecraft:potion x1 \"Infuse: fire\"\n", inventory(p));
	}

	@Test
	void swapCarriesTheSparkCooldownsWithTheEffects() {
		fresh("Sam", 1900, 1000);
		// /spark fires fire from slot 1 and starts its cooldown; after /swap fire sits in slot 2,
		// so /rspark reports that 60s instead of firing.
		String out = c.text("Alice /protection infuse give Sam fire equip 1", "Alice /protection infuse give Sam heart equip 2", "Sam /spark", "Sam /swap",
				"Sam /rspark");
		assertTrue(out.endsWith("[to Sam] Spark slot 2 cooldown: 60s"), out);
	}

	@Test
	void passivesAreRefreshedEverySecond() {
		class_3222 p = fresh("Pia", 1800, 1000);
		class_3222 q = fresh("Quin", 1802, 1000);
		// Each step equips a pair and runs 20 ticks, one refresh, before reading amplifiers.
		c.run("Alice /protection infuse give Pia emerald equip 1", "Alice /protection infuse give Pia heart equip 2", "tick 20");
		assertEquals(19, amp(p, class_1294.field_5926));
		assertEquals(4, amp(p, class_1294.field_5898));
		c.run("Alice /protection infuse give Pia fire equip 1", "Alice /protection infuse give Pia haste equip 2", "tick 20");
		assertTrue(amp(p, class_1294.field_5918) == 0 && amp(p, class_1294.field_5917) == 1);
		// Quin's air is read before ocean is equipped two blocks away; after 20 ticks it must be
		// 20 lower.
		int air = q.method_5669();
		c.run("Alice /protection infuse give Pia ocean equip 1", "Alice /protection infuse give Pia ender equip 2", "tick 20");
		assertTrue(amp(p, class_1294.field_5923) == 0 && amp(p, class_1294.field_5900) == 1);
		assertEquals(air - 20, q.method_5669(), "ocean drains the air of players within 4 blocks");
		assertEquals(0, amp(q, class_1294.field_5912), "ender makes nearby players glow");
		c.run("Alice /protection infuse give Pia invisibility equip 1", "Alice /protection infuse give Pia speed equip 2", "tick 20");
		assertTrue(amp(p, class_1294.field_5905) == 0 && amp(p, class_1294.field_5904) == 1);
		c.run("Alice /protection infuse give Pia frost equip 1", "Alice /protection infuse give Pia feather equip 2", "setblock 1800 99 1000 powder_snow");
		// field_6017 is set to 6.0 only after feather is equipped and the powder snow placed, so
		// the next refresh must bring it to 0.0.
		p.field_6017 = 6.0;
		c.run("tick 20");
		assertEquals(4, amp(p, class_1294.field_5904), "frost on snow");
		assertEquals(0.0, p.field_6017, "feather clears the fall");
	}

	@Test
	void onHitEffectsOfTheAttacker() {
		// The variable bob refers to the player Hal.
		class_3222 bob = fresh("Hal", 1900, 1000);
		fresh("Ned", 1900, 1002);
		// One hit from Ned with regeneration and ender equipped gives Ned field_5924 at 2 and Hal
		// field_5912 at 0.
		c.run("Alice /protection infuse give Ned regeneration equip 1", "Alice /protection infuse give Ned ender equip 2", "attack Ned Hal");
		assertEquals(2, amp(c.player("Ned"), class_1294.field_5924));
		assertEquals(0, amp(bob, class_1294.field_5912));
		c.run("Alice /protection infuse give Ned thunder equip 1", "Alice /protection infuse give Ned apophis equip 2");
		// Checking before hits 2, 3 and 4 shows that no bolt exists after the first three hits, 11
		// ticks apart; it appears after the fourth.
		for (int hit = 2; hit <= 4; hit++) {
			assertFalse(c.text("entities").contains("Lightning Bolt at 1900.0"), "lightning only on the 4th hit");
			c.run("tick 11", "attack Ned Hal");
		}
		assertTrue(c.text("entities").contains("Lightning Bolt at 1900.0 100.0 1000.0"));
		assertEquals(0, amp(bob, class_1294.field_5919), "apophis blinds");
		// freezeHits drops to 5, making this Hal's fifth hit, and is set back to 10 right after.
		c.run("Alice /protection config set infuseeffects frost.freezeHits 5", "Alice /protection infuse give Ned frost equip 1", "tick 11",
				"attack Ned Hal");
		c.run("Alice /protection config set infuseeffects frost.freezeHits 10");
		assertTrue(bob.method_32312() >= 130 && amp(bob, class_1294.field_5909) == 4, "frost on the 5th hit");

		class_3222 fay = fresh("Fay", 1900, 1004);
		c.run("give Fay diamond_axe", "Alice /protection infuse give Fay feather equip 1", "tick 11");
		fay.field_6017 = 5.0;
		String out = c.text("attack Fay Hal");
		// With an axe, feather equipped and field_6017 at 5.0, the smash is reported as 23.2.
		assertTrue(out.contains("[actionbar Fay] Feather axe-smash: 23.2 (fall 5.0)"), out);
	}

	/** A zombie as the woven host has it: EntityAccessor lets the mod's bonus hits clear its hurt window. */
	static class WovenZombie extends class_1642 implements EntityAccessor {
		@SuppressWarnings("unchecked")
		WovenZombie(double x) {
			// Casts the looked-up type to the zombie type, places it at y 100, z 1003 and adds it
			// to the world, so new WovenZombie(x) is ready to be hit.
			super((class_1299<class_1642>) class_1299.hostGet("zombie"), c.server.method_30002());
			method_5808(x, 100, 1003, 0, 0);
			c.server.method_30002().method_8649(this);
		}

		/**
		 * Both accessors work on field_6008 directly, which is what EntityAccessor exposes to the
		 * mod.
		 */
		public int protection$getTimeUntilRegen() {
			return field_6008;
		}

		public void protection$setTimeUntilRegen(int ticks) {
			field_6008 = ticks;
		}
	}

	@Test
	void strengthDoublesTheHitOnMobs() {
		fresh("Sid", 2500, 1002);
		fresh("Pat", 2600, 1002);
		// Each zombie stands near its own attacker, 100 blocks from the other; Pat's plain hit
		// gives the baseline damage.
		WovenZombie strong = new WovenZombie(2500), plain = new WovenZombie(2600);
		c.run("Alice /protection infuse give Sid strength equip 1", "attack Pat Zombie", "attack Sid Zombie");
		float once = 20.0F - plain.method_6032();
		// Both start at 20.0, and the strong zombie must lose more than 1.9 times what the plain
		// one lost.
		assertTrue(once > 0 && 20.0F - strong.method_6032() > 1.9F * once, "the mob takes the hit a second time");
	}

	@Test
	void strengthDisablesTheShieldOfAPlayerItHitsBlockedOrNot() {
		class_3222 ivy = fresh("Ivy", 2000, 1000);
		class_3222 kit = fresh("Kit", 2002, 1000);
		fresh("Sly", 2000, 1002);
		assertFalse(ProtectionInfuseSystems.isShieldDisabled(ivy));
		// Ivy raises the shield with use, and 10 ticks pass before Sly, holding strength, hits.
		c.run("give Ivy shield", "use Ivy", "tick 10", "Alice /protection infuse give Sly strength equip 1");
		String out = c.text("attack Sly Ivy", "attack Sly Kit");
		// Ivy's health staying 20.0 shows the block held; Kit has no shield and is still told it
		// is disabled.
		assertTrue(out.contains("Ivy health 20.0"), "the raised shield took the hit\n" + out);
		assertTrue(out.contains("[actionbar Ivy] Shield disabled for 10s (Strength)."), out);
		assertTrue(out.contains("[actionbar Kit] Shield disabled for 10s (Strength)."), out);
		assertTrue(ProtectionInfuseSystems.isShieldDisabled(ivy) && ProtectionInfuseSystems.isShieldDisabled(kit),
				"what InfuseShieldMixin asks before a block");
	}

	@Test
	void hastePickaxeIsBoostedWhileHeldAndRestoredAfter() {
		class_3222 p = fresh("Hex", 2200, 1000);
		// One tick after equipping, the held pickaxe must carry efficiency 14, unbreaking 10 and
		// fortune 10.
		c.run("give Hex diamond_pickaxe", "Alice /protection infuse give Hex haste equip 1", "tick");
		class_1799 pick = p.method_6047();
		assertEquals(14, level(pick, "efficiency"));
		assertEquals(10, level(pick, "unbreaking"));
		assertEquals(10, level(pick, "fortune"));
		// Breaking the ender chest must drop fortune to 0 while efficiency stays, and a drop of 24
		// items must appear at the chest centre in the world's host events.
		c.run("setblock 2200 100 1003 ender_chest", "break Hex 2200 100 1003");
		assertEquals(0, level(pick, "fortune"), "Fortune goes back before breaking a container");
		assertEquals(14, level(pick, "efficiency"));
		assertTrue(p.method_51469().hostEvents().stream().anyMatch(e -> e.contains(" x24 at 2200.50, 100.50, 1003.50")));
		c.run("Alice /protection infuse reset Hex", "tick");
		// pick is the stack captured earlier, so all three levels reading 0 after reset and a tick
		// shows the mod changed that same object.
		assertEquals(0, level(pick, "efficiency") + level(pick, "unbreaking") + level(pick, "fortune"));
	}

	@Test
	void adminClearResetGiveAndEquip() {
		class_3222 p = fresh("Ada", 2300, 1000);
		// Frost bottled and speed augmented arrive as bottles, the speed one marked Augmented;
		// nope is unknown, and Ada, not an operator, cannot run /cleareffects.
		String out = c.text("Alice /protection infuse give Ada fire equip 2", "Alice /protection infuse give Ada frost bottled",
				"Alice /protection infuse give Ada speed augmented", "Alice /protection infuse give Ada nope", "Ada /cleareffects Ada");
		assertTrue(out.contains("[to Alice] Equipped fire to slot 2 for Ada."), out);
		assertTrue(out.contains("[to Ada] Infuse slot 2: Fire Effect"), out);
		assertTrue(out.contains("[to Alice] Gave bottled frost."), out);
		assertTrue(out.contains("[to Alice] Gave bottled speed to Ada."), out);
		assertTrue(out.contains("[to Alice] Unknown infuse effect."), out);
		assertTrue(out.contains("[to Ada] Unknown or incomplete command"), out);
		assertEquals("minecraft:potion x1 \"Infuse: frost\"\nminecraft:potion x1 \"Infuse: speed (Augmented)\"\n", inventory(p));
		c.run("Ada /spark");
		// Ada's earlier /spark started the cooldown; /cooldown clears it, so the next /spark fires
		// with no cooldown line.
		out = c.text("Alice /cooldown Ada", "Ada /spark", "Alice /cleareffects Ada", "Ada /spark");
		assertTrue(out.contains("[to Alice] Reset infuse cooldown for Ada."), out);
		assertTrue(out.contains("[to Ada] Spark [1]: fire") && !out.contains("cooldown: "), "/cooldown clears the slot cooldowns\n" + out);
		assertTrue(out.contains("[to Alice] Cleared infused effects for Ada."), out);
		assertTrue(out.contains("[to Ada] No infused effects."), out);
		c.run("Alice /protection infuse give Ada fire equip 1", "Ada /spark");
		// Reset removes the equipped fire just as /cleareffects did before.
		out = c.text("Alice /protection infuse reset Ada", "Ada /spark");
		assertTrue(out.contains("[to Alice] Reset infuse data for Ada."), out);
		assertTrue(out.contains("[to Ada] No infused effects."), out);
	}

	@Test
	void villagersAndTradersTakeNoDamageFromPlayers() {
		fresh("Vin", 2400, 1000);
		c.run("summon villager 2400 100 1001", "summon wandering_trader 2401 100 1001", "summon zombie 2399 100 1001");
		// 11 ticks pass between attacks; the zombie must lose health, showing Vin's hits land,
		// while both traders keep 20.0.
		String out = c.text("attack Vin Villager", "tick 11", "attack Vin Wandering_Trader", "tick 11", "attack Vin Zombie");
		assertTrue(out.contains("Villager health 20.0\n") && out.contains("Wandering_Trader health 20.0"), out);
		assertFalse(out.contains("Zombie health 20.0"), out);
	}
}
