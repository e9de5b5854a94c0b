/*
 * Runs server commands through a shared Console harness and checks both the chat text sent back
 * and the JSON files each system writes. One Console and the players created in boot live for the
 * whole class, so settings changed by one test are seen by the others. Most tests that turn off a
 * shared switch turn it back on before they end. Assertions on files compare against
 * whitespace-free text because file removes all whitespace from what it reads. The damage tests
 * call the mod's damage functions directly and check their return values.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1282;
import net.minecraft.class_1304;
import net.minecraft.class_1661;
import net.minecraft.class_3222;

/**
 * The /protection admin commands, run from the console as an admin (Alice, made an
 * operator) and a plain player (Bob) would run them, and the rules and error paths they rest on.
 */
class AdminCommandsTest {
	/**
	 * Shared by every test; players created by one test stay joined for the rest.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		// Only Alice is made operator, so Bob's runs of admin subcommands show the refusal path.
		c.run("join Alice", "join Bob", "op Alice");
	}

	static String file(String name) throws Exception {
		// All whitespace is removed, including any inside JSON strings, so expected fragments must
		// be written without spaces.
		return Files.readString(c.file(name)).replaceAll("\\s", "");
	}

	/** A player's health set, moved away from the spawn zone, so only the mod's own rules change the damage. */
	static class_3222 fresh(String name) {
		// The far-away teleport and the health of 20 give every damage assertion the same starting
		// point outside spawn rules.
		c.run("join " + name, "tp " + name + " 5000 100 5000");
		class_3222 p = c.player(name);
		p.method_6033(20.0F);
		return p;
	}

	static float hit(class_3222 target, class_1282 source, float damage) {
		// Resistance scaling runs first and the player-state rules run on its result, which is the
		// order the expected numbers below depend on.
		return ProtectionPlayerStateSystems.applyIncomingDamage(target, source, ProtectionResistanceSystems.applyDamageTaken(target, damage));
	}

	@Test
	void adminSubcommandsOfEveryTreeAreRefusedToPlayersWhileVersionIsOpen() {
		String bob = c.text("Bob /protection version", "Bob /protection formula", "Bob /protection rtp",
				"Bob /protection infuse reset", "Bob /protection lifesteal reset Bob", "Bob /protection ecoreset");
		assertTrue(bob.contains("[to Bob] Protection Overhaul v1.9.3 (server-side)"), bob);
		// split with limit -1 keeps a trailing empty piece, so five refusals give six pieces; one
		// refusal each for the five admin subcommands, since version answers Bob.
		assertEquals(5, bob.split("Incorrect argument for command", -1).length - 1, bob);
		assertFalse(bob.contains("Protection formula") || bob.contains("RTP:") || bob.contains("Reset economy"), bob);
		// A command with no player name in front runs as the console, which is why the third reply
		// is tagged [console].
		String alice = c.text("Alice /protection formula", "Alice /protection rtp", "/protection combatlog status");
		assertTrue(alice.contains("[to Alice] Protection formula: final = damage * 0.900^"), alice);
		assertTrue(alice.contains("[to Alice] RTP: enabled="), alice);
		assertTrue(alice.contains("[console] CombatLog enabled="), alice);
	}

	@Test
	void configListShowsASectionsKeysAndRejectsAnUnknownSection() {
		String out = c.text("Alice /protection config list rtp", "Alice /protection config list nosuch", "Alice /protection config farlandsbots");
		assertTrue(out.contains("[to Alice] Protection config: rtp\n[to Alice] rtp.enabled = "), out);
		assertTrue(out.contains("rtp.minChunkDistance = "), out);
		assertTrue(out.contains("[to Alice] Unknown config section: nosuch"), out);
		assertTrue(out.contains("kitTier, kitCommand, mafiaSplashInvis - use config get/set/list"), out);
	}

