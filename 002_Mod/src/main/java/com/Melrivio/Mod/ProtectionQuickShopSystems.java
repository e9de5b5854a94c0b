/*
 * Keeps eighteen fast-buy slots per player UUID, each naming a shop item id, shows them in a
 * 27-slot chest menu, and turns clicks into purchases through ProtectionEconomySystems. A slot is
 * filled by /qbuy set or by clicking an empty slot. That click records the slot in PICKING and
 * opens the shop, so a later tryAssignPick call can fill it. Each open rebuilds the menu and
 * replaces the player's click actions in HANDLERS, which the menu runs on the server thread. Slot
 * lists are read from quick_shop.json in register and written back after each change, but save
 * does not write EXTRAS.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9331;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Quick Shop / Fast Buy.
 *
 * Per-player fast-buy slots, opened through /qshop, /fshop, /fbuy and /qbuy
 * and saved to the config directory.
 */
public final class ProtectionQuickShopSystems {

    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Whole menu size: three rows of nine, matching the 3 rows passed to the menu constructor.
     * Indices 18 to 26 hold the control buttons and blanks.
     */
    private static final int SIZE = 27;
    /**
     * The first two rows are fast-buy slots. Command arguments run 1 to 18 and map to indices 0 to
     * 17.
     */
    private static final int SLOTS = 18;

    /**
     * Each list is kept at SLOTS entries, with null meaning an empty slot. Both load and
     * tryAssignPick pad shorter lists.
     */
    private static final Map<UUID, List<SlotPick>> PLAYER_SLOTS = new HashMap<>();
    /**
     * Maps menu index to action for each player. It is replaced on every open, so a click runs the
     * action built by the most recent open.
     */
    private static final Map<UUID, Map<Integer, Runnable>> HANDLERS = new HashMap<>();
    /**
     * Holds "id|amount" for the last unconfirmed click. A second click with the same key buys.
     */
    private static final Map<UUID, String> PENDING_CONFIRM = new HashMap<>();
    /**
     * Zero-based slot waiting for an item. tryAssignPick removes it whether or not it assigns
     * anything.
     */
    private static final Map<UUID, Integer> PICKING = new HashMap<>();
    /**
     * Slot of the last assigned-slot click, read by tryBuy to find that slot's name and trim.
     */
    private static final Map<UUID, Integer> LAST_SLOT = new HashMap<>();

    private ProtectionQuickShopSystems() {}

    /**
     * Serialized by Gson as one saved slot. name and the trim fields are filled later by setName
     * and setTrim. open recomputes the amount from defaultAmount rather than reading the stored
     * one.
     */
    private static final class SlotPick { String id; int amount; String name; String trimPattern; String trimMaterial; SlotPick(String i, int a){id=i;amount=a;} String id(){return id;} int amount(){return amount;} }
    /**
     * Name and trim for a slot, kept even when the slot has no item yet; tryBuy uses them to fill
     * gaps left by the SlotPick.
     */
    private static final class Extra { String name; String trimPattern; String trimMaterial; }
    /**
     * Keyed by player UUID, then by zero-based slot index.
     */
    private static final Map<UUID, Map<Integer, Extra>> EXTRAS = new HashMap<>();

    /**
     * Filled with nulls rather than left empty, so set(i) works for every index from 0 to 17.
     */
    private static List<SlotPick> emptySlots() { List<SlotPick> l = new ArrayList<SlotPick>(SLOTS); for (int i=0;i<SLOTS;i++) l.add(null); return l; }
    /**
     * Stores the new list on first use, so callers can change the returned list in place.
     */
    private static List<SlotPick> slotsFor(UUID id) { return PLAYER_SLOTS.computeIfAbsent(id, u -> emptySlots()); }

