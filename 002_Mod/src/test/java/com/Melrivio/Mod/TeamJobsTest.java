/*
 * Exercises the team command end to end through a shared console: creating, inviting, ranks,
 * settings, homes and warps, the shared ender chest and allies. Team state goes through
 * teams.json, which tests read directly and which survives a console restart. The team helper
 * founds a team far from spawn and joins each member by invite and accept, so every test starts
 * from a team with its owner and members in place. Damage checks read health after an attack,
 * where only friendly fire and membership decide whether it lands.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_3222;

/**
 * All of /pteam run from the console. Each test founds its own team with its own
 * players. PvP grace is switched off and fights happen far from spawn, so only the team rules
 * decide the damage.
 */
class TeamJobsTest {
	/**
	 * One console serves every test, so each test uses team and player names no other test uses.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		// Grace is switched off so fresh players can be damaged at once in the combat and
		// friendly-fire tests.
		c.run("join Alice", "op Alice", "Alice /protection grace enabled false");
	}

	/**
	 * Formats the player's three coordinates as doubles, e.g. "4100.0 80.0 -4100.0", to compare
	 * whole teleport targets.
	 */
	static String at(String name) {
		class_3222 p = c.player(name);
		return p.method_23317() + " " + p.method_23318() + " " + p.method_23321();
	}

	/** Joins the players; the first founds the team and the others join it. */
	static void team(String name, String owner, String... members) {
		// The owner stands at 4000 65 4000, well outside spawn protection, before creating the
		// team.
		c.run("join " + owner, "tp " + owner + " 4000 65 4000", owner + " /pteam create " + name);
		// Each member is placed one block from the owner, then invited and made to accept in that
		// order, since accept needs a pending invite.
		for (String m : members) c.run("join " + m, "tp " + m + " 4001 65 4000", owner + " /pteam invite " + m, m + " /pteam accept");
	}

	@Test
	void teamsAreCreatedJoinedListedAndDisbandedWhenTheOwnerLeaves() throws Exception {
		c.run("join Ava", "join Bea", "join Cy");
		// The team name is stored in lower case: "Wolves" becomes 'wolves'.
		assertEquals("[to Ava] Team 'wolves' created.", c.text("Ava /pteam create Wolves"));
		assertEquals("[to Bea] Ava invited you to team 'wolves'. /pteam accept\n[to Ava] Invite sent.", c.text("Ava /pteam invite Bea"));
		assertEquals("[to Bea] Joined 'wolves'.", c.text("Bea /pteam accept"));
		c.run("Ava /pteam invite Cy", "Cy /pteam accept");
		// Each player sees the team they belong to; the count includes the owner.
		assertEquals("[to Cy] Team: wolves | members: 3 | warps: []", c.text("Cy /pteam info"));
		assertTrue(c.text("Cy /pteam list").startsWith("[to Cy] Teams: ") && c.text("Cy /pteam list").contains("wolves"));
		assertEquals("[to Ava] Team wolves members:\n[to Ava]  - Ava (online) [owner]\n[to Ava]  - Bea (online) [member]\n[to Ava]  - Cy (online) [member]",
				c.text("Ava /pteam members"));
		// Creating and joining are saved to teams.json straight away.
		assertTrue(Files.readString(c.file("teams.json")).contains("\"wolves\""));
		assertEquals("[to Cy] Left team.", c.text("Cy /pteam leave"));
		assertEquals("[to Bea] Team: wolves | members: 2 | warps: []", c.text("Bea /pteam info"), "a member leaving keeps the team");
		c.run("Ava /pteam leave");
		assertEquals("[to Bea] Not in a team.", c.text("Bea /pteam info"), "the owner leaving disbands the team");
		assertFalse(Files.readString(c.file("teams.json")).contains("\"wolves\""));
	}

	@Test
	void membershipRefusesDuplicatesNonOwnersAndMissingInvites() {
		team("owls", "Dan", "Eda");
		c.run("join Fin");
		// Name clashes ignore case, so "OWLS" clashes with 'owls'.
		assertEquals("[to Fin] Team exists.", c.text("Fin /pteam create OWLS"));
		assertEquals("[to Dan] Leave your team first.", c.text("Dan /pteam create other"));
		assertEquals("[to Eda] Only owner can invite.", c.text("Eda /pteam invite Fin"));
		assertEquals("[to Fin] No invite.", c.text("Fin /pteam accept"));
		assertEquals("[to Fin] Not in a team.", c.text("Fin /pteam leave"));
		c.run("Fin /pteam create finches", "Dan /pteam invite Fin");
		// Fin already owns 'finches', so accepting is refused and the invite is consumed, as the
		// next check shows.
		assertEquals("[to Fin] Leave current team first.", c.text("Fin /pteam accept"));
		assertEquals("[to Fin] No invite.", c.text("Fin /pteam accept"), "the invite was used up");
	}

