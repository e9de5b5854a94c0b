/*
 * Checks the economy commands end to end by sending player and console lines to one Console shared
 * by the class, booted once with the operator Admin. Amounts go in with short forms such as 25k,
 * 2.5m or 1_500 and come back formatted, for example 1234 as $1.23k. The one test that edits
 * economy.json or the protection config sets each value back before it ends, because the server
 * and its files outlive every test.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * Balance, daily reward, pay, admin /eco and the economy's files and sidebar, run from
 * the console. Each test uses its own players, so the balances they see are their own.
 */
class EconomyJobsTest {
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Admin", "op Admin");
	}

	/**
	 * The player must be online, since the lookup result is used directly; the returned text is
	 * the key expected in economy_data.json.
	 */
	static String uuid(String name) {
		return c.server.method_3760().method_14566(name).method_5667().toString();
	}

	/** Rewrites one value of economy.json as an admin would and reloads it. */
	static void economyConfig(String key, String from, String to) throws Exception {
		String json = Files.readString(c.file("economy.json"));
		// A plain text replace of the exact "key": from pair, so it needs one space after the
		// colon and from to be the current value; with no match the file is written back unchanged
		// and the reload still runs.
		Files.writeString(c.file("economy.json"), json.replace("\"" + key + "\": " + from, "\"" + key + "\": " + to));
		// The reload is sent as Admin because players without operator rights get the
		// unknown-command reply for /eco.
		c.run("Admin /eco reload");
	}

	@Test
	void balanceShowsOwnMoneyAndOnlyAdminsSeeOthers() {
		// A line starting with / is sent from the console, so the set needs no operator player.
		c.run("join Ann", "/eco set Ann 1234");
		assertEquals("[to Ann] Balance: $1.23k", c.text("Ann /balance"));
		assertEquals("[to Ann] Balance: $1.23k", c.text("Ann /bal"));
		assertEquals("[to Ann] Balance: $1.23k", c.text("Ann /money"));
		assertEquals("[to Admin] Ann balance: $1.23k", c.text("Admin /balance Ann"));
		assertTrue(c.text("Ann /balance Admin").contains("Incorrect argument for command"), "the player argument is for admins");
	}

	@Test
	void dailyRewardIsPaidOncePerDay() {
		c.run("join Dee");
		assertEquals("[to Dee] Daily claimed: $1k", c.text("Dee /daily"));
		assertEquals("[to Dee] You already claimed today's daily reward.", c.text("Dee /daily"));
		assertEquals("[to Dee] Balance: $1k", c.text("Dee /balance"));
	}

	@Test
	void payMovesMoneyWithShortAmounts() {
		c.run("join Pia", "join Quin", "/eco set Pia 3m");
		assertEquals("[to Pia] Paid $2.50m to Quin.\n[to Quin] Pia paid you $2.50m.", c.text("Pia /pay Quin 2.5m"));
		// Pia starts with 3m and pays 2.5m, then 25k and 1,500: Quin holds 2,526,500, shown
		// $2.53m, and Pia 473,500, shown $474k.
		c.run("Pia /pay Quin 25k", "Pia /pay Quin 1_500");
		assertEquals("[to Quin] Balance: $2.53m", c.text("Quin /balance"));
		assertEquals("[to Pia] Balance: $474k", c.text("Pia /balance"));
	}

	@Test
	void payRefusesSelfPayMissingFundsAndBadAmounts() {
		c.run("join Rex", "join Sol", "/eco set Rex 100");
		assertEquals("[to Rex] You cannot pay yourself.", c.text("Rex /pay Rex 5"));
		assertEquals("[to Rex] You do not have enough money.", c.text("Rex /pay Sol 101"));
		assertEquals("[to Rex] Use a positive amount like 1500, 25k, 2.5m, or 1b.", c.text("Rex /pay Sol -5"));
		assertEquals("[to Rex] Use a positive amount like 1500, 25k, 2.5m, or 1b.", c.text("Rex /pay Sol 5x"));
		assertEquals("[to Rex] Balance: $100", c.text("Rex /balance"));
		assertEquals("[to Sol] Balance: $0", c.text("Sol /balance"), "no money was created by the refused payments");
	}

	@Test
	void adminsSetGiveAndTakeBalancesButPlayersCannot() {
		c.run("join Tao");
		assertTrue(c.text("Admin /eco set Tao 2m").startsWith("[to Admin] Set Tao balance to $2m"));
		assertTrue(c.text("Admin /eco give Tao 25k").startsWith("[to Admin] Gave $25k to Tao."));
		assertEquals("[to Tao] Balance: $2.03m", c.text("Tao /balance"));
		// Taking 1b from 2,025,000 reports the full 1b asked, yet the balance only drops to 0.
		assertTrue(c.text("Admin /eco take Tao 1b").startsWith("[to Admin] Took $1b from Tao."), "the message names the amount asked");
		assertEquals("[to Tao] Balance: $0", c.text("Tao /balance"), "a take stops at zero");
		assertTrue(c.text("Admin /eco reload").startsWith("[to Admin] Reloaded protection economy config and prices."));
		assertTrue(c.text("Tao /eco give Tao 5").contains("Unknown or incomplete command"));
	}

	@Test
	void economyFilesAndSidebarFollowTheConfig() throws Exception {
		// 600 ticks are 30 seconds at 20 ticks per second, the span the autosave assertion allows.
		c.run("join Uma", "Uma /daily", "tick 600");
		assertTrue(Files.readString(c.file("economy_data.json")).contains("\"" + uuid("Uma") + "\": 1000"), "autosaved after 30 s");
		List<String> sidebar = c.run("sidebar");
		// The sidebar arrives as one string; its third and fourth lines are the header, and its
		// sixth line onward the entries.
		assertEquals(List.of("Lifesteal", "play.server.example"), sidebar.get(0).lines().skip(2).limit(2).toList());
		assertEquals(List.of("Auctions 0", "Daily $1k", "/shop opens GUI", "/ah marketplace", "Emerald sell nerfed", "Fight smart."),
				sidebar.get(0).lines().skip(5).toList());
		assertTrue(sidebar.get(0).contains("\nPlayers " + c.server.method_3788() + "\n"));

		// Vic joins only after the reload, so the new starting balance of 500 applies to him.
		economyConfig("startingBalance", "0", "500");
		c.run("join Vic");
		assertEquals("[to Vic] Balance: $500", c.text("Vic /balance"), "new players get the starting balance");
		economyConfig("scoreboardEnabled", "true", "false");
		c.run("tick 40");
		assertEquals(List.of("Sidebar"), c.run("sidebar"), "the sidebar is cleared when the scoreboard is off");
		economyConfig("scoreboardEnabled", "false", "true");
		economyConfig("startingBalance", "500", "0");

		// This switch goes through /protection config, not economy.json, and turns off every
		// economy command until set back.
		c.run("Admin /protection config set economy enabled false");
		assertEquals("[to Uma] Economy is disabled.", c.text("Uma /balance"));
		assertEquals("[to Uma] Economy is disabled.", c.text("Uma /pay Admin 1"));
		c.run("Admin /protection config set economy enabled true");
		assertEquals("[to Uma] Balance: $1k", c.text("Uma /balance"));
	}
}
