package com.Melrivio.Mod;

import java.util.Locale;

import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * /ah ↔ /shop gear bridge. Looks up auction listings for an exact item whose unit price
 * ({@code listing.price() / listing.count()}) is within 0–200% of the shop price, and can buy
 * them for a player.
 *
 * This class is a thin bridge: it reads the {@link ProtectionEconomyState.AuctionListing}
 * records and (for actual purchases) drives {@link ProtectionEconomyState#buyAuction}.
 */
public final class ProtectionShopAuctionBridge {
    private ProtectionShopAuctionBridge() {}

    /** A single matching auction listing, with its per-piece unit price. */
    public static final class ListingMatch {
        public final int auctionId;
        /** {@code price / count} — the AH value for one item. */
        public final long unitPrice;
        /** Full listing price. */
        public final long totalPrice;
        /** {@code max(1, count)}. */
        public final int count;

        public ListingMatch(int auctionId, long unitPrice, long totalPrice, int count) {
            this.auctionId = auctionId;
            this.unitPrice = unitPrice;
            this.totalPrice = totalPrice;
            this.count = count;
        }
    }

    /**
     * Find the cheapest listing whose resolved item id matches {@code itemId} and whose
     * unit price is within 0–200% of {@code shopUnit} (the shop-held price; if {@code shopUnit} is
     * 0 the window is open on the upper side but unit price must still be {@code >= 0}).
     *
     * @return the best {@link ListingMatch}, or {@code null} if none qualifies.
     */
    public static ListingMatch findBest(MinecraftServer server, String itemId, long shopUnit) {
        if (itemId == null || shopUnit < 0L) return null;
        ListingMatch best = null;
        try {
            for (ProtectionEconomyState.AuctionListing listing : ProtectionEconomyState.auctions()) {
                if (listing == null) continue;
                class_1799 stack = ProtectionEconomyState.stackForListing(server, listing);
                if (stack.method_7960()) continue;
                String lid = ProtectionPriceRegistry.identify(server, stack)
                        .orElseGet(() -> ProtectionItemId.bareFromStack(server, stack));
                if (lid == null) continue;
                if (!lid.equalsIgnoreCase(itemId)) continue;
                // A count of 0 or less is treated as 1, which keeps the division safe.
                int count = Math.max(1, listing.count());
                // Integer division rounds the unit price down; for example, a price of 10 for 3
                // items gives 3.
                long unit = listing.price() / count;
                if (unit < 0L) continue;
                // 0–200% band vs the shop-held price (upper bound only applies if shopUnit > 0;
                // a 0 shop price opens the band fully so any non-negative AH price qualifies).
                if (shopUnit > 0L && unit > shopUnit * 2L) continue;
                // Only a strictly lower unit price replaces the current best, so on a tie the
                // earliest listing in iteration order wins.
                if (best == null || unit < best.unitPrice) {
                    best = new ListingMatch(listing.id(), unit, listing.price(), count);
                }
            }
        } catch (Throwable ignored) {
        }
        return best;
    }

    /** True iff {@code itemId} is weapon/armor/tool gear (by price-registry category or name keywords). */
    public static boolean isGear(String itemId) {
        if (itemId == null) return false;
        String path = itemId.toLowerCase(Locale.ROOT);
        int colon = path.indexOf(':');
        if (colon >= 0) path = path.substring(colon + 1);
        // Arrows are supply, not gear.
        if (path.contains("arrow")) return false;
        // Non-gear category guards before any gear check.
        if (path.contains("golden_apple") || path.contains("totem") || path.contains("potion")
                || path.contains("pearl") || path.contains("firework") || path.contains("xp")
                || path.contains("experience") || path.contains("book")) {
            return false;
        }
        try {
            // A registry category can only say yes; items the registry does not place in a gear
            // category still fall through to the keyword check.
            ProtectionPriceRegistry.PriceEntry pe = ProtectionPriceRegistry.get(itemId).orElse(null);
            if (pe != null) {
                String cat = pe.category == null ? "" : pe.category;
                String ccat = cat.toLowerCase(Locale.ROOT);
                if (ccat.contains("gear") || ccat.contains("armor") || ccat.contains("weapon") || ccat.contains("tool")) {
                    return true;
                }
                if (pe.categories != null) for (String c : pe.categories) {
                    if (c == null) continue;
                    String cc = c.toLowerCase(Locale.ROOT);
                    if (cc.contains("gear") || cc.contains("armor") || cc.contains("weapon") || cc.contains("tool")) return true;
                }
            }
        } catch (Throwable ignored) {}
        // Vanilla gear keywords, for gear the registry does not categorise.
        return path.contains("helmet") || path.contains("chestplate") || path.contains("leggings")
                || path.contains("boots") || path.contains("sword") || path.contains("axe")
                || path.contains("pickaxe") || path.contains("shovel") || path.contains("hoe")
                || path.contains("mace") || path.contains("trident") || path.contains("bow")
                || path.contains("crossbow") || path.contains("elytra") || path.contains("shield");
    }

    /**
     * Same as {@link #buyGearFromAh}.
     */
    public static boolean buyFromAh(class_3222 player, MinecraftServer server, String itemId,
                                     int amount, long shopUnit) {
        return buyGearFromAh(player, server, itemId, amount, shopUnit);
    }

    /**
     * Buys matching listings within 0–200% of {@code shopUnit}, cheapest unit price first, until at
     * least {@code amount} items are bought. Returns {@code false} if nothing could be bought.
     */
    public static boolean buyGearFromAh(class_3222 player, MinecraftServer server, String itemId,
                                         int amount, long shopUnit) {
        // Unlike findBest, a shop price of 0 is refused here, because the 200% ceiling would
        // otherwise allow only free listings.
        if (shopUnit <= 0L) {
            player.method_7353(class_2561.method_43470("That gear has no shop price.")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        int need = Math.max(1, amount);
        // Gather + sort other players' in-band matches by unit price ascending.
        java.util.List<ProtectionEconomyState.AuctionListing> matches = new java.util.ArrayList<>();
        try {
            for (ProtectionEconomyState.AuctionListing listing : ProtectionEconomyState.auctions()) {
                if (listing == null) continue;
                // The player's own listings are skipped, so nobody buys their own items.
                if (player.method_5667().toString().equals(listing.sellerUuid)) continue;
                class_1799 stack = ProtectionEconomyState.stackForListing(server, listing);
                if (stack.method_7960()) continue;
                String lid = ProtectionPriceRegistry.identify(server, stack)
                        .orElseGet(() -> ProtectionItemId.bareFromStack(server, stack));
                if (lid == null || !lid.equalsIgnoreCase(itemId)) continue;
                int count = Math.max(1, listing.count());
                long unit = listing.price() / count;
                if (unit < 0L) continue;
                if (unit > shopUnit * 2L) continue;
                matches.add(listing);
            }
        } catch (Throwable t) {
            player.method_7353(class_2561.method_43470("AH lookup failed.").method_27692(class_124.field_1061), false);
            return false;
        }
        // Sorting uses the same rounded-down unit price as the band check.
        matches.sort(java.util.Comparator.comparingLong(l -> l.price() / Math.max(1, l.count())));
        if (matches.isEmpty()) {
            player.method_7353(class_2561.method_43470("No /ah listing for this gear at 0-200% shop price ("
                    + ProtectionEconomyUtil.formatMoney(shopUnit) + ").")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        int got = 0;
        for (ProtectionEconomyState.AuctionListing pick : matches) {
            // Whole listings are bought, so the total can go past amount; for example, needing 1
            // when the cheapest listing holds 5 buys all 5.
            if (got >= need) break;
            ProtectionEconomyState.BuyResult result = ProtectionEconomyState.buyAuction(server, player, pick.id());
            // A failed purchase is skipped and the next-cheapest listing is tried instead.
            if (result == ProtectionEconomyState.BuyResult.OK) got += Math.max(1, pick.count());
        }
        // Success means at least one listing was bought, even if fewer than amount items arrived.
        if (got <= 0) {
            player.method_7353(class_2561.method_43470("Could not buy a matching AH listing.")
                    .method_27692(class_124.field_1061), false);
            return false;
        }
        player.method_7353(class_2561.method_43470("Bought gear from /ah (" + got + " items).")
                .method_27692(class_124.field_1060), false);
        return true;
    }
}