	@Test
	void configSetGoesToTheOwningSystemAndReportsBadKeysAndValues() throws Exception {
		// "lots" does not parse as a number, and "nokey" is reported with its section prefix as
		// rtp.nokey.
		String out = c.text("Alice /protection config set rtp radius 5000", "Alice /protection config get rtp rtp.radius",
				"Alice /protection config set rtp radius lots", "Alice /protection config get rtp nokey");
		assertTrue(out.contains("[to Alice] Set rtp.radius = 5000"), out);
		assertTrue(out.contains("[to Alice] rtp.radius = 5000"), out);
		assertTrue(file("rtp.json").contains("\"radius\":5000"));
		assertTrue(out.contains("[to Alice] Could not set rtp.radius. Check the key and value type."), out);
		assertTrue(out.contains("[to Alice] Unknown config key: rtp.nokey"), out);
	}

	@Test
	void configReloadAndResetRereadConfigJson() throws Exception {
		// The value is edited on disk, and reload must show it in the formula as 0.800.
		Files.writeString(c.file("config.json"), Files.readString(c.file("config.json")).replace("\"generalMultiplier\": 0.9,", "\"generalMultiplier\": 0.8,"));
		String out = c.text("Alice /protection config reload", "Alice /protection formula");
		assertTrue(out.contains("[to Alice] Reloaded protection config, economy config, and prices."), out);
		assertTrue(out.contains("final = damage * 0.800^"), out);
		// The file is put back to 0.9 before reset config rereads it, so later tests see the
		// original multiplier.
		Files.writeString(c.file("config.json"), Files.readString(c.file("config.json")).replace("\"generalMultiplier\": 0.8,", "\"generalMultiplier\": 0.9,"));
		out = c.text("Alice /protection reset config", "Alice /protection formula");
		assertTrue(out.contains("[to Alice] Reset: config"), out);
		assertTrue(out.contains("final = damage * 0.900^"), out);
	}

	@Test
	void priceSetRewritesTheCategoryFileAndKeepsTheOldStackWhenLeftOut() throws Exception {
		String out = c.text("Alice /protection config price set minecraft:diamond 500 100 32 ores",
				"Alice /protection config price set minecraft:diamond 700 200", "Alice /protection config price get minecraft:diamond",
				"Alice /protection config price get minecraft:nosuch_thing");
		// The first set names stack 32 and the category ores explicitly.
		assertTrue(out.contains("[to Alice] Updated price: diamond category=ores categories=ores stack=32 buy=500 sell=100"), out);
		// The second set gives only buy and sell, and the reply still shows stack 32 and category
		// ores from the earlier set.
		assertTrue(out.contains("[to Alice] diamond category=ores categories=ores stack=32 buy=700 sell=200"), out);
		// The entry is written into the file of its category, prices/ores.json, with the item id
		// stripped of its namespace.
		assertTrue(file("prices/ores.json").contains("\"diamond\":{\"category\":\"ores\",\"categories\":[\"ores\"],\"stack\":32,\"unit_buy\":700,\"unit_sell\":200}"));
		assertTrue(out.contains("[to Alice] Unknown price entry: minecraft:nosuch_thing"), out);
	}

	@Test
	void anEditedBundledPriceSurvivesAReload() {
		String out = c.text("Alice /protection config price set iron_ingot 8000 3000", "Alice /protection config reload",
				"Alice /protection config price get iron_ingot");
		// endsWith pins the last line of output, so the edited price must be what is read after
		// the reload.
		assertTrue(out.endsWith("[to Alice] iron_ingot category=ores categories=ores stack=64 buy=8000 sell=3000"), out);
	}