	@Test
	void teamHomeAndWarpsTeleportMembersOutsideCombat() {
		team("bears", "Gus", "Hana");
		c.run("join Ivo", "tp Ivo 4002 65 4000");
		assertEquals("[to Hana] No team home.", c.text("Hana /pteam home"));
		// The home is taken from the owner's position when the command runs.
		c.run("tp Gus 4100 80 -4100");
		assertEquals("[to Gus] Team home set.", c.text("Gus /pteam sethome"));
		assertEquals("[to Hana] Only owner can set team home.", c.text("Hana /pteam sethome"));
		assertEquals("[to Hana] Only owner can set warps.", c.text("Hana /pteam setwarp x"));
		c.run("tp Gus 4200 90 4200");
		// Warp names are lowered too, so "Mine" is listed as "mine" and "MINE" finds it.
		assertEquals("[to Gus] Warp 'Mine' set.", c.text("Gus /pteam setwarp Mine"));
		assertEquals("[to Hana] Warps: mine", c.text("Hana /pteam warps"));
		assertEquals("[to Hana] Team home.", c.text("Hana /pteam home"));
		assertEquals("4100.0 80.0 -4100.0", at("Hana"));
		c.run("Hana /pteam warp MINE");
		assertEquals("4200.0 90.0 4200.0", at("Hana"));
		assertEquals("[to Hana] Warp not found.", c.text("Hana /pteam warp nope"));
		// Ivo is outside the team; his hit combat-tags Hana, which blocks both home and warp.
		c.run("tp Ivo 4200 90 4201", "hurt Hana 2 Ivo");
		assertEquals("[to Hana] Cannot teleport in combat.", c.text("Hana /pteam home"));
		assertEquals("[to Hana] Cannot teleport in combat.", c.text("Hana /pteam warp mine"));
	}

	@Test
	void teamEnderChestIsSharedByTheMembers() throws Exception {
		team("foxes", "Jo", "Kit");
		c.run("give Jo diamond 7", "Jo /pteam echest");
		assertEquals("Team Ender Chest [foxes]", c.player("Jo").hostScreenTitle().getString());
		// In the 90-slot six-row view, Jo's hotbar slot 0 is window slot 81; the diamonds go to
		// shared slot 10.
		c.run("click Jo 81", "click Jo 10", "close Jo", "Kit /pteam echest");
		assertTrue(c.text("look Kit").startsWith("Team Ender Chest [foxes]\nminecraft:generic_9x6 (90 slots)\n10: minecraft:diamond x7"));
		// The shared chest is saved with the teams and comes back after a restart.
		c.run("close Kit");
		// After the restart Kit still sees the diamonds, read back from teams.json.
		c.restart();
		assertTrue(Files.readString(c.file("teams.json")).contains("minecraft:diamond"));
		c.run("Kit /pteam echest");
		assertTrue(c.text("look Kit").contains("\n10: minecraft:diamond x7"));
		c.run("join Lu");
		assertEquals("[to Lu] Not in a team.", c.text("Lu /pteam echest"));
	}

	@Test
	void settingsNeedCaptainAndFriendlyFireDecidesTeammateDamage() {
		team("hawks", "Mo", "Nia");
		// A plain member may read settings but not change them.
		assertEquals("[to Nia] Need captain+.", c.text("Nia /pteam settings friendlyfire on"));
		c.run("tick 20");
		// With friendly fire off the hit does nothing, Nia stays at full 20.
		assertEquals("Nia health 20.0", c.text("attack Mo Nia"), "teammates cannot hurt each other");
		assertEquals("[to Mo] friendlyfire=true", c.text("Mo /pteam settings friendlyfire on"));
		c.run("tick 20");
		// With friendly fire on, the same hit takes one point.
		assertEquals("Nia health 19.0", c.text("attack Mo Nia"));
		// Even a landed teammate hit does not combat-tag, so Nia can still reach the home check.
		assertTrue(c.text("Nia /pteam home").contains("No team home."), "teammates never combat-tag each other");
		assertEquals("[to Mo] friendlyfire=false", c.text("Mo /pteam settings friendlyfire yes"), "only on, true or 1 mean true");
		// The tag has 17 characters, one over the 16 allowed.
		assertEquals("[to Mo] Tag max 16 chars.", c.text("Mo /pteam settings tag ThisTagIsTooLong1"));
		assertEquals("[to Mo] Use off, tag, or name.", c.text("Mo /pteam settings showteam all"));
		// Values are case-insensitive: "NAME" becomes name and "Red" becomes red.
		c.run("Mo /pteam settings showteam NAME", "Mo /pteam settings color Red", "Mo /pteam settings tag HWK", "Mo /pteam settings name The Hawks");
		assertEquals("[to Nia] Team settings for The Hawks:\n[to Nia]  showteam=name (off/tag/name)\n[to Nia]  showinchat=true\n[to Nia]  friendlyfire=false"
				+ "\n[to Nia]  color=red\n[to Nia]  tag=HWK\n[to Nia]  name=The Hawks\n[to Nia] Ranks: owner > coowner > captain > member > recruit | ally (separate)",
				c.text("Nia /pteam settings"));
	}

