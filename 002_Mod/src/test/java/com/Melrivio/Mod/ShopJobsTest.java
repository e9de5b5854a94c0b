/*
 * These tests drive a console-run server through player commands and screen clicks, then compare
 * the chat, action-bar, screen and inventory text it prints with exact strings. One console is
 * booted for the whole class, so balances, shop stock and saved files carry over between tests;
 * for that reason each test joins players of its own. Screen work is done with "click <player>
 * <slot> [button]" and read back through "look", "inv" and the lore helper, while money is checked
 * with /balance. One test edits economy.json and reloads it, then writes the first text back and
 * reloads again.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

/**
 * The server shop: its GUI, /shop buy and sell, the sell GUI with the expensive-sale confirmation,
 * stock, and fast buy, run from the console. Each test buys its own items,
 * so the shared shop stock of one test never decides another.
 */
class ShopJobsTest {
	/**
	 * Shared by every test in the class and set once by boot before any of them runs.
	 */
	static Console c;

	/**
	 * Runs once before the class; Admin is made operator so that /eco reload can be issued later
	 * when economy.json is edited.
	 */
	@BeforeAll
	static void boot() throws Exception {
		c = new Console();
		c.run("join Admin", "op Admin");
	}

	/** The lore a player reads on a slot of the screen they have open. */
	static List<String> lore(String name, int slot) {
		// Takes the stack from the given slot index of the screen the player currently has open,
		// so the player must have a screen open.
		class_1799 stack = c.player(name).field_7512.method_7611(slot).method_7677();
		// The slot must carry lore: unlike the lore helper in UpgradeJobsTest there is no null
		// check, so a slot without the component ends the test with an exception. Each line is
		// turned into its plain string, in order.
		return stack.method_58694(class_9334.field_49632).comp_2400().stream().map(class_2561::getString).toList();
	}

	@Test
	void shopGuiBrowsesCategoriesAndBuysTheChosenAmount() {
		// A console command with no player prefix sets the balance; the "100k" shorthand makes the
		// later purchase limit easy to trace.
		c.run("join Gil", "/eco set Gil 100k", "Gil /shop");
		String categories = c.text("look Gil");
		assertTrue(categories.startsWith("Server Shop\n"), categories);
		// On the category screen, slot 8 holds the Ores category and slot 49 the balance button.
		assertTrue(categories.contains("\n8: minecraft:diamond x1 \"Ores\"\n") && categories.contains("\n49: minecraft:emerald x1 \"Balance\"\n"));
		c.run("click Gil 8");
		assertTrue(c.text("look Gil").startsWith("Shop: Ores\n"));
		// Inside Ores, slot 8 is gold ingot at $9k to buy and $3k to sell.
		assertEquals(List.of("gold_ingot", "Buy: $9k", "Sell: $3k", "Click to choose amount."), lore("Gil", 8));
		// Slot 8 chooses the gold ingot; slot 24 sets the amount to the most Gil can afford: 100k
		// / 9k = 11, since 12 would cost $108k.
		c.run("click Gil 8", "click Gil 24");
		assertTrue(c.text("look Gil").contains("\n22: minecraft:gold_ingot x11 \"Gold ingot\"\n"), "affordable max is 100k / 9k");
		// Whatever these four amount buttons do, the summary read next must still say 11 for $99k.
		c.run("click Gil 12", "click Gil 16", "click Gil 14", "click Gil 10");
		assertEquals(List.of("Item: gold_ingot", "Amount: 11", "Total: $99k"), lore("Gil", 4));
		// Slot 42 confirms the purchase; 11 × 9k = 99k leaves Gil with $1k.
		assertEquals("[to Gil] Bought 11x gold_ingot for $99k.", c.text("click Gil 42"));
		assertTrue(c.text("inv Gil").contains("\n0: minecraft:gold_ingot x11"));

		// The console gets a text listing rather than a screen, and the categories start in this
		// fixed order.
		assertTrue(c.text("/shop categories").startsWith("[console] Shop categories: armor, weapons, tools, gear, rare, potions, food, enchanted_books, ores,"));
		String ores = c.text("/shop category ores");
		assertTrue(ores.startsWith("[console] Category: ores\n") && ores.contains("\n[console] diamond buy $500k sell $25k\n"), ores);
		// The console listing stops after 12 entries even though Ores holds 14.
		assertTrue(ores.endsWith("[console] Showing 12 of 14 items. Use tab-complete with /shop buy for the full list."));
		c.run("Gil /shop category ores");
		assertTrue(c.text("look Gil").startsWith("Shop: Ores\n"), "players get the category GUI");
	}

