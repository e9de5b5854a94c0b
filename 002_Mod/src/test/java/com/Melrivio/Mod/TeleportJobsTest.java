/*
 * These tests check teleport requests, random teleport, homes, combat blocking and PvP grace
 * through console commands and the positions players end up at. One console, with Alice as
 * operator, is shared by the class; tests that change a setting through /protection set it back at
 * the end, and the world border and two request timings changed for a test are restored in finally
 * blocks. The at helper turns a player's position into text for exact comparison, and setTpa
 * reaches private static timings by reflection.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.class_3222;

/**
 * Teleport requests, random teleport, player homes and the new-player PvP grace
 * (ProtectionHomeSystems, ProtectionGraceSystems), run from the console; Alice is an operator.
 * Fights happen far from spawn, where spawn protection does not cancel damage.
 */
class TeleportJobsTest {
	/**
	 * Shared by all tests in the class; players, homes and settings carry over between them.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Alice", "op Alice");
	}

	/**
	 * Joins the three double coordinates with spaces, so whole-block positions read like "600.0
	 * 70.0 -200.0" and block centres end in ".5".
	 */
	static String at(String name) {
		class_3222 p = c.player(name);
		return p.method_23317() + " " + p.method_23318() + " " + p.method_23321();
	}

	/**
	 * The named field must be a static int in ProtectionTpaSystems: setInt with a null target only
	 * works on static fields, and a wrong name throws NoSuchFieldException.
	 */
	static void setTpa(String field, int value) throws Exception {
		Field f = ProtectionTpaSystems.class.getDeclaredField(field);
		f.setAccessible(true);
		f.setInt(null, value);
	}

	@Test
	void tpaMovesTheSenderAndTpahereMovesTheTarget() {
		c.run("join Ann", "join Ben", "join Cal", "tp Ann 500 65 500", "tp Ben 600 70 -200", "tp Cal -300 65 40");
		// A /tpa request sends Ann to Ben, so after acceptance Ann stands at Ben's position.
		assertEquals("[to Ann] TPA request sent to Ben.\n[to Ben] Ann requested to teleport to you. /tpaccept or /tpadeny", c.text("Ann /tpa Ben"));
		assertEquals("[to Ann] TPA accepted.\n[to Ben] TPA accepted.", c.text("Ben /tpaccept"));
		assertEquals("600.0 70.0 -200.0", at("Ann"));
		// With /tpahere the target moves instead, so Ben ends up at Cal's position and Cal stays
		// put.
		assertEquals("[to Cal] TPA request sent to Ben.\n[to Ben] Cal requested you teleport to them. /tpaccept or /tpadeny", c.text("Cal /tpahere Ben"));
		c.run("Ben /tpaccept");
		assertEquals("-300.0 65.0 40.0", at("Ben"));
		assertEquals("-300.0 65.0 40.0", at("Cal"));
	}

	@Test
	void tpaRefusesSelfCooldownAndMissingRequestsAndHonoursDenyAndCancel() {
		c.run("join Dee", "join Eli", "join Fox");
		assertEquals("[to Dee] You cannot TPA to yourself.", c.text("Dee /tpa Dee"));
		assertEquals("[to Eli] No pending TPA request.", c.text("Eli /tpaccept"));
		c.run("Dee /tpa Eli");
		// Sending a request starts a 15-second cooldown on the sender.
		assertEquals("[to Dee] TPA cooldown: 15s.", c.text("Dee /tpa Fox"));
		assertEquals("[to Dee] TPA denied.\n[to Eli] TPA denied.", c.text("Eli /tpadeny"));
		c.run("Fox /tpa Eli");
		assertEquals("[to Fox] TPA cancelled.", c.text("Fox /tpacancel"));
		assertEquals("[to Fox] No outgoing TPA to cancel.", c.text("Fox /tpacancel"));
		assertEquals("[to Eli] No pending TPA request.", c.text("Eli /tpaccept"));
		// Eli's request to Dee goes with Eli's departure.
		c.run("Eli /tpa Dee", "leave Eli");
		assertEquals("[to Dee] No pending TPA request.", c.text("Dee /tpaccept"), "a leaving player's requests are dropped");
	}

	@Test
	void tpaRequestsTimeOutOnTheTickAndTheCooldownRunsOut() throws Exception {
		// The mod counts both in wall-clock seconds; shortened here so the test need not wait a minute.
		setTpa("timeoutSeconds", 1);
		// Both timings are cut to 1 second; the finally block puts back 60 and 15 so the cooldown
		// message in other tests stays at 15s.
		setTpa("cooldownSeconds", 1);
		try {
			c.run("join Gil", "join Hal", "Gil /tpa Hal");
			// 1100 ms is more than the 1-second timeout and cooldown.
			Thread.sleep(1100);
			c.run("tick");
			assertEquals("[to Hal] No pending TPA request.", c.text("Hal /tpadeny"), "the tick drops expired requests");
			// Because the cooldown has also run out, a new request goes through; only its first
			// line is compared.
			assertEquals("[to Gil] TPA request sent to Hal.", c.text("Gil /tpa Hal").lines().findFirst().orElse(""));
		} finally {
			setTpa("timeoutSeconds", 60);
			setTpa("cooldownSeconds", 15);
		}
	}