    /**
     * Loads saved slots before the command callback is registered, so the first menu already shows
     * them.
     */
    public static void register() {
        load();
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            // /qshop opens the menu. /qshop clear swaps in a fresh empty list and saves, leaving
            // EXTRAS untouched.
            LiteralArgumentBuilder<class_2168> root = class_2170.method_9247("qshop")
                    .executes(ctx -> { open(ctx.getSource().method_9207()); return 1; });
            root.then(class_2170.method_9247("clear").executes(ctx -> {
                class_3222 p = ctx.getSource().method_9207();
                PLAYER_SLOTS.put(p.method_5667(), emptySlots()); save();
                p.method_7353(class_2561.method_43470("Fast buy slots cleared.").method_27692(class_124.field_1054), false);
                return 1;
            }));
            dispatcher.register(root);
            // fshop and fbuy only open the menu.
            dispatcher.register(class_2170.method_9247("fshop").executes(ctx -> { open(ctx.getSource().method_9207()); return 1; }));
            dispatcher.register(class_2170.method_9247("fbuy").executes(ctx -> { open(ctx.getSource().method_9207()); return 1; }));
            // /qbuy set goes through PICKING and tryAssignPick, the same path a shop pick uses.
            // For example, "/qbuy set 3 minecraft:ender_pearl" stores index 2, which tryAssignPick
            // fills with ender_pearl x16. /qbuy name and /qbuy trim pass the 1-based slot minus
            // one to setName and setTrim.
            dispatcher.register(class_2170.method_9247("qbuy")
                    .executes(ctx -> { open(ctx.getSource().method_9207()); return 1; })
                    .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, SLOTS))
                                    .suggests((c,b) -> class_2172.method_9265(List.of("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18"), b))
                                    .then(class_2170.method_9244("item", StringArgumentType.greedyString())
                                            .suggests((c,b) -> class_2172.method_9265(ProtectionPriceRegistry.allIds(), b))
                                            .executes(ctx -> { class_3222 p = ctx.getSource().method_9207(); int slot = IntegerArgumentType.getInteger(ctx,"slot")-1; String id = StringArgumentType.getString(ctx,"item"); PICKING.put(p.method_5667(), slot); tryAssignPick(p,id); return 1; }))))
                    .then(class_2170.method_9247("name")
                            .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, SLOTS))
                                    .suggests((c,b) -> class_2172.method_9265(List.of("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18"), b))
                                    .then(class_2170.method_9244("name", StringArgumentType.greedyString())
                                            .executes(ctx -> { setName(ctx.getSource().method_9207(), IntegerArgumentType.getInteger(ctx,"slot")-1, StringArgumentType.getString(ctx,"name")); return 1; }))))
                    .then(class_2170.method_9247("trim")
                            .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, SLOTS))
                                    .suggests((c,b) -> class_2172.method_9265(List.of("1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16","17","18"), b))
                                    .then(class_2170.method_9244("pattern", StringArgumentType.word())
                                            .suggests((c,b) -> class_2172.method_9265(List.of("sentry","dune","coast","wild","ward","eye","vex","tide","snout","rib","spire","silence","wayfinder","raiser","shaper","host","flow","bolt"), b))
                                            .then(class_2170.method_9244("material", StringArgumentType.word())
                                                    .suggests((c,b) -> class_2172.method_9265(List.of("iron","copper","gold","lapis","emerald","diamond","netherite","redstone","amethyst","quartz"), b))
                                                    .executes(ctx -> { setTrim(ctx.getSource().method_9207(), IntegerArgumentType.getInteger(ctx,"slot")-1, StringArgumentType.getString(ctx,"pattern"), StringArgumentType.getString(ctx,"material")); return 1; })))))
            );
        });
    }

    /**
     * Builds a fresh inventory and action map on every call and opens a new menu, so reopening
     * after a change is how the view refreshes.
     */
    public static void open(class_3222 player) {
        List<SlotPick> slots = slotsFor(player.method_5667());
        class_1277 inv = new class_1277(SIZE);
        Map<Integer, Runnable> buttons = new HashMap<>();

        for (int i=0;i<SLOTS;i++) {
            // Treats indices beyond a short list as empty.
            SlotPick pick = i < slots.size() ? slots.get(i) : null;
            // Effectively final copy of i for the lambdas below.
            int slot = i;
            // A null pick or a blank id both show the placeholder, whose action starts a shop pick
            // for this slot.
            if (pick == null || pick.id() == null || pick.id().isBlank()) {
                class_1799 empty = new class_1799(class_1802.field_8240);
                empty.method_57379(class_9334.field_49631, class_2561.method_43470("Empty slot #" + (i+1)).method_27692(class_124.field_1080));
                empty.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Click → open shop and pick an item.").method_27692(class_124.field_1054), class_2561.method_43470("You do not need to own the item.").method_27692(class_124.field_1063))));
                inv.method_5447(i, empty); buttons.put(i, () -> beginPick(player, slot));
                continue;
            }
            // The amount comes from the id each time the menu is built, not from SlotPick.amount.
            int amount = defaultAmount(pick.id());
            class_1799 icon = ProtectionPriceRegistry.createStack(player.method_51469().method_8503(), pick.id(), 1);
            // Falls back to a fixed item when the registry gives an empty stack, so the slot still
            // shows and stays clickable.
            if (icon.method_7960()) icon = new class_1799(class_1802.field_8077);
            ProtectionPriceRegistry.PriceEntry pe = ProtectionPriceRegistry.get(pick.id()).orElse(null);
            // A missing price entry shows a unit price of 0. Otherwise, with a unit of 50 and
            // ender pearls at 16, the lore reads "Price: 800".
            long unit = pe == null ? 0L : pe.buy();
            long total = unit * Math.max(1, amount);
            // Decides whether the action buys on one click or asks for confirmation first.
            boolean insta = isInsta(pick.id());
            icon.method_57379(class_9334.field_49631, class_2561.method_43470(pick.id()).method_27692(class_124.field_1075));
            icon.method_57379(class_9334.field_49632, new class_9290(List.of(
                    class_2561.method_43470("Amount: " + amount).method_27692(class_124.field_1080),
                    class_2561.method_43470("Price: " + total).method_27692(class_124.field_1065),
                    class_2561.method_43470(insta ? "INSTA BUY — click" : "CONFIRM — click twice").method_27692(insta ? class_124.field_1060 : class_124.field_1054),
                    class_2561.method_43470("Shift-click to clear this slot.").method_27692(class_124.field_1063)
            )));
            inv.method_5447(i, icon);
            // Records LAST_SLOT before buying so tryBuy can look up this slot's name and trim.
            buttons.put(i, () -> { LAST_SLOT.put(player.method_5667(), slot); tryBuy(player, pick.id(), amount, insta); });
        }
        // Fixed third-row positions: 18 clears all, 22 closes, 26 prints help. Indices 19 to 21
        // and 23 to 25 stay empty.
        inv.method_5447(22, named(class_1802.field_8077, "Close", class_124.field_1061)); buttons.put(22, player::method_7346);
        // Clear all resets the list, saves and reopens. Like the command, it leaves EXTRAS as they
        // were.
        inv.method_5447(18, named(class_1802.field_8615, "Clear all", class_124.field_1061)); buttons.put(18, () -> { PLAYER_SLOTS.put(player.method_5667(), emptySlots()); save(); open(player); });
        inv.method_5447(26, named(class_1802.field_8407, "Help", class_124.field_1054)); buttons.put(26, () -> player.method_7353(class_2561.method_43470("Click empty slot → shop opens → pick item. Click assigned slot to buy. Shift-click to clear.").method_27692(class_124.field_1075), false));
        // Stored before the menu opens, dropping the actions from any earlier open.
        HANDLERS.put(player.method_5667(), buttons);

        player.method_17355(new class_747((syncId, playerInv, p) -> new class_1707(class_3917.field_17326, syncId, playerInv, inv, 3) {
            @Override public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 clicker) {
                // Only clicks from a server player are handled; any other clicker is ignored.
                if (!(clicker instanceof class_3222 sp)) return;
                // Shift-click or button 1 on an assigned fast slot clears it, saves and reopens.
                // On an empty slot, the click falls through to that slot's action.
                if (slotIndex >= 0 && slotIndex < SLOTS && (actionType == class_1713.field_7794 || button == 1)) {
                    List<SlotPick> list = slotsFor(sp.method_5667()); if (slotIndex < list.size() && list.get(slotIndex) != null) { list.set(slotIndex, null); save(); open(sp); return; }
                }
                Map<Integer, Runnable> map = HANDLERS.get(sp.method_5667());
                // Runs the action later through server.execute rather than inside the click
                // handling, because actions can reopen this menu or open the shop. Any exception
                // is swallowed.
                if (map != null && map.containsKey(slotIndex)) { MinecraftServer server = sp.method_51469().method_8503(); if (server != null) server.execute(() -> { try { map.get(slotIndex).run(); } catch (Throwable ignored) {} }); return; }
                // Swallows every other click inside the 27 chest slots so the display items cannot
                // be taken. Higher indices go to the default handling.
                if (slotIndex >= 0 && slotIndex < SIZE) return;
                super.method_7593(slotIndex, button, actionType, clicker);
            }
            // Returns the same constant stack for every index instead of delegating to the
            // superclass.
            @Override public class_1799 method_7601(class_1657 player, int index) { return class_1799.field_8037; }
        }, class_2561.method_43470("Fast Buy").method_27692(class_124.field_1075)));
    }

    private static void beginPick(class_3222 player, int slot) {
        // Stored before the shop opens so the following tryAssignPick knows which slot to fill.
        PICKING.put(player.method_5667(), slot);
        player.method_7353(class_2561.method_43470("Pick an item from the shop for fast-buy slot " + (slot+1) + ".").method_27692(class_124.field_1075), false);
        // If the shop fails to open, the pending pick is dropped so a later call cannot assign to
        // a slot nobody chose.
        try { ProtectionEconomyGui.openShopCategories(player); } catch (Throwable t) { player.method_7353(class_2561.method_43470("Could not open shop.").method_27692(class_124.field_1061), false); PICKING.remove(player.method_5667()); }
    }

    // Assigns the item to the slot being picked; returns true if a slot was assigned.
    public static boolean tryAssignPick(class_3222 player, String id) {
        // Removed up front, so a blank id still uses up the pending pick and returns false.
        Integer slot = PICKING.remove(player.method_5667());
        if (slot == null) return false;
        if (id == null || id.isBlank()) return false;
        List<SlotPick> list = slotsFor(player.method_5667());
        while (list.size() < SLOTS) list.add(null);
        // The amount is fixed when the slot is assigned.
        int amount = defaultAmount(id);
        // Clamps to 0..17, while the message below shows the unclamped slot+1.
        list.set(Math.max(0, Math.min(SLOTS - 1, slot)), new SlotPick(id, amount));
        PLAYER_SLOTS.put(player.method_5667(), list); save();
        player.method_7353(class_2561.method_43470("Fast-buy slot " + (slot+1) + " = " + id + " x" + amount).method_27692(class_124.field_1060), false);
        // Reopens so the player sees the new slot at once.
        open(player);
        return true;
    }

    public static boolean isPicking(class_3222 player) { return PICKING.containsKey(player.method_5667()); }

    /**
     * Substring checks in order, first match wins. enchanted_golden_apple is tested before
     * golden_apple because it contains it. "minecraft:diamond_sword" gives 1, while
     * "minecraft:diamond" lacks "diamond_" and gives 16.
     */
    private static int defaultAmount(String id) {
        String p = id.toLowerCase(Locale.ROOT);
        if (p.contains("enchanted_golden_apple")) return 4;
        if (p.contains("golden_apple")) return 16;
        if (p.contains("totem")) return 1;
        if (p.contains("ender_pearl")) return 16;
        if (p.contains("experience_bottle")) return 64;
        if (p.contains("maxed_") || p.contains("netherite") || p.contains("diamond_")) return 1;
        return 16;
    }

    /**
     * Exclusions are checked first: "maxed_diamond_helmet" fails the first test and
     * "maxed_netherite_sword" the second, both giving false. "minecraft:totem_of_undying" gives
     * true. Any id not listed needs two clicks.
     */
    private static boolean isInsta(String id) {
        String p = id.toLowerCase(Locale.ROOT);
        if (p.contains("maxed_") && (p.contains("helmet") || p.contains("chest") || p.contains("legging") || p.contains("boot"))) return false;
        if (p.contains("maxed_netherite") || p.contains("maxed_diamond_sword") || p.contains("maxed_mace")) return false;
        return p.contains("golden_apple") || p.contains("ender_pearl") || p.contains("experience_bottle") || p.contains("totem") || p.contains("arrow") || p.contains("firework") || p.contains("obsidian") || p.contains("shield") || p.contains("ender_chest") || p.contains("potion") || p.contains("bread") || p.contains("steak");
    }

    private static void tryBuy(class_3222 player, String id, int amount, boolean insta) {
        if (!insta) {
            // The key includes the amount. Clicking a different item replaces the pending key, so
            // the first click on it only asks again.
            String key = id + "|" + amount; String pending = PENDING_CONFIRM.get(player.method_5667());
            if (pending == null || !pending.equals(key)) { PENDING_CONFIRM.put(player.method_5667(), key); player.method_7353(class_2561.method_43470("Click again to confirm: " + id + " x" + amount).method_27692(class_124.field_1054), false); return; }
            // Cleared after confirming, so the next purchase needs two clicks again.
            PENDING_CONFIRM.remove(player.method_5667());
        }
        try {
            boolean ok = ProtectionEconomySystems.buyShopItem(player, player.method_51469().method_8503(), id, amount);
            Extra extra = new Extra();
            // Slot fields take priority and EXTRAS only fill the nulls. The slot comes from
            // LAST_SLOT, which only menu clicks set. Lookup errors are ignored so the purchase
            // result stands.
            try { Integer sl = LAST_SLOT.get(player.method_5667()); if (sl != null) { List<SlotPick> list = slotsFor(player.method_5667()); if (sl>=0 && sl<list.size() && list.get(sl)!=null) { SlotPick pk = list.get(sl); extra.name = pk.name; extra.trimPattern = pk.trimPattern; extra.trimMaterial = pk.trimMaterial; } Map<Integer,Extra> map = EXTRAS.get(player.method_5667()); if (map != null && map.get(sl) != null) { Extra e2 = map.get(sl); if (extra.name==null) extra.name=e2.name; if (extra.trimPattern==null) extra.trimPattern=e2.trimPattern; if (extra.trimMaterial==null) extra.trimMaterial=e2.trimMaterial; } } } catch (Throwable ignored) {}
            // Only a successful buy with a name or trim pattern gets the surcharge and the extras.
            if (ok && extra != null && (extra.name != null || extra.trimPattern != null)) {
                long surcharge = 0L;
                // The surcharge is one twentieth of the total, at least 1. A unit of 100 times 16
                // gives 1600/20 = 80. With no price entry, it stays 0 and nothing is withdrawn.
                try { ProtectionPriceRegistry.PriceEntry pe = ProtectionPriceRegistry.get(id).orElse(null); if (pe != null) surcharge = Math.max(1L, (pe.buy()*amount)/20L); } catch (Throwable ignored) {}
                if (surcharge > 0L) ProtectionEconomyState.withdraw(player.method_5667(), surcharge);
                applyExtrasToBought(player, id, extra);
            }
        } catch (Throwable t) { player.method_7353(class_2561.method_43470("Buy failed.").method_27692(class_124.field_1061), false); }
    }

    /**
     * Creates both map levels on demand, so the returned Extra is always stored and can be changed
     * in place.
     */
    private static Extra extra(UUID id, int slot) { return EXTRAS.computeIfAbsent(id, u -> new HashMap<>()).computeIfAbsent(slot, s -> new Extra()); }

    /**
     * The name always goes into EXTRAS and is copied onto the slot only if the slot is assigned.
     * Only that slot copy reaches the file. The "+5%" matches tryBuy's division by 20.
     */
    private static void setName(class_3222 player, int slot, String name) {
        Extra e = extra(player.method_5667(), slot); e.name = name;
        List<SlotPick> list = slotsFor(player.method_5667()); if (slot>=0 && slot<list.size() && list.get(slot)!=null) list.get(slot).name=name;
        save(); player.method_7353(class_2561.method_43470("Slot " + (slot+1) + " name set (+5% cost).").method_27692(class_124.field_1060), false);
    }

    /**
     * Pattern and material are stored as typed; the suggestions do not restrict them.
     */
    private static void setTrim(class_3222 player, int slot, String pattern, String material) {
        Extra e = extra(player.method_5667(), slot); e.trimPattern = pattern; e.trimMaterial = material;
        List<SlotPick> list = slotsFor(player.method_5667()); if (slot>=0 && slot<list.size() && list.get(slot)!=null) { list.get(slot).trimPattern=pattern; list.get(slot).trimMaterial=material; }
        save(); player.method_7353(class_2561.method_43470("Slot " + (slot+1) + " trim " + pattern + "/" + material + " (+5% cost).").method_27692(class_124.field_1060), false);
    }

    private static void applyExtrasToBought(class_3222 player, String id, Extra extra) {
        // Finds the first non-empty inventory stack whose registry path and the id's path contain
        // one another, and applies the extras to it.
        if (extra == null) return; class_1661 inv = player.method_31548();
        // Strips the namespace, so "minecraft:ender_pearl" becomes "ender_pearl". A null id gives
        // "", which every path contains.
        String path = id == null ? "" : id.contains(":") ? id.substring(id.indexOf(':')+1) : id;
        class_1799 best = class_1799.field_8037;
        // Matching is two-way substring and stops at the first inventory index that matches.
        // "maxed_netherite_sword" contains "netherite_sword", so a netherite sword stack would
        // match.
        for (int i=0;i<inv.method_5439();i++) { class_1799 s = inv.method_5438(i); if (s.method_7960()) continue; try { String p = class_7923.field_41178.method_10221(s.method_7909()).method_12832(); if (p!=null && (path.contains(p) || p.contains(path))) { best = s; break; } } catch (Throwable ignored) {} }
        // With no match, falls back to the stack returned by method_6047.
        if (best.method_7960()) best = player.method_6047();
        applyExtras(player, best, extra);
        try { player.method_7353(class_2561.method_43470("Applied name/trim to purchased item.").method_27692(class_124.field_1060), false); } catch (Throwable ignored) {}
    }

    private static void applyExtras(class_3222 player, class_1799 stack, Extra extra) {
        if (extra == null || stack == null || stack.method_7960()) return;
        // A blank name is skipped, leaving the current name.
        try { if (extra.name != null && !extra.name.isBlank()) stack.method_57379(class_9334.field_49631, class_2561.method_43470(extra.name)); } catch (Throwable ignored) {}
        try {
            if (extra.trimPattern != null && extra.trimMaterial != null) {
                try { Class.forName("net.minecraft.item.equipment.trim.ArmorTrim"); Class.forName("net.minecraft.item.equipment.trim.ArmorTrimPatterns"); Class.forName("net.minecraft.item.equipment.trim.ArmorTrimMaterials"); } catch (Throwable ignored) {}
                // The trim is kept only as text. With the name "Blade" and trim rib/gold, this
                // gives "Blade [rib/gold]". Without a name, the stack's current name is used.
                stack.method_57379(class_9334.field_49631, class_2561.method_43470((extra.name == null ? stack.method_7964().getString() : extra.name) + " [" + extra.trimPattern + "/" + extra.trimMaterial + "]"));
                // Probes for trim support; the results are not used.
                try {
                    player.method_51469().method_8503();
                    class_7923.field_41178.method_10221(stack.method_7909()).toString();
                    String cmd = "item replace entity " + player.method_5477().getString() + " weapon.mainhand from entity " + player.method_5477().getString() + " weapon.mainhand";
                    class_9334.class.getField("TRIM").get(null);
                    stack.getClass().getMethod("set", class_9331.class, Object.class);
                } catch (Throwable ignored) {}
                // Keeps any existing lore lines and adds the trim line after them.
                class_9290 lore = stack.method_58694(class_9334.field_49632); List<class_2561> lines = new ArrayList<class_2561>(); if (lore != null && lore.comp_2400() != null) lines.addAll(lore.comp_2400());
                lines.add(class_2561.method_43470("Trim: " + extra.trimPattern + " / " + extra.trimMaterial).method_27692(class_124.field_1062));
                stack.method_57379(class_9334.field_49632, new class_9290(lines));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Builds the fixed control buttons with a formatted name.
     */
    private static class_1799 named(class_1792 item, String name, class_124 fmt) { class_1799 stack = new class_1799(item); stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(fmt)); return stack; }

    /**
     * Shared by load and save. save resolves it itself if load never set it.
     */
    private static Path path;
    /**
     * Set when reading throws. save then returns early, so a file that failed to load is not
     * overwritten.
     */
    private static boolean loadFailed;
    private static void load() {
        try {
            // The file lives at config/protection/quick_shop.json.
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("quick_shop.json");
            // With no file, the maps start empty.
            if (!Files.exists(path)) return;
            // JSON keys are UUID strings; bad keys are skipped. Null lists become empty and short
            // lists are padded. Lists are copied into ArrayList so set works, and the map is only
            // cleared after a non-null parse.
            try (Reader r = Files.newBufferedReader(path)) { Map<String, List<SlotPick>> raw = GSON.fromJson(r, new TypeToken<Map<String, List<SlotPick>>>(){}.getType()); if (raw == null) return; PLAYER_SLOTS.clear(); for (Map.Entry<String,List<SlotPick>> e : raw.entrySet()) { try { UUID id = UUID.fromString(e.getKey()); List<SlotPick> list = e.getValue() == null ? emptySlots() : new ArrayList<SlotPick>(e.getValue()); while (list.size() < SLOTS) list.add(null); PLAYER_SLOTS.put(id, list); } catch (Throwable ignored) {} } }
        } catch (Throwable t) { loadFailed = true; }
    }
    private static void save() {
        if (loadFailed) return;
        try {
            if (path == null) path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("quick_shop.json");
            Files.createDirectories(path.getParent());
            // Turns UUID keys into strings to mirror load. Null slots are written as JSON null.
            Map<String, List<SlotPick>> raw = new HashMap<String, List<SlotPick>>(); for (Map.Entry<UUID,List<SlotPick>> e : PLAYER_SLOTS.entrySet()) raw.put(e.getKey().toString(), e.getValue());
            // Rewrites the whole file on every save.
            try (Writer w = Files.newBufferedWriter(path)) { GSON.toJson(raw, w); }
        } catch (Throwable ignored) {}
    }
}