	@Test
	void aSyntaxErrorInTheConfigFilesFallsBackInsteadOfFailingTheReload() throws Exception {
		String config = Files.readString(c.file("config.json"));
		String economy = Files.readString(c.file("economy.json"));
		// A lone "{" cannot be parsed, yet the reload still reports success and the formula keeps
		// 0.900.
		Files.writeString(c.file("config.json"), "{");
		Files.writeString(c.file("economy.json"), "{");
		Files.writeString(c.file("prices/broken.json"), "{");
		String out = c.text("Alice /protection config reload", "Alice /protection formula", "Alice /protection config price get iron_ingot");
		assertTrue(out.contains("[to Alice] Reloaded protection config, economy config, and prices."), out);
		assertTrue(out.contains("final = damage * 0.900^"), out);
		assertTrue(out.contains("[to Alice] iron_ingot category=ores"), "the prices already loaded stay");
		// The real files are restored and reloaded at the end, so later tests do not run on
		// fallback values.
		Files.writeString(c.file("config.json"), config);
		Files.writeString(c.file("economy.json"), economy);
		Files.delete(c.file("prices/broken.json"));
		c.run("Alice /protection config reload");
	}

	@Test
	void resettingOneTargetLeavesTheOtherModules() {
		// Reset home rereads only homes.json, so the stock multiplier of 3 survives it; the test
		// then puts it back to 1.5.
		assertTrue(c.text("Alice /protection stock multiplier 3", "Alice /protection reset home", "Alice /protection stock").endsWith("mult=3.0"));
		c.run("Alice /protection stock multiplier 1.5");
	}

	@Test
	void debugOnOffAndBareToggleAreSaved() throws Exception {
		String out = c.text("Alice /protection debug on");
		assertTrue(out.contains("[to Alice] Protection debug: ON"), out);
		assertTrue(file("debug.json").contains("\"enabled\":true"));
		// The bare command flips the saved state, so ON becomes OFF here.
		out = c.text("Alice /protection debug");
		assertTrue(out.contains("[to Alice] Protection debug: OFF"), out);
		assertTrue(file("debug.json").contains("\"enabled\":false"));
	}

	@Test
	void pvpServerStatusShowsTheModeAndListsTheActiveDisables() throws Exception {
		// The mixed-case "Pvpserver" is accepted. The bare form turns the mode back ON, and status
		// reports ON again without changing it, which gives two ON lines.
		String out = c.text("Alice /protection pvpserver off", "Alice /protection Pvpserver", "Alice /protection Pvpserver status");
		assertTrue(out.startsWith("[to Alice] PvP server mode: OFF\n"), out);
		assertEquals(2, out.split("\\[to Alice\\] PvP server mode: ON", -1).length - 1, "status changes nothing\n" + out);
		assertTrue(out.contains("[to Alice]   spawnPvp=true spawnDamage=true infuse=true lifesteal=true"), out);
		assertTrue(file("config.json").contains("\"pvpServer\":{\"enabled\":true"));
		assertTrue(c.text("Bob /protection pvpserver off").contains("Incorrect argument for command"));
		// The mode is switched off again so later damage tests are not affected by PvP server
		// rules.
		c.run("Alice /protection pvpserver off");
	}

	@Test
	void enchantBooksGoToEachTarget() {
		String out = c.text("join Gina", "Alice /protection giveArmorDrainBook Gina 4", "Alice /protection giveLifeSacrificeBook Gina 1");
		assertTrue(out.contains("[to Alice] Gave Armor Drain IV book to 1 player(s)."), out);
		List<String> names = new ArrayList<>();
		class_1661 inv = c.player("Gina").method_31548();
		for (int i = 0; i < inv.method_5439(); i++) {
			if (!inv.method_5438(i).method_7960()) names.add(inv.method_5438(i).method_7964().getString());
		}
		// The list holds exactly these two names in slot order, so the inventory must have held no
		// other item before.
		assertEquals(List.of("Armor Drain IV Book", "Life Sacrifice I Book"), names);
	}