	@Test
	void combatBlocksTpaRtpAndHomesUntilCombatBlockIsOff() {
		// Grace is switched off so Jon can hurt Ida; the home is set and Kai's request sent before
		// the hit, so each refusal below is due to combat alone.
		c.run("Alice /protection grace enabled false", "join Ida", "join Jon", "join Kai",
				"tp Ida 2000 65 2000", "tp Jon 2001 65 2000", "Ida /sethome", "Kai /tpa Ida", "hurt Ida 2 Jon");
		// 20 − 2 = 18 health shows the hit landed.
		assertEquals(18.0F, c.player("Ida").method_6032());
		assertEquals("[to Ida] You cannot accept TPA while in combat.", c.text("Ida /tpaccept"));
		assertEquals("[to Ida] You cannot use TPA while in combat.", c.text("Ida /tpa Kai"));
		assertEquals("[to Ida] You cannot use RTP while in combat.", c.text("Ida /rtp"));
		assertEquals("[to Ida] Cannot teleport in combat.", c.text("Ida /home"));
		c.run("Alice /protection home combatblock false");
		assertEquals("[to Ida] Teleported to home 'home'.", c.text("Ida /home"));
		// Both settings are set back for the following tests.
		c.run("Alice /protection home combatblock true", "Alice /protection grace enabled true");
	}

	@Test
	void rtpbackIsRefusedInCombat() {
		// Rho uses /rtp first so that a return point exists, then is hit to be in combat.
		c.run("Alice /protection grace enabled false", "join Rho", "join Sid", "tp Rho 3000 65 3000", "tp Sid 3001 65 3000", "Rho /rtp", "hurt Rho 2 Sid");
		assertEquals("[to Rho] You cannot use RTP while in combat.", c.text("Rho /rtpback"));
		c.run("Alice /protection grace enabled true");
	}

	@Test
	void rtpFindsGroundFarAwayInsideTheBorderAndRtpbackReturnsOnce() {
		c.run("join Lea");
		String out = c.text("Lea /rtp");
		Matcher m = Pattern.compile("\\[to Lea] Teleported to (-?\\d+) (-?\\d+) (-?\\d+)\\. Use /rtpback to return\\. Cooldown: 200s\\.").matcher(out);
		assertTrue(out.startsWith("[to Lea] Searching for a safe location...") && m.find(), out);
		int x = Integer.parseInt(m.group(1)), z = Integer.parseInt(m.group(3));
		assertEquals(65, Integer.parseInt(m.group(2)), "standing on the grass surface of the flat world");
		// 64 chunks × 16 = 1024 blocks; one block is allowed off because the reported coordinates
		// are whole block numbers.
		assertTrue(Math.hypot(x, z) >= 1024 - 1, "at least minChunkDistance 64 x 16 blocks away: " + x + " " + z);
		// The player is placed at the centre of the reported block, 0.5 past each whole
		// coordinate.
		assertEquals((x + 0.5) + " 65.0 " + (z + 0.5), at("Lea"));
		assertEquals("[to Lea] RTP cooldown: 200s remaining.", c.text("Lea /rtp"));
		assertEquals("[to Lea] Returned to your previous location.", c.text("Lea /rtpback"));
		// Lea returns to the join point at 0.5 65.0 0.5.
		assertEquals("0.5 65.0 0.5", at("Lea"));
		// The return point is used up after one /rtpback.
		assertEquals("[to Lea] No RTP return location saved. Use /rtp first.", c.text("Lea /rtpback"));

		// Near the edge of a 1000-block border most candidates lie outside it; none may be taken.
		c.run("join Max", "tp Max 450 65 450", "Alice /protection rtp minchunks 1", "Alice /protection rtp radius 1024");
		// A border of size 1000 reaches 500 blocks each way from the centre, which the next check
		// on Max's position relies on.
		c.server.method_30002().method_8621().hostSetSize(1000);
		try {
			out = c.text("Max /rtp");
			assertTrue(out.contains("Teleported to"), out);
			assertTrue(Math.abs(c.player("Max").method_23317()) < 500 && Math.abs(c.player("Max").method_23321()) < 500, at("Max"));
			// With 64 chunks needed but a border of size 100, no candidate can satisfy both, so
			// the search must fail.
			c.run("Alice /protection rtp minchunks 64", "Alice /protection rtp radius 8388608");
			c.server.method_30002().method_8621().hostSetSize(100);
			c.run("join Ned");
			assertEquals("[to Ned] Searching for a safe location...\n[to Ned] Could not find a safe RTP location. Try again.", c.text("Ned /rtp"));
			// A failed search must start no cooldown, so the second try fails in the same way
			// instead of reporting a cooldown.
			assertTrue(c.text("Ned /rtp").endsWith("Could not find a safe RTP location. Try again."), "a failed search costs no cooldown");
		} finally {
			// The border size is put back even if an assertion fails, so later tests are not
			// confined to a small world.
			c.server.method_30002().method_8621().hostSetSize(5.9999968E7);
		}
		// In the Nether the dimension check refuses before any search.
		c.run("tp Ned 0 70 0 the_nether");
		assertEquals("[to Ned] RTP is only available in the Overworld.", c.text("Ned /rtp"));
		c.run("Alice /protection rtp enabled false");
		assertEquals("[to Ned] RTP is disabled.", c.text("Ned /rtp"));
		c.run("Alice /protection rtp enabled true");
	}