	@Test
	void ranksArePromotedDemotedSetAndOwnershipMovesOnlyFromTheOwner() {
		team("crows", "Oz", "Pip", "Quy");
		c.run("join Rex");
		// Promotion moves one step, from member to captain.
		assertEquals("[to Oz] Pip → captain\n[to Pip] Your team rank is now captain.", c.text("Oz /pteam promote Pip"));
		assertEquals("[to Pip] showinchat=false", c.text("Pip /pteam settings showinchat off"), "captain may change settings");
		assertEquals("[to Pip] Only owner/coowner can set ranks.", c.text("Pip /pteam demote Quy"));
		// A second promotion makes Pip coowner, which is why Pip may demote Quy below.
		c.run("Oz /pteam promote Pip");
		// coowner is as high as promote goes; owner needs setrank.
		assertEquals("[to Oz] Already high rank (use setrank for owner).", c.text("Oz /pteam promote Pip"));
		// Demotion also moves one step, from member to recruit.
		assertEquals("[to Pip] Quy → recruit\n[to Quy] Your team rank is now recruit.", c.text("Pip /pteam demote Quy"));
		assertEquals("[to Pip] Already lowest rank.", c.text("Pip /pteam demote Quy"));
		assertEquals("[to Pip] The owner's rank changes only by transferring ownership.", c.text("Pip /pteam demote Oz"));
		assertEquals("[to Pip] Only the owner can transfer ownership.", c.text("Pip /pteam setrank Quy owner"));
		assertEquals("[to Pip] Not on your team.", c.text("Pip /pteam setrank Rex member"));
		assertEquals("[to Oz] Ranks: owner, coowner, captain, member, recruit.", c.text("Oz /pteam setrank Quy king"));
		// "co_owner" is accepted for coowner; giving Pip owner turns Oz into coowner.
		c.run("Oz /pteam setrank Quy co_owner", "Oz /pteam setrank Pip owner");
		assertEquals("[to Oz] Team crows members:\n[to Oz]  - Oz (online) [coowner]\n[to Oz]  - Pip (online) [owner]\n[to Oz]  - Quy (online) [coowner]",
				c.text("Oz /pteam members"));
		// Only the last output line, the owner's confirmation, is compared.
		assertEquals("[to Pip] Invite sent.", c.text("Pip /pteam invite Rex").lines().reduce((a, b) -> b).orElse(""), "the new owner invites");
	}

	@Test
	void alliesJoinAndLeaveButStayOutsideTheTeamForPvp() {
		team("lions", "Sam", "Tia");
		// Ticks let Uli settle near the team before the ally commands.
		c.run("join Uli", "tp Uli 4001 65 4001", "tick 20");
		assertEquals("[to Tia] Need captain+ to invite allies.", c.text("Tia /pteam ally invite Uli"));
		// Members cannot be invited as allies.
		assertEquals("[to Sam] They are already on your team.", c.text("Sam /pteam ally invite Tia"));
		assertEquals("[to Sam] Ally invite sent to Uli\n[to Uli] Sam invited you as ally of team 'lions'. /pteam ally accept", c.text("Sam /pteam ally invite Uli"));
		assertEquals("[to Uli] You are now an ally of 'lions' (not a full member).", c.text("Uli /pteam ally accept"));
		assertEquals("[to Sam] Already an ally.", c.text("Sam /pteam ally invite Uli"));
		assertEquals("[to Sam] Allies cannot be promoted.", c.text("Sam /pteam promote Uli"));
		assertEquals("[to Uli] Your primary team: (none)\n[to Uli] Ally of: lions", c.text("Uli /pteam ally list"));
		assertTrue(c.text("Sam /pteam members").endsWith("[to Sam] Allies:\n[to Sam]  - Uli (online) [ally]"));
		// An ally's hit lands, one point, and tags Tia, unlike a teammate's.
		assertEquals("Tia health 19.0", c.text("attack Uli Tia"), "an ally is no teammate");
		assertEquals("[to Tia] Cannot teleport in combat.", c.text("Tia /pteam home"));
		// Team names in ally leave ignore case; a second leave finds no alliance.
		assertEquals("[to Uli] Left ally of 'lions'.", c.text("Uli /pteam ally leave LIONS"));
		assertEquals("[to Uli] You are not an ally of that team.", c.text("Uli /pteam ally leave lions"));
	}
}