	@Test
	void buffeditChangesTheHeldItemAndNeedsAPlayer() {
		c.run("join Dana", "op Dana", "give Dana minecraft:netherite_sword");
		// Dana is an operator holding a netherite sword, so buffedit has an item to change.
		String out = c.text("Dana /protection buffedit armorDrain 3", "Dana /protection buffedit tool 2", "Dana /protection inspect");
		assertTrue(out.contains("[to Dana] Set held item Armor Drain level to 3."), out);
		assertTrue(out.contains("[to Dana] Held item: Netherite Sword | netherite_upgrade=2 |"), out);
		assertTrue(out.contains("| armor_drain=3 |"), out);
		out = c.text("Dana /protection buffedit clear", "Dana /protection buffedit inspect", "/protection inspect");
		assertTrue(out.contains("netherite_upgrade=0 |") && out.contains("| armor_drain=0 |"), out);
		assertEquals(2031, c.player("Dana").method_6047().method_7936(), "clear gives the sword its own durability back");
		// inspect run from the console has no player, and is refused with this message.
		assertTrue(out.contains("[console] A player is required to run this command here"), out);
	}

	@Test
	void resistanceScalesDamageTakenClampedToAHundredPercent() {
		class_3222 eve = fresh("Eve");
		class_1282 generic = eve.method_48923().method_48830();
		String out = c.text("Alice /protection resistance Eve 50 20");
		assertTrue(out.contains("[to Alice] Set Eve resistance: takes 50% damage, armor damage reduction 20%."), out);
		// 50% damage taken: 8 becomes 4; an armor damage reduction of 20% turns 10 into 8.
		assertEquals(4.0F, hit(eve, generic, 8.0F));
		assertEquals(8.0F, ProtectionResistanceSystems.applyArmorDamageReduction(eve, 10.0F));
		out = c.text("Alice /protection resistance Eve 150");
		// 150 is clamped to 100. With only one value given, the armor reduction also reads 100%,
		// so 10 becomes 0.
		assertTrue(out.contains("takes 100% damage, armor damage reduction 100%."), out);
		assertEquals(0.0F, ProtectionResistanceSystems.applyArmorDamageReduction(eve, 10.0F));
		c.run("Alice /protection resistance Eve clear");
		// After clear, 8 comes through unchanged.
		assertEquals(8.0F, hit(eve, generic, 8.0F));
	}

	@Test
	void playerStatesChangeTheDamageAPlayerTakesAndDeals() {
		class_3222 fay = fresh("Fay");
		class_3222 hal = fresh("Hal");
		class_1282 generic = fay.method_48923().method_48830();
		c.run("Alice /protection invulnerability Fay");
		// Invulnerability cancels the hit and armor wear entirely: 30 becomes 0 and 4 becomes 0.
		assertEquals(0.0F, hit(fay, generic, 30.0F));
		assertEquals(0.0F, ProtectionPlayerStateSystems.applyArmorDamage(fay, 4.0F));
		String out = c.text("Alice /protection invincibility Fay 2");
		assertTrue(out.contains("[to Alice] Set invincibility for Fay at minimum 2 heart(s)."), out);
		// A floor of 2 hearts is 4 health, so from 20 health a 30 hit is cut to 16.
		assertEquals(16.0F, hit(fay, generic, 30.0F));
		c.run("Alice /protection plotarmor Fay");
		assertEquals(2.0F, hit(fay, generic, 4.0F));
		// Plot armor halves 4 to 2. The 40 hit leaves 1 health (20 - 19), which shows the floor is
		// now half a heart instead of the earlier 2 hearts.
		assertEquals(19.0F, hit(fay, generic, 40.0F));
		assertEquals(2.0F, ProtectionPlayerStateSystems.applyArmorDamage(fay, 4.0F));
		out = c.text("Alice /protection remove all Fay", "Alice /protection plotweakness Fay 150 50 25");
		assertTrue(out.contains("[to Alice] Set plotweakness for Fay: incoming x1.500, outgoing x0.500, armor x0.250."), out);
		// Plot weakness 150 50 25: incoming 4 becomes 6, armor wear 4 becomes 1, and a hit from
		// Fay on Hal falls from 4 to 2.
		assertEquals(6.0F, hit(fay, generic, 4.0F));
		assertEquals(1.0F, ProtectionPlayerStateSystems.applyArmorDamage(fay, 4.0F));
		assertEquals(2.0F, hit(hal, hal.method_48923().method_48802(fay), 4.0F));
		c.run("Alice /protection remove all Fay");
	}

