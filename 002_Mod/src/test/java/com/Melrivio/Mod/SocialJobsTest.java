/*
 * Drives the social commands through a shared console that simulates joins, commands, clicks and
 * ticks, then checks the reply text, player fields, inventories and saved files. The rules,
 * nickname, ping, trade, inventory-view, ender chest and mods checks each read state back after
 * acting. Tests run against one server, so each test joins fresh players, and state they leave
 * behind persists for the rest of the class. Clicks address window slots: the 54 container slots
 * of a six-row view come first, then the clicker's own inventory, which is why hotbar slot 0 is 81
 * there.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1263;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_7923;

/**
 * Rules, nicknames, ping and fake ping, the player trade GUI, the admin inventory views, the
 * six-row ender chest and /mods, run from the console as players and an admin
 * (Alice, an operator) would run them. Each test uses its own players where state would carry over.
 */
class SocialJobsTest {
	/**
	 * Created once for the whole class, so files written and players joined by one test are still
	 * there for the next.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		// Alice is made an operator before any test runs, since the admin-only commands below are
		// issued as her.
		c.run("join Alice", "op Alice");
	}

	/** The item id and count in one slot of an inventory, e.g. "diamond x5", or "" when empty. */
	static String slot(class_1263 inv, int i) {
		// Reads the stack without copying it; an empty stack yields "" so callers can test
		// emptiness by string equality.
		class_1799 st = inv.method_5438(i);
		return st.method_7960() ? "" : class_7923.field_41178.method_10221(st.method_7909()).method_12832() + " x" + st.method_7947();
	}

	/**
	 * Sums the counts of every inventory slot holding the given item, across the player's whole
	 * inventory. For example, two slots of "diamond x3" and "diamond x2" give 5.
	 */
	static int count(class_3222 p, String item) {
		int n = 0;
		for (int i = 0; i < p.method_31548().method_5439(); i++) {
			// Matching on the item name plus " x" keeps "diamond" from also counting a
			// "diamond_sword x1" slot.
			if (slot(p.method_31548(), i).startsWith(item + " x")) n += p.method_31548().method_5438(i).method_7947();
		}
		return n;
	}

	@Test
	void rulesShowTheRulesFileAndFollowItsEdits() throws Exception {
		String out = c.text("Alice /rules");
		assertTrue(out.startsWith("[to Alice] Server Rules\n[to Alice] No Cheating or Unfair Advantages"), out);
		assertTrue(out.contains("[to Alice] 21. Fullbright is allowed."), out);
		// Overwriting the file shows /rules rereads it on each call; the blank middle line comes
		// back as an empty message line.
		Files.writeString(c.file("rules.txt"), "Be kind\n\nNo griefing");
		assertEquals("[to Alice] Server Rules\n[to Alice] Be kind\n[to Alice] \n[to Alice] No griefing", c.text("Alice /rules"));
		// After deletion the command falls back to the built-in rules and writes the file out
		// again, as the next two checks show.
		Files.delete(c.file("rules.txt"));
		assertTrue(c.text("Alice /rules").contains("No Cheating or Unfair Advantages"));
		assertTrue(Files.exists(c.file("rules.txt")), "a deleted rules file is written again");
	}

	@Test
	void nicknameIsSetCutClearedSavedAndReappliedOnJoin() throws Exception {
		c.run("join Nia");
		// The nickname is cut to its first 16 characters: "Nia the Great Warrior" becomes "Nia the
		// Great Wa".
		assertEquals("[to Nia] Nickname set to Nia the Great Wa", c.text("Nia /nick Nia the Great Warrior"));
		assertEquals("Nia the Great Wa", c.player("Nia").method_5797().getString());
		assertTrue(Files.readString(c.file("nicknames.json")).contains("Nia the Great Wa"));
		c.run("leave Nia", "join Nia");
		assertEquals("Nia the Great Wa", c.player("Nia").method_5797().getString(), "JOIN applies the saved nickname");
		// "OFF" in upper case is accepted by the /nickname spelling, and clearing also removes the
		// entry from nicknames.json.
		assertEquals("[to Nia] Nickname cleared.", c.text("Nia /nickname OFF"));
		assertNull(c.player("Nia").method_5797());
		c.run("leave Nia", "join Nia");
		assertNull(c.player("Nia").method_5797());
		assertFalse(Files.readString(c.file("nicknames.json")).contains("Nia the"));
	}

