/*
 * Checks the world systems by driving a shared console and reading entities, blocks, inventories
 * and item components back, at times calling the systems' static methods directly. Mob merging and
 * freezing, the Far Lands changes and bots, darkness, potion extension, spawn protection, the
 * shulker view, shield washing, vault resets, bannered zombies and bone meal each get their own
 * test. Each test works at its own coordinates so one test's mobs and blocks do not disturb
 * another's. Systems switched on through config are usually switched off again at the end, since
 * the server is shared by every test.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;
import java.util.Optional;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1293;
import net.minecraft.class_1299;
import net.minecraft.class_1308;
import net.minecraft.class_1767;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_2338;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3730;
import net.minecraft.class_5556;
import net.minecraft.class_7923;
import net.minecraft.class_9307;
import net.minecraft.class_9334;

/**
 * Mob merging and cluster freeze, Far Lands glitches, darkness, the potion extender, spawn
 * protection, quick shulker, banner washing, banner zombies and bone-meal sugar cane (jobs
 * 101-116), run from the console. Alice is an operator; each test uses its own place and players.
 */
class WorldJobsTest {
	/**
	 * Shared by every test, so systems switched on must be switched off before the test ends.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice");
	}

	/**
	 * Every world query and spawn below goes through this one world of the test server.
	 */
	static class_3218 world() {
		return c.server.method_30002();
	}

	/** The console's line for every entity whose line starts with the given name. */
	static List<String> entities(String name) {
		return c.run("entities").stream().filter(l -> l.startsWith(name + " at ")).toList();
	}

	/**
	 * Unlike SocialJobsTest's count, this matches the item id exactly, so "diamond" never counts
	 * "diamond_sword".
	 */
	static int count(class_3222 p, String item) {
		int n = 0;
		for (int i = 0; i < p.method_31548().method_5439(); i++) {
			class_1799 st = p.method_31548().method_5438(i);
			if (!st.method_7960() && class_7923.field_41178.method_10221(st.method_7909()).method_12832().equals(item)) n += st.method_7947();
		}
		return n;
	}