	@Test
	void removeReportsWhatWasRemovedAndWhatIsLeft() {
		fresh("Ivy");
		c.run("Alice /protection plotarmor Ivy", "Alice /protection plotweakness Ivy 200 100 100", "Alice /protection resistance Ivy 50");
		String out = c.text("Alice /protection remove plotweakness Ivy", "Alice /protection remove resistance Ivy",
				"Alice /protection remove bogus Ivy", "Alice /protection remove all Ivy", "Alice /protection remove all");
		assertTrue(out.contains("[to Alice] Removed plotweakness for Ivy. Current: invulnerability=false, min_hearts=0.500, plotarmor=true, plotweakness=false"), out);
		assertTrue(out.contains("[to Alice] Removed resistance for Ivy."), out);
		assertTrue(out.contains("[to Alice] Could not remove bogus for Ivy."), out);
		assertTrue(out.contains("[to Alice] Removed all for Ivy. Current: no custom player protection"), out);
		assertTrue(out.contains("[to Alice] Could not remove all for Alice. Current: no custom player protection"), out);
		c.run("Alice /protection plotarmor Ivy");
		out = c.text("Alice /protection remove plotarmor Ivy");
		// Removing plot armor also takes away the half-heart floor it set, leaving no custom
		// protection.
		assertTrue(out.contains("[to Alice] Removed plotarmor for Ivy. Current: no custom player protection"), "its half-heart floor goes too: " + out);
	}

	@Test
	void ecoresetReseedsOnlinePlayers() {
		// $5k is how 5000 is shown; after ecoreset, Bob's balance is back to $0.
		String out = c.text("/eco give Bob 5000", "Bob /balance", "Alice /protection ecoreset", "Bob /balance");
		assertTrue(out.contains("[to Bob] Balance: $5k"), out);
		// The count of saved players depends on what earlier tests created, so it is matched as
		// any number.
		assertTrue(out.matches("(?s).*\\[to Alice\\] Reset economy balances and daily claims for \\d+ saved player\\(s\\)\\..*"), out);
		assertTrue(out.endsWith("[to Bob] Balance: $0"), out);
	}

	@Test
	void hackAllowanceIsKeptPerPlayer() throws Exception {
		String bob = c.player("Bob").method_5667().toString();
		String out = c.text("Alice /protection hack Bob on");
		assertTrue(out.contains("[to Alice] Set hack allowance on for 1 player(s)."), out);
		// The allowance shows both in memory and as Bob's UUID in hack.json, and turning it off
		// removes both.
		assertTrue(ProtectionHackSystems.isAllowed(c.player("Bob")) && file("hack.json").contains(bob));
		c.run("Alice /protection hack Bob off");
		assertFalse(ProtectionHackSystems.isAllowed(c.player("Bob")) || file("hack.json").contains(bob));
	}

	@Test
	void spawnBotSummonsThroughTheBotModAndEquipsTheBot() {
		// Two ticks give the bot time to join before it is checked; "pirate" is not one of the
		// accepted types.
		String out = c.text("Alice /protection spawn.bot 1 Rex", "tick 2", "Alice /protection spawn.bot pirate");
		assertTrue(out.contains("[console] Rex joined the game"), out);
		assertTrue(out.contains("[to Alice] Spawned 1 Farlands bot(s)."), out);
		assertTrue(out.contains("[to Alice] Unknown bot type. Use farlands or Mafia."), out);
		class_3222 rex = c.player("Rex");
		assertNotNull(rex);
		assertTrue(FarLandsSystems.isTrackedBot(rex));
		assertFalse(rex.method_6118(class_1304.field_6169).method_7960(), "helmet");
		assertFalse(rex.method_6047().method_7960(), "sword");
	}