	@Test
	void pingShowsTheFakeBaseWhileFakePingIsOnAndOnlyAdminsSetIt() {
		c.run("join Pam", "join Robot1");
		// With no fake ping set, the reported ping is the real one, 0 ms in the console.
		assertEquals("[to Pam] Pam ping: 0ms", c.text("Pam /ping"));
		// A non-operator does not see /fakeping at all, so the dispatcher reports an unknown
		// command rather than a permission error.
		assertTrue(c.text("Pam /fakeping Pam 150").contains("Unknown or incomplete command"));
		assertTrue(c.text("Alice /fakeping").contains("Usage: /fakeping <player> <ms>"));
		// The floor is 25% below the base, rounded down: 150 × 0.75 = 112.5 gives 112.
		assertEquals("[to Alice] Fake ping for Pam = 150ms (floor 112ms, -25%).", c.text("Alice /fakeping Pam 150"));
		// Each reading moves by up to the default fluctuation of 8 ms either way.
		java.util.TreeSet<Integer> shown = new java.util.TreeSet<>();
		// Stripping every non-digit from "[to Alice] Pam ping: Nms" leaves just the reading N.
		for (int i = 0; i < 40; i++) shown.add(Integer.parseInt(c.text("Alice /ping Pam").replaceAll("\\D", "")));
		assertTrue(shown.size() > 1 && shown.first() >= 142 && shown.last() <= 158, shown.toString());
		// The optional third argument sets the fluctuation; 0 makes every reading exactly the
		// base.
		c.run("Alice /fakeping Pam 150 0");
		assertEquals("[to Alice] Pam ping: 150ms", c.text("Alice /ping Pam"));
		// Turning the whole feature off hides the fake value without forgetting it, as re-enabling
		// brings 150 back.
		c.run("Alice /fakeping enabled false");
		assertEquals("[to Pam] Pam ping: 0ms", c.text("Pam /ping"));
		c.run("Alice /fakeping enabled true");
		assertEquals("[to Pam] Pam ping: 150ms", c.text("Pam /ping"));
		assertTrue(c.text("Alice /fakeping off Pam").contains("[to Alice] Cleared fake ping for Pam"));
		assertEquals("[to Pam] Pam ping: 0ms", c.text("Pam /ping"));
		assertEquals("[to Alice] Random fake ping set once on 1 target(s).", c.text("Alice /fakeping @b random"));
		// The digits of "Robot1 ping: Nms" start with the 1 from the name, so the first digit is
		// dropped.
		int random = Integer.parseInt(c.text("Pam /ping Robot1").replaceAll("\\D", "").substring(1));
		assertTrue(random >= 3 && random <= 320, "random base 5..200, fluctuation 4..120: " + random);
		assertEquals("[to Pam] Pam ping: 0ms", c.text("Pam /ping"), "@b picks only players detected as bots");
	}

	@Test
	void realLagFakePingPullsThePlayerBackToThePreviousTicksPosition() {
		// The trailing "true" turns on real lag, which moves the player back rather than only
		// changing the shown number.
		c.run("join Lag", "tp Lag 300 65 300", "Alice /fakeping Lag 480 0 true", "tick");
		// At 480 ms the pull-back runs on every even tick; the move lands just before one.
		if (c.server.method_3780() % 2 == 0) c.run("tick");
		// The teleport to 340 happens on the tick just before a pull-back tick, so the pull-back
		// restores the first coordinate of 300.
		c.run("tp Lag 340 65 300", "tick");
		assertEquals(300.0, c.player("Lag").method_23317(), "pulled back to the position of the tick before");
		// Four ticks after clearing the fake ping, the player stays where they were teleported.
		c.run("Alice /fakeping off Lag", "tp Lag 340 65 300", "tick 4");
		assertEquals(340.0, c.player("Lag").method_23317());
	}

