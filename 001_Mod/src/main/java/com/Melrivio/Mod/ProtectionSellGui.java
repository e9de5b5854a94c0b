/*
 * Sells items through chest-style screens. open shows an empty 54-slot container, and when it
 * closes, each stack is priced through ProtectionPriceRegistry and completeSale adds the money to
 * the balance and gives back what could not be sold. Stacks whose line value is high enough are
 * held back and shown on a second screen, queued on the server, where the player confirms or
 * cancels. Shulker boxes are opened up: their contents are priced one by one, and the box comes
 * back holding whatever was left. The money arithmetic stops at Long.MAX_VALUE instead of wrapping
 * around.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9288;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ProtectionSellGui {
	/**
	 * Six rows of nine, matching the 6-row handlers. The confirm layout puts items in slots 0–44
	 * and the buttons in the last row.
	 */
	private static final int SIZE = 54;
	/**
	 * A line worth at least this much always needs confirmation, whatever components the stack
	 * carries.
	 */
	private static final long CONFIRM_VALUE = 1_000_000L;

	private ProtectionSellGui() {
	}

	/**
	 * Every call builds a fresh container owned by that one screen, and its contents are handled
	 * only when the screen closes.
	 */
	public static void open(class_3222 player) {
		class_1277 inventory = new class_1277(SIZE);
		player.method_17355(new class_747((syncId, playerInventory, ignored) -> new SellScreenHandler(syncId, playerInventory, inventory), class_2561.method_43470("Sell Items").method_27692(class_124.field_1077)));
		player.method_7353(class_2561.method_43470("Put items in /sellgui, then close it to sell. Expensive items need confirmation.").method_27692(class_124.field_1054), false);
	}

	/**
	 * Passing true for includeExpensive skips the confirmation check. The confirm preview and the
	 * confirmed sale both do this, so neither can defer items again.
	 */
	private static SellResult processStacks(class_3222 player, List<class_1799> stacks, boolean includeExpensive) {
		MinecraftServer server = player.method_51469().method_8503();
		SellResult result = new SellResult();
		for (class_1799 stack : stacks) {
			processStack(server, stack, includeExpensive, result);
		}
		return result;
	}

	private static void processStack(MinecraftServer server, class_1799 stack, boolean includeExpensive, SellResult result) {
		// Empty stacks are dropped, so they are neither sold nor returned.
		if (stack == null || stack.method_7960()) {
			return;
		}
		if (isShulkerBox(stack)) {
			processShulker(server, stack, includeExpensive, result);
			return;
		}
		Optional<String> id = ProtectionPriceRegistry.identify(server, stack);
		if (id.isEmpty()) {
			result.returns.add(stack.method_7972());
			return;
		}
		ProtectionPriceRegistry.PriceEntry entry = ProtectionPriceRegistry.get(id.get()).orElse(null);
		// A missing entry, or a sell price of zero or below, means the item cannot be sold, so a
		// copy goes back to the player.
		if (entry == null || entry.sell() <= 0L) {
			result.returns.add(stack.method_7972());
			return;
		}
		// For example, a sell price of 2,500 with a count of 64 gives 160,000. That sells straight
		// away unless the stack has one of the two components checked in needsConfirmation.
		long lineTotal = multiplyMoney(entry.sell(), stack.method_7947());
		if (!includeExpensive && needsConfirmation(stack, lineTotal)) {
			result.confirm.add(stack.method_7972());
			return;
		}
		result.money = addMoney(result.money, lineTotal);
		// This counts individual items, not stacks.
		result.soldItems += stack.method_7947();
	}

	// Sells the box contents and returns the box itself with whatever could not be sold.
	private static void processShulker(MinecraftServer server, class_1799 shulker, boolean includeExpensive, SellResult result) {
		class_1799 returnedBox = shulker.method_46651(1);
		class_9288 container = shulker.method_58694(class_9334.field_49622);
		List<class_1799> remainingContents = new ArrayList<>();
		if (container != null) {
			for (class_1799 inside : container.method_59715()) {
				SellResult nested = new SellResult();
				// Each inner stack gets its own result. That way unsold contents go back inside
				// the box instead of loose into the inventory, while money, counts and deferred
				// items are merged into the outer result.
				processStack(server, inside, includeExpensive, nested);
				result.money = addMoney(result.money, nested.money);
				result.soldItems += nested.soldItems;
				// Deferred items from inside a box come out loose on the confirm screen, and if
				// the sale is cancelled they come back loose too.
				result.confirm.addAll(nested.confirm);
				remainingContents.addAll(nested.returns);
			}
		}
		// When every item inside was sold, the container component is removed, so an empty box
		// comes back.
		if (remainingContents.isEmpty()) {
			returnedBox.method_57381(class_9334.field_49622);
		} else {
			returnedBox.method_57379(class_9334.field_49622, class_9288.method_57493(remainingContents));
		}
		result.returns.add(returnedBox);
	}

	// Very valuable lines, or somewhat valuable ones carrying certain components, need confirmation.
	private static boolean needsConfirmation(class_1799 stack, long lineTotal) {
		// && binds tighter than ||. A 150,000 line sells directly when it has neither component
		// and needs confirmation when it has one of them. A line of 1,000,000 or more always needs
		// confirmation.
		return lineTotal >= CONFIRM_VALUE
				|| lineTotal >= 100_000L && (stack.method_57826(class_9334.field_49633) || stack.method_57826(class_9334.field_49643));
	}

	private static boolean isShulkerBox(class_1799 stack) {
		// The check is by registry path suffix, so every colour of shulker box matches.
		class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
		return id != null && id.method_12832().endsWith("shulker_box");
	}

	private static void completeSale(class_3222 player, SellResult result) {
		// The scoreboard is only refreshed when money was actually added.
		if (result.money > 0L) {
			ProtectionEconomyState.addBalance(player.method_5667(), result.money);
			ProtectionEconomySystems.updateScoreboard(player.method_51469().method_8503());
		}
		for (class_1799 stack : result.returns) {
			player.method_31548().method_7398(stack);
		}
		player.method_31548().method_5431();
		if (result.soldItems > 0) {
			player.method_7353(class_2561.method_43470("Sold " + result.soldItems + " item(s) for ")
					.method_27692(class_124.field_1060)
					.method_10852(ProtectionEconomyUtil.moneyText(result.money))
					.method_10852(class_2561.method_43470(".")), false);
		} else {
			player.method_7353(class_2561.method_43470("No sellable items were sold.").method_27692(class_124.field_1061), false);
		}
		if (!result.confirm.isEmpty() && player.method_31481()) {
			// A player leaving the game cannot see a later confirm screen, so the items go back now.
			for (class_1799 stack : result.confirm) {
				player.method_31548().method_7398(stack.method_7972());
			}
			player.method_31548().method_5431();
		} else if (!result.confirm.isEmpty()) {
			// Copies of the deferred stacks are made, and the confirm screen is queued on the
			// server's task queue rather than opened while the current close is still being
			// handled.
			class_3222 target = player;
			List<class_1799> confirmStacks = copyStacks(result.confirm);
			player.method_51469().method_8503().execute(() -> openConfirm(target, confirmStacks));
		}
	}

	private static void openConfirm(class_3222 player, List<class_1799> stacks) {
		// This only previews the sale: it works out the totals for the button text and changes no
		// state.
		SellResult preview = processStacks(player, stacks, true);
		class_1277 inventory = new class_1277(SIZE);
		// Only the first 45 stacks are shown. Any further stacks stay in the list and are still
		// sold or returned by the handler.
		for (int i = 0; i < Math.min(45, stacks.size()); i++) {
			inventory.method_5447(i, stacks.get(i).method_7972());
		}
		// Slots 47 and 51 must match the indices checked in ConfirmScreenHandler.method_7593.
		inventory.method_5447(47, namedStack(class_1802.field_8879, "Cancel Sale", class_124.field_1061, class_2561.method_43470("Returns these expensive items.").method_27692(class_124.field_1080)));
		inventory.method_5447(51, namedStack(class_1802.field_8581, "Confirm Sale", class_124.field_1060, class_2561.method_43470("Sell " + preview.soldItems + " item(s).").method_27692(class_124.field_1080), class_2561.method_43470("Value: ").method_27692(class_124.field_1080).method_10852(ProtectionEconomyUtil.moneyText(preview.money))));
		player.method_17355(new class_747((syncId, playerInventory, ignored) -> new ConfirmScreenHandler(syncId, playerInventory, inventory, stacks), class_2561.method_43470("Confirm Expensive Sale").method_27692(class_124.field_1065)));
	}

	private static class_1799 namedStack(class_1792 item, String name, class_124 color, class_2561... lore) {
		class_1799 stack = new class_1799(item);
		stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(color));
		if (lore.length > 0) {
			stack.method_57379(class_9334.field_49632, new class_9290(List.of(lore)));
		}
		return stack;
	}

	// Saturates at Long.MAX_VALUE instead of overflowing.
	private static long multiplyMoney(long unit, int amount) {
		// A zero or negative price or count yields 0.
		if (unit <= 0L || amount <= 0) {
			return 0L;
		}
		// For example, a price of Long.MAX_VALUE / 2 with a count of 3 is over the limit, so the
		// result stops at Long.MAX_VALUE.
		return unit > Long.MAX_VALUE / amount ? Long.MAX_VALUE : unit * amount;
	}

	private static long addMoney(long current, long addition) {
		// Every caller passes a non-negative value, so only upward overflow is checked.
		return Long.MAX_VALUE - current < addition ? Long.MAX_VALUE : current + addition;
	}

	/**
	 * Collects the result of one pricing pass. returns holds items to give back now, and confirm
	 * holds items waiting for confirmation.
	 */
	private static final class SellResult {
		private long money;
		private int soldItems;
		private final List<class_1799> returns = new ArrayList<>();
		private final List<class_1799> confirm = new ArrayList<>();
	}

	private static final class SellScreenHandler extends class_1707 {
		private final class_1277 inventory;
		/**
		 * Keeps the sale from running a second time if close is called again.
		 */
		private boolean processed;

		private SellScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory) {
			super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
			this.inventory = inventory;
		}

		@Override
		public void method_7595(class_1657 player) {
			if (!this.processed && player instanceof class_3222 serverPlayer) {
				this.processed = true;
				List<class_1799> stacks = inventory.method_24514();
				completeSale(serverPlayer, processStacks(serverPlayer, stacks, false));
			}
			super.method_7595(player);
		}
	}

	private static final class ConfirmScreenHandler extends class_1707 {
		private final class_1277 inventory;
		private final List<class_1799> stacks;
		private boolean handled;

		private ConfirmScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory, List<class_1799> stacks) {
			super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
			this.inventory = inventory;
			// Keeps its own copies, so later changes to the caller's list have no effect here.
			this.stacks = copyStacks(stacks);
		}

		// Slot 47 cancels, slot 51 confirms; other container slots are locked.
		@Override
		public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
			if (!(player instanceof class_3222 serverPlayer)) {
				return;
			}
			if (slotIndex == 47) {
				// handled is set before the screen closes, so method_7595 will not return the
				// stacks a second time.
				this.handled = true;
				this.inventory.method_5448();
				returnStacks(serverPlayer, this.stacks);
				serverPlayer.method_7346();
				return;
			}
			if (slotIndex == 51) {
				this.handled = true;
				this.inventory.method_5448();
				completeConfirmedSale(serverPlayer, this.stacks);
				serverPlayer.method_7346();
				return;
			}
			// Clicks on any other container slot do nothing. Clicks outside the container go
			// through to the default handling.
			if (slotIndex >= 0 && slotIndex < 54) {
				return;
			}
			super.method_7593(slotIndex, button, actionType, player);
		}

		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			return class_1799.field_8037;
		}

		@Override
		public void method_7595(class_1657 player) {
			// Closing without pressing either button counts as a cancel.
			if (!this.handled && player instanceof class_3222 serverPlayer) {
				this.handled = true;
				this.inventory.method_5448();
				returnStacks(serverPlayer, this.stacks);
			}
			super.method_7595(player);
		}
	}

	private static void completeConfirmedSale(class_3222 player, List<class_1799> stacks) {
		// The items are priced again at click time. Because confirmation is skipped, the confirm
		// list stays empty and no further screen opens.
		SellResult result = processStacks(player, stacks, true);
		completeSale(player, result);
	}

	private static void returnStacks(class_3222 player, List<class_1799> stacks) {
		for (class_1799 stack : stacks) {
			player.method_31548().method_7398(stack.method_7972());
		}
		player.method_31548().method_5431();
		player.method_7353(class_2561.method_43470("Expensive sale cancelled; items were returned.").method_27692(class_124.field_1054), false);
	}

	/**
	 * Null and empty stacks are left out, and the rest are copied.
	 */
	private static List<class_1799> copyStacks(List<class_1799> stacks) {
		List<class_1799> copies = new ArrayList<>();
		for (class_1799 stack : stacks) {
			if (stack != null && !stack.method_7960()) {
				copies.add(stack.method_7972());
			}
		}
		return copies;
	}
}
