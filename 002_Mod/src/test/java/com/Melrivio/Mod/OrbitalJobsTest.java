/*
 * Exercises orbital strikes through one Console with an operator and a non-operator. Each test
 * sends commands, item uses and ticks, then checks chat and action-bar lines, the saved
 * orbital.json, explosion events in the world's event log and the entity listing. Settings persist
 * between tests, so the wolf test sets its own amount again, and every strike is aimed at
 * different coordinates.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The orbital strikes: /orbital give|settings|fire|stasis, the item use and the queued strikes the
 * server tick runs. Alice is an operator; Bob is not.
 */
class OrbitalJobsTest {
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice", "join Bob");
	}

	static long explosions() {
		// Counts the explosion lines in the world's hostEvents log. The log keeps events from
		// earlier tests, so callers compare a before value with an after value.
		return c.server.method_30002().hostEvents().stream().filter(l -> l.startsWith("explosion")).count();
	}

	@Test
	void giveHandsOutANamedRodThatIsReadiedOnUse() {
		// The first use readies the nuke rod. laser is not a known type, so the last give produces
		// the Unknown type reply.
		String out = c.text("join Gus", "Alice /orbital give Gus nuke", "use Gus", "Alice /orbital give Gus stasis", "Alice /orbital give Gus laser");
		assertTrue(out.contains("[to Alice] Gave nuke to Gus"), out);
		assertEquals("Orbital nuke", c.player("Gus").method_31548().method_5438(0).method_58694(net.minecraft.class_9334.field_49631).getString());
		assertTrue(out.contains("[actionbar Gus] Orbital ready — cast, then pull to fire (rod breaks)."), out);
		assertTrue(out.contains("[to Alice] Unknown type. Use nuke/railgun/stab/stasis/wolf/fox/wither"), out);
		// A stasis rod (in the second slot) is readied with its own hint.
		c.player("Gus").method_31548().method_5447(0, c.player("Gus").method_31548().method_5438(1));
		assertTrue(c.text("use Gus").contains("[to Gus] Cast & pull to use, or /orbital stasis <x> <y> <z>."));
	}

	@Test
	void onlyOperatorsHaveOrbital() {
		// A non-operator's command is rejected as unknown, and the console is refused fire because
		// it has no player.
		assertTrue(c.text("Bob /orbital give Bob nuke").contains("[to Bob] Unknown or incomplete command"));
		assertTrue(c.text("/orbital fire nuke").contains("Players only for /orbital fire"));
	}

	@Test
	void settingsAreShownChangedAndSaved() throws Exception {
		// The value "many" is rejected as invalid and laser as an unknown system. Only the valid
		// wolf amount of 4 is written to orbital.json.
		String out = c.text("Alice /orbital settings", "Alice /orbital settings wolf amount 4", "Alice /orbital settings wolf amount many",
				"Alice /orbital settings laser delay 1");
		assertTrue(out.contains("[to Alice] stab delay=20 depth=10 type=Wemmbu"), out);
		assertTrue(out.contains("[to Alice] Set wolf.amount = 4"), out);
		assertTrue(out.contains("[to Alice] Invalid value."), out);
		assertTrue(out.contains("[to Alice] Unknown system."), out);
		assertTrue(Files.readString(c.file("orbital.json")).contains("\"wolfAmount\": 4"));
	}

	@Test
	void fireQueuesTheStrikeUntilItsDelayHasPassed() {
		c.run("tp Alice 2000 65 2000", "Alice /orbital settings nuke delay 5");
		long before = explosions();
		// From Alice at 2000, 65, 2000, the strike is scheduled 120 blocks along z and one block
		// up. With a delay of 5, nothing has exploded after 4 ticks, and the explosions land by
		// tick 6.
		String out = c.text("Alice /orbital fire nuke", "tick 4");
		assertTrue(out.contains("[to Alice] Scheduled nuke at 2000, 66, 2120"), out);
		assertEquals(before, explosions(), "not before its delay");
		c.run("tick 2");
		assertEquals(before + 61, explosions(), "rings 0..4 of the default size");
	}

	@Test
	void wolvesAndWitherCannonStrikeAroundTheirMarks() {
		// The zombie stands on the mark: 120 blocks along z and one block above the shooter.
		c.run("tp Alice 3000 65 3000", "Alice /orbital settings wolf amount 4", "Alice /orbital settings wither damage 2", "summon zombie 3000 66 3120");
		c.run("Alice /orbital fire wolf", "Alice /orbital fire wither", "tick 25");
		String out = c.text("entities");
		// One wolf is listed per unit of the amount setting, so 4 here.
		assertEquals(4, out.lines().filter(l -> l.startsWith("Wolf at ")).count(), out);
		// 16 damage, less the little the zombie's armor takes.
		assertTrue(out.contains("Zombie at 3000.0 66.0 3120.0 health 4.25"), out);
		assertTrue(out.contains("Wither Skull at 3000.5 "), out);
	}

	@Test
	void castAndPullFiresTheRodAndBreaksIt() {
		// The first use casts and the ticks let the bobber land. The second use pulls, which
		// teleports Pam to z 4004 and removes the rod from slot 0.
		c.run("join Pam", "tp Pam 4000 65 4000", "Alice /orbital give Pam stasis", "use Pam", "tick 2");
		String out = c.text("use Pam", "tick 2");
		assertTrue(out.contains("[actionbar Pam] Stasis pull teleport."), out);
		assertEquals(4004.0, c.player("Pam").method_23321(), "to where the bobber lay");
		assertTrue(c.player("Pam").method_31548().method_5438(0).method_7960(), "the rod broke");
		c.run("Alice /orbital give Pam fox", "use Pam", "tick 2");
		assertTrue(c.text("use Pam", "tick 12").contains("[actionbar Pam] Orbital fox fired (rod broke)."));
		// Three foxes land at the bobber's z of 4004.
		assertEquals(3, c.text("entities").lines().filter(l -> l.startsWith("Fox at ") && l.contains(" 4004.0 ")).count());
	}

	@Test
	void stasisTeleportsToTheGivenSpot() {
		c.text("Alice /orbital stasis 40 70 -40");
		assertEquals(40.0, c.player("Alice").method_23317());
		assertEquals(-40.0, c.player("Alice").method_23321());
		// A non-numeric coordinate gets no teleport reply.
		assertFalse(c.text("Alice /orbital stasis 1 2 x").contains("Stasis teleport"));
	}
}