	@Test
	void tradeSwapsBothOffersWhenBothSidesAreReady() {
		c.run("join Tia", "join Tom", "give Tia diamond 5", "give Tom emerald 3");
		assertEquals("[to Tia] Trade request sent.\n[to Tom] Tia wants to trade. /tradeaccept or /tradedeny", c.text("Tia /trade Tom"));
		c.run("Tom /tradeaccept");
		// hostScreenTitle gives the title of the screen the player has open, here the shared trade
		// window.
		assertEquals("Player Trade", c.player("Tia").hostScreenTitle().getString());
		// Hotbar slot 0 is window slot 81 below the 54 trade slots.
		c.run("click Tia 81", "click Tia 0", "click Tom 81", "click Tom 4");
		// Tom's slot 4 appears to Tia at 31, that is 27 + 4, in the lower half of her view.
		assertTrue(c.text("look Tia").contains("\n31: minecraft:emerald x3"), "the other side's offer shows in rows 3-4");
		// Slot 23 is the ready toggle; the pane's label shows its state.
		c.run("click Tia 23");
		assertTrue(c.text("look Tia").contains("\n23: minecraft:lime_stained_glass_pane x1 \"READY (click to cancel ready)\""));
		// Any edit of an offer un-readies both sides, so Tom's ready alone does not finish the trade.
		c.run("click Tom 13", "click Tom 23");
		// Nothing moves until both are ready at once, so Tia has no emeralds yet.
		assertEquals(0, count(c.player("Tia"), "emerald"));
		assertEquals("[to Tia] Trade complete!\n[to Tom] Trade complete!", c.text("click Tia 23"));
		assertEquals(5, count(c.player("Tom"), "diamond"));
		assertEquals(3, count(c.player("Tia"), "emerald"));
		assertEquals(0, count(c.player("Tia"), "diamond"));
		// After a completed trade neither player has a container open.
		assertNull(c.player("Tia").field_7512);
		assertNull(c.player("Tom").field_7512);
	}

	@Test
	void cancellingClosingOrLeavingATradeReturnsTheOffers() {
		c.run("join Uma", "join Ugo", "give Uma diamond 2", "give Ugo emerald 2");
		assertEquals("[to Uma] Cannot trade yourself.", c.text("Uma /trade Uma"));
		// Accepting with no request waiting is refused rather than opening an empty trade.
		assertEquals("[to Uma] No pending trade.", c.text("Uma /tradeaccept"));
		c.run("Uma /trade Ugo");
		assertEquals("[to Uma] Trade denied.\n[to Ugo] Trade denied.", c.text("Ugo /tradedeny"));
		c.run("Uma /trade Ugo", "Ugo /tradeaccept", "click Uma 81", "click Uma 0", "click Ugo 81", "click Ugo 0");
		// Slot 21 is the cancel button; the offers go back to their owners.
		assertEquals("[to Ugo] Trade cancelled.\n[to Uma] Trade cancelled.", c.text("click Uma 21"));
		c.run("Uma /trade Ugo", "Ugo /tradeaccept", "click Uma 81", "click Uma 0");
		// Closing the window from either side cancels the trade for both.
		assertEquals("[to Uma] Trade cancelled.\n[to Ugo] Trade cancelled.", c.text("close Ugo"));
		c.run("Uma /trade Ugo", "Ugo /tradeaccept", "click Uma 81", "click Uma 0", "click Ugo 81", "click Ugo 0");
		// The reference is kept because after "leave" the console can no longer look Ugo up by
		// name.
		class_3222 ugo = c.player("Ugo");
		// The leave output also carries other lines, so only the first line mentioning a trade is
		// compared.
		assertEquals("[to Uma] Trade cancelled (disconnect).", c.text("leave Ugo").lines().filter(l -> l.contains("Trade")).findFirst().orElse(""));
		assertEquals(2, count(c.player("Uma"), "diamond"));
		// Both offers are returned: Uma's diamonds to Uma, and Ugo's emeralds to the departed Ugo
		// object.
		assertEquals(2, count(ugo, "emerald"), "the leaving player keeps their offer");
	}

	@Test
	void aGlassPaneOfferedInATradeIsTradedLikeAnyItem() {
		// Offer slot 0 holds real panes, not a button, so clicking ready on both sides swaps them
		// like any stack.
		c.run("join Tad", "join Ted", "give Tad red_stained_glass_pane 4", "Tad /trade Ted", "Ted /tradeaccept", "click Tad 81", "click Tad 0",
				"click Tad 23", "click Ted 23");
		assertEquals(4, count(c.player("Ted"), "red_stained_glass_pane"));
	}

	@Test
	void invseeGivesBackItemsPutPastTheTargetsSlotsAndWritesOnlyEditedSlots() {
		// The view has window slots past the target's 41 inventory slots; gold dropped into slot
		// 45 is handed back to Alice on close.
		c.run("join Wes", "Alice /invsee Wes", "give Alice gold_ingot 1", "click Alice 81", "click Alice 45", "close Alice");
		assertEquals(1, count(c.player("Alice"), "gold_ingot"), "slots 41-53 are not the target's");
		// The emerald reaches Wes after the view opened; only slot 5, which Alice edited, is
		// written back, so slot 0 keeps the emerald.
		c.run("Alice /invsee Wes", "give Wes emerald 1", "click Alice 81", "click Alice 5", "close Alice");
		assertEquals("emerald x1", slot(c.player("Wes").method_31548(), 0), "an item the target got after the view opened stays");
		assertEquals("gold_ingot x1", slot(c.player("Wes").method_31548(), 5));
	}

