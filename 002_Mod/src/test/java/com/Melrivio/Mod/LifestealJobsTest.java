/*
 * Drives lifesteal through one shared Console: the admin is opped and grace is turned off once,
 * then each test joins its own players and sends commands, damage, respawns and ticks as console
 * strings. Results are read from chat and disconnect text, from the saved lifesteal_state.json and
 * from a player value that moves by 2.0 per heart, with 20.0 for the default ten hearts. Hearts,
 * bans and config persist across tests, so every test uses new names and switches back any setting
 * it changes. The ban test uses reflection on TEMP_BANS to make a ban expire without waiting.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_3222;

/**
 * Lifesteal: heart steal on a PvP kill, the elimination ban and its pardons, heart
 * items, /withdrawhearts and the admin heart commands, run from the console by an admin (Alice).
 * Fights happen far from the spawn zone with grace off, so only the lifesteal rules decide.
 */
class LifestealJobsTest {
	/**
	 * Created once in boot and shared by every test, so state left by one test is still there for
	 * the next.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice", "Alice /protection grace enabled false");
	}

	static class_3222 fresh(String name) {
		// The teleport comes after the join. The lookup runs after both commands, so the method
		// returns null when the join was refused, as for a banned name.
		c.run("join " + name, "tp " + name + " 5000 100 5000");
		return c.player(name);
	}

	/** Every non-empty inventory slot of the player, one "item xN "name"" per line. */
	static String inventory(class_3222 p) {
		StringBuilder text = new StringBuilder();
		// Walks every slot by index, so two stacks of the same item show up as two lines.
		for (int i = 0; i < p.method_31548().method_5439(); i++) {
			if (!p.method_31548().method_5438(i).method_7960()) text.append(p.method_31548().method_5438(i).hostDescribe()).append('\n');
		}
		return text.toString();
	}

	/** A dead player presses Respawn and walks back out; the 100-tick pass reapplies the hearts. */
	static class_3222 respawn(String name) {
		c.run("respawn " + name, "tp " + name + " 5000 100 5000", "tick 100");
		return c.player(name);
	}

	@Test
	void pvpKillMovesOneHeartAndEliminationBansUntilTheTimedPardon() throws Exception {
		class_3222 killer = fresh("Kira");
		fresh("Vic");
		// Vic is set to 2 hearts and then killed by Kira. Kira goes from 20.0 to 22.0, and Vic
		// goes from 4.0 down to one heart, 2.0.
		c.run("Alice /protection lifesteal sethearts Vic 2", "hurt Vic 100 Kira");
		assertEquals(22.0F, killer.method_6063());
		assertEquals(2.0F, respawn("Vic").method_6063(), "the victim keeps one heart");
		// This second kill takes Vic's last heart. Zero hearts disconnects and bans Vic, and the
		// steal still lifts Kira to 24.0.
		String out = c.text("hurt Vic 100 Kira");
		assertTrue(out.contains("[disconnect Vic] You are banned from this server."), out);
		assertNull(c.player("Vic"));
		assertEquals(24.0F, killer.method_6063());
		out = c.text("join Vic");
		assertTrue(out.contains("[disconnect Vic] You are banned from this server.\nReason: Lifesteal elimination: 0 hearts"), out);
		assertNull(c.player("Vic"));
		// The ban is written under the player's name to the state file, where the pardon later
		// removes it.
		assertTrue(Files.readString(c.file("lifesteal_state.json")).contains("\"name\": \"Vic\""));
		// The ban hours pass: the 100-tick check pardons the name and the player comes back on one heart.
		Field bans = ProtectionLifestealSystems.class.getDeclaredField("TEMP_BANS");
		bans.setAccessible(true);
		for (Object entry : ((Map<?, ?>) bans.get(null)).values()) {
			Field unbanAt = entry.getClass().getDeclaredField("unbanAt");
			unbanAt.setAccessible(true);
			unbanAt.setLong(entry, System.currentTimeMillis() - 1);
		}
		c.run("tick 100");
		assertNotNull(fresh("Vic"));
		// A further 100-tick pass after the rejoin is what restores the single heart.
		c.run("tick 100");
		assertEquals(2.0F, c.player("Vic").method_6063());
		assertFalse(Files.readString(c.file("lifesteal_state.json")).contains("\"name\": \"Vic\""));
	}

	@Test
	void onlyAnotherPlayersKillMovesHeartsAndTheKillerStopsAtTheCap() {
		class_3222 top = fresh("Top");
		fresh("Low");
		// Top is set to 30 hearts (60.0) and stays there after the kill. Low still loses a heart:
		// 10 becomes 9, which reads as 18.0.
		c.run("Alice /protection lifesteal sethearts Top 30", "hurt Low 100 Top");
		assertEquals(60.0F, top.method_6063(), "at the cap the stolen heart is lost");
		assertEquals(18.0F, respawn("Low").method_6063());
		// A death with no attacker and then a self-kill both leave Low at 9 hearts.
		c.run("hurt Low 100");
		respawn("Low");
		c.run("hurt Low 100 Low");
		assertEquals(18.0F, respawn("Low").method_6063(), "no heart moves without a killer or on a self-kill");
		// With lifesteal off, Top's kill and Low's withdraw both move nothing. Lifesteal is turned
		// back on before the assertions, so a failure cannot leave it off for later tests.
		c.run("Alice /protection config set lifesteal enabled false", "hurt Low 100 Top");
		String out = c.text("respawn Low", "Low /withdrawhearts 1");
		c.run("Alice /protection config set lifesteal enabled true");
		assertEquals(18.0F, respawn("Low").method_6063(), "lifesteal off: nothing moves");
		assertTrue(out.contains("[to Low] Lifesteal is disabled."), out);
	}