	@Test
	void shopBuyHandsOutStacksAndCustomItems() {
		// 100m is enough for every purchase below, so no refusal depends on money.
		c.run("join Hub", "/eco set Hub 100m");
		// 100 × $6k = $600k.
		assertEquals("[to Hub] Bought 100x iron_ingot for $600k.", c.text("Hub /shop buy iron_ingot 100"));
		assertEquals("[to Hub] Bought 1x protection:maxed_netherite_sword_kb1 for $40m.", c.text("Hub /shop buy protection:maxed_netherite_sword_kb1"));
		assertEquals("[to Hub] Bought 2x protection:zombie_spawner for $1m.", c.text("Hub /shop buy protection:zombie_spawner 2"));
		// The 100 iron ingots fill one stack of 64 and a second of 36; the custom items come as
		// named stacks.
		assertEquals("Hub inventory\n0: minecraft:iron_ingot x64\n1: minecraft:iron_ingot x36\n2: minecraft:netherite_sword x1 \"Maxed netherite sword kb1\""
				+ "\n3: minecraft:spawner x2 \"Zombie spawner\"", c.text("inv Hub"));
		// $100m − $600k − $40m − $1m = $58.4m.
		assertEquals("[to Hub] Balance: $58.4m", c.text("Hub /balance"));
	}

	@Test
	void shopBuyRefusesUnknownItemsMissingMoneyAndAClosedShop() throws Exception {
		c.run("join Ned");
		assertEquals("[to Ned] That item cannot be bought.", c.text("Ned /shop buy nothing_here 3"));
		// The price appears in full because Ned has not been given any money.
		assertEquals("[to Ned] You need $9k.", c.text("Ned /shop buy minecraft:gold_ingot"));
		assertEquals("Ned inventory", c.text("inv Ned"));
		// The replace only works while the file holds the exact text "shopEnabled": true;
		// otherwise the file stays the same and the disabled-shop checks below fail.
		String json = Files.readString(c.file("economy.json"));
		Files.writeString(c.file("economy.json"), json.replace("\"shopEnabled\": true", "\"shopEnabled\": false"));
		c.run("Admin /eco reload");
		assertEquals("[to Ned] Server shop is disabled.", c.text("Ned /shop"));
		assertEquals("[to Ned] Server shop is disabled.", c.text("Ned /shop buy gold_ingot"));
		// Writing the first text back and reloading reopens the shop for the remaining tests on
		// the shared console.
		Files.writeString(c.file("economy.json"), json);
		c.run("Admin /eco reload");
	}

	@Test
	void sellHandSellsFromTheHeldStackOnly() {
		c.run("join Kai", "join Lou", "join Max", "give Kai minecraft:iron_ingot 40", "give Lou minecraft:barrier", "give Max minecraft:string");
		// Iron sells for $2k each: 10 × 2k = 20k.
		assertEquals("[to Kai] Sold 10x iron_ingot for $20k.", c.text("Kai /shop sell hand 10"));
		// Asking for 100 sells only the 30 still held: 30 × 2k = 60k.
		assertEquals("[to Kai] Sold 30x iron_ingot for $60k.", c.text("Kai /shop sell hand 100"), "capped at the held count");
		// The hand is empty now, so nothing can be sold.
		assertEquals("[to Kai] Hold the item you want to sell.", c.text("Kai /shop sell hand"));
		// $20k + $60k = $80k.
		assertEquals("[to Kai] Balance: $80k", c.text("Kai /balance"));
		assertEquals("[to Lou] This item is not sellable in the server shop.", c.text("Lou /shop sell hand"));
		// The string is refused and stays in slot 0, as the next line checks.
		assertEquals("[to Max] This item has no sell price.", c.text("Max /shop sell hand"));
		assertEquals("Max inventory\n0: minecraft:string x1", c.text("inv Max"));
	}