	@Test
	void invseeEditsAreWrittenBackAndEnderseeIsTheTargetsEnderChest() {
		c.run("join Vic", "give Vic diamond 4");
		// Vic is not an operator, so /invsee is hidden from him.
		assertTrue(c.text("Vic /invsee Alice").contains("Unknown or incomplete command"));
		c.run("Alice /invsee Vic");
		assertEquals("Inventory: Vic", c.player("Alice").hostScreenTitle().getString());
		// The view shows the target's slots at the same indices, so clicking 0 then 40 moves Vic's
		// diamonds from slot 0 to slot 40.
		c.run("click Alice 0", "click Alice 40");
		assertEquals("diamond x4", slot(c.player("Vic").method_31548(), 40), "moved to the target's off hand");
		assertEquals("", slot(c.player("Vic").method_31548(), 0));
		// /invview opens the same view; the diamonds are moved on again, from 40 to 7.
		c.run("Alice /invview Vic", "click Alice 40", "click Alice 7");
		assertEquals("diamond x4", slot(c.player("Vic").method_31548(), 7));
		c.run("Alice /endersee Vic", "click Alice 2");
		assertEquals("Ender: Vic", c.player("Alice").hostScreenTitle().getString());
		assertTrue(c.text("look Alice").contains("generic_9x3"));
		// In the three-row view Alice's hotbar slot 0 is window slot 54 (27 chest + 27 inventory
		// slots).
		c.run("give Alice gold_ingot 1", "click Alice 54", "click Alice 2");
		assertEquals("gold_ingot x1", slot(c.player("Vic").method_7274(), 2));
		c.run("close Alice");
	}

	@Test
	void enderChestBlockOpensSixRowsWhoseFirstThreeRowsAreTheVanillaEnderChest() throws Exception {
		c.run("join Eve", "setblock 800 65 800 ender_chest", "setblock 802 65 800 chest");
		// Two apples are put straight into slot 4 of Eve's vanilla ender chest, before any view is
		// opened.
		c.player("Eve").method_7274().method_5447(4, new class_1799(class_7923.field_41178.method_63535(net.minecraft.class_2960.method_60654("apple")), 2));
		// Using an ordinary chest must not open the six-row view.
		c.run("useblock Eve 802 65 800");
		assertNull(c.player("Eve").field_7512, "other blocks are left to the host");
		c.run("give Eve diamond 3", "give Eve emerald 1", "useblock Eve 800 65 800");
		String look = c.text("look Eve");
		assertTrue(look.startsWith("Ender Chest\nminecraft:generic_9x6"), look);
		assertTrue(look.contains("\n4: minecraft:apple x2"), "vanilla contents appear in the first rows: " + look);
		// Hotbar slots 0 and 1 are window slots 81 and 82; diamonds go to slot 5 in the vanilla
		// rows, emeralds to 40 in the extra rows.
		c.run("click Eve 81", "click Eve 5", "click Eve 82", "click Eve 40");
		assertEquals("diamond x3", slot(c.player("Eve").method_7274(), 5), "slots 0-26 write through to the vanilla ender chest");
		// Slot 40 is in the extra rows and is not folded onto vanilla slot 13 (40 − 27).
		assertEquals("", slot(c.player("Eve").method_7274(), 13));
		c.run("close Eve", "useblock Eve 800 65 800");
		assertTrue(c.text("look Eve").contains("\n40: minecraft:emerald x1"), "the extra rows last for the session");
		// and are saved when the server stops, so they come back after a restart.
		c.run("close Eve");
		c.restart();
		assertTrue(Files.readString(c.file("ender_chests.json")).contains("minecraft:emerald"));
		c.run("useblock Eve 800 65 800");
		assertTrue(c.text("look Eve").contains("\n40: minecraft:emerald x1"));
		// Taken out through /endersee, the diamonds are gone from the six rows too.
		c.run("close Eve", "join Opal", "op Opal", "Opal /endersee Eve", "click Opal 5", "close Opal", "useblock Eve 800 65 800");
		assertFalse(c.text("look Eve").contains("\n5: minecraft:diamond"));
	}

	@Test
	void modsListsEveryLoadedModSortedForPlayersAndTheConsole() {
		// The running Java version is replaced with 17 so the expected list stays the same on any
		// JDK.
		assertEquals("[console] Loaded mods (3):\n[console] java 17\n[console] minecraft 1.21.11\n[console] protection 1.9.3",
				c.text("/mods").replace(System.getProperty("java.specification.version"), "17"));
	}
}
