/*
 * Runs a sell-to-server flow through chest screens. open shows an empty 54-slot screen; when it
 * closes, every stack is copied out, priced through ProtectionPriceRegistry, offered to build
 * orders, and then paid for, handed back as unsellable, or held in PENDING when its line value
 * needs confirmation. A held sale stays in PENDING, keyed by player UUID, until /sellconfirm or
 * the Confirm button sells it with no further hold. /sellcancel, the Cancel button, a new open or
 * a disconnect gives the items back instead. Money totals stop at Long.MAX_VALUE rather than
 * wrapping.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2170;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class ProtectionSellGui {
    /**
     * Six rows of nine, matching the 6-row handlers below. The confirm screen uses slots 0-44 for
     * held items and 45-53 as its button row.
     */
    private static final int SIZE = 54;
    /**
     * A line of 20,000 each times 64 items is 1,280,000, so it reaches this threshold and is held
     * for confirmation.
     */
    private static final long CONFIRM_VALUE = 1_000_000L;
    /**
     * One held list per player. Every reader removes the entry before using it, so a held list is
     * sold or returned at most once, even if confirm and cancel race.
     */
    private static final Map<UUID, List<class_1799>> PENDING = new ConcurrentHashMap<>();

    private ProtectionSellGui() {}

    public static void open(class_3222 player) {
        // Gives back any earlier held sale first. Otherwise a new expensive sale would overwrite
        // that player's PENDING entry and lose those items.
        returnPending(player, false);
        class_1277 inventory = new class_1277(SIZE);
        player.method_17355(new class_747(
            (syncId, playerInventory, ignored) -> new SellScreenHandler(syncId, playerInventory, inventory),
            class_2561.method_43470("Sell Items").method_27692(class_124.field_1077)));
        player.method_7353(class_2561.method_43470("Put items in, then close. Expensive items need /sellconfirm or the Confirm button.")
            .method_27692(class_124.field_1054), false);
    }

    public static void registerCommands() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Both commands need a player as the source. The command returns 1 when a pending sale
            // was confirmed and 0 when nothing was pending.
            dispatcher.register(class_2170.method_9247("sellconfirm")
                .requires(source -> source.method_43737())
                .executes(ctx -> confirmPending(ctx.getSource().method_9207()) ? 1 : 0));
            dispatcher.register(class_2170.method_9247("sellcancel")
                .requires(source -> source.method_43737())
                .executes(ctx -> {
                    returnPending(ctx.getSource().method_9207(), true);
                    return 1;
                }));
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, sender) -> {
            // On disconnect the held stacks go back into the leaving player's inventory, so they
            // are not left stranded in the map.
            List<class_1799> pending = PENDING.remove(handler.field_14140.method_5667());
            if (pending != null)
                for (class_1799 st : pending) handler.field_14140.method_31548().method_7398(st);
        });
    }

    /**
     * Sells a held list in full and reports whether there was anything to sell.
     */
    private static boolean confirmPending(class_3222 player) {
        List<class_1799> pending = PENDING.remove(player.method_5667());
        if (pending == null || pending.isEmpty()) {
            player.method_7353(class_2561.method_43470("No pending expensive sale.")
                .method_27692(class_124.field_1061), false);
            return false;
        }
        // Passing true means nothing is held back again, whatever its value. Unsellable leftovers
        // come back through payout's returns.
        SellResult result = processStacks(player, pending, true);
        payout(player, result);
        player.method_7353(class_2561.method_43470("Confirmed sale.").method_27692(class_124.field_1060), false);
        return true;
    }

    /**
     * With message false this is a silent cleanup, as used by open. Copies of the held stacks are
     * inserted, and the inventory is marked changed once after all inserts.
     */
    private static void returnPending(class_3222 player, boolean message) {
        List<class_1799> pending = PENDING.remove(player.method_5667());
        if (pending == null || pending.isEmpty()) {
            if (message) player.method_7353(class_2561.method_43470("No pending sale.")
                .method_27692(class_124.field_1080), false);
            return;
        }
        for (class_1799 st : pending) player.method_31548().method_7398(st.method_7972());
        player.method_31548().method_5431();
        if (message) player.method_7353(class_2561.method_43470("Pending sale cancelled — items returned.")
            .method_27692(class_124.field_1054), false);
    }

    /** includeExpensive: when false, expensive stacks are held back for confirmation instead of sold. */
    private static SellResult processStacks(class_3222 player, List<class_1799> stacks, boolean includeExpensive) {
        MinecraftServer server = player.method_51469().method_8503();
        SellResult result = new SellResult();
        for (class_1799 stack : stacks) processStack(server, player, stack, includeExpensive, result);
        return result;
    }

    /**
     * Steps, in order: skip empty stacks, unpack shulker boxes, identify, price with a potion or
     * arrow fallback, let build orders take items, hold expensive lines when allowed, then credit
     * money and refund shop stock.
     */
    private static void processStack(MinecraftServer server, class_3222 player, class_1799 stack,
                                     boolean includeExpensive, SellResult result) {
        if (stack == null || stack.method_7960()) return;
        if (isShulkerBox(stack)) { processShulker(server, player, stack, includeExpensive, result); return; }
        var id = ProtectionPriceRegistry.identify(server, stack);
        // Stacks the registry cannot identify are returned unchanged, as a copy.
        if (id.isEmpty()) { result.returns.add(stack.method_7972()); return; }
        var entry = ProtectionPriceRegistry.get(id.get()).orElse(null);
        if (entry == null || entry.sell() <= 0) {
            // unpriced potions / tipped arrows fall back to the healing potion price
            String sid = id.get();
            if (sid.contains("potion") || sid.contains("arrow_of")) {
                entry = ProtectionPriceRegistry.get("minecraft:potion_of_healing_1").orElse(null);
            }
        }
        // Still no positive sell price after the fallback, so the stack goes back to the player.
        if (entry == null || entry.sell() <= 0) { result.returns.add(stack.method_7972()); return; }

        // Build orders autofill from the sold stack.
        try {
            // The order system works on a copy; its remaining count is then written back to the
            // stack. If orders take every item, nothing is left to sell or return here.
            class_1799 work = stack.method_7972();
            int used = ProtectionOrderSystems.autoFillGoodOrders(server, player, work, entry.sell());
            if (used > 0) {
                stack.method_7939(work.method_7947());
                if (stack.method_7947() <= 0) return;
            }
        } catch (Throwable ignored) {}

        // The line is priced after order autofill, so only the remaining count earns money. For
        // example, a price of 50 times 40 items gives 2,000.
        long lineTotal = multiplyMoney(entry.sell(), stack.method_7947());
        if (!includeExpensive && needsConfirmation(stack, lineTotal)) {
            result.confirm.add(stack.method_7972());
            return;
        }
        // Stacks of a held line never reach this point, so they add no money, no sold count and no
        // stock refund.
        result.money = addMoney(result.money, lineTotal);
        result.soldItems += stack.method_7947();
        ProtectionShopStockSystems.refund(server, id.get(), stack.method_7947());
        ProtectionDebug.log("sell", "sold " + id.get() + " x" + stack.method_7947() + " +$" + lineTotal);
    }

    private static void processShulker(MinecraftServer server, class_3222 player, class_1799 shulker,
                                       boolean includeExpensive, SellResult result) {
        // A one-item copy of the box is what gets returned, refilled with whatever is not sold.
        class_1799 returnedBox = shulker.method_46651(1);
        net.minecraft.class_9288 container = shulker.method_58694(net.minecraft.class_9334.field_49622);
        List<class_1799> remainingContents = new ArrayList<>();
        if (container != null) {
            for (class_1799 inside : container.method_59715()) {
                // Each content stack gets its own result. Money, counts and held items merge into
                // the outer result, while its returns become the box's new contents rather than
                // loose items. A nested box is handled the same way and ends up back inside this
                // one.
                SellResult nested = new SellResult();
                processStack(server, player, inside, includeExpensive, nested);
                result.money = addMoney(result.money, nested.money);
                result.soldItems += nested.soldItems;
                result.confirm.addAll(nested.confirm);
                remainingContents.addAll(nested.returns);
            }
        }
        // A fully sold box comes back with its contents component removed instead of an empty
        // list.
        if (remainingContents.isEmpty()) returnedBox.method_57381(net.minecraft.class_9334.field_49622);
        else returnedBox.method_57379(net.minecraft.class_9334.field_49622, net.minecraft.class_9288.method_57493(remainingContents));
        result.returns.add(returnedBox);
    }

    /** Expensive = 1,000,000+ for one line; or 100,000+ for a stack carrying either checked component. */
    private static boolean needsConfirmation(class_1799 stack, long lineTotal) {
        // Below 1,000,000, a line from 100,000 upward is still held if the stack has either of the
        // two checked components. For example, 2,000 times 64 is 128,000.
        if (lineTotal >= CONFIRM_VALUE) return true;
        if (lineTotal >= 100_000L && (stack.method_57826(net.minecraft.class_9334.field_49633)
            || stack.method_57826(net.minecraft.class_9334.field_49643))) return true;
        return false;
    }

    private static boolean isShulkerBox(class_1799 stack) {
        // Matched by the registry id path ending in shulker_box, which takes in every id with that
        // suffix, such as the coloured variants.
        net.minecraft.class_2960 id = class_7923.field_41178.method_10221(stack.method_7909());
        return id != null && id.method_12832().endsWith("shulker_box");
    }

    /**
     * Credits money and updates the scoreboard only when something was earned. Returned stacks are
     * given back in every case, and the sold message appears only if at least one item sold.
     */
    private static void payout(class_3222 player, SellResult result) {
        if (result.money > 0) {
            ProtectionEconomyState.addBalance(player.method_5667(), result.money);
            ProtectionEconomySystems.updateScoreboard(player.method_51469().method_8503());
        }
        for (class_1799 stack : result.returns) player.method_31548().method_7398(stack);
        player.method_31548().method_5431();
        if (result.soldItems > 0) {
            player.method_7353(class_2561.method_43470("Sold " + result.soldItems + " item(s) for ")
                .method_27692(class_124.field_1060)
                .method_10852(ProtectionEconomyUtil.moneyText(result.money))
                .method_10852(class_2561.method_43470(".")), false);
        }
    }

    /**
     * Called once per closed sell screen. It pays out what sold; if anything was held, it stores
     * copies in PENDING and offers both chat buttons and a confirm screen.
     */
    private static void completeSale(class_3222 player, SellResult result) {
        payout(player, result);
        if (!result.confirm.isEmpty()) {
            List<class_1799> held = copyStacks(result.confirm);
            PENDING.put(player.method_5667(), held);
            // The shown value is recomputed from the registry for each held stack. A stack with no
            // identification or no positive sell price adds nothing to the count or the money.
            long money = 0L; int count = 0;
            MinecraftServer server = player.method_51469().method_8503();
            for (class_1799 stack : held) {
                var id = ProtectionPriceRegistry.identify(server, stack);
                if (id.isEmpty()) continue;
                var entry = ProtectionPriceRegistry.get(id.get()).orElse(null);
                if (entry == null || entry.sell() <= 0) continue;
                money = addMoney(money, multiplyMoney(entry.sell(), stack.method_7947()));
                count += stack.method_7947();
            }
            sendConfirmChat(player, count, money);
            // Open the confirm GUI a couple of server tasks later, after the sell screen has closed
            if (server != null) {
                long moneyFinal = money; int countFinal = count;
                // The confirm screen shows the same held list that PENDING stores, so what it
                // shows matches what /sellconfirm sells.
                server.execute(() -> server.execute(() -> openConfirm(player, held, moneyFinal, countFinal)));
            }
            return;
        }
        // Only reached with nothing held, so this warns when the whole screen sold nothing.
        if (result.soldItems <= 0) {
            player.method_7353(class_2561.method_43470("No sellable items.")
                .method_27692(class_124.field_1061), false);
        }
    }

    private static void sendConfirmChat(class_3222 player, int count, long money) {
        player.method_7353(class_2561.method_43470("Expensive sale pending: " + count + " item(s) worth ")
            .method_27692(class_124.field_1065)
            .method_10852(ProtectionEconomyUtil.moneyText(money)), false);
        class_2561 confirmBtn;
        class_2561 cancelBtn;
        // If building click or hover styling throws, plain labels naming the commands are used
        // instead.
        try {
            confirmBtn = class_2561.method_43470("[CONFIRM]")
                .method_27694(s -> s.method_10977(class_124.field_1060).method_30938(true)
                    .method_10958(new class_2558.class_10609("/sellconfirm"))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Confirm sale"))));
            cancelBtn = class_2561.method_43470("[CANCEL]")
                .method_27694(s -> s.method_10977(class_124.field_1061).method_30938(true)
                    .method_10958(new class_2558.class_10609("/sellcancel"))
                    .method_10949(new class_2568.class_10613(class_2561.method_43470("Return items"))));
        } catch (Throwable ignored) {
            confirmBtn = class_2561.method_43470("[CONFIRM — type /sellconfirm]").method_27692(class_124.field_1060);
            cancelBtn = class_2561.method_43470("[CANCEL — type /sellcancel]").method_27692(class_124.field_1061);
        }
        player.method_7353(class_2561.method_43473().method_10852(confirmBtn)
            .method_10852(class_2561.method_43470("  ")).method_10852(cancelBtn), false);
        player.method_7353(class_2561.method_43470("Or type /sellconfirm or /sellcancel")
            .method_27692(class_124.field_1080), false);
    }

    /**
     * Builds a read-only 54-slot view of the held sale. The clickable row maps slots to actions
     * that act on PENDING, not on this inventory.
     */
    private static void openConfirm(class_3222 player, List<class_1799> stacks, long money, int count) {
        class_1277 inventory = new class_1277(SIZE);
        // At most 45 held stacks are displayed. Any beyond that stay in PENDING and are still sold
        // or returned with the rest.
        for (int i = 0; i < Math.min(45, stacks.size()); i++) inventory.method_5447(i, stacks.get(i).method_7972());
        class_1799 filler = button(class_1802.field_8871, " ", "");
        // Fills the bottom row with blank panes. Slots 47, 49 and 51 are then overwritten with the
        // labelled buttons.
        for (int i = 45; i < SIZE; i++) if (inventory.method_5438(i).method_7960()) inventory.method_5447(i, filler.method_7972());
        inventory.method_5447(47, button(class_1802.field_8879, "Cancel Sale", "Click to return items"));
        inventory.method_5447(49, button(class_1802.field_8407, "Value",
            ProtectionEconomyUtil.moneyText(money).getString() + " for " + count + " items"));
        inventory.method_5447(51, button(class_1802.field_8581, "Confirm Sale", "Click to sell now"));
        Map<Integer, ConfirmButton> buttons = new HashMap<>();
        ConfirmButton cancel = p -> returnPending(p, true);
        ConfirmButton confirm = p -> confirmPending(p);
        // The whole left half of the bottom row cancels and the right half confirms. Slot 49 only
        // shows the value and has no action.
        for (int s : new int[]{45, 46, 47, 48}) buttons.put(s, cancel);
        for (int s : new int[]{50, 51, 52, 53}) buttons.put(s, confirm);
        player.method_17355(new class_747(
            (syncId, playerInventory, ignored) -> new ConfirmScreenHandler(syncId, playerInventory, inventory, buttons),
            class_2561.method_43470("Confirm Expensive Sale").method_27692(class_124.field_1065)));
        player.method_7353(class_2561.method_43470("Click lime to confirm or red to cancel (or /sellconfirm /sellcancel).")
            .method_27692(class_124.field_1054), false);
    }

    /**
     * Makes a display stack with a custom name and a single grey lore line.
     */
    private static net.minecraft.class_1799 button(net.minecraft.class_1792 item, String name, String lore) {
        net.minecraft.class_1799 stack = new net.minecraft.class_1799(item);
        stack.method_57379(net.minecraft.class_9334.field_49631, class_2561.method_43470(name));
        stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(
            java.util.List.of(class_2561.method_43470(lore).method_27692(class_124.field_1080))));
        return stack;
    }

    private static long multiplyMoney(long unit, int amount) {
        // Zero or negative inputs give 0 rather than a negative total.
        if (unit <= 0 || amount <= 0) return 0L;
        // Checks before multiplying, so 4e17 times 64, which exceeds Long.MAX_VALUE, returns
        // Long.MAX_VALUE instead of overflowing.
        return unit > Long.MAX_VALUE / amount ? Long.MAX_VALUE : unit * amount;
    }

    private static long addMoney(long current, long addition) {
        // This assumes both values are non-negative, as they are here. For example, Long.MAX_VALUE
        // - 10 plus 20 gives Long.MAX_VALUE.
        return Long.MAX_VALUE - current < addition ? Long.MAX_VALUE : current + addition;
    }

    /**
     * Drops null and empty stacks and copies the rest, so later changes to the result's stacks
     * cannot alter the held sale.
     */
    private static List<class_1799> copyStacks(List<class_1799> stacks) {
        List<class_1799> copies = new ArrayList<>();
        for (class_1799 stack : stacks) if (stack != null && !stack.method_7960()) copies.add(stack.method_7972());
        return copies;
    }

    /**
     * Holds the result of one pass: money earned, the count of items sold, stacks to give back and
     * stacks held for confirmation.
     */
    private static final class SellResult {
        private long money; private int soldItems;
        private final List<class_1799> returns = new ArrayList<>();
        private final List<class_1799> confirm = new ArrayList<>();
    }

    private static final class SellScreenHandler extends class_1707 {
        private final class_1277 inventory;
        /**
         * Makes sure one sell screen is processed once, even if its close handler runs more than
         * once.
         */
        private boolean processed;
        private SellScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory) {
            super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
            this.inventory = inventory;
        }
        @Override public void method_7595(net.minecraft.class_1657 player) {
            if (!processed && player instanceof class_3222 serverPlayer) {
                processed = true;
                List<class_1799> stacks = new ArrayList<>();
                for (int i = 0; i < inventory.method_5439(); i++) {
                    class_1799 st = inventory.method_5438(i);
                    if (!st.method_7960()) stacks.add(st.method_7972());
                    // Each slot is cleared right after it is copied, so the copied list is the
                    // only place these items now exist.
                    inventory.method_5447(i, class_1799.field_8037);
                }
                ProtectionSellGui.completeSale(serverPlayer, ProtectionSellGui.processStacks(serverPlayer, stacks, false));
            }
            super.method_7595(player);
        }
    }

    private interface ConfirmButton { void click(class_3222 player); }

    private static final class ConfirmScreenHandler extends class_1707 {
        private final Map<Integer, ConfirmButton> buttons;
        /**
         * Lets only the first button click act; later clicks on this screen are ignored.
         */
        private boolean handled;
        private ConfirmScreenHandler(int syncId, class_1661 playerInventory,
                                     class_1277 inventory, Map<Integer, ConfirmButton> buttons) {
            super(class_3917.field_17327, syncId, playerInventory, inventory, 6);
            this.buttons = buttons;
        }
        @Override public void method_7593(int slotIndex, int button, net.minecraft.class_1713 actionType,
                                          net.minecraft.class_1657 player) {
            // Clicks outside the 54 container slots, such as in the player's own inventory, use
            // the default behaviour. Clicks inside never move items.
            if (slotIndex < 0 || slotIndex >= SIZE) { super.method_7593(slotIndex, button, actionType, player); return; }
            if (!handled && player instanceof class_3222 serverPlayer) {
                ConfirmButton click = buttons.get(slotIndex);
                if (click != null) {
                    handled = true;
                    MinecraftServer server = serverPlayer.method_51469().method_8503();
                    // The action runs as a later server task. The screen is closed only if this
                    // handler is still the one the player has open, so a screen opened by the
                    // action is left alone.
                    if (server != null) server.execute(() -> {
                        click.click(serverPlayer);
                        if (serverPlayer.field_7512 == this) serverPlayer.method_7346();
                    });
                    else { click.click(serverPlayer); serverPlayer.method_7346(); }
                }
            }
        }
        /**
         * Shift-clicks move nothing, and no stack can be inserted into any slot, which keeps the
         * displayed items out of reach.
         */
        @Override public class_1799 method_7601(net.minecraft.class_1657 player, int slot) { return class_1799.field_8037; }
        public boolean method_7613(class_1799 stack, net.minecraft.class_1735 slot) { return false; }
        @Override public void method_7595(net.minecraft.class_1657 player) { super.method_7595(player); }
    }
}
