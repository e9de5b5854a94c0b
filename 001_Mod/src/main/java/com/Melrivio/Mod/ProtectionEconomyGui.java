/*
 * Builds chest-style menus for a server shop and auction house: a paged list of shop categories, a
 * paged list of one category's items, an amount picker for buying one item, and a paged list of
 * auction listings. Each screen is a new 54-slot container plus a map from slot number to a Button
 * callback. open() hands both to GuiScreenHandler, which runs the callback for a clicked chest
 * slot instead of moving items. Navigation rebuilds and reopens a whole screen, so each callback
 * captures the page, category, item id or amount it needs. Prices, balances and listings are read
 * from ProtectionPriceRegistry and ProtectionEconomyState, and purchases go through
 * ProtectionEconomySystems.buyShopItem and ProtectionEconomyState.buyAuction.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class ProtectionEconomyGui {
    /**
     * Six rows of nine slots. GuiScreenHandler passes 6 rows to its super constructor and treats
     * slots below SIZE as chest slots, so all three must agree.
     */
    private static final int SIZE = 54;
    /**
     * Slots 0 to 44 show list entries; the bottom row is kept for the frame and navigation.
     */
    private static final int PAGE_SIZE = 45;
    /**
     * First slot of the bottom row; fillFrame also starts at this index, so moving it changes
     * where the frame begins.
     */
    private static final int PREVIOUS_SLOT = 45;
    /**
     * Centre of the bottom row: a Back button on the category and amount screens, but only an info
     * display with no callback on the category list and auction screens.
     */
    private static final int BACK_SLOT = 49;
    private static final int NEXT_SLOT = 53;

    /**
     * No instances are made; every member is static.
     */
    private ProtectionEconomyGui() {
    }

    /**
     * Opens page 0; out-of-range pages are clamped by the overload.
     */
    public static void openShopCategories(class_3222 player) {
        openShopCategories(player, 0);
    }

    /**
     * Pages through the registry's categories. For example, with 46 categories, maxPage = (46 - 1)
     * / 45 = 1, so a request for page 5 becomes page 1, start = 45, end = 46, and one icon lands
     * in slot 0. With no categories, (0 - 1) / 45 truncates to 0, so page 0 shows only the bottom
     * row.
     */
    public static void openShopCategories(class_3222 player, int page) {
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Button> buttons = new HashMap<>();
        fillFrame(inv);

        // Copied into a list so entries can be read by position.
        List<String> categories = new ArrayList<>(ProtectionPriceRegistry.categories());
        int maxPage = Math.max(0, (categories.size() - 1) / PAGE_SIZE);
        int safePage = Math.max(0, Math.min(page, maxPage));
        int start = safePage * PAGE_SIZE;
        int end = Math.min(categories.size(), start + PAGE_SIZE);

        for (int index = start; index < end; index++) {
            String category = categories.get(index);
            // Slot is relative to the page start, so each page fills slots 0 to 44 from the top.
            int slot = index - start;
            inv.method_5447(slot, namedStack(iconForCategory(category), pretty(category),
                    class_124.field_1065,
                    class_2561.method_43470("Items: " + ProtectionPriceRegistry.entriesInCategory(category).size()).method_27692(class_124.field_1080),
                    class_2561.method_43470("Click to open this shop category.").method_27692(class_124.field_1080)));
            // Captures the category string as listed and always opens it at page 0.
            buttons.put(slot, (p, t, a) -> openShopCategory(p, category, 0));
        }

        // Without an earlier page, the slot keeps its frame pane and gets no callback, so clicking
        // it does nothing.
        if (safePage > 0) {
            inv.method_5447(PREVIOUS_SLOT, namedStack(class_1802.field_8107, "Previous Categories", class_124.field_1054));
            buttons.put(PREVIOUS_SLOT, (p, t, a) -> openShopCategories(p, safePage - 1));
        }
        // No callback is registered here, so this slot only shows the balance read when the screen
        // was built.
        inv.method_5447(BACK_SLOT, namedStack(class_1802.field_8687, "Balance", class_124.field_1060,
                ProtectionEconomyUtil.moneyText(ProtectionEconomyState.getBalance(player.method_5667())),
                class_2561.method_43470("Page " + (safePage + 1) + "/" + (maxPage + 1)).method_27692(class_124.field_1080),
                class_2561.method_43470("Use /shop sell hand or /sellgui to sell.").method_27692(class_124.field_1080)));
        if (safePage < maxPage) {
            inv.method_5447(NEXT_SLOT, namedStack(class_1802.field_8107, "Next Categories", class_124.field_1054));
            buttons.put(NEXT_SLOT, (p, t, a) -> openShopCategories(p, safePage + 1));
        }

        open(player, class_2561.method_43470("Server Shop").method_27692(class_124.field_1077), inv, buttons);
    }

    /**
     * Shows one category's entries with buy and sell prices. A click on an entry with a positive
     * buy price goes to the amount screen, or to fast-buy assignment while the player is picking.
     * The category is lowercased before lookup; an empty result sends the player back to the
     * category list with a message.
     */
    public static void openShopCategory(class_3222 player, String category, int page) {
        // Lookups, the title and every captured callback use the lowercased form; only the error
        // message shows the caller's spelling.
        String cat = category.toLowerCase(Locale.ROOT);
        List<Map.Entry<String, ProtectionPriceRegistry.PriceEntry>> entries = ProtectionPriceRegistry.entriesInCategory(cat);
        if (entries.isEmpty()) {
            player.method_7353(class_2561.method_43470("No shop entries in category: " + category).method_27692(class_124.field_1061), false);
            openShopCategories(player);
            return;
        }

        // Same clamping as the category list: 90 entries give maxPage = 89 / 45 = 1.
        int maxPage = Math.max(0, (entries.size() - 1) / PAGE_SIZE);
        int safePage = Math.max(0, Math.min(page, maxPage));
        int start = safePage * PAGE_SIZE;
        int end = Math.min(entries.size(), start + PAGE_SIZE);
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Button> buttons = new HashMap<>();
        fillFrame(inv);

        for (int index = start; index < end; index++) {
            Map.Entry<String, ProtectionPriceRegistry.PriceEntry> entry = entries.get(index);
            int slot = index - start;
            String id = entry.getKey();
            ProtectionPriceRegistry.PriceEntry price = entry.getValue();
            // Display stack of count 1, built from the server and the entry id.
            class_1799 stack = ProtectionPriceRegistry.createStack(player.method_51469().method_8503(), id, 1);
            // When the created stack tests empty, the item used for Back buttons is shown instead,
            // so the slot still carries the name, lore and callback.
            if (stack.method_7960()) {
                stack = new class_1799(class_1802.field_8077);
            }
            // Shown name comes from pretty(), e.g. "minecraft:oak_log" becomes "Oak log".
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(pretty(id)).method_27692(class_124.field_1068));
            List<class_2561> lore = new ArrayList<>(List.of(
                    class_2561.method_43470(id).method_27692(class_124.field_1063),
                    class_2561.method_43470("Buy: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(price.buy())),
                    class_2561.method_43470("Sell: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(price.sell()))
            ));
            // A buy price of zero or less marks an entry as sell-only; the click handler checks
            // the same captured price.
            if (price.buy() > 0L) {
                lore.add(class_2561.method_43470("Click to choose amount.").method_27692(class_124.field_1060));
            } else {
                lore.add(class_2561.method_43470("This item is sell-only.").method_27692(class_124.field_1061));
            }
            stack.method_57379(class_9334.field_49632, new class_9290(lore));
            inv.method_5447(slot, stack);
            // The price is captured when the page is built, but openShopBuyAmount looks the id up
            // again, so the amount screen uses the registry's price at click time.
            buttons.put(slot, (p, btn, action) -> {
                if (price.buy() <= 0L) {
                    p.method_7353(class_2561.method_43470("That item cannot be bought.").method_27692(class_124.field_1061), false);
                    return;
                }
                // A player picking for a fast-buy slot assigns the item instead of buying it.
                if (ProtectionQuickShopSystems.isPicking(p)) {
                    ProtectionQuickShopSystems.tryAssignPick(p, id);
                    return;
                }
                // Shift-click or right-click preselects a full stack
                int quickAmount = action == class_1713.field_7794 || btn == 1 ? price.stack() : 1;
                // Category and page are passed along so Cancel and Back return to the same page.
                openShopBuyAmount(p, cat, safePage, id, quickAmount);
            });
        }

        if (safePage > 0) {
            inv.method_5447(PREVIOUS_SLOT, namedStack(class_1802.field_8107, "Previous Page", class_124.field_1054));
            buttons.put(PREVIOUS_SLOT, (p, t, a) -> openShopCategory(p, cat, safePage - 1));
        }
        inv.method_5447(BACK_SLOT, namedStack(class_1802.field_8077, "Back to Categories", class_124.field_1061,
                class_2561.method_43470("Page " + (safePage + 1) + "/" + (maxPage + 1)).method_27692(class_124.field_1080)));
        // Always returns to page 0 of the category list, not to the page this category was opened
        // from.
        buttons.put(BACK_SLOT, (p, t, a) -> openShopCategories(p, 0));
        if (safePage < maxPage) {
            inv.method_5447(NEXT_SLOT, namedStack(class_1802.field_8107, "Next Page", class_124.field_1054));
            buttons.put(NEXT_SLOT, (p, t, a) -> openShopCategory(p, cat, safePage + 1));
        }

        open(player, class_2561.method_43470("Shop: " + pretty(cat)).method_27692(class_124.field_1077), inv, buttons);
    }

    /**
     * Shows an amount picker for one item. Every amount or set button reopens this method with a
     * new amount, and the amount is clamped each time, so the screen always shows a value from 1
     * to 2304. The price is read again from the registry by id; if it is missing or not buyable,
     * the player gets a message and returns to the category page.
     */
    private static void openShopBuyAmount(class_3222 player, String category, int page, String itemId, int amount) {
        ProtectionPriceRegistry.PriceEntry price = ProtectionPriceRegistry.get(itemId).orElse(null);
        if (price == null || price.buy() <= 0L) {
            player.method_7353(class_2561.method_43470("That item cannot be bought.").method_27692(class_124.field_1061), false);
            openShopCategory(player, category, page);
            return;
        }

        // Example: at 10, the -64 button requests -54, which becomes 1; at 2300, +64 requests
        // 2364, which becomes 2304.
        int safeAmount = Math.max(1, Math.min(36 * 64, amount));
        // Saturates instead of wrapping, so a huge unit price never shows a negative total.
        long total = multiplyMoney(price.buy(), safeAmount);
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Button> buttons = new HashMap<>();
        fillFrame(inv);

        inv.method_5447(4, namedStack(class_1802.field_8695, "Choose Amount", class_124.field_1065,
                class_2561.method_43470("Item: " + itemId).method_27692(class_124.field_1080),
                class_2561.method_43470("Amount: " + safeAmount).method_27692(class_124.field_1068),
                class_2561.method_43470("Total: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(total))));

        // Preview count is capped at 64: buying 200 previews 64, while the lore states the real
        // amount.
        class_1799 preview = ProtectionPriceRegistry.createStack(player.method_51469().method_8503(), itemId, Math.min(safeAmount, 64));
        if (preview.method_7960()) {
            preview = new class_1799(class_1802.field_8077);
        }
        preview.method_57379(class_9334.field_49631, class_2561.method_43470(pretty(itemId)).method_27692(class_124.field_1068));
        preview.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Buying " + safeAmount + " item(s).").method_27692(class_124.field_1080),
                class_2561.method_43470("Unit: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(price.buy())),
                class_2561.method_43470("Total: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(total))
        )));
        // Slot 22 is row 2, column 4, the centre of the third row.
        inv.method_5447(22, preview);

        // Decrease buttons sit left of slot 13 on row 1 and increase buttons sit right of it; each
        // adds its delta to the amount this screen was built with.
        addAmountButton(inv, buttons, 10, class_1802.field_8264, "-64", -64, category, page, itemId, safeAmount);
        addAmountButton(inv, buttons, 11, class_1802.field_8725, "-16", -16, category, page, itemId, safeAmount);
        addAmountButton(inv, buttons, 12, class_1802.field_8482, "-1", -1, category, page, itemId, safeAmount);
        addAmountButton(inv, buttons, 14, class_1802.field_8253, "+1", 1, category, page, itemId, safeAmount);
        addAmountButton(inv, buttons, 15, class_1802.field_8687, "+16", 16, category, page, itemId, safeAmount);
        addAmountButton(inv, buttons, 16, class_1802.field_8733, "+64", 64, category, page, itemId, safeAmount);

        addSetAmountButton(inv, buttons, 20, class_1802.field_8620, "1", 1, category, page, itemId);
        // Sets the amount to the registry's stack size for this item.
        addSetAmountButton(inv, buttons, 21, class_1802.field_8106, Integer.toString(price.stack()), price.stack(), category, page, itemId);
        addSetAmountButton(inv, buttons, 23, class_1802.field_8545, Integer.toString(36 * 64), 36 * 64, category, page, itemId);
        // Computed from the balance when the screen is built. It is refreshed each time the screen
        // reopens, including after a purchase.
        addSetAmountButton(inv, buttons, 24, class_1802.field_8494, "Affordable Max", affordableAmount(player, price), category, page, itemId);

        inv.method_5447(38, namedStack(class_1802.field_8879, "Cancel", class_124.field_1061,
                class_2561.method_43470("Return to " + pretty(category) + ".").method_27692(class_124.field_1080)));
        // Cancel and Back both reopen the category page without buying.
        buttons.put(38, (p, t, a) -> openShopCategory(p, category, page));

        inv.method_5447(42, namedStack(class_1802.field_8581, "Confirm Purchase", class_124.field_1060,
                class_2561.method_43470("Buy " + safeAmount + "x " + pretty(itemId)).method_27692(class_124.field_1080),
                class_2561.method_43470("Cost: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(total))));
        // Buys the amount shown, then reopens with the same amount. The rebuilt screen reflects
        // the new balance in Affordable Max, and a second click buys the same amount again.
        buttons.put(42, (p, t, a) -> {
            ProtectionEconomySystems.buyShopItem(p, p.method_51469().method_8503(), itemId, safeAmount);
            openShopBuyAmount(p, category, page, itemId, safeAmount);
        });

        inv.method_5447(BACK_SLOT, namedStack(class_1802.field_8077, "Back", class_124.field_1061,
                class_2561.method_43470("No money will be spent.").method_27692(class_124.field_1080)));
        buttons.put(BACK_SLOT, (p, t, a) -> openShopCategory(p, category, page));

        open(player, class_2561.method_43470("Buy: " + pretty(itemId)).method_27692(class_124.field_1077), inv, buttons);
    }

    /**
     * Red label for negative deltas, green otherwise. The callback adds delta to currentAmount
     * captured now, so no running total is stored; with currentAmount at most 2304 and delta
     * within ±64, the sum cannot overflow.
     */
    private static void addAmountButton(class_1277 inv, Map<Integer, Button> buttons, int slot, class_1792 item, String label,
                                        int delta, String category, int page, String itemId, int currentAmount) {
        inv.method_5447(slot, namedStack(item, label, delta < 0 ? class_124.field_1061 : class_124.field_1060,
                class_2561.method_43470("Click to change the amount.").method_27692(class_124.field_1080)));
        buttons.put(slot, (p, t, a) -> openShopBuyAmount(p, category, page, itemId, currentAmount + delta));
    }

    /**
     * Clamps once so the lore and the callback show and use the same value; a label like
     * "Affordable Max" is shown as "Set Affordable Max".
     */
    private static void addSetAmountButton(class_1277 inv, Map<Integer, Button> buttons, int slot, class_1792 item, String label,
                                           int targetAmount, String category, int page, String itemId) {
        int safeAmount = Math.max(1, Math.min(36 * 64, targetAmount));
        inv.method_5447(slot, namedStack(item, "Set " + label, class_124.field_1054,
                class_2561.method_43470("Amount: " + safeAmount).method_27692(class_124.field_1080)));
        buttons.put(slot, (p, t, a) -> openShopBuyAmount(p, category, page, itemId, safeAmount));
    }

    /**
     * Integer division of balance by unit price, clamped to 1..2304. Example: balance 1000 at
     * price 30 gives 33; balance 10 gives 0, which is raised to 1. A non-positive price returns 1
     * before the division, so it never divides by zero.
     */
    private static int affordableAmount(class_3222 player, ProtectionPriceRegistry.PriceEntry price) {
        if (price.buy() <= 0L) {
            return 1;
        }
        return (int) Math.max(1L, Math.min(36L * 64L, ProtectionEconomyState.getBalance(player.method_5667()) / price.buy()));
    }

    /**
     * Pages through all auction listings the same way as the shop. Clicking a listing tries to buy
     * it by id, then reopens the same page, which reloads the listings from
     * ProtectionEconomyState.
     */
    public static void openAuction(class_3222 player, int page) {
        List<ProtectionEconomyState.AuctionListing> all = ProtectionEconomyState.auctions();
        int maxPage = Math.max(0, (all.size() - 1) / PAGE_SIZE);
        int safePage = Math.max(0, Math.min(page, maxPage));
        int start = safePage * PAGE_SIZE;
        int end = Math.min(all.size(), start + PAGE_SIZE);
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Button> buttons = new HashMap<>();
        fillFrame(inv);

        // With no listings the loop below does not run, so this placeholder is the only item above
        // the bottom row.
        if (all.isEmpty()) {
            inv.method_5447(22, namedStack(class_1802.field_8106, "No Auctions Yet", class_124.field_1080,
                    class_2561.method_43470("Hold an item and run /ah sell <price>.").method_27692(class_124.field_1054)));
        }
        for (int index = start; index < end; index++) {
            ProtectionEconomyState.AuctionListing listing = all.get(index);
            int slot = index - start;
            // The item is rebuilt from the stored listing; an empty result falls back to the
            // Back-button item, as in the shop.
            class_1799 stack = ProtectionEconomyState.stackForListing(player.method_51469().method_8503(), listing);
            if (stack.method_7960()) {
                stack = new class_1799(class_1802.field_8077);
            }
            stack.method_57379(class_9334.field_49631, class_2561.method_43470("#" + listing.id() + " " + listing.displayName()).method_27692(class_124.field_1065));
            stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470("Seller: " + listing.sellerName()).method_27692(class_124.field_1080),
                    class_2561.method_43470("Count: " + listing.count()).method_27692(class_124.field_1080),
                    class_2561.method_43470("Price: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(listing.price())),
                    class_2561.method_43470("Click to buy.").method_27692(class_124.field_1060)
            )));
            inv.method_5447(slot, stack);
            buttons.put(slot, (p, t, a) -> {
                // Only the id is captured; whether the purchase succeeds is decided by
                // ProtectionEconomyState when the click happens.
                buyAuction(p, listing.id());
                openAuction(p, safePage);
            });
        }

        if (safePage > 0) {
            inv.method_5447(PREVIOUS_SLOT, namedStack(class_1802.field_8107, "Previous Page", class_124.field_1054));
            buttons.put(PREVIOUS_SLOT, (p, t, a) -> openAuction(p, safePage - 1));
        }
        // Info display only; no callback is registered for this slot on this screen.
        inv.method_5447(BACK_SLOT, namedStack(class_1802.field_8687, "Auction House", class_124.field_1075,
                class_2561.method_43470("Page " + (safePage + 1) + "/" + (maxPage + 1)).method_27692(class_124.field_1080),
                class_2561.method_43470("Use /ah sell <price> to list items.").method_27692(class_124.field_1054)));
        if (safePage < maxPage) {
            inv.method_5447(NEXT_SLOT, namedStack(class_1802.field_8107, "Next Page", class_124.field_1054));
            buttons.put(NEXT_SLOT, (p, t, a) -> openAuction(p, safePage + 1));
        }

        open(player, class_2561.method_43470("Auction House").method_27692(class_124.field_1062), inv, buttons);
    }

    /**
     * Turns each BuyResult into a chat line. Any other result sends no message. The scoreboard is
     * updated after every attempt, including failed ones.
     */
    private static void buyAuction(class_3222 player, int id) {
        ProtectionEconomyState.BuyResult result = ProtectionEconomyState.buyAuction(player.method_51469().method_8503(), player, id);
        switch (result) {
            case OK -> player.method_7353(class_2561.method_43470("Bought auction #" + id + ".").method_27692(class_124.field_1060), false);
            case NOT_FOUND -> player.method_7353(class_2561.method_43470("Auction #" + id + " does not exist.").method_27692(class_124.field_1061), false);
            case OWN_LISTING -> player.method_7353(class_2561.method_43470("You cannot buy your own auction.").method_27692(class_124.field_1061), false);
            case NO_MONEY -> player.method_7353(class_2561.method_43470("You do not have enough money.").method_27692(class_124.field_1061), false);
            case BROKEN_ITEM -> player.method_7353(class_2561.method_43470("That listing had invalid item data and was removed.").method_27692(class_124.field_1061), false);
            default -> {
            }
        }
        ProtectionEconomySystems.updateScoreboard(player.method_51469().method_8503());
    }

    /**
     * The factory receives the sync id and player inventory, ignores its third argument, and wraps
     * the prepared container and button map. Each opened screen therefore owns its own map.
     */
    private static void open(class_3222 player, class_2561 title, class_1277 inv, Map<Integer, Button> buttons) {
        player.method_17355(new class_747(
                (syncId, inventory, ignored) -> new GuiScreenHandler(syncId, inventory, inv, buttons),
                title
        ));
    }

    /**
     * Must run before navigation buttons are placed: those writes overwrite the panes, and filling
     * later would cover them. Each frame slot gets the result of method_7972 on one template, not
     * the template itself.
     */
    private static void fillFrame(class_1277 inv) {
        class_1799 frame = namedStack(class_1802.field_8871, " ", class_124.field_1063);
        for (int slot = PREVIOUS_SLOT; slot < SIZE; slot++) {
            inv.method_5447(slot, frame.method_7972());
        }
    }

    /**
     * Lore is set only when lines are given, so a call with none leaves the stack's lore as
     * created.
     */
    private static class_1799 namedStack(class_1792 item, String name, class_124 color, class_2561... lore) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(color));
        if (lore.length > 0) {
            stack.method_57379(class_9334.field_49632, new class_9290(List.of(lore)));
        }
        return stack;
    }

    /**
     * Drops any namespace, turns dots and underscores into spaces, and uppercases only the first
     * character: "blocks.wood" becomes "Blocks wood". If nothing readable remains, as with
     * "minecraft:" or "_", the input id is returned unchanged.
     */
    private static String pretty(String id) {
        String raw = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        raw = raw.replace('.', ' ').replace('_', ' ');
        if (raw.isBlank()) {
            return id;
        }
        return raw.substring(0, 1).toUpperCase(Locale.ROOT) + raw.substring(1);
    }

    /**
     * The prefix checks run from specific to general, so "blocks.wood.logs" gets the wood icon
     * while "blocks.glass" falls through to the generic "blocks" icon. Other keys must match
     * exactly; unknown ones get the default.
     */
    private static class_1792 iconForCategory(String category) {
        String key = category.toLowerCase(Locale.ROOT);
        if (key.startsWith("blocks.wood")) {
            return class_1802.field_8583;
        }
        if (key.startsWith("blocks.stone")) {
            return class_1802.field_20391;
        }
        if (key.startsWith("blocks.nether")) {
            return class_1802.field_8328;
        }
        if (key.startsWith("blocks.end")) {
            return class_1802.field_20399;
        }
        if (key.startsWith("blocks")) {
            return class_1802.field_8270;
        }
        return switch (key) {
            case "gear" -> class_1802.field_22022;
            case "tools" -> class_1802.field_8377;
            case "weapons" -> class_1802.field_8802;
            case "armor" -> class_1802.field_8058;
            case "enchanted_books" -> class_1802.field_8598;
            case "brewing", "potions" -> class_1802.field_8574;
            case "redstone" -> class_1802.field_8725;
            case "transportation" -> class_1802.field_8045;
            case "farming", "plants" -> class_1802.field_8861;
            case "food" -> class_1802.field_8071;
            case "mob_drops" -> class_1802.field_8511;
            case "ores" -> class_1802.field_8477;
            case "archaeology" -> class_1802.field_42716;
            case "utility" -> class_1802.field_8106;
            case "decoration" -> class_1802.field_8074;
            case "spawners" -> class_1802.field_8849;
            default -> class_1802.field_8529;
        };
    }

    /**
     * Returns 0 for a non-positive price or amount. The division check catches overflow before
     * multiplying: at 2304 items, any unit price above about 4.0 × 10^15 returns Long.MAX_VALUE.
     */
    private static long multiplyMoney(long unitPrice, int amount) {
        if (unitPrice <= 0L || amount <= 0) {
            return 0L;
        }
        if (unitPrice > Long.MAX_VALUE / amount) {
            return Long.MAX_VALUE;
        }
        return unitPrice * amount;
    }

    /**
     * Receives the server player, the clicked mouse button number and the click action type, as
     * forwarded by GuiScreenHandler.
     */
    private interface Button {
        void click(class_3222 player, int button, class_1713 action);
    }

    private static final class GuiScreenHandler extends class_1707 {
        private final Map<Integer, Button> buttons;

        private GuiScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory,
                                 Map<Integer, Button> buttons) {
            // Six rows here must match SIZE; a different row count would change which indices
            // count as chest slots.
            super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
            this.buttons = buttons;
        }

        /**
         * Returns the constant class_1799.field_8037 for every slot and moves nothing, so
         * shift-clicks never transfer items out of the menu.
         */
        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }

        // Clicks on the chest slots only run their button; items there can never be taken
        @Override
        public void method_7593(int slot, int button, class_1713 actionType, class_1657 player) {
            // Indices outside 0..53, such as the player's own inventory slots in the rows below or
            // negative ids for clicks outside the window, keep the default behaviour.
            if (slot < 0 || slot >= SIZE) {
                super.method_7593(slot, button, actionType, player);
                return;
            }
            // Chest slots without a callback, such as frame panes or empty slots, do nothing, and
            // super is not called for them either.
            Button click = this.buttons.get(slot);
            // Callbacks run only when the clicking player is a class_3222, the same type the open
            // methods receive.
            if (click != null && player instanceof class_3222 serverPlayer) {
                click.click(serverPlayer, button, actionType);
            }
        }
    }
}
