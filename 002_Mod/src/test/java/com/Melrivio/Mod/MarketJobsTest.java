/*
 * Drives the auction house and the buy-order board through console lines on one server booted for
 * the whole class, checking chat replies, GUI snapshots from look, inventories, balances and the
 * saved economy and order files. The helpers list, order and openOrderOf wrap the common flows:
 * listing a held stack, building an order in the creation GUI, and opening one buyer's first
 * order. State carries over between tests on the shared server, so tests use their own player
 * names, take listing and order ids from replies, and reach orders by searching for the buyer.
 * Money is given and shown as amounts with k, m and b suffixes.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1713;
import net.minecraft.class_3222;

/**
 * The auction house and the buy-order board, run from the console; orders are found
 * by searching for their buyer, so each test sees its own.
 */
class MarketJobsTest {
	/**
	 * The console for the class's single server, set once in boot.
	 */
	static Console c;

	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		// Admin is op so it can run /eco reload in the cancel test.
		c.run("join Admin", "op Admin");
	}

	/** Gives the item, lists it with /ah sell and returns the listing id. */
	static int list(String seller, String item, int count, String price) {
		String out = c.text("give " + seller + " " + item + " " + count, seller + " /ah sell " + price);
		// Takes the id from a reply such as "[to Sel] Listed #3 5x ...", which gives 3; if no such
		// reply appeared, the assertion fails with the full output.
		Matcher m = Pattern.compile("\\[to " + seller + "] Listed #(\\d+) " + count + "x ").matcher(out);
		assertTrue(m.find(), out);
		return Integer.parseInt(m.group(1));
	}

	/** Opens the order board filtered to one buyer's orders and their first order's fill view. */
	static String openOrderOf(String viewer, String buyer) {
		// The board is filtered by the buyer and slot 0, its first match, is clicked to open the
		// fill view; some callers only need the view open and ignore the returned snapshot.
		c.run(viewer + " /order " + buyer, "click " + viewer + " 0");
		return c.text("look " + viewer);
	}

	/** Creates an order through the GUI: catalog pick, price steps of +10k from 10k, count. */
	static void order(String buyer, String item, int priceSteps, int count) {
		// Slot 0 takes the first catalog match; price then starts at 10k and count at 1, so
		// order(b, item, 1, 3) asks 20k each for 3 units, 60k if filled in full.
		c.run(buyer + " /order create " + item, "click " + buyer + " 0");
		for (int i = 0; i < priceSteps; i++) c.run("click " + buyer + " 32");
		for (int i = 1; i < count; i++) c.run("click " + buyer + " 42");
		assertTrue(c.text("click " + buyer + " 49").contains(" created."));
	}

	@Test
	void auctionsAreListedAndBoughtFromTheGui() {
		// /eco set runs with no player prefix, as the console itself.
		c.run("join Sel", "join Bay", "/eco set Bay 1m");
		assertEquals("[to Sel] Hold the item you want to sell.", c.text("Sel /ah sell 5k"));
		assertEquals("[to Bay] Your Auctions page 1/1\n[to Bay] No listings yet. Use /ah sell <price> while holding an item.", c.text("Bay /ah my"));
		int id = list("Sel", "minecraft:diamond", 5, "5k");
		assertEquals("Sel inventory", c.text("inv Sel"), "the whole stack moved into the listing");
		assertTrue(c.text("Sel /ah list").contains("[to Sel] #" + id + " 5x Diamond by Sel - $5k"));
		assertEquals("[to Sel] Your Auctions page 1/1\n[to Sel] #" + id + " 5x Diamond by Sel - $5k", c.text("Sel /ah my"));
		// Page 9 of a one-page list comes back as page 1/1.
		assertTrue(c.text("Sel /auction list 9").startsWith("[to Sel] Auction House page 1/1\n"), "the page is clamped");
		c.run("Bay /ah");
		String gui = c.text("look Bay");
		// The listing's slot is not fixed, so it is found by its id in the snapshot and then
		// clicked by that number.
		Matcher slot = Pattern.compile("\n(\\d+): minecraft:diamond x5 \"#" + id + " Diamond\"").matcher(gui);
		assertTrue(gui.startsWith("Auction House\n") && slot.find(), gui);
		assertEquals("[to Bay] Bought auction #" + id + ".", c.text("click Bay " + slot.group(1)));
		assertTrue(c.text("inv Bay").contains("\n0: minecraft:diamond x5"));
		assertEquals("[to Sel] Balance: $5k", c.text("Sel /balance"));
		// Sel receives the 5k price, and Bay pays it out of 1m, leaving 995k.
		assertEquals("[to Bay] Balance: $995k", c.text("Bay /balance"));
	}

	@Test
	void buyingByIdPaysOfflineSellersAndRefusesBadBuys() {
		c.run("join Ott", "join Pip", "/eco set Pip 10k");
		int id = list("Ott", "minecraft:iron_ingot", 3, "2m");
		// 10k is far below the 2m price.
		assertEquals("[to Pip] You do not have enough money.", c.text("Pip /ah buy " + id));
		assertEquals("[to Ott] You cannot buy your own auction.", c.text("Ott /ah buy " + id));
		assertEquals("[to Pip] Auction #9999 does not exist.", c.text("Pip /ah buy 9999"));
		// Ott goes offline before the sale, and Pip now has 3m, enough for the 2m price.
		c.run("leave Ott", "/eco set Pip 3m");
		assertEquals("[to Pip] Bought auction #" + id + ".", c.text("Pip /ah buy " + id));
		assertEquals("Pip inventory\n0: minecraft:iron_ingot x3", c.text("inv Pip"));
		c.run("join Ott");
		assertEquals("[to Ott] Balance: $2m", c.text("Ott /balance"), "the offline seller was paid");
	}

	@Test
	void onlyTheSellerCancelsAnAuctionAndGetsTheItemBack() throws Exception {
		c.run("join Cal", "join Dot");
		int id = list("Cal", "minecraft:gold_ingot", 7, "70k");
		assertEquals("[to Dot] That is not your auction.", c.text("Dot /ah cancel " + id));
		assertEquals("[to Cal] Cancelled auction #" + id + ".", c.text("Cal /ah cancel " + id));
		assertEquals("Cal inventory\n0: minecraft:gold_ingot x7", c.text("inv Cal"));
		// A second cancel finds the auction gone.
		assertEquals("[to Cal] Auction #" + id + " does not exist.", c.text("Cal /ah cancel " + id));

		// The file text is kept for writing back; the replace only switches the flag if the file
		// spells it exactly as "auctionEnabled": true.
		String json = Files.readString(c.file("economy.json"));
		Files.writeString(c.file("economy.json"), json.replace("\"auctionEnabled\": true", "\"auctionEnabled\": false"));
		c.run("Admin /eco reload");
		assertEquals("[to Cal] Auction house is disabled.", c.text("Cal /ah"));
		assertEquals("[to Cal] Auction house is disabled.", c.text("Cal /ah sell 5"));
		// Writing the original text back and reloading leaves the auction house enabled for later
		// tests on the shared server.
		Files.writeString(c.file("economy.json"), json);
		c.run("Admin /eco reload");
	}

	@Test
	void orderBoardSearchesSortsAndCreatesOrdersWithoutCharging() throws Exception {
		c.run("join Ord", "/eco set Ord 1m", "Ord /order");
		String board = c.text("look Ord");
		// The bottom row holds create at 45, search at 46, sort at 47 and the auction-house link
		// at 53.
		assertTrue(board.startsWith("Orders\n") && board.contains("\n45: minecraft:anvil x1 \"Create order\"\n46: minecraft:compass x1 \"Search: (all)\"\n"
				+ "47: minecraft:hopper x1 \"Sort: newest\"\n") && board.contains("\n53: minecraft:chest x1 \"Auction house\""), board);
		c.run("click Ord 45");
		assertTrue(c.text("look Ord").startsWith("Pick item to order\n"));
		c.run("Ord /order create diamond");
		assertTrue(c.text("look Ord").contains("\n0: minecraft:diamond x1 \"diamond\"\n"));
		// Traced: 0 picks diamond at 10k, 32 raises it to 20k and 29 lowers it to 19k; 42 twice
		// takes the count from 1 to 3, and 38 lowers it to 2, as the editor snapshot confirms.
		c.run("click Ord 0", "click Ord 32", "click Ord 29", "click Ord 42", "click Ord 42", "click Ord 38");
		String editor = c.text("look Ord");
		assertTrue(editor.startsWith("Create order\n") && editor.contains("\n31: minecraft:gold_block x1 \"Price 19k\"\n")
				&& editor.contains("\n40: minecraft:chest x1 \"Count 2\"\n"), editor);
		Matcher created = Pattern.compile("\\[to Ord] Order #(\\d+) created\\.").matcher(c.text("click Ord 49"));
		assertTrue(created.find());
		// The saved order keeps the unit price as the whole number 19000 and the item id without a
		// namespace.
		assertTrue(Files.readString(c.file("orders.json")).contains("\"buyerName\": \"Ord\",\n      \"unitPrice\": 19000,\n      \"count\": 2,\n      \"itemId\": \"diamond\""));
		assertEquals("[to Ord] Balance: $1m", c.text("Ord /balance"), "the buyer pays only when the order is filled");

		// An iron ingot taken from slot 81 is put into the middle slot 13, and the created order
		// uses it instead of the catalog pick.
		c.run("give Ord minecraft:iron_ingot", "Ord /order create diamond", "click Ord 0", "click Ord 81", "click Ord 13", "click Ord 29", "click Ord 49");
		assertTrue(Files.readString(c.file("orders.json")).contains("\"itemId\": \"iron_ingot\""), "a sample in the middle slot wins, also past a price button");

		// The search text ord is lower case yet matches buyer Ord, and it shows in the board's
		// title.
		c.run("Ord /order ord");
		board = c.text("look Ord");
		assertTrue(board.startsWith("Orders — ord\n") && board.contains(": minecraft:diamond x2 \"#" + created.group(1) + " Diamond\"\n"), board);
		// Each click on 47 moves the sort along: newest, then cheap, then expensive.
		c.run("click Ord 47");
		board = c.text("look Ord");
		assertTrue(board.contains("\n0: minecraft:iron_ingot x2 \"#") && board.contains("\"Sort: cheap\""), "18k before 19k: " + board);
		c.run("click Ord 47");
		assertTrue(c.text("look Ord").contains("\n0: minecraft:diamond x2 \"#" + created.group(1) + " Diamond\"\n"), "sorted expensive first");
		// Clicking 46 clears the search back to all while the sort stays on expensive.
		c.run("click Ord 46");
		board = c.text("look Ord");
		assertTrue(board.startsWith("Orders\n") && board.contains("\"Sort: expensive\"") && board.contains("\"Search: (all)\""), board);
	}

	@Test
	void fillingAnOrderMovesItemsAndMoneyAndTheBuyerMayCancel() {
		c.run("join Buyer", "join Fil", "/eco set Buyer 100k", "give Fil minecraft:iron_ingot 2", "give Fil minecraft:diamond 5");
		order("Buyer", "diamond", 1, 3);
		String fill = openOrderOf("Fil", "Buyer");
		// The filler's view shows the wanted item in slot 4 and no cancel button.
		assertTrue(fill.startsWith("Fill order #") && fill.contains("\n4: minecraft:diamond x1 \"Wants: Diamond\"\n") && !fill.contains("Cancel my order"), fill);
		// The stack picked from 81 is not a diamond, so the fill is refused; after reopening, the
		// stack from 82 is offered instead.
		c.run("click Fil 81", "click Fil 9");
		assertEquals("[to Fil] Item does not match this order.", c.text("click Fil 49"));
		openOrderOf("Fil", "Buyer");
		c.run("click Fil 82", "click Fil 9");
		String filled = c.text("click Fil 49");
		// 3 at 20k each is 60k: the buyer goes from 100k to 40k and Fil ends at 60k.
		assertTrue(filled.startsWith("[to Fil] Filled 3x for 60k\n[to Buyer] Order #") && filled.endsWith(" filled: 3x Diamond"), filled);
		assertEquals("Buyer inventory\n0: minecraft:diamond x3", c.text("inv Buyer"));
		assertEquals("[to Buyer] Balance: $40k", c.text("Buyer /balance"));
		assertEquals("[to Fil] Balance: $60k", c.text("Fil /balance"));
		assertFalse(c.text("Fil /order buyer", "look Fil").contains("#"), "the filled order is gone");

		// Four price steps make a single 50k order, which the buyer then opens as its own.
		order("Buyer", "diamond", 4, 1);
		assertTrue(openOrderOf("Buyer", "Buyer").contains("\n47: minecraft:barrier x1 \"Cancel my order\"\n"));
		// For the buyer, slot 47 is the cancel button, and the reply names the cancelled order.
		assertTrue(c.text("click Buyer 47").matches("\\[to Buyer] Cancelled order #\\d+"));
	}

	@Test
	void fillsNeedAnOnlineBuyerWhoCanPay() {
		c.run("join Gone", "join Poor", "join Hand", "give Hand minecraft:diamond 2", "/eco set Gone 1m");
		// With no price steps and a count of 1, each order is 10k for one diamond; Poor was never
		// given money.
		order("Gone", "diamond", 0, 1);
		order("Poor", "diamond", 0, 1);
		c.run("leave Gone");
		openOrderOf("Hand", "Gone");
		c.run("click Hand 81", "click Hand 9");
		// Gone has left, so even a matching diamond cannot be sold to it.
		assertEquals("[to Hand] Buyer is offline.", c.text("click Hand 49"));
		c.run("give Hand minecraft:diamond");
		openOrderOf("Hand", "Poor");
		c.run("click Hand 81", "click Hand 9");
		// Poor holds 0, below the 10k unit price, and still holds 0 after the refusal.
		assertEquals("[to Hand] Buyer cannot afford this fill.", c.text("click Hand 49"));
		assertEquals("[to Poor] Balance: $0", c.text("Poor /balance"));
	}

	@Test
	void sellGuiFillsOrdersPayingAtLeast180PercentFirst() {
		c.run("join Rich", "join Low", "join Al", "/eco set Rich 1m", "/eco set Low 1m", "give Al minecraft:gold_ingot 10");
		// Four clicks on 29 lower 10k to 6k and three on 42 raise the count to 4; Low's five
		// clicks set 5k for a single ingot.
		c.run("Rich /order create gold_ingot", "click Rich 0", "click Rich 29", "click Rich 29", "click Rich 29", "click Rich 29");
		for (int i = 1; i < 4; i++) c.run("click Rich 42");
		c.run("click Rich 49", "Low /order create gold_ingot", "click Low 0", "click Low 29", "click Low 29", "click Low 29", "click Low 29", "click Low 29", "click Low 49");
		// The gold stack is put into the sell GUI, and closing it sells.
		c.run("Al /sellgui", "click Al 81", "click Al 0");
		assertTrue(c.text("close Al").startsWith("[to Al] Filled 4x for 24k\n[to Rich] Order #"));
		// 6k is at least 180% of the 3k shop price (5.4k) and 5k is not, so 4 x 6k = 24k plus 6 x
		// 3k = 18k gives 42k.
		assertEquals("[to Al] Balance: $42k", c.text("Al /balance"), "4 to the 6k order, 6 to the shop at 3k; the 5k order is too cheap");
		assertEquals("Rich inventory\n0: minecraft:gold_ingot x4", c.text("inv Rich"));
		assertEquals("[to Low] Balance: $1m", c.text("Low /balance"));
	}

	@Test
	void marketAuctionBrowserSortsAndBuys() {
		c.run("join Mo", "join Ned");
		// A 900m listing that Ned, holding no money yet, cannot buy.
		int id = list("Mo", "minecraft:netherite_ingot", 1, "900m");
		c.run("Ned /order", "click Ned 53");
		String ah = c.text("look Ned");
		assertTrue(ah.startsWith("Auction House\n") && ah.contains("\n0: minecraft:netherite_ingot x1 \"#" + id + " Netherite Ingot\"\n")
				&& ah.contains("\n45: minecraft:writable_book x1 \"Orders\"\n"), ah);
		assertEquals("[to Ned] Buy failed: NO_MONEY", c.text("click Ned 0"));
		c.run("click Ned 47");
		assertTrue(c.text("look Ned").contains("\"Sort: cheap\""));
		// Six clicks on 47 in all, counted from newest, bring the sort back to newest, and 1b
		// covers the 900m price.
		c.run("click Ned 47", "click Ned 47", "click Ned 47", "click Ned 47", "/eco set Ned 1b");
		assertTrue(c.text("look Ned").contains("\"Sort: newest\""));
		assertEquals("[to Ned] Bought #" + id, c.text("click Ned 0"));
		assertEquals("Ned inventory\n0: minecraft:netherite_ingot x1", c.text("inv Ned"));
	}

	@Test
	void orderScreensGiveUntakenDepositsAndTheSampleBack() {
		c.run("join Bob", "join Alice", "/eco set Bob 1m", "give Alice minecraft:iron_ingot 64");
		order("Bob", "iron_ingot", 0, 3);
		openOrderOf("Alice", "Bob");
		c.run("click Alice 81", "click Alice 9", "click Alice 49");
		// Filling the 3-ingot order takes 3 of Alice's 64, leaving 61.
		assertEquals("Alice inventory\n0: minecraft:iron_ingot x61", c.text("inv Alice"));
		c.run("Alice /order create gold_ingot", "click Alice 0", "click Alice 81", "click Alice 13", "click Alice 49");
		// The sample put into slot 13 of the gold order editor comes back when the order is
		// created, so the count is still 61.
		assertEquals("Alice inventory\n0: minecraft:iron_ingot x61", c.text("inv Alice"), "the sample came back");
		// A shift-click from the inventory goes to the middle slot, not a locked one, and comes back on close.
		c.run("Alice /order create gold_ingot", "click Alice 0");
		class_3222 alice = c.player("Alice");
		// The click on inventory slot 81 runs as a server task through the open container.
		c.server.hostRunTask(() -> alice.field_7512.method_7593(81, 0, class_1713.field_7794, alice));
		assertTrue(c.text("look Alice").contains("\n13: minecraft:iron_ingot x61\n"));
		c.run("close Alice");
		assertEquals("Alice inventory\n0: minecraft:iron_ingot x61", c.text("inv Alice"));
	}

	@Test
	void marketBrowserNewestSortPutsTheHighestIdFirst() {
		c.run("join Nia");
		// Ids rise in listing order a, b, d while the prices are 10k, 30k, 20k, so newest-first d,
		// b, a matches neither price order.
		int a = list("Nia", "minecraft:gold_ingot", 1, "10k"), b = list("Nia", "minecraft:gold_ingot", 1, "30k"), d = list("Nia", "minecraft:gold_ingot", 1, "20k");
		String ah = c.text("Nia /order", "click Nia 53", "look Nia");
		assertTrue(ah.indexOf("\"#" + d + " ") < ah.indexOf("\"#" + b + " ") && ah.indexOf("\"#" + b + " ") < ah.indexOf("\"#" + a + " "), ah);
	}

	@Test
	void ahTextSearchesTheMarketBrowser() {
		c.run("join Zed");
		int id = list("Zed", "minecraft:emerald", 2, "7k");
		String ah = c.text("Zed /ah zed", "look Zed");
		// The search zed is lower case, and the entry after the emerald at slot 0 is slot 36, so
		// no other listing shows in slots 1 to 35.
		assertTrue(ah.startsWith("Auction House — zed\n") && ah.contains("\n0: minecraft:emerald x2 \"#" + id + " Emerald\"\n36: "), ah);
	}
}