	@Test
	void sellGuiSellsOnCloseAndHoldsExpensiveLinesForConfirmation() {
		c.run("join Hal", "give Hal minecraft:iron_ingot 10", "give Hal minecraft:netherite_ingot 4", "give Hal minecraft:barrier");
		assertEquals("[to Hal] Put items in, then close. Expensive items need /sellconfirm or the Confirm button.", c.text("Hal /sellgui"));
		// Each pair picks a stack up from the hotbar, at screen slots 81 to 83 below the sale
		// area, and drops it into sale slots 0 to 2.
		c.run("click Hal 81", "click Hal 0", "click Hal 82", "click Hal 1", "click Hal 83", "click Hal 2");
		// Closing sells the iron at once (10 × 2k = 20k) but holds the netherite, 4 × 300k =
		// $1.20m, for confirmation; the barrier is handed back.
		assertEquals(List.of("[to Hal] Sold 10 item(s) for $20k.", "[to Hal] Expensive sale pending: 4 item(s) worth $1.20m",
				"[to Hal] [CONFIRM]  [CANCEL]", "[to Hal] Or type /sellconfirm or /sellcancel",
				"[to Hal] Click lime to confirm or red to cancel (or /sellconfirm /sellcancel)."), c.run("close Hal"));
		// Once the sale is held, a confirmation screen is open, with the held netherite in slot 0
		// and the returned barrier in the player's part at slot 81.
		String confirm = c.text("look Hal");
		assertTrue(confirm.startsWith("Confirm Expensive Sale\n") && confirm.contains("\n0: minecraft:netherite_ingot x4\n"), confirm);
		assertTrue(confirm.contains("\n81: minecraft:barrier x1"), "the unsellable item came back");
		assertEquals(List.of("$1.20m for 4 items"), lore("Hal", 49));
		// Slot 51 is the confirm button.
		assertEquals("[to Hal] Sold 4 item(s) for $1.20m.\n[to Hal] Confirmed sale.", c.text("click Hal 51"));
		assertEquals("[to Hal] No pending expensive sale.", c.text("Hal /sellconfirm"));
		// $20k + $1.20m = $1.22m.
		assertEquals("[to Hal] Balance: $1.22m", c.text("Hal /balance"));
	}

	@Test
	void pendingSalesAreReturnedOnCancelAndOnDisconnect() {
		c.run("join Ivy", "give Ivy minecraft:gold_ingot 34", "Ivy /sellgui", "click Ivy 81", "click Ivy 0");
		// 34 gold ingots × $3k = $102k, over the $100k mark, so this line is held.
		assertTrue(c.text("close Ivy").contains("[to Ivy] Expensive sale pending: 34 item(s) worth $102k"), "over 100k with enchantment data");
		// The second close shuts the confirmation screen and leaves the sale pending.
		c.run("close Ivy");
		assertEquals("[to Ivy] Pending sale cancelled — items returned.", c.text("Ivy /sellcancel"));
		assertEquals("[to Ivy] No pending sale.", c.text("Ivy /sellcancel"));
		assertEquals("Ivy inventory\n0: minecraft:gold_ingot x34", c.text("inv Ivy"));
		// Selling one from the hand leaves 33, and 33 × 3k = $99k stays under the mark.
		c.run("Ivy /shop sell hand 1", "Ivy /sellgui", "click Ivy 81", "click Ivy 0");
		assertEquals("[to Ivy] Sold 33 item(s) for $99k.", c.text("close Ivy"), "a line under 100k is sold at once");

		// As before, the two closes leave a held netherite sale behind.
		c.run("give Ivy minecraft:netherite_ingot 4", "Ivy /sellgui", "click Ivy 81", "click Ivy 0", "close Ivy", "close Ivy");
		// The player object is taken before leaving so that its inventory can still be read after
		// the disconnect.
		class_3222 ivy = c.player("Ivy");
		c.run("leave Ivy");
		assertEquals("4 minecraft:netherite_ingot", ivy.method_31548().method_5438(0).toString(), "kept by the player who left");
	}

