/*
 * Builds chest-style menus for a player-run order board and an auction house, all on one 54-cell
 * layout: the top 36 cells hold one page of entries and the bottom rows hold navigation and
 * controls. Each screen method copies, filters and sorts its data, fills a fresh container, maps
 * cell indices to Click callbacks and opens it through LockedHandler, which runs the callback for
 * a clicked cell instead of moving items, except in cells marked free. Per-player search text,
 * sort modes and the order draft live in a Session keyed by UUID, so each button edits the session
 * and reopens a screen. The /order command tree is the entry point.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * GUIs: orders, create flow, fill input, auction house.
 */
public final class ProtectionMarketGui {
    /**
     * Six rows of nine, matching the 6 rows passed to the handler's super constructor; the click
     * handler treats indices 0 to 53 as menu cells and forwards any other index to the default
     * handling.
     */
    private static final int SIZE = 54;
    /**
     * Entries per page, the first four rows; fillGlass covers PAGE to SIZE-1, so controls sit in
     * 36 to 53. Example: 80 entries give maxPage (80-1)/36 = 2, and pages 0, 1 and 2 show 36, 36
     * and 8 entries.
     */
    private static final int PAGE = 36;

    /**
     * One Session per player UUID, created on first use by ses; nothing in this class ever removes
     * an entry.
     */
    private static final Map<UUID, Session> SESS = new HashMap<>();

    private ProtectionMarketGui() {
    }

    /**
     * Shared by both lists; next cycles through these constants in declaration order, and both
     * sort helpers handle NEWEST through their default branch.
     */
    enum Sort {
        NEWEST, CHEAP, EXPENSIVE, MINE, OTHERS
    }

    static final class Session {
        String orderQuery = "";
        String ahQuery = "";
        Sort orderSort = Sort.NEWEST;
        Sort ahSort = Sort.NEWEST;
        /**
         * Price per item, kept by the editor buttons between 1 and Long.MAX_VALUE / 4.
         */
        long draftPrice = 10_000L;
        /**
         * Kept by the editor buttons between 1 and 64.
         */
        int draftCount = 1;
        int fillOrderId = -1;
        String createQuery = "";
        /**
         * Set when a catalog entry is clicked; Confirm builds a stack from it when the sample cell
         * is empty.
         */
        String draftItemId = "";
    }

    /**
     * Returns the existing session or stores a new one with the defaults above, so callers never
     * get null.
     */
    static Session ses(UUID id) {
        return SESS.computeIfAbsent(id, u -> new Session());
    }