	@Test
	void pvpServerModeStopsHeartStealAndTheEliminationBan() {
		class_3222 killer = fresh("Pia");
		fresh("Pam");
		// Pam is on 1 heart. With pvpserver on and its disableLifesteal setting in force, Pia's
		// kill leaves her at 20.0.
		c.run("Alice /protection lifesteal sethearts Pam 1", "Alice /protection pvpserver on", "hurt Pam 100 Pia");
		assertEquals(20.0F, killer.method_6063(), "disableLifesteal: no heart moves");
		c.run("Alice /protection config set pvpserver disableLifesteal false");
		// With only disableLifesteal switched off, the kill takes Pam's last heart. Pia rises to
		// 22.0, yet no elimination ban follows.
		String out = c.text("respawn Pam", "tp Pam 5000 100 5000", "hurt Pam 100 Pia");
		// Both pvpserver settings go back to their starting state so that later tests fight under
		// plain lifesteal.
		c.run("Alice /protection pvpserver off", "Alice /protection config set pvpserver disableLifesteal true");
		assertEquals(22.0F, killer.method_6063());
		assertFalse(out.contains("banned"), "disableLifestealBan: no ban\n" + out);
		assertNotNull(c.player("Pam"));
	}

	@Test
	void heartItemsAreWithdrawnAndConsumedKeepingOneHeartAndTheCap() {
		class_3222 p = fresh("Hana");
		// Withdrawing 3 from 10 hearts leaves 7 (14.0) and puts three Heart items in a single
		// stack.
		String out = c.text("Hana /withdrawhearts 3");
		assertTrue(out.contains("[to Hana] Withdrew 3 heart(s)."), out);
		assertEquals(14.0F, p.method_6063());
		assertEquals("minecraft:apple x3 \"Heart\"\n", inventory(p));
		out = c.text("use Hana");
		assertTrue(out.contains("[to Hana] Gained 1 heart."), out);
		assertEquals(16.0F, p.method_6063());
		// At 8 hearts, a request for 20 is cut to 7 so that one heart (2.0) remains, and the
		// follow-up request for 1 is refused. That leaves 2 + 7 = 9 items.
		out = c.text("Hana /withdrawhearts 20", "Hana /withdrawhearts 1");
		assertTrue(out.contains("[to Hana] Withdrew 7 heart(s)."), out);
		assertTrue(out.contains("[to Hana] You must keep at least 1 heart."), out);
		assertEquals(2.0F, p.method_6063());
		c.run("Alice /protection lifesteal sethearts Hana 30");
		// At the 30-heart cap the use is refused and the stack stays at 9.
		out = c.text("use Hana");
		assertTrue(out.contains("[to Hana] You are already at the max hearts."), out);
		assertEquals("minecraft:apple x9 \"Heart\"\n", inventory(p), "an item used at the cap is kept");
	}

	@Test
	void adminGivesResetsAndRevives() {
		class_3222 p = fresh("Gus");
		// The 130 heart items are split into stacks of 64, 64 and 2. Setting 5 hearts gives 10.0.
		String out = c.text("Alice /protection lifesteal giveheart Gus 130", "Alice /protection lifesteal giverevivebeacon Gus 2",
				"Alice /protection lifesteal sethearts Gus 5");
		assertTrue(out.contains("[to Alice] Gave 130 heart item(s)."), out);
		assertTrue(out.contains("[to Alice] Gave 2 revive beacon(s)."), out);
		assertTrue(out.contains("[to Alice] Set Gus to 5 heart(s)."), out);
		assertEquals("minecraft:apple x64 \"Heart\"\nminecraft:apple x64 \"Heart\"\nminecraft:apple x2 \"Heart\"\n"
				+ "minecraft:beacon x2 \"Revive Beacon\"\n", inventory(p));
		assertEquals(10.0F, p.method_6063());
		out = c.text("Alice /protection lifesteal reset Gus");
		assertTrue(out.contains("[to Alice] Reset lifesteal for Gus."), out);
		assertEquals(20.0F, p.method_6063());
		// A reset with no player name is applied to the online players, taking Gus from 3 hearts
		// back to 10.
		c.run("Alice /protection lifesteal sethearts Gus 3", "Alice /protection lifesteal reset");
		assertEquals(20.0F, p.method_6063(), "reset of all sets online players to 10");

		fresh("Rex");
		// Rex on 1 heart is killed by Gus and eliminated, so the rejoin is refused and no player
		// is found.
		c.run("Alice /protection lifesteal sethearts Rex 1", "hurt Rex 100 Gus", "join Rex");
		assertNull(c.player("Rex"));
		out = c.text("Alice /protection lifesteal revive Rex");
		assertTrue(out.contains("[to Alice] Revive attempted for Rex."), out);
		assertNotNull(fresh("Rex"));
		// Reviving a player who is not banned gives the same reply as a real revive.
		out = c.text("Alice /protection lifesteal revive Rex");
		assertTrue(out.contains("[to Alice] Revive attempted for Rex."), out);
	}
}