	@Test
	void stockRunsOutSurvivesFailedPaymentsAndIsRefilledBySales() throws Exception {
		c.run("join Ida", "join Jon", "/eco set Ida 10m");
		// The diamond stock starts at 4, so asking for 5 is refused.
		assertEquals("[to Ida] Out of stock: minecraft:diamond (4 left).", c.text("Ida /shop buy diamond 5"));
		// Jon has no money and 4 × $500k = $2m; the stock held for this attempt must be released
		// when the payment fails.
		assertEquals("[to Jon] You need $2m.", c.text("Jon /shop buy diamond 4"));
		assertEquals("[to Ida] Bought 4x diamond for $2m.", c.text("Ida /shop buy diamond 4"), "the failed payment gave the stock back");
		// All 4 diamonds are gone.
		assertEquals("[to Ida] Out of stock: minecraft:diamond (0 left).", c.text("Ida /shop buy minecraft:diamond"));
		// 6000 ticks at 20 ticks a second is 300 seconds, enough for the five-minute stock save.
		c.run("tick 6000");
		String state = Files.readString(c.file("shop_stock_state.json"));
		assertTrue(state.contains("\"minecraft:diamond\": {\n      \"current\": 0,"), "saved every 5 minutes");
		assertFalse(state.contains("\"diamond\":"), "each priced item is tracked once, under the id purchases use");
		// Selling the 4 diamonds is worth 4 × $25k = $100k; /sellconfirm completes the sale if
		// that line was held.
		c.run("Ida /sellgui", "click Ida 81", "click Ida 0", "close Ida", "Ida /sellconfirm");
		assertEquals("[to Ida] Out of stock: minecraft:diamond (4 left).", c.text("Ida /shop buy diamond 5"), "sold items go back in stock");

		// Other items start with their own stock limits: 1 mace and 24 enchanted golden apples.
		assertEquals("[to Ida] Out of stock: minecraft:mace (1 left).", c.text("Ida /shop buy mace 2"));
		assertEquals("[to Ida] Out of stock: minecraft:enchanted_golden_apple (24 left).", c.text("Ida /shop buy enchanted_golden_apple 25"));
	}

	@Test
	void fastBuySlotsBuyConsumablesAtOnceAndGearOnASecondClick() {
		c.run("join Oli", "/eco set Oli 100m");
		// A consumable slot gets a default amount of 16.
		assertEquals("[to Oli] Fast-buy slot 1 = golden_apple x16", c.text("Oli /qbuy set 1 golden_apple"));
		c.run("Oli /qbuy set 2 diamond_sword");
		// After the two set commands Oli has the Fast Buy screen open, and slot 2 is still the
		// empty placeholder.
		String gui = c.text("look Oli");
		assertTrue(gui.startsWith("Fast Buy\n") && gui.contains("\n0: minecraft:golden_apple x1 \"golden_apple\"\n1: minecraft:diamond_sword x1 \"diamond_sword\"\n"
				+ "2: minecraft:light_gray_stained_glass_pane x1 \"Empty slot #3\"\n"), gui);
		// The stored price is the total for the amount: 16 × $80k = 1280000.
		assertEquals(List.of("Amount: 16", "Price: 1280000", "INSTA BUY — click", "Shift-click to clear this slot."), lore("Oli", 0));
		// Consumables are bought on the first click.
		assertEquals("[to Oli] Bought 16x golden_apple for $1.28m.", c.text("click Oli 0"));
		// Gear needs a second click on the same slot.
		assertEquals("[to Oli] Click again to confirm: diamond_sword x1", c.text("click Oli 1"));
		assertEquals("[to Oli] Bought 1x diamond_sword for $1.50m.", c.text("click Oli 1"));
		// A third argument of 1 is a right-click, which clears the slot.
		c.run("click Oli 1 1");
		assertTrue(c.text("look Oli").contains("\n1: minecraft:light_gray_stained_glass_pane x1 \"Empty slot #2\"\n"), "a right-click clears the slot");

		// Clicking an empty fast-buy slot opens the shop to choose an item for it.
		assertEquals("[to Oli] Pick an item from the shop for fast-buy slot 3.", c.text("click Oli 2"));
		c.run("click Oli 3");
		// The two clicks made in the shop choose the totem; it is stored in slot 3 but not bought.
		assertEquals("[to Oli] Fast-buy slot 3 = totem_of_undying x1", c.text("click Oli 0"), "the shop pick fills the slot");
		assertTrue(c.text("look Oli").contains("\n2: minecraft:totem_of_undying x1 \"totem_of_undying\"\n"));
		// Slot 18 clears all fast-buy slots and slot 22 closes the screen.
		c.run("click Oli 18");
		assertTrue(c.text("look Oli").contains("\n0: minecraft:light_gray_stained_glass_pane x1 \"Empty slot #1\"\n"), "clear all");
		c.run("click Oli 22");
		assertEquals("Oli has no screen open", c.text("look Oli"));
		// Only the two purchases are in the inventory; choosing the totem cost nothing.
		assertEquals("Oli inventory\n0: minecraft:golden_apple x16\n1: minecraft:diamond_sword x1", c.text("inv Oli"));
	}