    /**
     * Only adds a listener; the tree is built each time the event fires. Bare /order opens page 0,
     * /order create opens the catalog with the stored create search, and the two greedy arguments
     * take the rest of the line, spaces included, and store it as the create or order search
     * before opening.
     */
    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            var order = class_2170.method_9247("order")
                    .executes(ctx -> {
                        openOrders(ctx.getSource().method_9207(), 0);
                        return 1;
                    })
                    .then(class_2170.method_9247("create")
                            .executes(ctx -> {
                                // The create search is not cleared here, so a search from an
                                // earlier /order create <text> still filters the catalog.
                                openCreate(ctx.getSource().method_9207());
                                return 1;
                            })
                            .then(class_2170.method_9244("search", StringArgumentType.greedyString())
                                    .executes(ctx -> {
                                        var p = ctx.getSource().method_9207();
                                        // The query is stored in the session rather than passed
                                        // along, so it still applies after page turns and
                                        // button-driven rebuilds.
                                        ses(p.method_5667()).createQuery = StringArgumentType.getString(ctx, "search");
                                        openCreateCatalog(p, 0);
                                        return 1;
                                    })))
                    .then(class_2170.method_9244("search", StringArgumentType.greedyString())
                            .executes(ctx -> {
                                var p = ctx.getSource().method_9207();
                                ses(p.method_5667()).orderQuery = StringArgumentType.getString(ctx, "search");
                                openOrders(p, 0);
                                return 1;
                            }));
            dispatcher.register(order);
        });
    }

    /* --- Orders --- */

    public static void openOrders(class_3222 player, int page) {
        // Works on a copy of the order list, so removeIf and sort here leave the collection
        // returned by ProtectionOrderSystems.all() untouched.
        Session s = ses(player.method_5667());
        List<ProtectionOrderSystems.Order> all = new ArrayList<>(ProtectionOrderSystems.all());
        // A null query counts as empty; the query is lowercased with Locale.ROOT and trimmed, then
        // matched as a substring of name, item id and buyer name joined by spaces, so one query
        // can span the space between two fields.
        String q = s.orderQuery == null ? "" : s.orderQuery.toLowerCase(Locale.ROOT).trim();
        if (!q.isEmpty()) {
            all.removeIf(o -> {
                String blob = (o.displayName + " " + o.itemId + " " + o.buyerName).toLowerCase(Locale.ROOT);
                return !blob.contains(q);
            });
        }
        // Passes the UUID as a string because the MINE and OTHERS comparators match it against
        // buyerUuid with equals.
        applyOrderSort(all, s.orderSort, player.method_5667().toString());

        // Integer division truncates toward zero, so an empty list gives (0-1)/36 = 0 and still
        // shows one page; 36 entries give 0 and 37 give 1.
        int maxPage = Math.max(0, (all.size() - 1) / PAGE);
        // Clamps a stale or negative page into 0..maxPage, so the index math in the loop below
        // never reads past the list.
        int safe = Math.max(0, Math.min(page, maxPage));
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Click> btns = new HashMap<>();
        fillGlass(inv);

        for (int i = 0; i < PAGE && safe * PAGE + i < all.size(); i++) {
            ProtectionOrderSystems.Order o = all.get(safe * PAGE + i);
            // exampleStack can return an empty stack; a fixed placeholder item is shown then so
            // the entry is still clickable.
            class_1799 icon = ProtectionOrderSystems.exampleStack(player.method_51469().method_8503(), o);
            if (icon.method_7960()) {
                icon = new class_1799(class_1802.field_8407);
            }
            // The icon's count is clamped to 1..64: an order for 200 shows 64, an order for 0
            // shows 1; the full number stays in the lore.
            icon.method_7939(Math.max(1, Math.min(64, o.count)));
            icon.method_57379(class_9334.field_49631,
                    class_2561.method_43470("#" + o.id + " " + o.displayName).method_27692(class_124.field_1065));
            icon.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470("Buyer: " + o.buyerName).method_27692(class_124.field_1080),
                    class_2561.method_43470("Wants: " + o.count + "x").method_27692(class_124.field_1080),
                    class_2561.method_43470("Pays: ").method_27692(class_124.field_1080)
                            .method_10852(ProtectionEconomyUtil.moneyText(o.unitPrice))
                            .method_10852(class_2561.method_43470(" each")),
                    class_2561.method_43470("Click to fill / manage.").method_27692(class_124.field_1054)
            )));
            inv.method_5447(i, icon);
            int oid = o.id;
            // Each entry cell opens the fill screen for the order id captured just above, not for
            // the entry's index.
            btns.put(i, p -> openFill(p, oid));
        }

        // The Previous and Next callbacks are built from the clamped page, so they step relative
        // to what is shown.
        putNav(inv, btns, safe, maxPage, p -> openOrders(p, safe - 1), p -> openOrders(p, safe + 1));
        inv.method_5447(45, named(class_1802.field_8782, "Create order", class_124.field_1060,
                class_2561.method_43470("Opens the create GUI.").method_27692(class_124.field_1080)));
        // The method reference fits Click because openCreate takes only the player.
        btns.put(45, ProtectionMarketGui::openCreate);
        inv.method_5447(46, named(class_1802.field_8251, "Search: " + (q.isEmpty() ? "(all)" : q), class_124.field_1075,
                class_2561.method_43470("Type /order <text> to search.").method_27692(class_124.field_1080),
                class_2561.method_43470("Click to clear search.").method_27692(class_124.field_1054)));
        // Clearing the search resets to page 0, since the old page number may not exist in the
        // longer list.
        btns.put(46, p -> {
            ses(p.method_5667()).orderQuery = "";
            openOrders(p, 0);
        });
        inv.method_5447(47, named(class_1802.field_8239, "Sort: " + s.orderSort.name().toLowerCase(Locale.ROOT),
                class_124.field_1054,
                class_2561.method_43470("Click to cycle newest/cheap/expensive/mine/others.").method_27692(class_124.field_1080)));
        // Cycling the sort also resets to page 0, because every entry may have moved.
        btns.put(47, p -> {
            ses(p.method_5667()).orderSort = next(ses(p.method_5667()).orderSort);
            openOrders(p, 0);
        });
        inv.method_5447(53, named(class_1802.field_8106, "Auction house", class_124.field_1065));
        btns.put(53, p -> openAh(p, 0));

        // No free cells, so every menu cell is either a button or inert.
        openLocked(player, class_2561.method_43470("Orders" + (q.isEmpty() ? "" : " — " + q))
                        .method_27692(class_124.field_1077),
                inv, btns);
    }

    /* --- Create order --- */

    public static void openCreate(class_3222 player) {
        openCreateCatalog(player, 0);
    }

    /**
     * Catalog ids are sorted case-insensitively first, then filtered by substring of the id alone;
     * the same clamp-and-page scheme as openOrders applies.
     */
    public static void openCreateCatalog(class_3222 player, int page) {
        Session s = ses(player.method_5667());
        List<String> ids = new ArrayList<>(ProtectionPriceRegistry.allIds());
        ids.sort(String::compareToIgnoreCase);
        String q = s.createQuery == null ? "" : s.createQuery.toLowerCase(Locale.ROOT).trim();
        if (!q.isEmpty()) {
            ids.removeIf(id -> !id.toLowerCase(Locale.ROOT).contains(q));
        }
        int maxPage = Math.max(0, (ids.size() - 1) / PAGE);
        int safe = Math.max(0, Math.min(page, maxPage));
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Click> btns = new HashMap<>();
        fillGlass(inv);

        MinecraftServer server = player.method_51469().method_8503();
        for (int i = 0; i < PAGE && safe * PAGE + i < ids.size(); i++) {
            String id = ids.get(safe * PAGE + i);
            class_1799 icon = ProtectionPriceRegistry.createStack(server, id, 1);
            if (icon.method_7960()) {
                icon = new class_1799(class_1802.field_8407);
            }
            icon.method_57379(class_9334.field_49631,
                    class_2561.method_43470(id).method_27692(class_124.field_1075));
            icon.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470("Click to order this item.").method_27692(class_124.field_1054),
                    class_2561.method_43470("You do not need to own it.").method_27692(class_124.field_1063)
            )));
            inv.method_5447(i, icon);
            // Picking an item sets only draftItemId; price and count keep whatever the last draft
            // used.
            btns.put(i, p -> {
                ses(p.method_5667()).draftItemId = id;
                openCreateEditor(p);
            });
        }

        putNav(inv, btns, safe, maxPage, p -> openCreateCatalog(p, safe - 1), p -> openCreateCatalog(p, safe + 1));
        inv.method_5447(45, named(class_1802.field_8107, "Back", class_124.field_1054));
        // Back returns to the order list at page 0, not to this catalog page.
        btns.put(45, p -> openOrders(p, 0));
        inv.method_5447(46, named(class_1802.field_8251, "Search: " + (q.isEmpty() ? "(all)" : q), class_124.field_1075,
                class_2561.method_43470("Type /order create <text> to search.").method_27692(class_124.field_1080)));
        btns.put(46, p -> {
            ses(p.method_5667()).createQuery = "";
            openCreateCatalog(p, 0);
        });

        openLocked(player, class_2561.method_43470("Pick item to order").method_27692(class_124.field_1077), inv, btns);
    }

    /**
     * Rebuilt from scratch on every button press; the button lambdas capture this session object
     * and change it before reopening the editor.
     */
    public static void openCreateEditor(class_3222 player) {
        Session s = ses(player.method_5667());
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Click> btns = new HashMap<>();
        fillGlass(inv);

        // Slot 13 is passed as the only free slot to openPlace, so it is the one place the player
        // can drop an item. An item placed there stays when a button rebuilds this screen.
        class_1799 kept = class_1799.field_8037;
        // A LockedHandler whose free set is exactly {13} can only be a previous editor screen; the
        // fill screen's set starts at 9, so it never matches. The old cell is emptied after
        // reading, so the old screen's close logic, which returns free-cell contents to the
        // player, finds nothing and the item is not both returned and kept.
        if (player.field_7512 instanceof LockedHandler open && open.freeSlots.equals(Set.of(13))) {
            kept = open.method_7629().method_5438(13);
            open.method_7629().method_5447(13, class_1799.field_8037);
        }
        inv.method_5447(13, kept);
        inv.method_5447(4, named(class_1802.field_8407, "Put the item you want in the middle", class_124.field_1075,
                class_2561.method_43470("Then set price/count and confirm.").method_27692(class_124.field_1080)));

        inv.method_5447(29, named(class_1802.field_8397, "-1k", class_124.field_1061));
        btns.put(29, p -> {
            // Floors at 1: from 500, 500 - 1000 = -500 becomes 1.
            s.draftPrice = Math.max(1, s.draftPrice - 1000);
            openCreateEditor(p);
        });
        inv.method_5447(30, named(class_1802.field_8695, "-10k", class_124.field_1061));
        btns.put(30, p -> {
            s.draftPrice = Math.max(1, s.draftPrice - 10_000);
            openCreateEditor(p);
        });
        inv.method_5447(31, named(class_1802.field_8494, "Price " + ProtectionEconomyUtil.formatMoney(s.draftPrice),
                class_124.field_1065, class_2561.method_43470("This is paid per item.").method_27692(class_124.field_1080)));
        inv.method_5447(32, named(class_1802.field_8695, "+10k", class_124.field_1060));
        btns.put(32, p -> {
            // Capping at a quarter of the long range means draftPrice + 10_000 or + 1_000_000
            // cannot overflow before the min is taken.
            s.draftPrice = Math.min(Long.MAX_VALUE / 4, s.draftPrice + 10_000);
            openCreateEditor(p);
        });
        inv.method_5447(33, named(class_1802.field_8494, "+1m", class_124.field_1060));
        btns.put(33, p -> {
            s.draftPrice = Math.min(Long.MAX_VALUE / 4, s.draftPrice + 1_000_000);
            openCreateEditor(p);
        });

        inv.method_5447(38, named(class_1802.field_8725, "Count -1", class_124.field_1061));
        btns.put(38, p -> {
            // Count floors at 1 here and is capped at 64 by the +1 button.
            s.draftCount = Math.max(1, s.draftCount - 1);
            openCreateEditor(p);
        });
        inv.method_5447(40, named(class_1802.field_8106, "Count " + s.draftCount, class_124.field_1075));
        inv.method_5447(42, named(class_1802.field_8687, "Count +1", class_124.field_1060));
        btns.put(42, p -> {
            s.draftCount = Math.min(64, s.draftCount + 1);
            openCreateEditor(p);
        });

        inv.method_5447(49, named(class_1802.field_8839, "Confirm order", class_124.field_1060,
                class_2561.method_43470(s.draftCount + "x @ " + ProtectionEconomyUtil.formatMoney(s.draftPrice))
                        .method_27692(class_124.field_1054)));
        btns.put(49, p -> {
            class_1799 placed = class_1799.field_8037;
            try {
                // Reads cell 13 of whatever menu the player has open; any exception leaves placed
                // empty so the fallback below applies.
                placed = p.field_7512.method_7611(13).method_7677();
            } catch (Throwable ignored) {
            }
            // With no item in the sample cell, a single stack is built from the catalog pick; if
            // neither exists, the player gets an error and the screen stays open.
            if (placed == null || placed.method_7960()) {
                String did = ses(p.method_5667()).draftItemId;
                if (did != null && !did.isBlank()) {
                    placed = ProtectionPriceRegistry.createStack(p.method_51469().method_8503(), did, 1);
                }
            }
            if (placed == null || placed.method_7960()) {
                p.method_7353(class_2561.method_43470("Pick an item from the catalog first.")
                        .method_27692(class_124.field_1061), false);
                return;
            }
            // A copy is passed, so the stack in cell 13 stays in the menu for the close logic to
            // return when openOrders replaces the screen.
            ProtectionOrderSystems.createFrom(p, placed.method_7972(), s.draftPrice, s.draftCount);
            openOrders(p, 0);
        });

        inv.method_5447(45, named(class_1802.field_8107, "Back", class_124.field_1054));
        btns.put(45, p -> openOrders(p, 0));

        openPlace(player, class_2561.method_43470("Create order").method_27692(class_124.field_1077), inv, btns, 13);
    }

    /* --- Fill --- */

    public static void openFill(class_3222 player, int orderId) {
        // The order is looked up once, when the screen is built; the Deliver and Cancel callbacks
        // use only orderId.
        Session s = ses(player.method_5667());
        s.fillOrderId = orderId;
        ProtectionOrderSystems.Order o = ProtectionOrderSystems.get(orderId);

        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Click> btns = new HashMap<>();
        fillGlass(inv);

        // A missing order gets a screen with only a Back action at cell 45 and no free cells, so
        // nothing can be deposited.
        if (o == null) {
            inv.method_5447(22, named(class_1802.field_8077, "Order gone", class_124.field_1061));
            btns.put(45, p -> openOrders(p, 0));
            openLocked(player, class_2561.method_43470("Order").method_27692(class_124.field_1061), inv, btns);
            return;
        }

        // Same empty-stack fallback as the order list, so the preview cell is never blank.
        class_1799 preview = ProtectionOrderSystems.exampleStack(player.method_51469().method_8503(), o);
        if (preview.method_7960()) {
            preview = new class_1799(class_1802.field_8407);
        }
        preview.method_57379(class_9334.field_49631,
                class_2561.method_43470("Wants: " + o.displayName).method_27692(class_124.field_1065));
        preview.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470(o.count + "x @ " + ProtectionEconomyUtil.formatMoney(o.unitPrice))
                        .method_27692(class_124.field_1054),
                class_2561.method_43470("Buyer: " + o.buyerName).method_27692(class_124.field_1080)
        )));
        inv.method_5447(4, preview);

        // Dynamic deposit rows based on requested count (max 27 slots).
        Set<Integer> drop = new HashSet<>();
        // One row of nine per 64 requested, rounded up, kept between 9 and 27 cells. Example:
        // count 100 gives (100+63)/64 = 2 rows, cells 9 to 26; count 1 gives 9; count 300 gives
        // 45, capped to 27.
        int dropSlots = Math.min(27, Math.max(9, ((o.count + 63) / 64) * 9));
        for (int sl = 9; sl < 9 + dropSlots && sl < 36; sl++) {
            inv.method_5447(sl, class_1799.field_8037);
            drop.add(sl);
        }

        inv.method_5447(49, named(class_1802.field_8839, "Deliver", class_124.field_1060,
                class_2561.method_43470("Fill the empty rows with matching items.").method_27692(class_124.field_1080),
                class_2561.method_43470("Big orders get more slots.").method_27692(class_124.field_1063)));
        // Collects the non-empty stacks in the deposit cells of the open menu; drop is a HashSet,
        // so they come in no fixed slot order.
        btns.put(49, p -> {
            List<class_1799> piles = new ArrayList<>();
            try {
                for (int sl : drop) {
                    class_1799 st = p.field_7512.method_7611(sl).method_7677();
                    if (st != null && !st.method_7960()) {
                        piles.add(st);
                    }
                }
            } catch (Throwable ignored) {
            }
            // When the deposit cells held nothing, the non-empty stack from p.method_6047() is
            // offered instead.
            if (piles.isEmpty() && !p.method_6047().method_7960()) {
                piles.add(p.method_6047());
            }
            // After delivery the order list replaces this screen, and the close logic hands back
            // whatever is still in the deposit cells.
            ProtectionOrderSystems.fillFromStacks(p, orderId, piles);
            openOrders(p, 0);
        });

        // Only the buyer, matched by UUID string, gets a Cancel button at cell 47.
        if (player.method_5667().toString().equals(o.buyerUuid)) {
            inv.method_5447(47, named(class_1802.field_8077, "Cancel my order", class_124.field_1061));
            btns.put(47, p -> {
                ProtectionOrderSystems.cancel(p, orderId);
                openOrders(p, 0);
            });
        }

        inv.method_5447(45, named(class_1802.field_8107, "Back", class_124.field_1054));
        btns.put(45, p -> openOrders(p, 0));

        openPlaceMany(player, class_2561.method_43470("Fill order #" + orderId).method_27692(class_124.field_1064), inv, btns, drop);
    }

    /* --- Auction --- */

    public static void openAh(class_3222 player, int page) {
        // Auction listings are filtered on display name and seller name only, with the same null
        // and case handling as the order search.
        Session s = ses(player.method_5667());
        List<ProtectionEconomyState.AuctionListing> all = new ArrayList<>(ProtectionEconomyState.auctions());
        String q = s.ahQuery == null ? "" : s.ahQuery.toLowerCase(Locale.ROOT).trim();
        if (!q.isEmpty()) {
            all.removeIf(l -> {
                String blob = (l.displayName() + " " + l.sellerName()).toLowerCase(Locale.ROOT);
                return !blob.contains(q);
            });
        }
        // Uses the player's name, not UUID, because listings are matched by sellerName.
        applyAhSort(all, s.ahSort, player.method_5477().getString());

        int maxPage = Math.max(0, (all.size() - 1) / PAGE);
        int safe = Math.max(0, Math.min(page, maxPage));
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Click> btns = new HashMap<>();
        fillGlass(inv);

        MinecraftServer server = player.method_51469().method_8503();
        for (int i = 0; i < PAGE && safe * PAGE + i < all.size(); i++) {
            ProtectionEconomyState.AuctionListing l = all.get(safe * PAGE + i);
            // An empty stack from stackForListing falls back to a fixed placeholder icon.
            class_1799 icon = ProtectionEconomyState.stackForListing(server, l);
            if (icon.method_7960()) {
                icon = new class_1799(class_1802.field_8077);
            }
            icon.method_57379(class_9334.field_49631,
                    class_2561.method_43470("#" + l.id() + " " + l.displayName()).method_27692(class_124.field_1065));
            icon.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470("Seller: " + l.sellerName()).method_27692(class_124.field_1080),
                    class_2561.method_43470("Count: " + l.count()).method_27692(class_124.field_1080),
                    class_2561.method_43470("Price: ").method_27692(class_124.field_1080)
                            .method_10852(ProtectionEconomyUtil.moneyText(l.price())),
                    class_2561.method_43470("Click to buy.").method_27692(class_124.field_1060)
            )));
            inv.method_5447(i, icon);
            int id = l.id();
            // Tries the purchase with the listing id captured at build time and reports OK or the
            // failing result by name in chat.
            btns.put(i, p -> {
                var r = ProtectionEconomyState.buyAuction(p.method_51469().method_8503(), p, id);
                if (r == ProtectionEconomyState.BuyResult.OK) {
                    p.method_7353(class_2561.method_43470("Bought #" + id).method_27692(class_124.field_1060), false);
                } else {
                    p.method_7353(class_2561.method_43470("Buy failed: " + r).method_27692(class_124.field_1061), false);
                }
                // Reopens the same page so the list reflects the purchase; if the list got
                // shorter, the clamp moves the page back into range.
                openAh(p, safe);
            });
        }

        putNav(inv, btns, safe, maxPage, p -> openAh(p, safe - 1), p -> openAh(p, safe + 1));
        inv.method_5447(46, named(class_1802.field_8251, "Search: " + (q.isEmpty() ? "(all)" : q), class_124.field_1075,
                class_2561.method_43470("Type /ah <text> to search.").method_27692(class_124.field_1080),
                class_2561.method_43470("Click to clear.").method_27692(class_124.field_1054)));
        btns.put(46, p -> {
            ses(p.method_5667()).ahQuery = "";
            openAh(p, 0);
        });
        inv.method_5447(47, named(class_1802.field_8239, "Sort: " + s.ahSort.name().toLowerCase(Locale.ROOT), class_124.field_1054,
                class_2561.method_43470("Click to cycle newest/cheap/expensive/mine/others.").method_27692(class_124.field_1080)));
        btns.put(47, p -> {
            ses(p.method_5667()).ahSort = next(ses(p.method_5667()).ahSort);
            openAh(p, 0);
        });
        // Cell 45 leads back to the order list at page 0.
        inv.method_5447(45, named(class_1802.field_8674, "Orders", class_124.field_1060));
        btns.put(45, p -> openOrders(p, 0));

        openLocked(player, class_2561.method_43470("Auction House" + (q.isEmpty() ? "" : " — " + q))
                .method_27692(class_124.field_1065), inv, btns);
    }

    /**
     * Only stores the search, with null turned into empty; the next openAh applies it, and nothing
     * is reopened here.
     */
    public static void setAhQuery(class_3222 player, String q) {
        ses(player.method_5667()).ahQuery = q == null ? "" : q;
    }

    /* --- helpers --- */

    private static Sort next(Sort s) {
        // Wraps around: OTHERS, ordinal 4, gives (4+1) % 5 = 0, NEWEST.
        Sort[] v = Sort.values();
        return v[(s.ordinal() + 1) % v.length];
    }

    /**
     * List.sort is stable, so entries with equal keys keep their order from the copied list.
     */
    private static void applyOrderSort(List<ProtectionOrderSystems.Order> list, Sort sort, String uuid) {
        switch (sort) {
            case CHEAP -> list.sort(Comparator.comparingLong(o -> o.unitPrice));
            case EXPENSIVE -> list.sort(Comparator.<ProtectionOrderSystems.Order>comparingLong(o -> o.unitPrice).reversed());
            // Own orders first, then newest first within each group by sorting on the negated
            // createdAt; OTHERS flips only the group key.
            case MINE -> list.sort(Comparator.<ProtectionOrderSystems.Order, Integer>comparing(o -> uuid.equals(o.buyerUuid) ? 0 : 1)
                    .thenComparingLong(o -> -o.createdAt));
            case OTHERS -> list.sort(Comparator.<ProtectionOrderSystems.Order, Integer>comparing(o -> uuid.equals(o.buyerUuid) ? 1 : 0)
                    .thenComparingLong(o -> -o.createdAt));
            default -> list.sort(Comparator.<ProtectionOrderSystems.Order>comparingLong(o -> o.createdAt).reversed());
        }
    }

    /**
     * CHEAP and EXPENSIVE rank by per-item price with integer division: price 1000 for 3 items
     * ranks as 333, and a count of 0 is treated as 1. MINE and OTHERS have no second key, so each
     * group keeps the source order.
     */
    private static void applyAhSort(List<ProtectionEconomyState.AuctionListing> list, Sort sort, String name) {
        switch (sort) {
            case CHEAP -> list.sort(Comparator.comparingLong(l -> l.price() / Math.max(1, l.count())));
            case EXPENSIVE -> list.sort(Comparator.<ProtectionEconomyState.AuctionListing>comparingLong(l -> l.price() / Math.max(1, l.count())).reversed());
            case MINE -> list.sort(Comparator.<ProtectionEconomyState.AuctionListing, Integer>comparing(l -> name.equalsIgnoreCase(l.sellerName()) ? 0 : 1));
            case OTHERS -> list.sort(Comparator.<ProtectionEconomyState.AuctionListing, Integer>comparing(l -> name.equalsIgnoreCase(l.sellerName()) ? 1 : 0));
            // The default auction order is newest first, by listing id, highest first.
            default -> list.sort(Comparator.<ProtectionEconomyState.AuctionListing>comparingInt(l -> l.id()).reversed());
        }
    }

    /**
     * Cell 49 always shows a one-based label, for example page 0 of max 2 reads Page 1/3; arrows
     * appear only when a page exists in that direction.
     */
    private static void putNav(class_1277 inv, Map<Integer, Click> btns, int page, int max,
                               Click prev, Click next) {
        if (page > 0) {
            inv.method_5447(48, named(class_1802.field_8107, "Previous", class_124.field_1054));
            btns.put(48, prev);
        }
        inv.method_5447(49, named(class_1802.field_8895, "Page " + (page + 1) + "/" + (max + 1), class_124.field_1068));
        if (page < max) {
            inv.method_5447(50, named(class_1802.field_8107, "Next", class_124.field_1054));
            btns.put(50, next);
        }
    }

    /**
     * Fills only the control rows, each cell with its own copy of the filler, and leaves the 36
     * entry cells empty.
     */
    private static void fillGlass(class_1277 inv) {
        class_1799 g = named(class_1802.field_8871, " ", class_124.field_1063);
        for (int i = PAGE; i < SIZE; i++) {
            inv.method_5447(i, g.method_7972());
        }
    }

    /**
     * Builds a named stack; lore is set only when at least one line is given.
     */
    private static class_1799 named(class_1792 item, String name, class_124 color, class_2561... lore) {
        class_1799 s = new class_1799(item);
        s.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(color));
        if (lore.length > 0) {
            s.method_57379(class_9334.field_49632, new class_9290(List.of(lore)));
        }
        return s;
    }

    /**
     * Each opener wraps the prepared container and button map in a LockedHandler and differs only
     * in its free cells: none here, one for the editor's sample, a set for the fill deposits.
     */
    private static void openLocked(class_3222 player, class_2561 title, class_1277 inv,
                                   Map<Integer, Click> btns) {
        player.method_17355(new class_747((id, pinv, ign) ->
                new LockedHandler(id, pinv, inv, btns, Set.of()), title));
    }

    private static void openPlace(class_3222 player, class_2561 title, class_1277 inv,
                                  Map<Integer, Click> btns, int freeSlot) {
        player.method_17355(new class_747((id, pinv, ign) ->
                new LockedHandler(id, pinv, inv, btns, Set.of(freeSlot)), title));
    }

    private static void openPlaceMany(class_3222 player, class_2561 title, class_1277 inv,
                                      Map<Integer, Click> btns, Set<Integer> freeSlots) {
        player.method_17355(new class_747((id, pinv, ign) ->
                new LockedHandler(id, pinv, inv, btns, freeSlots), title));
    }

    /**
     * An action receives the player whose click triggered it.
     */
    private interface Click { void run(class_3222 p); }

    /**
     * Menu handler used by every screen here; buttons and free cells are fixed when it is built.
     */
    private static final class LockedHandler extends class_1707 {
        private final Map<Integer, Click> buttons;
        private final Set<Integer> freeSlots;

        private LockedHandler(int syncId, class_1661 pinv, class_1277 inv,
                              Map<Integer, Click> buttons, Set<Integer> freeSlots) {
            super(class_3917.field_17327, syncId, pinv, inv, 6);
            this.buttons = buttons;
            // A null free set becomes empty, so the contains and iteration calls below never need
            // a null check.
            this.freeSlots = freeSlots == null ? Set.of() : freeSlots;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Free cells get the default click behavior, but only for server players; any other
            // player falls through to the locked branch below.
            if (freeSlots.contains(slotIndex) && player instanceof class_3222) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            // Every other menu cell runs its button if it has one and returns without default
            // handling, so filler and icons cannot be taken; indices outside 0 to 53 reach the
            // default handling.
            if (slotIndex >= 0 && slotIndex < SIZE) {
                Click click = buttons.get(slotIndex);
                if (click != null && player instanceof class_3222 sp) {
                    click.run(sp);
                }
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Shift-click moves only from player-inventory slots, and only into the free slots;
            // every other quick-move returns empty, so nothing can be shifted out of the menu's own
            // slots or into its locked ones.
            if (!freeSlots.isEmpty() && slot >= SIZE) {
                // Offers the player's stack to each free cell as a one-cell range, keeping a copy
                // from before. If the count did not change, empty is returned; otherwise the
                // pre-move copy, for example 64 items of which 40 moved returns the 64-item copy.
                class_1799 stack = method_7611(slot).method_7677();
                class_1799 before = stack.method_7972();
                for (int sl : freeSlots) method_7616(stack, sl, sl + 1, false);
                return stack.method_7947() == before.method_7947() ? class_1799.field_8037 : before;
            }
            return class_1799.field_8037;
        }

        @Override
        public void method_7595(class_1657 player) {
            // What is left in the free slots (deposits the order did not take, the sample) goes
            // back to the player when the screen closes or another replaces it; each cell is
            // emptied before the stack is handed out, so it cannot be returned twice.
            for (int sl : freeSlots) {
                // Reads and then clears the cell before giving the stack to the player's
                // method_31548().method_7398, so a second run finds it empty.
                class_1799 st = method_7629().method_5438(sl);
                method_7629().method_5447(sl, class_1799.field_8037);
                player.method_31548().method_7398(st);
            }
            // The base close logic runs only after the free cells have been emptied.
            super.method_7595(player);
        }
    }
}