	@Test
	void homesAreSetListedUsedDeletedLimitedAndKeptInTheFile() throws Exception {
		c.run("join Oli");
		assertEquals("[to Oli] No homes set. Use /sethome [name].", c.text("Oli /homes"));
		assertEquals("[to Oli] No home named 'home'. Use /sethome first.", c.text("Oli /home"));
		c.run("tp Oli 100 70 100");
		// With no name given, the home is called 'home'.
		assertEquals("[to Oli] Home 'home' set.", c.text("Oli /sethome"));
		c.run("tp Oli 200 70 -200");
		// Names are stored in lower case, so "Base" becomes 'base' and "C" below reuses 'c'.
		assertEquals("[to Oli] Home 'base' set.", c.text("Oli /sethome Base"));
		c.run("Oli /sethome c");
		// The default limit is 3, and a fourth new name is refused.
		assertEquals("[to Oli] You already have 3 of 3 homes. Use /delhome <name> or reuse a name.", c.text("Oli /sethome d"));
		assertEquals("[to Oli] Home 'c' set.", c.text("Oli /sethome C"), "an existing name may be moved");
		// Homes are listed in name order, not in the order they were set.
		assertEquals("[to Oli] Homes (3/3): base, c, home", c.text("Oli /homes"));
		assertEquals("[to Oli] Teleported to home 'home'.", c.text("Oli /home"));
		assertEquals("100.0 70.0 100.0", at("Oli"));
		assertEquals("[to Oli] Home 'c' deleted.", c.text("Oli /delhome c"));
		assertEquals("[to Oli] No home named 'nope'. Your homes: base, home", c.text("Oli /home nope"));
		assertTrue(Files.readString(c.file("homes.json")).contains("\"base\""));
		// Resetting makes the home system read homes.json again; only the console's line of the
		// output is compared.
		assertEquals("[console] Reset: home", c.text("/protection reset home").lines().filter(l -> l.startsWith("[console]")).findFirst().orElse(""));
		assertEquals("[to Oli] Homes (2/3): base, home", c.text("Oli /homes"), "homes are read back from homes.json");
		c.run("Alice /protection home maxhomes 1");
		// Lowering the limit below the homes already held blocks new names: 2 of 1.
		assertTrue(c.text("Oli /sethome e").contains("You already have 2 of 1 homes."));
		c.run("Alice /protection home maxhomes 3", "Alice /protection home enabled false");
		assertEquals("[to Oli] Homes are disabled.", c.text("Oli /home base"));
		// Turning homes back on makes the existing home 'base' usable again.
		c.run("Alice /protection home enabled true", "Oli /home base");
		assertEquals("200.0 70.0 -200.0", at("Oli"));
	}

	@Test
	void graceBlocksPvpBothWaysForNewPlayersOnlyWhileEnabled() throws Exception {
		c.run("Alice /protection grace enabled true");
		String out = c.text("join Pia", "join Quin", "tp Pia 3000 65 3000", "tp Quin 3001 65 3000");
		// A first join starts a 30-minute grace.
		assertTrue(out.contains("[to Pia] You have PvP grace for 30 more minute(s): players cannot hurt you, and you cannot hurt them."), out);
		// Quin's first join is moved back a day in grace.json, which /protection reset grace rereads.
		JsonObject grace = JsonParser.parseString(Files.readString(c.file("grace.json"))).getAsJsonObject();
		// The first-join time is set 86,400,000 ms, that is 24 hours, in the past, so Quin's grace
		// has long run out.
		grace.getAsJsonObject("firstJoin").addProperty(c.player("Quin").method_5667().toString(), System.currentTimeMillis() - 86_400_000L);
		Files.writeString(c.file("grace.json"), grace.toString());
		c.run("/protection reset grace");
		// Quin attacks Pia and is stopped because Pia is under grace; Pia's health stays at 20.
		assertEquals("[actionbar Quin] Pia is under PvP grace.\nPia health 20.0", c.text("attack Quin Pia"));
		// Here Pia attacks Quin; Pia's own grace stops the hit, so Quin keeps full health.
		assertEquals("[actionbar Pia] You are under PvP grace and cannot hurt players.\nQuin health 20.0", c.text("hurt Quin 3 Pia"));
		assertFalse(c.text("leave Quin", "join Quin").contains("PvP grace"), "a returning player gets no second grace");
		// After the rejoin Quin is put back next to Pia, and grace is switched off for the final
		// hit.
		c.run("tp Quin 3001 65 3000", "Alice /protection grace enabled false");
		// With grace off the hit lands: 20 − 3 = 17.
		assertEquals("Quin health 17.0", c.text("hurt Quin 3 Pia"));
		c.run("Alice /protection grace enabled true");
	}
}
