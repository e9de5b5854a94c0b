/*
 * Drives the mod's reach, speed and fly checks through one Console shared by the class and booted
 * once; boot makes Alice an operator, so every report the tests expect is addressed to her. Each
 * test joins its own players at a separate far-off spot, then sends tp, tick and attack lines and
 * matches the collected text.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;


/**
 * The reach, speed and fly heuristics and /unban, run from the console. Alice is an
 * operator and receives the [AC] reports; each test uses its own players far from spawn.
 */
class AntiCheatJobsTest {
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice");
	}

	@Test
	void hoveringIsFlaggedToOperatorsWithoutAKick() {
		String out = c.text("join Fly", "tp Fly 1000 100 1000", "tick 55");
		assertTrue(out.contains("[to Alice] [AC] Fly flag fly vl=4 (movement flags do not ban)"), out);
		assertFalse(out.contains("[to Fly] [AC]"), "the subject is not told");
		assertFalse(out.contains("[disconnect Fly]"), out);
	}

	@Test
	void abilityFlightIsExempt() {
		c.run("join Wing");
		// Sets field_7479 on the object from method_31549 directly, before any move, so the later
		// hover runs with it already true.
		c.player("Wing").method_31549().field_7479 = true;
		assertFalse(c.text("tp Wing 1100 100 1100", "tick 60").contains("[AC] Wing"));
	}

	@Test
	void reachAndSpeedAddToOneViolationCount() {
		c.run("join Rex", "join Tom", "tp Rex 2000 65 2000", "tp Tom 2010 65 2000", "tick 1");
		String out = c.text("attack Rex Tom", "attack Rex Tom", "attack Rex Tom");
		assertFalse(out.contains("[AC] Rex"), "three reach strikes stay below the report count");
		out = "";
		// Twelve one-tick moves of 3 blocks along x, from 2003 to 2036, follow the three reach
		// strikes; the speed report is expected at vl=4.
		for (int i = 1; i <= 12; i++) out += c.text("tp Rex " + (2000 + 3 * i) + " 65 2000", "tick 1");
		assertTrue(out.contains("[to Alice] [AC] Rex flag speed vl=4 (movement flags do not ban)"), out);
	}

	@Test
	void unbanIsForOperatorsAndCountsTheBansItRemoved() {
		c.run("join Bob");
		assertTrue(c.text("Alice /unban Nobody").contains("[to Alice] Unbanned Nobody (AC bans removed: 0)"));
		assertTrue(c.text("Bob /unban Nobody").contains("[to Bob] Unknown or incomplete command"));
	}
}