	@Test
	void aBoughtLifeSacrificeBookSellsBackAsItself() {
		c.run("join Lia", "/eco set Lia 1m", "Lia /shop buy protection:life_sacrifice_book_1");
		// The book sold from the hand must be priced as the custom book it is.
		assertEquals("[to Lia] Sold 1x life_sacrifice_book_1 for $60k.", c.text("Lia /shop sell hand"));
	}

	@Test
	void anItemPutInAFastBuySlotWithoutAButtonStaysWithThePlayer() {
		// In this three-row screen, slot 54 is the first hotbar slot; the stone is put into slot
		// 19, which is not a button, and closing the screen must hand it back.
		c.run("join Ola", "give Ola stone 3", "Ola /fbuy", "click Ola 54", "click Ola 19", "close Ola");
		assertEquals("Ola inventory\n0: minecraft:stone x3", c.text("inv Ola"));
	}

	@Test
	void namedAndTrimmedFastBuySlotsCostFivePercentMoreAndRenameThePurchase() throws Exception {
		c.run("join Pam", "/eco set Pam 10m", "Pam /qbuy set 1 ender_pearl");
		// The name and trim each announce a 5% surcharge.
		assertEquals("[to Pam] Slot 1 name set (+5% cost).", c.text("Pam /qbuy name 1 Pearls"));
		assertEquals("[to Pam] Slot 1 trim dune/gold (+5% cost).", c.text("Pam /qbuy trim 1 dune gold"));
		assertTrue(Files.readString(c.file("quick_shop.json")).contains("\"name\": \"Pearls\""));
		String bought = c.text("click Pam 0");
		assertTrue(bought.endsWith("[to Pam] Applied name/trim to purchased item."), bought);
		assertEquals("Pam inventory\n0: minecraft:ender_pearl x16 \"Pearls [dune/gold]\"", c.text("inv Pam"));
		// The first lore line of the bought stack names the trim.
		assertTrue(c.player("Pam").method_31548().method_5438(0).method_58694(class_9334.field_49632).comp_2400().get(0).getString().equals("Trim: dune / gold"));
		long price = ProtectionPriceRegistry.get("ender_pearl").orElseThrow().buy() * 16;
		// The expected balance subtracts the 16-pearl price plus price / 20, a single 5% surcharge
		// worked out with whole-number division.
		assertEquals("[to Pam] Balance: $" + ProtectionEconomyUtil.formatMoney(10_000_000L - price - price / 20), c.text("Pam /balance"));
		assertEquals("[to Pam] Fast buy slots cleared.", c.text("Pam /qshop clear"));
		// After clearing, the first slot is back to its empty placeholder.
		assertTrue(c.text("Pam /fbuy", "look Pam").contains("\n0: minecraft:light_gray_stained_glass_pane x1 \"Empty slot #1\"\n"));
	}
}