	@Test
	void rtpSettingsAreShownSetAndSaved() throws Exception {
		String out = c.text("Alice /protection rtp cooldown 30", "Alice /protection rtp minchunks 3", "Alice /protection rtp radius 10", "Alice /protection rtp");
		assertTrue(out.contains("[to Alice] Set rtp.cooldown = 30"), out);
		// Radius 10 is refused by the argument's minimum of 1024, but the cooldown and minchunks
		// set before it still apply.
		assertTrue(out.contains("Integer must not be less than 1024, found 10"), out);
		assertTrue(out.contains("[to Alice] RTP: enabled=true cooldown=30s radius="), out);
		assertTrue(out.contains(" minchunks=3"), out);
		// The trailing comma shows another key follows cooldownSeconds in rtp.json.
		assertTrue(file("rtp.json").contains("\"cooldownSeconds\":30,"));
	}

	@Test
	void combatlogSwitchIsSaved() throws Exception {
		String out = c.text("Alice /protection combatlog enabled false", "Alice /protection combatlog");
		assertTrue(out.contains("[to Alice] Set combatlog.enabled = false"), out);
		assertTrue(out.contains("[to Alice] CombatLog enabled=false | /protection combatlog enabled true|false"), out);
		assertTrue(file("combat_log.json").contains("\"enabled\":false"));
		// Combat logging is turned back on for the tests that follow.
		c.run("Alice /protection combatlog enabled true");
	}

	@Test
	void graceSettingsAreSaved() throws Exception {
		String out = c.text("Alice /protection grace duration 10", "Alice /protection grace");
		assertTrue(out.contains("[to Alice] Set grace.durationMinutes = 10"), out);
		assertTrue(out.contains("[to Alice] Grace: enabled=true duration=10m"), out);
		assertTrue(file("grace.json").contains("\"durationMinutes\":10"));
	}

	@Test
	void stockMultiplierIsClampedAndANonNumberFails() throws Exception {
		String out = c.text("Alice /protection stock multiplier 20", "Alice /protection stock multiplier lots", "Alice /protection stock");
		// 20 is clamped to 10.0, and "lots" throws inside the command instead of failing to parse,
		// so the generic error is shown and the value stays 10.0.
		assertTrue(out.contains("[to Alice] Set stock.playerMultiplier = 10.0"), out);
		assertTrue(out.contains("[to Alice] An unexpected error occurred trying to execute that command"), out);
		assertTrue(out.contains("[to Alice] Stock: enabled=true almostEverything=true mult=10.0"), out);
		assertTrue(file("shop_stock.json").contains("\"playerMultiplier\":10.0"));
	}

	@Test
	void homeSettingsAreSaved() throws Exception {
		String out = c.text("Alice /protection home maxhomes 5", "Alice /protection home combatblock false", "Alice /protection home");
		assertTrue(out.contains("[to Alice] Set home.maxHomes = 5"), out);
		assertTrue(out.contains("[to Alice] home.enabled=true maxHomes=5 combatBlock=false"), out);
		// This fragment relies on Gson writing fields in State's declaration order, so reordering
		// the fields of ProtectionHomeSystems.State would break it.
		assertTrue(file("homes.json").contains("\"maxHomes\":5,\"combatBlock\":false"));
	}

	@Test
	void shieldDrainerTogglesTheTargetAndSetsTheMultiplier() throws Exception {
		// Without on or off the target is toggled; the multiplier accepts an "x" prefix.
		String out = c.text("Alice /protection shielddrainer Bob", "Alice /protection shielddrainer multiplier x10");
		assertTrue(out.contains("[to Bob] Shield drainer ON"), out);
		assertTrue(out.contains("[to Alice] Shielddrainer multiplier x10.0"), out);
		assertTrue(file("shield_drain.json").contains(c.player("Bob").method_5667().toString()));
		out = c.text("Alice /protection shielddrainer Bob off", "Bob /protection shielddrainer multiplier off");
		assertTrue(out.contains("[to Bob] Shield drainer OFF"), out);
		// Bob is refused the admin multiplier subcommand, but his toggle message still reaches
		// him.
		assertTrue(out.contains("[to Bob] Incorrect argument for command"), out);
	}
}
