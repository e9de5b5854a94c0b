/*
 * Runs a server-side economy: balances, a daily reward, player-to-player payments, an auction
 * house, a priced item shop with stock, admin balance edits and a scoreboard objective kept in a
 * display slot. register loads config, builds the command tree, and hooks four server events:
 * start reloads config, prices and saved state and then draws the scoreboard; stop saves state;
 * join makes sure the player has an account; each tick may redraw or autosave. Command handlers
 * check the matching enable flag and hand money, listing and stock changes to
 * ProtectionEconomyState and ProtectionShopStockSystems, or open the GUI classes. They then
 * message the player and call updateScoreboard, so the shown counts follow the change without
 * waiting for the next timed redraw. The static ticks counter is the only mutable state held in
 * this class.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_269;
import net.minecraft.class_274;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.class_8646;
import net.minecraft.class_9014;
import net.minecraft.class_9015;
import net.minecraft.class_9020;
import net.minecraft.server.MinecraftServer;

public final class ProtectionEconomySystems {
    /**
     * Both the lookup and the creation in updateScoreboard use this name, so later redraws, and a
     * restart that kept the scoreboard, find the existing objective instead of making another one.
     */
    private static final String SCOREBOARD_OBJECTIVE = "lifesteal44440";
    /**
     * Counts END_SERVER_TICK callbacks since register ran. The 40-tick redraw and the autosave
     * interval both test it with modulo, so they share one counter and it is never reset.
     */
    private static int ticks;

    /**
     * Everything here is static, so the private constructor blocks instances.
     */
    private ProtectionEconomySystems() {
    }

    /**
     * Each call adds another set of event listeners and another command-registration callback, so
     * it is meant to run once during mod setup.
     */
    public static void register() {
        // Config is read here so values exist before the server starts. It is read again at
        // SERVER_STARTED, which picks up edits made in between.
        ProtectionEconomyConfig.load();
        registerCommands();

        // The order matters: updateScoreboard reads config values and
        // ProtectionEconomyState.auctionCount(), so it runs only after config, prices and state
        // are loaded.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            ProtectionEconomyConfig.load();
            ProtectionPriceRegistry.load();
            ProtectionEconomyState.load(server);
            updateScoreboard(server);
        });
        // Saving on stop keeps the changes made since the last autosave.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> ProtectionEconomyState.save());
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
            // The connection handler's field_14140 is passed to ensurePlayer, so a first-time
            // joiner gets an account entry before anything reads their balance.
            ProtectionEconomyState.ensurePlayer(handler.field_14140);
            updateScoreboard(server);
        });
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            // At the standard 20 ticks per second, 40 ticks redraws the scoreboard every two
            // seconds.
            if (ticks % 40 == 0) {
                updateScoreboard(server);
            }
            // Seconds are turned into ticks: for example, 300 seconds gives 6000, so state is
            // saved on every 6000th tick. autosaveSeconds() must return a positive value, because
            // the product is used as a divisor.
            if (ticks % (ProtectionEconomyConfig.autosaveSeconds() * 20) == 0) {
                ProtectionEconomyState.save();
            }
        });
    }

    private static void registerCommands() {
        // Fabric may run this callback more than once, and each run builds the whole tree on the
        // dispatcher it is given.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Bare /balance is open to everyone. The player-argument branch carries
            // canAdminEconomy through requires, so only admins can read another player's balance.
            dispatcher.register(class_2170.method_9247("balance")
                    .executes(ProtectionEconomySystems::showOwnBalance)
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .requires(ProtectionEconomySystems::canAdminEconomy)
                            .executes(ProtectionEconomySystems::showOtherBalance)));
            // The bal and money aliases get only the own-balance form, with no player argument.
            dispatcher.register(class_2170.method_9247("bal")
                    .executes(ProtectionEconomySystems::showOwnBalance));
            dispatcher.register(class_2170.method_9247("money")
                    .executes(ProtectionEconomySystems::showOwnBalance));
            dispatcher.register(class_2170.method_9247("daily")
                    .executes(ProtectionEconomySystems::claimDaily));
            // The amount is taken as a single word and parsed by ProtectionEconomyUtil.parseMoney
            // rather than as an integer argument, so its accepted formats are set there.
            dispatcher.register(class_2170.method_9247("pay")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("amount", StringArgumentType.word())
                                    .executes(ProtectionEconomySystems::pay))));

            // /ah adds a free-text branch on top of the shared auction tree. Brigadier picks a
            // literal child when the next word matches it, so /ah list or /ah sell still reach
            // those subcommands, and any other text becomes a search query.
            dispatcher.register(auctionRoot("ah")
                    .then(class_2170.method_9244("text", StringArgumentType.greedyString())
                            .executes(context -> {
                                class_3222 player = context.getSource().method_9207();
                                // The query is stored before the GUI opens, so the first page it
                                // draws, page 0, already uses it.
                                ProtectionMarketGui.setAhQuery(player, StringArgumentType.getString(context, "text"));
                                ProtectionMarketGui.openAh(player, 0);
                                return 1;
                            })));
            // /auction gets the same subcommands as /ah, but without the free-text search branch.
            dispatcher.register(auctionRoot("auction"));
            dispatcher.register(shopRoot("shop"));
            dispatcher.register(class_2170.method_9247("sellgui")
                    .executes(ProtectionEconomySystems::openSellGui));
            // canAdminEconomy sits on the eco root, so it gates reload, set, give and take
            // together.
            dispatcher.register(class_2170.method_9247("eco")
                    .requires(ProtectionEconomySystems::canAdminEconomy)
                    .then(class_2170.method_9247("reload")
                            .executes(ProtectionEconomySystems::reloadEconomy))
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", StringArgumentType.word())
                                            .executes(ProtectionEconomySystems::ecoSet))))
                    .then(class_2170.method_9247("give")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", StringArgumentType.word())
                                            .executes(ProtectionEconomySystems::ecoGive))))
                    .then(class_2170.method_9247("take")
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                    .then(class_2170.method_9244("amount", StringArgumentType.word())
                                            .executes(ProtectionEconomySystems::ecoTake)))));
        });
    }

    /**
     * Builds the auction subcommands shared by /ah and /auction. Both page and id use integer(1),
     * so Brigadier rejects zero or negative values before any handler runs.
     */
    private static LiteralArgumentBuilder<class_2168> auctionRoot(String name) {
        return class_2170.method_9247(name)
                .executes(ProtectionEconomySystems::openAuctionGui)
                .then(class_2170.method_9247("gui")
                        .executes(ProtectionEconomySystems::openAuctionGui))
                .then(class_2170.method_9247("list")
                        .executes(ProtectionEconomySystems::listAuctions)
                        .then(class_2170.method_9244("page", IntegerArgumentType.integer(1))
                                .executes(ProtectionEconomySystems::listAuctions)))
                .then(class_2170.method_9247("my")
                        .executes(ProtectionEconomySystems::listOwnAuctions))
                .then(class_2170.method_9247("sell")
                        .then(class_2170.method_9244("price", StringArgumentType.word())
                                .executes(ProtectionEconomySystems::sellAuction)))
                .then(class_2170.method_9247("buy")
                        .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                                .executes(ProtectionEconomySystems::buyAuction)))
                .then(class_2170.method_9247("cancel")
                        .then(class_2170.method_9244("id", IntegerArgumentType.integer(1))
                                .executes(ProtectionEconomySystems::cancelAuction)));
    }

    /**
     * Builds the /shop tree. The category argument suggests ProtectionPriceRegistry.categories().
     * The buy argument is greedy so one string can hold an item id plus an optional amount for
     * parseShopBuy, and it suggests ProtectionPriceRegistry.ids(). sell hand takes an optional
     * amount of at least 1.
     */
    private static LiteralArgumentBuilder<class_2168> shopRoot(String name) {
        return class_2170.method_9247(name)
                .executes(ProtectionEconomySystems::openShopGui)
                .then(class_2170.method_9247("gui")
                        .executes(ProtectionEconomySystems::openShopGui))
                .then(class_2170.method_9247("categories")
                        .executes(ProtectionEconomySystems::showShopCategories))
                .then(class_2170.method_9247("category")
                        .then(class_2170.method_9244("name", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.categories(), builder))
                                .executes(ProtectionEconomySystems::showShopCategory)))
                .then(class_2170.method_9247("buy")
                        .then(class_2170.method_9244("query", StringArgumentType.greedyString())
                                .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
                                .executes(ProtectionEconomySystems::shopBuy)))
                .then(class_2170.method_9247("sell")
                        .then(class_2170.method_9247("hand")
                                .executes(ProtectionEconomySystems::shopSellHand)
                                .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                                        .executes(ProtectionEconomySystems::shopSellHand))));
    }

    /**
     * Returning 0 after the disabled message tells the dispatcher the command did nothing.
     * method_9207 can throw CommandSyntaxException, which is why every handler that calls it
     * declares that exception.
     */
    private static int openShopGui(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.shopEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Server shop is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        ProtectionEconomyGui.openShopCategories(player);
        return 1;
    }

    /**
     * Uses the shop enable flag, not a separate one, so turning off the shop also blocks /sellgui.
     */
    private static int openSellGui(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.shopEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Server shop is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        ProtectionSellGui.open(player);
        return 1;
    }

    /**
     * The GUI opens on page 0, while the text listing in listAuctions counts pages from 1.
     */
    private static int openAuctionGui(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        ProtectionEconomyGui.openAuction(player, 0);
        return 1;
    }

    /**
     * ensurePlayer runs before getBalance, so there is an account to read for the method_5667 key.
     */
    private static int showOwnBalance(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (economyDisabled(context.getSource())) {
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        ProtectionEconomyState.ensurePlayer(player);
        send(player, class_2561.method_43470("Balance: ")
                .method_27692(class_124.field_1080)
                .method_10852(ProtectionEconomyUtil.moneyText(ProtectionEconomyState.getBalance(player.method_5667()))));
        return 1;
    }

    /**
     * The reply goes to the command source instead of a player, so a non-player source that passes
     * canAdminEconomy can also read balances.
     */
    private static int showOtherBalance(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (economyDisabled(context.getSource())) {
            return 0;
        }
        class_3222 player = class_2186.method_9315(context, "player");
        context.getSource().method_9226(() -> class_2561.method_43470(player.method_5477().getString() + " balance: ")
                .method_27692(class_124.field_1080)
                .method_10852(ProtectionEconomyUtil.moneyText(ProtectionEconomyState.getBalance(player.method_5667()))), false);
        return 1;
    }

    /**
     * ProtectionEconomyState.claimDaily decides whether today's reward is still open. The message
     * shows the configured dailyAmount, not a value returned by the claim.
     */
    private static int claimDaily(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (economyDisabled(context.getSource())) {
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        if (!ProtectionEconomyState.claimDaily(player)) {
            send(player, class_2561.method_43470("You already claimed today's daily reward.")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        send(player, class_2561.method_43470("Daily claimed: ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(ProtectionEconomyConfig.dailyAmount())));
        // Redraws now rather than waiting up to 40 ticks for the timed refresh.
        updateScoreboard(context.getSource().method_9211());
        return 1;
    }

    /**
     * The amount is parsed before the self-payment check, so a bad amount fails first.
     */
    private static int pay(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (economyDisabled(context.getSource())) {
            return 0;
        }
        class_3222 sender = context.getSource().method_9207();
        class_3222 target = class_2186.method_9315(context, "player");
        long amount = ProtectionEconomyUtil.parseMoney(StringArgumentType.getString(context, "amount"));
        // The method_5667 keys are compared, the same keys the balances are stored under.
        if (sender.method_5667().equals(target.method_5667())) {
            send(sender, class_2561.method_43470("You cannot pay yourself.")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        // The target is credited only after withdraw succeeds, so they never receive money the
        // sender was not charged.
        if (!ProtectionEconomyState.withdraw(sender.method_5667(), amount)) {
            send(sender, class_2561.method_43470("You do not have enough money.")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        ProtectionEconomyState.addBalance(target.method_5667(), amount);
        send(sender, class_2561.method_43470("Paid ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(amount))
                .method_10852(class_2561.method_43470(" to " + target.method_5477().getString() + ".")));
        send(target, class_2561.method_43470(sender.method_5477().getString() + " paid you ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(amount))
                .method_10852(class_2561.method_43470(".")));
        updateScoreboard(context.getSource().method_9211());
        return 1;
    }

    /**
     * createAuction returns null when it cannot make a listing, and the handler reports that as an
     * empty hand.
     */
    private static int sellAuction(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        long price = ProtectionEconomyUtil.parseMoney(StringArgumentType.getString(context, "price"));
        ProtectionEconomyState.AuctionListing listing = ProtectionEconomyState.createAuction(context.getSource().method_9211(), player, price);
        if (listing == null) {
            send(player, class_2561.method_43470("Hold the item you want to sell.")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        send(player, class_2561.method_43470("Listed #")
                .method_27692(class_124.field_1060)
                .method_10852(class_2561.method_43470(Integer.toString(listing.id()))
                        .method_27692(class_124.field_1054))
                .method_10852(class_2561.method_43470(" " + listing.count() + "x " + listing.displayName() + " for "))
                .method_10852(ProtectionEconomyUtil.moneyText(price))
                .method_10852(class_2561.method_43470(".")));
        updateScoreboard(context.getSource().method_9211());
        // Returns the new listing id as the command result, so listing #12 makes the command
        // return 12.
        return listing.id();
    }

    /**
     * Only OK returns 1. Each other BuyResult sends its own message and falls through to return 0.
     */
    private static int buyAuction(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        int id = IntegerArgumentType.getInteger(context, "id");
        ProtectionEconomyState.BuyResult result = ProtectionEconomyState.buyAuction(context.getSource().method_9211(), player, id);
        switch (result) {
            case OK -> {
                send(player, class_2561.method_43470("Bought auction #" + id + ".")
                        .method_27692(class_124.field_1060));
                updateScoreboard(context.getSource().method_9211());
                return 1;
            }
            case NOT_FOUND -> send(player, class_2561.method_43470("Auction #" + id + " does not exist.")
                    .method_27692(class_124.field_1061));
            case OWN_LISTING -> send(player, class_2561.method_43470("You cannot buy your own auction.")
                    .method_27692(class_124.field_1061));
            case NO_MONEY -> send(player, class_2561.method_43470("You do not have enough money.")
                    .method_27692(class_124.field_1061));
            case BROKEN_ITEM -> send(player, class_2561.method_43470("That listing had invalid item data and was removed.")
                    .method_27692(class_124.field_1061));
        }
        return 0;
    }

    /**
     * Same pattern as buyAuction: OK returns 1, while NOT_FOUND and NOT_OWNER send a message and
     * return 0.
     */
    private static int cancelAuction(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        int id = IntegerArgumentType.getInteger(context, "id");
        ProtectionEconomyState.CancelResult result = ProtectionEconomyState.cancelAuction(context.getSource().method_9211(), player, id);
        switch (result) {
            case OK -> {
                send(player, class_2561.method_43470("Cancelled auction #" + id + ".")
                        .method_27692(class_124.field_1060));
                updateScoreboard(context.getSource().method_9211());
                return 1;
            }
            case NOT_FOUND -> send(player, class_2561.method_43470("Auction #" + id + " does not exist.")
                    .method_27692(class_124.field_1061));
            case NOT_OWNER -> send(player, class_2561.method_43470("That is not your auction.")
                    .method_27692(class_124.field_1061));
        }
        return 0;
    }

    private static int listAuctions(CommandContext<class_2168> context) {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        // The page argument exists only on the longer command form. hasArgument is checked first
        // because IntegerArgumentType.getInteger throws when the argument is absent.
        int page = hasArgument(context, "page") ? IntegerArgumentType.getInteger(context, "page") : 1;
        List<ProtectionEconomyState.AuctionListing> listings = ProtectionEconomyState.auctions();
        sendAuctionPage(context.getSource(), listings, page, "Auction House");
        // The result is the total number of listings, not the up to eight shown on this page.
        return listings.size();
    }

    private static int listOwnAuctions(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.auctionEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Auction house is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        List<ProtectionEconomyState.AuctionListing> listings = ProtectionEconomyState.auctionsFor(player.method_5667());
        // Always shows page 1, so at most the first eight of the player's listings appear.
        sendAuctionPage(context.getSource(), listings, 1, "Your Auctions");
        return listings.size();
    }

    /**
     * Clamps the requested page into range and prints a header plus up to pageSize lines. For
     * example, 17 listings give maxPage 3, and page 5 becomes safePage 3 with start 16 and end 17,
     * so one line is printed. An empty list still gives maxPage 1, so the header reads page 1/1
     * and the usage hint follows.
     */
    private static void sendAuctionPage(class_2168 source, List<ProtectionEconomyState.AuctionListing> listings, int page, String title) {
        int pageSize = 8;
        int maxPage = Math.max(1, (int) Math.ceil((double) listings.size() / pageSize));
        int safePage = Math.max(1, Math.min(page, maxPage));
        int start = (safePage - 1) * pageSize;
        int end = Math.min(listings.size(), start + pageSize);

        source.method_9226(() -> class_2561.method_43470(title + " page " + safePage + "/" + maxPage)
                .method_27695(class_124.field_1065, class_124.field_1067), false);

        if (listings.isEmpty()) {
            source.method_9226(() -> class_2561.method_43470("No listings yet. Use /ah sell <price> while holding an item.")
                    .method_27692(class_124.field_1080), false);
            return;
        }

        for (int i = start; i < end; i++) {
            ProtectionEconomyState.AuctionListing listing = listings.get(i);
            // listing is a fresh local on each pass, so each supplier lambda captures its own
            // entry.
            source.method_9226(() -> class_2561.method_43470("#" + listing.id() + " ")
                    .method_27692(class_124.field_1054)
                    .method_10852(class_2561.method_43470(listing.count() + "x " + listing.displayName())
                            .method_27692(class_124.field_1068))
                    .method_10852(class_2561.method_43470(" by " + listing.sellerName() + " - ")
                            .method_27692(class_124.field_1080))
                    .method_10852(ProtectionEconomyUtil.moneyText(listing.price())), false);
        }
    }

    private static int showShopCategories(CommandContext<class_2168> context) {
        if (!ProtectionEconomyConfig.shopEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Server shop is disabled."));
            return 0;
        }
        // The first flag places a comma before every category except the first. "gear" gets a
        // different color from the rest.
        class_5250 text = class_2561.method_43470("Shop categories: ").method_27692(class_124.field_1065);
        boolean first = true;
        for (String category : ProtectionPriceRegistry.categories()) {
            if (!first) {
                text.method_10852(class_2561.method_43470(", ").method_27692(class_124.field_1080));
            }
            first = false;
            text.method_10852(class_2561.method_43470(category)
                    .method_27692(category.equals("gear") ? class_124.field_1075 : class_124.field_1068));
        }
        context.getSource().method_9226(() -> text, false);
        context.getSource().method_9226(() -> class_2561.method_43470("Use /shop category gear, /shop buy <item> <amount>, /shop sell hand, or /sellgui.")
                .method_27692(class_124.field_1080), false);
        // categories() is called again for the result, so the count comes from the registry at
        // return time.
        return ProtectionPriceRegistry.categories().size();
    }

    private static int showShopCategory(CommandContext<class_2168> context) {
        // Lowercasing with Locale.ROOT keeps the result the same whatever the server's default
        // locale is.
        String category = StringArgumentType.getString(context, "name").toLowerCase(Locale.ROOT);
        // When the source's method_9228 is a class_3222, that player gets the GUI page 0 and the
        // command returns the entry count. Any other source falls through to the text listing.
        if (context.getSource().method_9228() instanceof class_3222 player) {
            ProtectionEconomyGui.openShopCategory(player, category, 0);
            return ProtectionPriceRegistry.entriesInCategory(category).size();
        }
        List<Map.Entry<String, ProtectionPriceRegistry.PriceEntry>> entries = ProtectionPriceRegistry.entriesInCategory(category);
        context.getSource().method_9226(() -> class_2561.method_43470("Category: " + category
                        + (category.equals("gear") ? " (icon: enchanted netherite sword)" : ""))
                .method_27692(class_124.field_1065), false);
        if (entries.isEmpty()) {
            context.getSource().method_9226(() -> class_2561.method_43470("No items in that category.")
                    .method_27692(class_124.field_1061), false);
            return 0;
        }

        // The text listing is capped at 12 rows. For example, 30 entries print 12 rows and then
        // "Showing 12 of 30".
        int shown = Math.min(12, entries.size());
        for (int i = 0; i < shown; i++) {
            Map.Entry<String, ProtectionPriceRegistry.PriceEntry> entry = entries.get(i);
            context.getSource().method_9226(() -> class_2561.method_43470(entry.getKey())
                    .method_27692(class_124.field_1068)
                    .method_10852(class_2561.method_43470(" buy ").method_27692(class_124.field_1080))
                    .method_10852(ProtectionEconomyUtil.moneyText(entry.getValue().buy()))
                    .method_10852(class_2561.method_43470(" sell ").method_27692(class_124.field_1080))
                    .method_10852(ProtectionEconomyUtil.moneyText(entry.getValue().sell())), false);
        }
        if (entries.size() > shown) {
            context.getSource().method_9226(() -> class_2561.method_43470("Showing " + shown + " of " + entries.size()
                            + " items. Use tab-complete with /shop buy for the full list.")
                    .method_27692(class_124.field_1080), false);
        }
        return entries.size();
    }

    private static int shopBuy(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        ParsedShopBuy parsed = parseShopBuy(StringArgumentType.getString(context, "query"));
        if (parsed == null) {
            send(player, class_2561.method_43470("Use /shop buy <item_id> [amount]. Example: /shop buy minecraft:diamond 1")
                    .method_27692(class_124.field_1061));
            return 0;
        }
        // On success the command result is the bought amount, for example 5 for "/shop buy
        // minecraft:diamond 5".
        return buyShopItem(player, context.getSource().method_9211(), parsed.itemId, parsed.amount) ? parsed.amount : 0;
    }

    /**
     * Stock is reserved through tryConsume before any money moves, so each later failure path must
     * hand both the stock and, once withdrawn, the money back. A false from tryConsume returns
     * without a message from this method.
     */
    public static boolean buyShopItem(class_3222 player, MinecraftServer server, String itemId, int amount) {
        if (!ProtectionEconomyConfig.shopEnabled()) {
            send(player, class_2561.method_43470("Server shop is disabled.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // The id is lowercased before the lookup, and the lowercased id is what gets passed to
        // stock and stack creation and shown in the message.
        itemId = itemId.toLowerCase(Locale.ROOT);
        ProtectionPriceRegistry.PriceEntry entry = ProtectionPriceRegistry.get(itemId).orElse(null);
        // A missing entry and a buy price of zero or less are both refused, so sell-only items
        // can't be bought.
        if (entry == null || entry.buy() <= 0) {
            send(player, class_2561.method_43470("That item cannot be bought.")
                    .method_27692(class_124.field_1061));
            return false;
        }

        // multiplyMoney caps at Long.MAX_VALUE instead of wrapping, so a huge amount asks withdraw
        // for the largest possible total rather than a negative one.
        long total = multiplyMoney(entry.buy(), amount);
        if (!ProtectionShopStockSystems.tryConsume(server, player, itemId, amount)) {
            return false;
        }

        if (!ProtectionEconomyState.withdraw(player.method_5667(), total)) {
            // The stock taken by tryConsume is returned before the error message, since no money
            // was taken.
            ProtectionShopStockSystems.refund(server, itemId, amount);
            send(player, class_2561.method_43470("You need ")
                    .method_27692(class_124.field_1061)
                    .method_10852(ProtectionEconomyUtil.moneyText(total))
                    .method_10852(class_2561.method_43470(".")));
            return false;
        }

        int remaining = amount;
        while (remaining > 0) {
            // A one-item preview is built on each pass to check that the id makes a stack and to
            // read its method_7914 limit.
            class_1799 preview = ProtectionPriceRegistry.createStack(server, itemId, 1);
            if (preview.method_7960()) {
                // An empty preview returns the whole total to the balance and the whole amount to
                // stock.
                ProtectionEconomyState.addBalance(player.method_5667(), total);
                ProtectionShopStockSystems.refund(server, itemId, amount);
                send(player, class_2561.method_43470("That shop item is invalid for this server.")
                        .method_27692(class_124.field_1061));
                return false;
            }
            // chunk is the smallest of remaining, entry.stack() and the preview's method_7914
            // limit, but at least 1. For example, 100 with both limits at 64 hands over 64 and
            // then 36. A zero entry.stack() still moves 1 per pass, so the loop always ends.
            int chunk = Math.min(remaining, Math.max(1, Math.min(entry.stack(), preview.method_7914())));
            class_1799 stack = ProtectionPriceRegistry.createStack(server, itemId, chunk);
            // Each chunk is a new stack passed to the inventory's method_7398.
            player.method_31548().method_7398(stack);
            remaining -= chunk;
        }
        send(player, class_2561.method_43470("Bought " + amount + "x " + itemId + " for ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(total))
                .method_10852(class_2561.method_43470(".")));
        updateScoreboard(server);
        return true;
    }

    private static int shopSellHand(CommandContext<class_2168> context) throws CommandSyntaxException {
        if (!ProtectionEconomyConfig.shopEnabled()) {
            context.getSource().method_9213(class_2561.method_43470("Server shop is disabled."));
            return 0;
        }
        class_3222 player = context.getSource().method_9207();
        class_1799 held = player.method_6047();
        if (held.method_7960()) {
            send(player, class_2561.method_43470("Hold the item you want to sell.")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // With no amount given, the whole held stack is sold. A larger request is capped at the
        // held count, so asking for 64 while holding 20 sells 20.
        int amount = hasArgument(context, "amount") ? IntegerArgumentType.getInteger(context, "amount") : held.method_7947();
        amount = Math.min(amount, held.method_7947());
        // identify maps the held stack to a registry id. An empty result means no price entry
        // applies.
        var id = ProtectionPriceRegistry.identify(context.getSource().method_9211(), held);
        if (id.isEmpty()) {
            send(player, class_2561.method_43470("This item is not sellable in the server shop.")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        ProtectionPriceRegistry.PriceEntry entry = ProtectionPriceRegistry.get(id.get()).orElse(null);
        // A sell price of zero or less is refused, so buy-only items can't be sold here.
        if (entry == null || entry.sell() <= 0) {
            send(player, class_2561.method_43470("This item has no sell price.")
                    .method_27692(class_124.field_1061));
            return 0;
        }

        // The total is worked out before the stack shrinks, using the capped amount.
        long total = multiplyMoney(entry.sell(), amount);
        // The held stack shrinks first. Once it is empty, the hand slot is set to the empty stack
        // constant, and only then is the balance credited.
        held.method_7934(amount);
        if (held.method_7960()) {
            player.method_6122(class_1268.field_5808, class_1799.field_8037);
        }
        player.method_31548().method_5431();
        ProtectionEconomyState.addBalance(player.method_5667(), total);
        send(player, class_2561.method_43470("Sold " + amount + "x " + id.get() + " for ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(total))
                .method_10852(class_2561.method_43470(".")));
        updateScoreboard(context.getSource().method_9211());
        // Returns how many items were sold as the command result.
        return amount;
    }

    /**
     * Only config and prices are reloaded. Balances and auctions in ProtectionEconomyState stay as
     * they are.
     */
    private static int reloadEconomy(CommandContext<class_2168> context) {
        ProtectionConfig.load();
        ProtectionEconomyConfig.load();
        ProtectionPriceRegistry.load();
        context.getSource().method_9226(() -> class_2561.method_43470("Reloaded protection economy config and prices.")
                .method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Overwrites the balance with the parsed amount. Unlike give and take, it does not depend on
     * the old value.
     */
    private static int ecoSet(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        long amount = ProtectionEconomyUtil.parseMoney(StringArgumentType.getString(context, "amount"));
        ProtectionEconomyState.setBalance(player.method_5667(), amount);
        context.getSource().method_9226(() -> class_2561.method_43470("Set " + player.method_5477().getString() + " balance to ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(amount)), true);
        updateScoreboard(context.getSource().method_9211());
        return 1;
    }

    private static int ecoGive(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        long amount = ProtectionEconomyUtil.parseMoney(StringArgumentType.getString(context, "amount"));
        // Adds the parsed amount with no check against the current balance.
        ProtectionEconomyState.addBalance(player.method_5667(), amount);
        context.getSource().method_9226(() -> class_2561.method_43470("Gave ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(amount))
                .method_10852(class_2561.method_43470(" to " + player.method_5477().getString() + ".")), true);
        updateScoreboard(context.getSource().method_9211());
        return 1;
    }

    private static int ecoTake(CommandContext<class_2168> context) throws CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        long amount = ProtectionEconomyUtil.parseMoney(StringArgumentType.getString(context, "amount"));
        // Asks withdraw for no more than the current balance. For example, a balance of 30 and a
        // take of 50 withdraws 30, while the message still reports the requested 50.
        ProtectionEconomyState.withdraw(player.method_5667(), Math.min(amount, ProtectionEconomyState.getBalance(player.method_5667())));
        context.getSource().method_9226(() -> class_2561.method_43470("Took ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(amount))
                .method_10852(class_2561.method_43470(" from " + player.method_5477().getString() + ".")), true);
        updateScoreboard(context.getSource().method_9211());
        return 1;
    }

    /**
     * When disabled, the display slot is set to null and the method returns early, so the
     * objective stays but is not shown. When enabled, it finds or creates the objective, puts it
     * in the slot and rewrites rows 9 down to 1.
     */
    static void updateScoreboard(MinecraftServer server) {
        class_269 scoreboard = server.method_3845();
        if (!ProtectionEconomyConfig.scoreboardEnabled()) {
            scoreboard.method_1158(class_8646.field_45157, null);
            return;
        }

        class_266 objective = scoreboard.method_1170(SCOREBOARD_OBJECTIVE);
        if (objective == null) {
            // The display name comes from scoreboardTitle() only when the objective is created.
            // After a title change, only row 9 shows the new text.
            objective = scoreboard.method_1168(
                    SCOREBOARD_OBJECTIVE,
                    class_274.field_1468,
                    class_2561.method_43470(ProtectionConfig.scoreboardTitle())
                            .method_27695(class_124.field_1061, class_124.field_1067),
                    class_274.class_275.field_1472,
                    false,
                    class_9020.field_47557
            );
        }
        scoreboard.method_1158(class_8646.field_45157, objective);

        // Rows 9 to 1 are rewritten on every call, so config changes and counts such as players
        // and auctions show up at the next redraw.
        setLine(scoreboard, objective, 9, class_2561.method_43470(ProtectionConfig.scoreboardTitle())
                .method_27695(class_124.field_1061, class_124.field_1067));
        setLine(scoreboard, objective, 8, class_2561.method_43470(ProtectionConfig.scoreboardServerLine())
                .method_27692(class_124.field_1063));
        setLine(scoreboard, objective, 7, class_2561.method_43470("Players ")
                .method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(Integer.toString(server.method_3788()))
                        .method_27692(class_124.field_1060)));
        setLine(scoreboard, objective, 6, class_2561.method_43470("Auctions ")
                .method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470(Integer.toString(ProtectionEconomyState.auctionCount()))
                        .method_27692(class_124.field_1075)));
        setLine(scoreboard, objective, 5, class_2561.method_43470("Daily ")
                .method_27692(class_124.field_1068)
                .method_10852(class_2561.method_43470("$" + ProtectionEconomyUtil.formatMoney(ProtectionEconomyConfig.dailyAmount()))
                        .method_27692(class_124.field_1065)));
        setLine(scoreboard, objective, 4, class_2561.method_43470("/shop").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" opens GUI").method_27692(class_124.field_1080)));
        setLine(scoreboard, objective, 3, class_2561.method_43470("/ah").method_27692(class_124.field_1054)
                .method_10852(class_2561.method_43470(" marketplace").method_27692(class_124.field_1080)));
        setLine(scoreboard, objective, 2, class_2561.method_43470("Emerald sell nerfed").method_27692(class_124.field_1077));
        setLine(scoreboard, objective, 1, class_2561.method_43470("Fight smart.").method_27692(class_124.field_1080));
    }

    private static void setLine(class_269 scoreboard, class_266 objective, int score, class_2561 text) {
        // Each row has a fixed holder built from its score, so a redraw overwrites the same nine
        // entries instead of adding new ones.
        class_9015 holder = class_9015.method_55422("p44440_" + score);
        class_9014 access = scoreboard.method_1180(holder, objective);
        // The score positions the row, and the text is what the row displays.
        access.method_55410(score);
        access.method_55411(text);
        access.method_55412(class_9020.field_47557);
    }

    /**
     * Used as a requires predicate, so sources that fail it cannot run those command branches.
     */
    private static boolean canAdminEconomy(class_2168 source) {
        return source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199));
    }

    /**
     * Balance, daily and pay are gated by ProtectionConfig.economyEnabled(), while the shop and
     * auction handlers check the ProtectionEconomyConfig flags. On true the message is already
     * sent, so callers only return 0.
     */
    private static boolean economyDisabled(class_2168 source) {
        if (ProtectionConfig.economyEnabled()) {
            return false;
        }
        source.method_9213(class_2561.method_43470("Economy is disabled."));
        return true;
    }

    /**
     * A unit or amount of zero or less gives 0. When the product would overflow it returns
     * Long.MAX_VALUE: for example, a unit of 1e18 times 10 exceeds Long.MAX_VALUE / 10 (about
     * 9.22e17), so it saturates.
     */
    private static long multiplyMoney(long unit, int amount) {
        if (unit <= 0 || amount <= 0) {
            return 0;
        }
        if (unit > Long.MAX_VALUE / amount) {
            return Long.MAX_VALUE;
        }
        return unit * amount;
    }

    /**
     * Splits at the last space and treats the tail as the amount if it parses as an int.
     * "minecraft:diamond 5" gives minecraft:diamond and 5. "diamond" gives amount 1. "diamond abc"
     * keeps the whole string as the id with amount 1. "diamond 0" and "diamond -3" are raised to
     * 1.
     */
    private static ParsedShopBuy parseShopBuy(String query) {
        String trimmed = query == null ? "" : query.trim();
        if (trimmed.isEmpty()) {
            return null;
        }
        String itemId = trimmed;
        int amount = 1;
        int lastSpace = trimmed.lastIndexOf(' ');
        // After trimming, a space can't sit at index 0, so any space found lies after some id
        // text.
        if (lastSpace > 0) {
            String maybeAmount = trimmed.substring(lastSpace + 1).trim();
            try {
                amount = Math.max(1, Integer.parseInt(maybeAmount));
                itemId = trimmed.substring(0, lastSpace).trim();
            } catch (NumberFormatException ignored) {
                amount = 1;
            }
        }
        // An empty or blank query gives null, and shopBuy answers that with the usage message.
        return itemId.isBlank() ? null : new ParsedShopBuy(itemId, amount);
    }

    /**
     * Checks the parsed nodes for the argument's name. An optional argument's node is there only
     * when the player typed it.
     */
    private static boolean hasArgument(CommandContext<class_2168> context, String name) {
        return context.getNodes().stream()
                .anyMatch(node -> node.getNode().getName().equals(name));
    }

    private static void send(class_3222 player, class_2561 text) {
        player.method_7353(text, false);
    }

    /**
     * Holds the item id and amount, at least 1, that parseShopBuy takes from the greedy buy query.
     */
    private record ParsedShopBuy(String itemId, int amount) {
    }
}
