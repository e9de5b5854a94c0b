/*
 * Keeps the mod's economy in static state: per-player balances and daily-claim dates keyed by UUID
 * string, plus auction listings whose items are stored as JSON encoded with the server's
 * registries. load reads config/protection/economy_data.json or starts empty, gives each online
 * player a balance entry, then saves. After that, each change sets dirty, and save writes the
 * whole Data object only while dirty is set. save does nothing until load has set path.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_6903;
import net.minecraft.server.MinecraftServer;

public final class ProtectionEconomyState {
	public enum BuyResult {
		OK,
		NOT_FOUND,
		OWN_LISTING,
		NO_MONEY,
		BROKEN_ITEM
	}

	public enum CancelResult {
		OK,
		NOT_FOUND,
		NOT_OWNER
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static Data data = new Data();
	private static Path path;
	/**
	 * Set by every change and cleared only after a successful write, so a save that fails with an
	 * IOException is retried by the next save call.
	 */
	private static boolean dirty;

	private ProtectionEconomyState() {
	}

	public static void load(MinecraftServer server) {
		Path configDir = FabricLoader.getInstance().getConfigDir().resolve("protection");
		path = configDir.resolve("economy_data.json");

		try {
			Files.createDirectories(configDir);
			if (Files.exists(path)) {
				try (Reader reader = Files.newBufferedReader(path)) {
					Data loaded = GSON.fromJson(reader, Data.class);
					// Gson yields null for an empty file; normalized replaces any collection read
					// as null and raises nextAuctionId to at least 1, so later code can use the
					// maps and list without null checks.
					data = loaded == null ? new Data() : loaded.normalized();
				}
			} else {
				data = new Data();
				dirty = true;
			}
		} catch (IOException | JsonParseException exception) {
			Protectionmod.LOGGER.warn("Failed to load protection economy data, starting with empty data.", exception);
			data = new Data();
		}

		for (class_3222 player : server.method_3760().method_14571()) {
			ensurePlayer(player);
		}

		save();
	}

	public static void save() {
		if (path == null || !dirty) {
			return;
		}

		try (Writer writer = Files.newBufferedWriter(path)) {
			GSON.toJson(data, writer);
			dirty = false;
		} catch (IOException exception) {
			Protectionmod.LOGGER.warn("Failed to save protection economy data.", exception);
		}
	}

	/**
	 * Only adds a missing entry; an existing balance, even zero, is left as it is.
	 */
	public static void ensurePlayer(class_3222 player) {
		String key = key(player.method_5667());
		if (!data.balances.containsKey(key)) {
			data.balances.put(key, ProtectionEconomyConfig.startingBalance());
			dirty = true;
		}
	}

	public static long getBalance(UUID uuid) {
		// A player with no entry reads as the starting balance without an entry being stored; the
		// first setBalance then records one.
		return data.balances.getOrDefault(key(uuid), ProtectionEconomyConfig.startingBalance());
	}

	public static void setBalance(UUID uuid, long amount) {
		// Negative amounts are clamped, so this call never stores a balance below zero.
		data.balances.put(key(uuid), Math.max(0L, amount));
		dirty = true;
	}

	public static void addBalance(UUID uuid, long amount) {
		// A negative amount adds nothing, and the sum saturates: a balance of Long.MAX_VALUE - 5
		// plus 10 stores Long.MAX_VALUE.
		setBalance(uuid, safeAdd(getBalance(uuid), Math.max(0L, amount)));
	}

	public static int resetBalances(MinecraftServer server) {
		// Returns the number of balance entries before the reset; offline players lose their entry
		// and read the starting balance again through getBalance, and every daily claim is
		// forgotten.
		int previousPlayers = data.balances.size();
		data.balances.clear();
		data.dailyClaims.clear();
		for (class_3222 player : server.method_3760().method_14571()) {
			data.balances.put(key(player.method_5667()), ProtectionEconomyConfig.startingBalance());
		}
		dirty = true;
		save();
		return previousPlayers;
	}

	public static boolean withdraw(UUID uuid, long amount) {
		long balance = getBalance(uuid);
		// Negative amounts are refused; an exact match is allowed, so a balance of 100 minus 100
		// succeeds and stores 0.
		if (amount < 0 || balance < amount) {
			return false;
		}
		setBalance(uuid, balance - amount);
		return true;
	}

	public static boolean claimDaily(class_3222 player) {
		ensurePlayer(player);
		// The ISO date in the system default time zone; comparing it as a string allows one claim
		// per calendar day, and a new day makes the stored string unequal.
		String today = LocalDate.now().toString();
		String playerKey = key(player.method_5667());
		if (today.equals(data.dailyClaims.get(playerKey))) {
			return false;
		}

		data.dailyClaims.put(playerKey, today);
		addBalance(player.method_5667(), ProtectionEconomyConfig.dailyAmount());
		dirty = true;
		return true;
	}

	public static boolean hasClaimedDaily(class_3222 player) {
		return LocalDate.now().toString().equals(data.dailyClaims.get(key(player.method_5667())));
	}

	/**
	 * Returns null when the held stack is empty. Otherwise the stack is copied and the hand
	 * emptied before the listing is built, and price is stored as given. If encoding fails the
	 * listing keeps a null stack, which buyAuction reports as BROKEN_ITEM.
	 */
	public static AuctionListing createAuction(MinecraftServer server, class_3222 seller, long price) {
		class_1799 held = seller.method_6047();
		if (held.method_7960()) {
			return null;
		}

		class_1799 listingStack = held.method_7972();
		seller.method_6122(class_1268.field_5808, class_1799.field_8037);
		seller.method_31548().method_5431();

		AuctionListing listing = new AuctionListing();
		// Post-increment: the listing takes the current counter and the next listing gets it plus
		// 1; the counter is saved with the data, so ids are not handed out twice across restarts.
		listing.id = data.nextAuctionId++;
		listing.sellerUuid = key(seller.method_5667());
		listing.sellerName = seller.method_5477().getString();
		listing.price = price;
		listing.createdAt = System.currentTimeMillis();
		listing.displayName = listingStack.method_7964().getString();
		listing.count = listingStack.method_7947();
		listing.stack = encodeStack(server, listingStack);
		data.auctions.add(listing);
		dirty = true;
		return listing;
	}

	public static List<AuctionListing> auctions() {
		// Sorted by id, which is creation order; Stream.toList returns an unmodifiable list, so
		// callers cannot change data.auctions through it.
		return data.auctions.stream().sorted(Comparator.comparingInt((AuctionListing listing) -> listing.id)).toList();
	}

	public static List<AuctionListing> auctionsFor(UUID seller) {
		String sellerKey = key(seller);
		return data.auctions.stream()
				.filter(listing -> sellerKey.equals(listing.sellerUuid))
				.sorted(Comparator.comparingInt((AuctionListing listing) -> listing.id))
				.toList();
	}

	public static Optional<AuctionListing> getAuction(int id) {
		return data.auctions.stream().filter(listing -> listing.id == id).findFirst();
	}

	public static class_1799 stackForListing(MinecraftServer server, AuctionListing listing) {
		if (listing == null) {
			return class_1799.field_8037;
		}
		class_1799 stack = decodeStack(server, listing.stack);
		return stack.method_7960() ? class_1799.field_8037 : stack.method_7972();
	}

	/**
	 * Checks run in order: the listing exists, the buyer is not the seller, the money is
	 * withdrawn, and then the item is decoded. Because decoding comes after the withdrawal, a
	 * broken item needs the refund below. On success the seller gets the full price and the item
	 * goes into the buyer's inventory before the listing is removed.
	 */
	public static BuyResult buyAuction(MinecraftServer server, class_3222 buyer, int id) {
		Optional<AuctionListing> optional = getAuction(id);
		if (optional.isEmpty()) {
			return BuyResult.NOT_FOUND;
		}

		AuctionListing listing = optional.get();
		if (key(buyer.method_5667()).equals(listing.sellerUuid)) {
			return BuyResult.OWN_LISTING;
		}
		if (!withdraw(buyer.method_5667(), listing.price)) {
			return BuyResult.NO_MONEY;
		}

		class_1799 stack = decodeStack(server, listing.stack);
		if (stack.method_7960()) {
			// The stored item could not be restored: refund the buyer and drop the listing.
			addBalance(buyer.method_5667(), listing.price);
			data.auctions.remove(listing);
			dirty = true;
			return BuyResult.BROKEN_ITEM;
		}

		addBalance(UUID.fromString(listing.sellerUuid), listing.price);
		buyer.method_31548().method_7398(stack);
		data.auctions.remove(listing);
		dirty = true;
		return BuyResult.OK;
	}

	/**
	 * Only the seller can cancel. The listing is removed even when its item cannot be decoded, and
	 * in that case nothing is given back.
	 */
	public static CancelResult cancelAuction(MinecraftServer server, class_3222 player, int id) {
		Optional<AuctionListing> optional = getAuction(id);
		if (optional.isEmpty()) {
			return CancelResult.NOT_FOUND;
		}

		AuctionListing listing = optional.get();
		if (!key(player.method_5667()).equals(listing.sellerUuid)) {
			return CancelResult.NOT_OWNER;
		}

		class_1799 stack = decodeStack(server, listing.stack);
		if (!stack.method_7960()) {
			player.method_31548().method_7398(stack);
		}
		data.auctions.remove(listing);
		dirty = true;
		return CancelResult.OK;
	}

	public static int auctionCount() {
		return data.auctions.size();
	}

	public static JsonElement encodeStackPublic(MinecraftServer server, class_1799 stack) {
		return encodeStack(server, stack);
	}

	public static class_1799 decodeStackPublic(MinecraftServer server, JsonElement el) {
		return decodeStack(server, el);
	}

	/**
	 * Gson writes these package-private fields directly; displayName and count are copied at
	 * listing time so lists can show an item without decoding stack.
	 */
	public static final class AuctionListing {
		int id;
		String sellerUuid;
		String sellerName;
		long price;
		long createdAt;
		String displayName;
		int count;
		JsonElement stack;

		public int id() {
			return id;
		}

		public String sellerName() {
			return sellerName;
		}

		public long price() {
			return price;
		}

		public String displayName() {
			return displayName;
		}

		public int count() {
			return count;
		}
	}

	private static JsonElement encodeStack(MinecraftServer server, class_1799 stack) {
		// Encodes through registry-aware ops from the server and logs any error; a partial result
		// is kept if one exists, otherwise null is returned.
		return class_1799.field_24671.encodeStart(class_6903.method_46632(JsonOps.INSTANCE, server.method_30611()), stack)
				.resultOrPartial(error -> Protectionmod.LOGGER.warn("Failed to encode auction item: {}", error))
				.orElse(null);
	}

	private static class_1799 decodeStack(MinecraftServer server, JsonElement json) {
		if (json == null || json.isJsonNull()) {
			return class_1799.field_8037;
		}
		return class_1799.field_24671.parse(class_6903.method_46632(JsonOps.INSTANCE, server.method_30611()), json)
				.resultOrPartial(error -> Protectionmod.LOGGER.warn("Failed to decode auction item: {}", error))
				.orElse(class_1799.field_8037);
	}

	// Saturates at Long.MAX_VALUE instead of overflowing.
	private static long safeAdd(long left, long right) {
		long result = left + right;
		// addBalance passes a non-negative right, so an overflow shows as a negative sum:
		// Long.MAX_VALUE + 1 wraps to Long.MIN_VALUE and this returns Long.MAX_VALUE.
		return result < 0 || result < left ? Long.MAX_VALUE : result;
	}

	private static String key(UUID uuid) {
		return uuid.toString();
	}

	/**
	 * The exact shape written to economy_data.json; the field initializers supply defaults for
	 * keys absent from the file.
	 */
	private static final class Data {
		Map<String, Long> balances = new HashMap<>();
		Map<String, String> dailyClaims = new HashMap<>();
		List<AuctionListing> auctions = new ArrayList<>();
		int nextAuctionId = 1;

		Data normalized() {
			if (balances == null) {
				balances = new HashMap<>();
			}
			if (dailyClaims == null) {
				dailyClaims = new HashMap<>();
			}
			if (auctions == null) {
				auctions = new ArrayList<>();
			}
			nextAuctionId = Math.max(1, nextAuctionId);
			return this;
		}
	}
}