	@Test
	void mobsMergeAndDenseClustersFreeze() {
		// With a threshold of 2, the three close zombies merge and the two nearby creepers form a
		// dense cluster.
		c.run("Alice /protection config set performance enabled true", "Alice /protection config set performance clusterFreezeThreshold 2",
				"summon zombie 5 65 5", "summon zombie 5.3 65 5", "summon zombie 5 65 5.3", "summon creeper 5 65 5.1", "summon creeper 6 65 5.1",
				"tick 40");
		List<String> zombies = entities("Zombie").stream().filter(l -> l.startsWith("Zombie at 5.")).toList();
		assertEquals(1, zombies.size(), zombies.toString());
		// The merged zombie keeps the first one's place with 60 health, three times 20, and its
		// AI.
		assertTrue(zombies.get(0).startsWith("Zombie at 5.0 65.0 5.0 health 60.0/60.0") && !zombies.get(0).endsWith("no-ai"), zombies.get(0));
		assertEquals(2, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		// The merged zombie takes the square root of its count times a player's damage, others' as is.
		class_1308 merged = world().method_8390(class_1308.class, c.player("Alice").method_5829().method_1014(20), m -> m.method_6063() == 60.0F).get(0);
		// A player's damage of 4 is scaled by √3 for three merged zombies, about 6.93.
		assertEquals(4.0F * (float) Math.sqrt(3), ProtectionPerformanceSystems.applyMergedMobDamage(merged, world().method_48963().method_48802(c.player("Alice")), 4.0F), 1.0E-4);
		// Damage not from a player passes unchanged.
		assertEquals(4.0F, ProtectionPerformanceSystems.applyMergedMobDamage(merged, world().method_48963().method_48830(), 4.0F));
		// Once the cluster thins the mod gives the creepers their AI back.
		c.run("Alice /protection config set performance clusterFreezeThreshold 3", "tick 40", "Alice /protection config set performance enabled false");
		assertEquals(0, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		// A frozen mob that wanders away from every player gets its AI back too.
		c.run("Alice /protection config set performance enabled true", "Alice /protection config set performance clusterFreezeThreshold 2", "tick 40");
		// The predicate picks out the two frozen creepers, not the merged zombie standing in the
		// same box.
		List<class_1308> creepers = world().method_8390(class_1308.class, new class_238(4, 60, 4, 7, 70, 6), class_1308::method_5987);
		assertEquals(2, creepers.size());
		// Moving them 3000 blocks off takes them away from every player.
		creepers.forEach(m -> m.method_5808(m.method_23317() + 3000, 65, 3000, 0, 0));
		c.run("tick 40", "Alice /protection config set performance enabled false");
		assertEquals(0, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		// So does switching the system off, and the server stopping.
		c.run("Alice /protection config set performance enabled true", "summon creeper 5 65 8", "summon creeper 7 65 8", "tick 40");
		assertEquals(2, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		// A single tick after switching off is enough to restore the creepers' AI.
		c.run("Alice /protection config set performance enabled false", "tick");
		assertEquals(0, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		c.run("Alice /protection config set performance enabled true", "tick 40");
		assertEquals(2, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
		// The stopping event is fired directly; the frozen mobs get their AI back without the
		// server really stopping.
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(c.server);
		c.run("Alice /protection config set performance enabled false");
		assertEquals(0, entities("Creeper").stream().filter(l -> l.endsWith("no-ai")).count());
	}

	@Test
	void namedMobsAreNeverMergedAway() {
		c.run("Alice /protection config set performance enabled true", "summon zombie 15 65 5", "summon zombie 15.3 65 5");
		class_238 box = new class_238(14, 60, 4, 17, 70, 6);
		// A custom name keeps both zombies apart even though they stand 0.3 blocks apart.
		world().method_8390(class_1308.class, box, m -> true).forEach(m -> m.method_5665(class_2561.method_43470("Pet")));
		c.run("tick 40", "Alice /protection config set performance enabled false");
		assertEquals(2, world().method_8390(class_1308.class, box, m -> true).size());
	}

	@Test
	void farLandsGlitchMobsNearFarPlayersOnly() {
		// One zombie is 5 blocks from Finn at 12,600,000; the other is 100,000 blocks nearer spawn
		// and away from any player.
		c.run("join Finn", "tp Finn 12600000 65 0", "summon zombie 12600005 65 0", "summon zombie 12500000 65 0", "tick 40");
		List<String> zombies = entities("Zombie");
		String far = zombies.stream().filter(l -> l.contains("12600005")).findFirst().orElseThrow();
		String near = zombies.stream().filter(l -> l.contains("12500000")).findFirst().orElseThrow();
		// The trailing space lets "/20.0 " match only a max health of exactly 20.0.
		assertFalse((far + " ").contains("/20.0 "), far);
		assertTrue((near + " ").contains("health 20.0/20.0 "), near);
	}

	@Test
	void farLandsMobsKeepTheirMultipliersAcrossWorldPasses() {
		c.run("join Gwen", "tp Gwen 0 65 12700000", "summon zombie 3 65 12700003", "tick 40");
		// The only mob in range of Gwen is the one zombie summoned beside her.
		class_1308 zombie = world().method_8390(class_1308.class, c.player("Gwen").method_5829().method_1014(20), m -> true).get(0);
		float max = zombie.method_6063();
		// Many more world passes must not apply the multiplier again.
		c.run("tick 400");
		assertEquals(max, zombie.method_6063());
	}

	@Test
	void farLandsBotsSpawnNearFarPlayersAndKeepTheirState() throws Exception {
		c.run("Alice /protection config set farlands autoBotSpawn true", "join Fay", "tp Fay 29000000 65 0");
		String out = "";
		// Ticks in steps of 400, up to 40 steps, until a join message appears.
		for (int i = 0; i < 40 && !out.contains(" joined the game"); i++) out = c.text("tick 400");
		assertTrue(out.contains(" joined the game"), "a bot joins near the far player");
		// The bot's name sits between "[console] ", which is 10 characters, and " joined the
		// game".
		String bot = out.substring(out.indexOf("[console] ") + 10, out.indexOf(" joined the game"));
		assertTrue(FarLandsSystems.isTrackedBot(c.player(bot)));
		// A gear entry with components gives the bot that item with them.
		Files.writeString(c.file("config.json"), Files.readString(c.file("config.json")).replace("\"mafiaBotGear\": {",
				"\"mafiaBotGear\": {\"minecraft:diamond_sword[minecraft:custom_name='Edge',minecraft:enchantments={'minecraft:sharpness':5}]\": 1,"));
		// After reloading, a Mafia bot named Shade is spawned and given the injected sword.
		c.run("Alice /protection config reload", "Alice /protection spawn.bot Mafia 1 Shade", "tick 40");
		assertTrue(c.text("inv Shade").contains("minecraft:diamond_sword x1 \"Edge\""));
		// A Farlands bot loses invisibility on its upkeep; a Mafia bot keeps it.
		c.player(bot).method_6092(new class_1293(net.minecraft.class_1294.field_5905, 600, 0));
		c.run("tick 40");
		assertFalse(c.player(bot).method_6059(net.minecraft.class_1294.field_5905));
		assertTrue(c.player("Shade").method_6059(net.minecraft.class_1294.field_5905));
		// A bot drinks a turtle master potion (extended by then) when a player with a mace comes near.
		class_3222 b = c.player(bot);
		// The potion is put straight into slot 20 of the bot's inventory.
		b.method_31548().method_5447(20, class_1844.method_57400(class_1802.field_8574, class_1847.field_8990));
		// Mace arrives 5 blocks from the bot, close enough to make it drink.
		c.run("join Mace", "give Mace minecraft:mace", "tp Mace " + b.method_23317() + " " + b.method_23318() + " " + (b.method_23321() + 5), "tick 20");
		assertTrue(b.method_6059(net.minecraft.class_1294.field_5907));
		// Drinking uses the potion up, so slot 20 is empty.
		assertTrue(b.method_31548().method_5438(20).method_7960());
		// A summon command that fails tells the operators.
		out = c.text("Alice /protection config set farlands botSummonCommand nosuchbot spawn {name}", "Alice /protection spawn.bot farlands");
		assertTrue(out.contains("[to Alice] Err.Failure.Spawn.Fake.Player"), out);
	}

	@Test
	void trueBlackDarkensCavesAndNightsOnly() {
		// Time 1000 is daytime, so only the underground player should get darkness.
		world().hostSetTimeOfDay(1000);
		// Dan stands at y 20 below the surface, Dee on it at y 65.
		c.run("Alice /protection config set darkness trueBlackMode true", "join Dan", "join Dee", "tp Dan 300 20 300", "tp Dee 310 65 300", "tick 20");
		assertTrue(entities("Dan").get(0).contains("darkness"), entities("Dan").toString());
		assertTrue(entities("Dan").get(0).contains("blindness"));
		assertFalse(entities("Dee").get(0).contains("darkness"), "daylight on the surface");
		world().hostSetTimeOfDay(18000);
		c.run("tick 20");
		// Darkness applied during the night stays after the time and the mode are set back, which
		// is what the last check reads.
		world().hostSetTimeOfDay(1000);
		c.run("Alice /protection config set darkness trueBlackMode false");
		assertTrue(entities("Dee").get(0).contains("darkness"), "night on the surface");
	}

	@Test
	void potionDurationsAreExtendedOnceWithinTheirCaps() {
		c.run("join Pia");
		class_3222 pia = c.player("Pia");
		class_1799 plain = class_1844.method_57400(class_1802.field_8574, class_1847.field_8979);
		class_1799 longer = class_1844.method_57400(class_1802.field_8574, class_1847.field_8971);
		class_1799 strong = class_1844.method_57400(class_1802.field_8436, class_1847.field_8998);
		pia.method_7270(plain);
		pia.method_7270(longer);
		pia.method_7270(strong);
		// Twenty ticks let the extender rewrite the three potions in Pia's first slots.
		c.run("tick 20");
		plain = pia.method_31548().method_5438(0);
		longer = pia.method_31548().method_5438(1);
		strong = pia.method_31548().method_5438(2);
		// The first effect's duration after extension: 9600, 19200 and 4800 ticks for the three
		// potions.
		assertEquals(9600, plain.method_58694(class_9334.field_49651).comp_2380().get(0).method_5584());
		assertEquals(19200, longer.method_58694(class_9334.field_49651).comp_2380().get(0).method_5584());
		assertEquals(4800, strong.method_58694(class_9334.field_49651).comp_2380().get(0).method_5584());
		assertEquals(1, plain.method_58694(class_9334.field_49651).comp_2380().size(), "scaled only once");
		// The potion id is kept; only its effect list is rewritten.
		assertEquals(Optional.of(class_1847.field_8979), plain.method_58694(class_9334.field_49651).comp_2378());
		// Potions lying on the ground are extended too, near a player only.
		class_1799 near = class_1844.method_57400(class_1802.field_8150, class_1847.field_8979);
		class_1799 far = class_1844.method_57400(class_1802.field_8150, class_1847.field_8979);
		// One potion lies 3 blocks from Pia, the other 60 blocks away.
		world().method_8649(new net.minecraft.class_1542(world(), pia.method_23317() + 3, 65, pia.method_23321(), near));
		world().method_8649(new net.minecraft.class_1542(world(), pia.method_23317() + 60, 65, pia.method_23321(), far));
		c.run("tick 40");
		assertEquals(List.of(9600), near.method_58694(class_9334.field_49651).comp_2380().stream().map(class_1293::method_5584).toList());
		// The far one has no rewritten effect list at all.
		assertTrue(far.method_58694(class_9334.field_49651).comp_2380().isEmpty());
	}

	@Test
	void spawnRefusesBreakingAndPlacingButNotOutside() {
		c.run("join Bea", "setblock 3 64 3 minecraft:stone", "setblock 500 64 500 minecraft:stone");
		// Breaking and using a block inside spawn are refused; the stone stays, while the one at
		// 500 is broken.
		String out = c.text("break Bea 3 64 3", "useblock Bea 3 64 3", "block 3 64 3", "break Bea 500 64 500", "block 500 64 500");
		assertTrue(out.contains("[actionbar Bea] You cannot break blocks in spawn protection."), out);
		assertTrue(out.contains("[actionbar Bea] You cannot place blocks in spawn protection."), out);
		assertTrue(out.contains("3 64 3: Block{minecraft:stone}"), out);
		assertTrue(out.contains("500 64 500: Block{minecraft:air}"), out);
	}

	@Test
	void spawnRefusesPvpAndDamage() {
		c.run("join Sam", "join Sid");
		// Both an attack by Sid and damage with no attacker are refused inside spawn.
		String out = c.text("attack Sam Sid", "hurt Sam 5");
		assertTrue(out.contains("[actionbar Sam] PvP is disabled in spawn protection."), out);
		assertTrue(out.contains("Sam health 20.0"), out);
		// Outside spawn damage lands, unless the attacker stands inside it.
		out = c.text("tp Sam 1000 65 1000", "hurt Sam 5 Sid", "hurt Sam 5");
		assertTrue(out.contains("Sam health 20.0"), out);
		assertTrue(out.contains("Sam health 15.0"), out);
	}

	@Test
	void explosionsAreCancelledInsideSpawnZonesOnly() {
		// 100 64 50 lies inside a spawn zone, 100 64 100 outside both.
		assertTrue(ProtectionSpawnProtectionSystems.shouldCancelExplosion(world(), new class_2338(100, 64, 50)));
		assertFalse(ProtectionSpawnProtectionSystems.shouldCancelExplosion(world(), new class_2338(100, 64, 100)));
		// Either zone decides: a wider break zone still covers the spot.
		ProtectionSpawnProtectionSystems.setDamageRadius(10);
		ProtectionSpawnProtectionSystems.setPreventExplosions(false);
		assertTrue(ProtectionSpawnProtectionSystems.shouldCancelExplosion(world(), new class_2338(100, 64, 50)));
		// Both static settings are put back, since later tests share them.
		ProtectionSpawnProtectionSystems.setDamageRadius(128);
		ProtectionSpawnProtectionSystems.setPreventExplosions(true);
	}

	@Test
	void infiniteTradingIsListedInTheMixinConfig() throws Exception {
		// The mixin config is read from the classpath as text and searched for the mixin's name.
		try (var in = getClass().getClassLoader().getResourceAsStream("protection.mixins.json")) {
			assertTrue(new String(in.readAllBytes()).contains("\"InfiniteTradingMixin\""));
		}
	}

	@Test
	void shulkerOpensInPlaceAndRefusesItself() {
		// The shulker box lands in slot 0 and the stone in slot 1.
		c.run("join Quinn", "give Quinn minecraft:shulker_box", "give Quinn minecraft:stone 3");
		class_1799 box = c.player("Quinn").method_31548().method_5438(0);
		// In the three-row view, slots 54 and 55 are hotbar 0 and 1: the stone goes into box slot
		// 0, then the box itself is tried in slot 1.
		String out = c.text("use Quinn", "look Quinn", "click Quinn 55", "click Quinn 0", "click Quinn 54", "click Quinn 1", "look Quinn");
		assertTrue(out.contains("Shulker Box\nminecraft:generic_9x3"), out);
		assertTrue(out.contains("[actionbar Quinn] You cannot put this shulker into itself."), out);
		// The refused box stays on the cursor.
		assertTrue(out.contains("0: minecraft:stone x3\ncursor: minecraft:shulker_box x1"), out);
		// The box item's container component now holds the 3 stone.
		assertEquals("3 minecraft:stone", box.method_58694(class_9334.field_49622).method_59714().iterator().next().toString());
	}

	@Test
	void cauldronWashesTheBannerOffAShield() {
		c.run("join Cleo", "tp Cleo 600 65 600", "setblock 600 64 601 minecraft:water_cauldron", "give Cleo minecraft:shield");
		class_2338 pos = new class_2338(600, 64, 601);
		// The cauldron is filled to level 3 so one wash can be seen to take a level.
		world().method_8501(pos, world().method_8320(pos).method_11657(class_5556.field_27206, 3));
		class_1799 shield = c.player("Cleo").method_31548().method_5438(0);
		// The shield gets one pattern layer and a base color, which the washed banner carries.
		shield.method_57379(class_9334.field_49619, class_9307.hostEmpty().hostWith("minecraft:stripe_top", class_1767.field_7963));
		shield.method_57379(class_9334.field_49620, class_1767.field_7964);
		// The second use finds the banner already removed.
		String out = c.text("useblock Cleo 600 64 601", "block 600 64 601", "useblock Cleo 600 64 601");
		assertTrue(out.contains("[actionbar Cleo] Banner removed from shield."), out);
		// Washing takes one level, from 3 to 2.
		assertTrue(out.contains("level=2"), out);
		assertTrue(out.contains("[actionbar Cleo] This shield has no banner pattern."), out);
		class_1799 banner = c.player("Cleo").method_31548().method_5438(1);
		assertEquals("1 minecraft:red_banner", banner.toString());
		// The one pattern layer moves onto the banner.
		assertEquals(1, banner.method_58694(class_9334.field_49619).hostSize());
	}

	@Test
	void cauldronRefusesAShieldWithoutABanner() {
		c.run("join Cody", "tp Cody 610 65 600", "setblock 610 64 601 minecraft:water_cauldron", "give Cody minecraft:shield");
		String out = c.text("useblock Cody 610 64 601", "block 610 64 601");
		// A new water cauldron stands at level 1, and a refused wash leaves it there.
		assertTrue(out.contains("[actionbar Cody] This shield has no banner pattern.") && out.contains("level=1"), out);
		assertEquals(0, count(c.player("Cody"), "white_banner"));
	}

	@Test
	void vaultsNearPlayersAreResetOncePerInterval() {
		c.run("join Val", "tp Val 900 65 900", "setblock 903 65 900 minecraft:vault");
		class_2338 pos = new class_2338(903, 65, 900);
		// The vault is set active before any reset.
		world().method_8501(pos, world().method_8320(pos).method_11657(net.minecraft.class_2246.hostVaultState, "active"));
		var vault = world().method_8321(pos);
		// A reset gives the vault a new block entity (no rewarded players) and keeps its state.
		assertTrue(c.text("tick 300", "block 903 65 900").contains("Block{minecraft:vault}[vault_state=active]"));
		assertNotSame(vault, world().method_8321(pos));
		// The next reset waits for the 30-minute interval.
		vault = world().method_8321(pos);
		// Another 300 ticks is within the interval, so the same block entity remains.
		c.run("tick 300");
		assertSame(vault, world().method_8321(pos));
	}

	@Test
	void someAdultZombiesWearAGreenBanner() {
		class_3218 world = world();
		int bannered = 0;
		for (int i = 0; i < 600; i++) {
			var zombie = ((class_1299<?>) class_1299.hostGet("zombie")).method_5883(world, class_3730.field_16462);
			// Zombies are laid on a 30 by 20 grid, 2 blocks apart, away from other tests.
			zombie.method_5808(-800 - (i % 30) * 2, 65, -800 - (i / 30) * 2, 0, 0);
			world.method_8649(zombie);
			// A zombie counts as bannered if the item in the checked equipment slot is the one the
			// test treats as the green banner.
			if (((class_1308) zombie).method_6118(net.minecraft.class_1304.field_6169).method_31574(class_1802.field_8295)) bannered++;
		}
		// Both bounds are checked so a chance of none or of all fails.
		assertTrue(bannered > 0 && bannered < 40, "about 2% of 600: " + bannered);
	}

	@Test
	void boneMealGrowsSugarCaneToThree() {
		c.run("join Bo", "tp Bo 700 65 700", "setblock 702 64 700 minecraft:sugar_cane", "give Bo minecraft:bone_meal 5");
		// The second use finds the cane at full height.
		String out = c.text("useblock Bo 702 64 700", "useblock Bo 702 64 700", "block 702 65 700", "block 702 66 700", "block 702 67 700");
		assertTrue(out.contains("702 65 700: Block{minecraft:sugar_cane}") && out.contains("702 66 700: Block{minecraft:sugar_cane}"), out);
		assertTrue(out.contains("702 67 700: Block{minecraft:air}"), out);
		// One of five bone meal is used for the growth; the second use at full height takes none.
		assertEquals(4, count(c.player("Bo"), "bone_meal"), "one bone meal for the growth, none at full height");
	}
}
