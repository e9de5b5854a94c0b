/*
 * Manages buy orders: each order records who wants which item, how many, at what unit price, plus
 * an encoded one-item sample used for display. All orders live in one Data object that is read
 * from orders.json at server start and written at server stop and after each change. A seller
 * fills an order by giving up matching items. The buyer must be online and is charged through
 * ProtectionEconomyState.withdraw, then receives the items in their inventory, and the seller is
 * credited the same total. Items are matched by an id from ProtectionPriceRegistry.identify, with
 * ProtectionItemId.bareFromStack as the fallback, compared case-insensitively; the GUI entry
 * points and autoFillGoodOrders all work on this shared state.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ProtectionOrderSystems {
	private ProtectionOrderSystems() {
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static Path path;

	/**
	 * Serialized by Gson as is. buyerUuid is kept as a string and parsed back with UUID.fromString
	 * when filling, and count is the quantity still wanted, lowered by each fill.
	 */
	public static final class Order {
		int id;
		String buyerUuid;
		String buyerName;
		long unitPrice;
		int count;
		String itemId;
		String displayName;
		long createdAt;
		/** Serialized example stack for display. */
		JsonElement exampleStack;
	}

	private static final class Data {
		List<Order> orders = new ArrayList<>();
		/**
		 * nextId is saved together with the orders, so ids keep rising across restarts instead of
		 * reusing numbers from removed orders.
		 */
		int nextId = 1;
	}

	/**
	 * load replaces this object wholesale; every method reads data at call time, so nothing keeps
	 * a reference to an old instance.
	 */
	private static Data data = new Data();

	public static void register() {
		path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("orders.json");
		ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
		// Market GUI commands are registered from ProtectionMarketGui.
		ProtectionMarketGui.registerCommands();
	}

	/**
	 * Takes the item from the main hand without removing anything from it. Only a one-item copy
	 * from method_46651(1) is encoded. A count below 1 becomes 1, with no upper bound, unlike
	 * createFrom.
	 */
	private static int create(class_3222 player, long unitPrice, int count) throws Exception {
		class_1799 held = player.method_6047();
		if (held.method_7960()) {
			player.method_7353(class_2561.method_43470("Hold the item you want to order.").method_27692(class_124.field_1061), false);
			return 0;
		}
		if (unitPrice <= 0) {
			player.method_7353(class_2561.method_43470("Price must be positive.").method_27692(class_124.field_1061), false);
			return 0;
		}
		MinecraftServer server = player.method_51469().method_8503();
		String itemId = ProtectionPriceRegistry.identify(server, held).orElseGet(() -> ProtectionItemId.bareFromStack(server, held));
		Order o = new Order();
		o.id = data.nextId++;
		o.buyerUuid = player.method_5667().toString();
		o.buyerName = player.method_5477().getString();
		o.unitPrice = unitPrice;
		o.count = Math.max(1, count);
		o.itemId = itemId;
		o.displayName = held.method_7964().getString();
		o.createdAt = System.currentTimeMillis();
		o.exampleStack = ProtectionEconomyState.encodeStackPublic(server, held.method_46651(1));
		data.orders.add(o);
		save();
		player.method_7353(class_2561.method_43470("Order #" + o.id + ": " + o.count + "x " + o.displayName + " at " + ProtectionEconomyUtil.formatMoney(unitPrice) + " each.").method_27692(class_124.field_1060), false);
		return 1;
	}

	/**
	 * Returns the number of open orders, or 0 when there are none.
	 */
	private static int list(class_3222 player) {
		if (data.orders.isEmpty()) {
			player.method_7353(class_2561.method_43470("No open orders.").method_27692(class_124.field_1080), false);
			return 0;
		}
		player.method_7353(class_2561.method_43470("Open orders:").method_27692(class_124.field_1065), false);
		for (Order o : data.orders) {
			player.method_7353(class_2561.method_43470("#" + o.id + " " + o.count + "x " + o.displayName + " @ " + ProtectionEconomyUtil.formatMoney(o.unitPrice) + " each  (" + o.buyerName + ")").method_27692(class_124.field_1054), false);
		}
		player.method_7353(class_2561.method_43470("/order fill <id> with a matching item in hand.").method_27692(class_124.field_1063), false);
		return data.orders.size();
	}

	/**
	 * Only the buyer, or a player for whom isAdmin is true, may remove an order. The first entry
	 * with the id decides, and removal goes through the iterator so the list can change during the
	 * loop.
	 */
	public static int cancel(class_3222 player, int id) {
		var it = data.orders.iterator();
		while (it.hasNext()) {
			Order o = it.next();
			if (o.id != id) {
				continue;
			}
			if (!player.method_5667().toString().equals(o.buyerUuid) && !isAdmin(player)) {
				player.method_7353(class_2561.method_43470("Not your order.").method_27692(class_124.field_1061), false);
				return 0;
			}
			it.remove();
			save();
			player.method_7353(class_2561.method_43470("Cancelled order #" + id).method_27692(class_124.field_1054), false);
			return 1;
		}
		player.method_7353(class_2561.method_43470("Order not found.").method_27692(class_124.field_1061), false);
		return 0;
	}

	/**
	 * Checks run in this order: the order exists, the filler is not the buyer, the held item
	 * matches, the buyer is online, the buyer can pay. Any failure returns 0 before anything
	 * changes. take is capped by both the remaining count and the held amount; for example, an
	 * order for 10 with 64 in hand gives take 10 and total 10 × unitPrice.
	 */
	private static int fill(class_3222 filler, int id) {
		Order found = null;
		for (Order o : data.orders) {
			if (o.id == id) {
				found = o;
				break;
			}
		}
		if (found == null) {
			filler.method_7353(class_2561.method_43470("Order not found.").method_27692(class_124.field_1061), false);
			return 0;
		}
		if (filler.method_5667().toString().equals(found.buyerUuid)) {
			filler.method_7353(class_2561.method_43470("You cannot fill your own order.").method_27692(class_124.field_1061), false);
			return 0;
		}
		class_1799 held = filler.method_6047();
		MinecraftServer server = filler.method_51469().method_8503();
		String heldId = ProtectionPriceRegistry.identify(server, held).orElseGet(() -> ProtectionItemId.bareFromStack(server, held));
		if (held.method_7960() || found.itemId == null || !found.itemId.equalsIgnoreCase(heldId)) {
			filler.method_7353(class_2561.method_43470("Held item does not match this order.").method_27692(class_124.field_1061), false);
			return 0;
		}
		int take = Math.min(found.count, held.method_7947());
		long total = found.unitPrice * take;
		class_3222 buyer = server.method_3760().method_14602(UUID.fromString(found.buyerUuid));
		if (buyer == null) {
			filler.method_7353(class_2561.method_43470("Buyer is offline.").method_27692(class_124.field_1061), false);
			return 0;
		}
		// Withdrawing before any item moves means a buyer without funds leaves both the held stack
		// and the order untouched.
		if (!ProtectionEconomyState.withdraw(buyer.method_5667(), total)) {
			filler.method_7353(class_2561.method_43470("Buyer cannot afford this fill.").method_27692(class_124.field_1061), false);
			return 0;
		}
		// method_7971(take) splits take items off the held stack, and that split part is what goes
		// into the buyer's inventory.
		class_1799 give = held.method_7971(take);
		buyer.method_31548().method_7398(give);
		ProtectionEconomyState.addBalance(filler.method_5667(), total);
		found.count -= take;
		// A fully served order is removed; a partial fill keeps it with the reduced count.
		if (found.count <= 0) {
			data.orders.remove(found);
		}
		save();
		filler.method_7353(class_2561.method_43470("Filled " + take + "x for " + ProtectionEconomyUtil.formatMoney(total)).method_27692(class_124.field_1060), false);
		buyer.method_7353(class_2561.method_43470("Order #" + id + " filled: " + take + "x " + found.displayName).method_27692(class_124.field_1075), false);
		return 1;
	}

	/**
	 * Returns a new list holding the same Order objects. Callers may reorder the list, but editing
	 * an Order changes the stored one.
	 */
	public static List<Order> all() {
		return new ArrayList<>(data.orders);
	}

	/**
	 * Linear search by id that returns null when absent; fillFromStacks relies on that null to
	 * notice an order was completed and removed.
	 */
	public static Order get(int id) {
		for (Order o : data.orders) {
			if (o.id == id) {
				return o;
			}
		}
		return null;
	}

	/** Decode the stored example stack for menu display (best-effort). */
	public static class_1799 exampleStack(MinecraftServer server, Order o) {
		// A null order, a missing sample, or any decode error all yield the field_8037 constant
		// instead of throwing.
		if (o == null || o.exampleStack == null) {
			return class_1799.field_8037;
		}
		try {
			return ProtectionEconomyState.decodeStackPublic(server, o.exampleStack);
		} catch (Throwable t) {
			return class_1799.field_8037;
		}
	}

	/** Create an order from an actual sample stack (container GUI). */
	public static int createFrom(class_3222 player, class_1799 sample, long unitPrice, int count) {
		// Returns the new order id, not 1, so the GUI caller can refer to the order it just
		// created.
		if (sample == null || sample.method_7960() || unitPrice <= 0) {
			player.method_7353(class_2561.method_43470("Need an item and a price.").method_27692(class_124.field_1061), false);
			return 0;
		}
		MinecraftServer server = player.method_51469().method_8503();
		String itemId = ProtectionPriceRegistry.identify(server, sample).orElseGet(() -> ProtectionItemId.bareFromStack(server, sample));
		Order o = new Order();
		o.id = data.nextId++;
		o.buyerUuid = player.method_5667().toString();
		o.buyerName = player.method_5477().getString();
		o.unitPrice = unitPrice;
		// Count is clamped to 1..64: 0 becomes 1 and 100 becomes 64.
		o.count = Math.max(1, Math.min(64, count));
		o.itemId = itemId;
		o.displayName = sample.method_7964().getString();
		o.createdAt = System.currentTimeMillis();
		o.exampleStack = ProtectionEconomyState.encodeStackPublic(server, sample.method_46651(1));
		data.orders.add(o);
		save();
		player.method_7353(class_2561.method_43470("Order #" + o.id + " created.").method_27692(class_124.field_1060), false);
		return o.id;
	}

	/** Fill from grid stacks (any stack matching id). */
	public static int fillFromStacks(class_3222 filler, int id, List<class_1799> stacks) {
		// Returns the total number of items taken across all stacks; null or empty stacks in the
		// list are skipped.
		if (stacks == null || stacks.isEmpty()) {
			filler.method_7353(class_2561.method_43470("Place matching items in the empty slots.").method_27692(class_124.field_1061), false);
			return 0;
		}
		int total = 0;
		for (class_1799 st : stacks) {
			if (st == null || st.method_7960()) {
				continue;
			}
			total += fillFromStack(filler, id, st);
			// Once the order has been completed and removed, no later stack is offered to it.
			if (get(id) == null) {
				break;
			}
		}
		return total;
	}

	/**
	 * Follows the same flow as fill but takes from the given stack and returns the number of items
	 * taken, which is 0 on any rejection. Here the buyer-online check runs before the self-fill
	 * check.
	 */
	public static int fillFromStack(class_3222 filler, int id, class_1799 stack) {
		if (stack == null || stack.method_7960()) {
			filler.method_7353(class_2561.method_43470("Place the matching item in the slot.").method_27692(class_124.field_1061), false);
			return 0;
		}
		Order found = get(id);
		if (found == null) {
			filler.method_7353(class_2561.method_43470("Order not found.").method_27692(class_124.field_1061), false);
			return 0;
		}
		MinecraftServer server = filler.method_51469().method_8503();
		String heldId = ProtectionPriceRegistry.identify(server, stack).orElseGet(() -> ProtectionItemId.bareFromStack(server, stack));
		if (found.itemId == null || !found.itemId.equalsIgnoreCase(heldId)) {
			filler.method_7353(class_2561.method_43470("Item does not match this order.").method_27692(class_124.field_1061), false);
			return 0;
		}
		int take = Math.min(found.count, stack.method_7947());
		long total = found.unitPrice * take;
		class_3222 buyer = server.method_3760().method_14602(UUID.fromString(found.buyerUuid));
		if (buyer == null) {
			filler.method_7353(class_2561.method_43470("Buyer is offline.").method_27692(class_124.field_1061), false);
			return 0;
		}
		if (filler.method_5667().toString().equals(found.buyerUuid)) {
			filler.method_7353(class_2561.method_43470("You cannot fill your own order.").method_27692(class_124.field_1061), false);
			return 0;
		}
		if (!ProtectionEconomyState.withdraw(buyer.method_5667(), total)) {
			filler.method_7353(class_2561.method_43470("Buyer cannot afford this fill.").method_27692(class_124.field_1061), false);
			return 0;
		}
		class_1799 give = stack.method_7971(take);
		buyer.method_31548().method_7398(give);
		ProtectionEconomyState.addBalance(filler.method_5667(), total);
		found.count -= take;
		if (found.count <= 0) {
			data.orders.remove(found);
		}
		save();
		filler.method_7353(class_2561.method_43470("Filled " + take + "x for " + ProtectionEconomyUtil.formatMoney(total)).method_27692(class_124.field_1060), false);
		buyer.method_7353(class_2561.method_43470("Order #" + id + " filled: " + take + "x " + found.displayName).method_27692(class_124.field_1075), false);
		return take;
	}

	/**
	 * Fills matching buy orders of other players from {@code stack}, highest price first.
	 * Orders must pay at least 80% more per unit than {@code shopSellUnit}.
	 * Returns the number of items taken from the stack.
	 */
	public static int autoFillGoodOrders(MinecraftServer server, class_3222 seller, class_1799 stack,
	                                     long shopSellUnit) {
		if (stack == null || stack.method_7960() || shopSellUnit <= 0) {
			return 0;
		}
		// The threshold is 180% of the shop price using integer division: shopSellUnit 100 gives
		// 100 + 8000/100 = 180, and 5 gives 5 + 400/100 = 9.
		long minUnit = shopSellUnit + shopSellUnit * 80L / 100L;
		String id = ProtectionPriceRegistry.identify(server, stack).orElseGet(() ->
				ProtectionItemId.bareFromStack(server, stack));
		if (id == null || id.isBlank()) {
			return 0;
		}
		List<Order> matches = new ArrayList<>();
		for (Order o : data.orders) {
			if (o == null || o.itemId == null || !o.itemId.equalsIgnoreCase(id)) {
				continue;
			}
			// The seller's own orders are skipped so selling never pays oneself.
			if (seller.method_5667().toString().equals(o.buyerUuid)) {
				continue;
			}
			if (o.unitPrice < minUnit) {
				continue;
			}
			matches.add(o);
		}
		// Best price first
		matches.sort((a, b) -> Long.compare(b.unitPrice, a.unitPrice));
		int consumed = 0;
		for (Order o : matches) {
			if (stack.method_7960()) {
				break;
			}
			// fillFromStack shrinks stack in place, so each fill is measured as the drop in count.
			// A rejected fill, such as an offline or broke buyer, adds 0 and the loop moves on to
			// the next-best order.
			int before = stack.method_7947();
			fillFromStack(seller, o.id, stack);
			consumed += Math.max(0, before - stack.method_7947());
		}
		return consumed;
	}

	private static boolean isAdmin(class_3222 player) {
		try {
			// Any exception from the permission lookup counts as not admin.
			return player.method_64396().method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199));
		} catch (Throwable t) {
			return false;
		}
	}

	private static void load() {
		try {
			if (path == null || !Files.exists(path)) {
				return;
			}
			try (Reader r = Files.newBufferedReader(path)) {
				// A file that parses to null keeps the current data. A missing orders array is
				// replaced by an empty list so later loops need no null check.
				Data d = GSON.fromJson(r, Data.class);
				if (d != null) {
					data = d;
				}
				if (data.orders == null) {
					data.orders = new ArrayList<>();
				}
			}
		} catch (Throwable t) {
			// Keep a copy of the unreadable file so the next save does not destroy the stored orders.
			try {
				// After a failed read, data stays as it was before load. The copy goes beside the
				// original as orders.json.broken, replacing any earlier copy.
				if (path != null && Files.exists(path)) {
					Files.copy(path, path.resolveSibling(path.getFileName() + ".broken"), StandardCopyOption.REPLACE_EXISTING);
				}
			} catch (Throwable ignored) {
			}
		}
	}

	/**
	 * Writes the whole Data object, nextId included. Calls made before register sets path do
	 * nothing, and any write failure is swallowed, leaving the in-memory orders as the only
	 * current copy until the next successful save.
	 */
	private static void save() {
		try {
			if (path == null) {
				return;
			}
			Files.createDirectories(path.getParent());
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(data, w);
			}
		} catch (Throwable ignored) {
		}
	}
}
