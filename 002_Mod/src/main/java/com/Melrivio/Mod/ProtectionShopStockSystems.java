/*
 * Keeps a server-wide, finite stock count for shop items, persisted as two JSON files under the
 * config directory's "protection" folder: shop_stock.json holds settings and per-item overrides,
 * and shop_stock_state.json holds live counts. register() hooks the server lifecycle: on start it
 * loads both files, on each tick it restocks and periodically saves, and on stop it saves the
 * counts. Shop code calls available, tryConsume, refund and statusLine. Each of these normalizes
 * the item id, resolves a StockEntry from the override map or a name- and price-based default, and
 * lazily creates the item's live count. All state lives in static maps and fields shared by these
 * hooks and calls.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ProtectionShopStockSystems {

    /**
     * Pretty-printed so that both JSON files stay hand-editable.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Per-item overrides exactly as read from shop_stock.json, looked up by normalized id, so keys
     * must be lowercase "namespace:path" to match.
     */
    private static final Map<String, StockEntry> CONFIG = new HashMap<>();
    /**
     * Live counts keyed by normalized id. Only ids present here are visited by tickRestocks, and
     * the whole map is what saveState writes.
     */
    private static final Map<String, RuntimeStock> RUNTIME = new HashMap<>();

    /**
     * Both paths are set by loadConfig/loadState and lazily by the save methods, so a save before
     * startup still finds its file.
     */
    private static Path configPath;
    private static Path statePath;

    /**
     * Advances only while the system is enabled, so the restock and save cadence pauses while it
     * is off.
     */
    private static int tickCounter;

    /**
     * When false, every query reports unlimited stock and purchases always succeed.
     */
    private static boolean enabled = true;

    // All shop items are finite-stock by default.
    private static boolean limitAlmostEverything = true;
    /**
     * Kept within 0.01..10 by the setter; loadConfig replaces a value of zero or less with 1.1.
     */
    private static double playerMultiplier = 1.5;

    /**
     * These defaults are saved and loaded with the config; a loaded value replaces one only when
     * it is positive (variation only when non-negative).
     */
    private static int defaultBaseStock = 128;
    private static int defaultRestockAmount = 32;
    private static double defaultIntervalValue = 10.0;
    private static String defaultIntervalUnit = "minute";
    private static double defaultVariationPercent = 10.0;

    private ProtectionShopStockSystems() {
    }

    public static void register() {
        // Config loads before state, and both load before indexing, so the generated entries see
        // the loaded limitAlmostEverything flag and reuse any persisted counts.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            loadConfig();
            loadState();
            if (limitAlmostEverything) {
                try {
                    // Pre-creates live counts for every priced item so they restock from startup.
                    // tickRestocks only walks RUNTIME, so untouched items would otherwise never be
                    // tracked.
                    for (String id : ProtectionPriceRegistry.allIds()) {
                        runtime(normalize(id), server, entryFor(normalize(id)));
                    }
                } catch (Exception ex) {
                    Protectionmod.LOGGER.warn("Stock: could not index all price ids ({})", ex.toString());
                }
            }
            Protectionmod.LOGGER.info("Shop stock loaded (enabled={}, limitAlmostEverything={}, items tracked={}).", enabled, limitAlmostEverything, RUNTIME.size());
            ProtectionDebug.log("stock", "startup tracked=" + RUNTIME.size());
        });
        // Flushes live counts on shutdown; without this, up to five minutes of purchases since the
        // last periodic save would be lost.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveState());
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!enabled) return;
            // At the standard 20 ticks per second, 20 ticks is one second and 20*300 = 6000 ticks
            // is five minutes.
            tickCounter++;
            // Restock check once per second, save every 5 min.
            if (tickCounter % 20 == 0) tickRestocks(server);
            if (tickCounter % (20 * 300) == 0) saveState();
        });
    }

    public static boolean isEnabled() { return enabled; }

    /** Deletes persisted stock state and config, then reloads defaults. */
    public static void reset() {
        // The maps are cleared first so that stale overrides and counts are not written back. Any
        // failure is swallowed, leaving whatever was cleared or deleted so far.
        try {
            CONFIG.clear();
            RUNTIME.clear();
            if (configPath != null) {
                Files.deleteIfExists(configPath);
            }
            // The state path is rebuilt here rather than taken from statePath, so it works even if
            // loadState has never run.
            Path state = FabricLoader.getInstance().getConfigDir().resolve("protection")
                    .resolve("shop_stock_state.json");
            Files.deleteIfExists(state);
            // With the config file gone, loadConfig writes a fresh one from the current static
            // settings. Per-item overrides are dropped, but enabled, limitAlmostEverything and the
            // multiplier keep their present values. Counts then restart lazily at base stock,
            // since startup indexing is not repeated.
            loadConfig();
            loadState();
        } catch (Throwable ignored) {}
    }

    public static void setEnabled(boolean value) {
        // Each setter persists immediately, so toggles survive a restart without waiting for a
        // save cycle.
        enabled = value;
        saveConfig();
    }

    public static boolean limitAlmostEverything() { return limitAlmostEverything; }

    public static void setLimitAlmostEverything(boolean v) {
        limitAlmostEverything = v;
        saveConfig();
    }

    public static double playerMultiplier() { return playerMultiplier; }

    public static void setPlayerMultiplier(double value) {
        // Clamped to 0.01..10; for example 25 becomes 10.0 and 0 becomes 0.01.
        playerMultiplier = Math.max(0.01, Math.min(10.0, value));
        saveConfig();
    }

    /** Remaining stock. Unlimited items return Integer.MAX_VALUE. */
    public static int available(MinecraftServer server, String itemId) {
        // Disabled and unlimited items report Integer.MAX_VALUE, so callers can compare against it
        // without a special case.
        if (!enabled) return Integer.MAX_VALUE;
        String id = normalize(itemId);
        StockEntry entry = entryFor(id);
        if (entry == null || !entry.limited) return Integer.MAX_VALUE;
        // Never reports below zero, even if a negative count was read from the state file.
        return Math.max(0, runtime(id, server, entry).current);
    }

    /** Consumes stock. Denies and messages the player if stock is insufficient. */
    public static boolean tryConsume(MinecraftServer server, class_3222 player, String itemId, int amount) {
        // Zero or negative amounts succeed without touching stock.
        if (!enabled || amount <= 0) return true;
        String id = normalize(itemId);
        StockEntry entry = entryFor(id);
        if (entry == null || !entry.limited) return true;
        RuntimeStock runtime = runtime(id, server, entry);
        // The purchase is all-or-nothing: if stock cannot cover the whole amount, nothing is
        // taken. A null player is allowed and just skips the chat message.
        if (runtime.current < amount) {
            if (player != null) {
                player.method_7353(class_2561.method_43470("Out of stock: " + id + " (" + runtime.current + " left).")
                        .method_27692(class_124.field_1061), false);
            }
            ProtectionDebug.log("stock", "DENY " + id + " need=" + amount + " have=" + runtime.current +
                    (player != null ? " player=" + player.method_5477().getString() : ""));
            return false;
        }
        // Capacity is not checked here, because consuming only lowers the count.
        runtime.current -= amount;
        ProtectionDebug.log("stock", "BUY " + id + " x" + amount + " left=" + runtime.current +
                (player != null ? " player=" + player.method_5477().getString() : ""));
        return true;
    }

    /** Returns stock, capped at the current capacity. */
    public static void refund(MinecraftServer server, String itemId, int amount) {
        // A refund on a disabled or unlimited item is silently ignored.
        if (!enabled || amount <= 0) return;
        String id = normalize(itemId);
        StockEntry entry = entryFor(id);
        if (entry == null || !entry.limited) return;
        RuntimeStock runtime = runtime(id, server, entry);
        // Capped at the player-scaled capacity rather than base stock; for example base 64 with
        // one player caps at 640.
        runtime.current = Math.min(capacity(server, entry), runtime.current + amount);
        ProtectionDebug.log("stock", "REFUND " + id + " x" + amount + " now=" + runtime.current);
    }

    public static String statusLine(MinecraftServer server, String itemId) {
        if (!enabled) return "Stock: unlimited";
        String id = normalize(itemId);
        StockEntry entry = entryFor(id);
        if (entry == null || !entry.limited) return "Stock: unlimited";
        RuntimeStock runtime = runtime(id, server, entry);
        // Shows current over capacity, for example "Stock: 40/640" for base 64 with one player.
        return "Stock: " + runtime.current + "/" + capacity(server, entry);
    }

    /**
     * An explicit override wins. Otherwise, with limitAlmostEverything on, a fresh generated entry
     * is built on every call. With the flag off, unlisted items resolve to null and are unlimited.
     */
    private static StockEntry entryFor(String id) {
        StockEntry entry = CONFIG.get(id);
        if (entry != null) return entry;
        if (limitAlmostEverything) return defaultLimitedEntryFor(id);
        return null;
    }

    private static StockEntry defaultLimitedEntry() {
        return defaultLimitedEntryFor("minecraft:stone");
    }

    /**
     * Rules are tried in order and the first match returns, so earlier checks shadow later ones.
     * For example, enchanted golden apples stop before the plain golden apple rule, and maces stop
     * before the endgame rule. Everything falls through to a tier table.
     */
    private static StockEntry defaultLimitedEntryFor(String id) {
        StockEntry e = new StockEntry();
        e.limited = true;
        e.variationPercent = defaultVariationPercent;
        e.intervalUnit = "minute";
        // The namespace is stripped so substring rules apply to the item name alone; for example
        // "minecraft:iron_sword" becomes "iron_sword".
        String path = id.contains(":") ? id.substring(id.indexOf(':') + 1) : id;
        long unitPrice = 0L;
        try {
            ProtectionPriceRegistry.PriceEntry pe = ProtectionPriceRegistry.get(id).orElse(null);
            if (pe != null) {
                // The higher of buy and sell price is used. Any registry failure leaves it at 0,
                // which the price tiers treat as unpriced.
                unitPrice = Math.max(pe.buy(), pe.sell());
            }
        } catch (Throwable ignored) {
        }

        if (path.contains("maxed_mace") || path.equals("mace") || path.contains("heavy_core")) {
            e.baseStock = 1;
            e.restockAmount = 1;
            e.intervalValue = 1.0;
            e.intervalUnit = "day";
            return e;
        }
        if (path.contains("enchanted_golden_apple")) {
            e.baseStock = 24;
            e.restockAmount = 4;
            e.intervalValue = 10.0;
            e.intervalUnit = "minute";
            return e;
        }
        if (path.contains("golden_apple") && !path.contains("enchanted")) {
            e.baseStock = 256;
            e.restockAmount = 48;
            e.intervalValue = 10.0;
            e.intervalUnit = "minute";
            return e;
        }
        if (path.equals("tnt") || path.contains("tnt")) {
            e.baseStock = 512;
            e.restockAmount = 64;
            e.intervalValue = 8.0;
            e.intervalUnit = "minute";
            return e;
        }

        // Consumables are checked before the endgame rule. A name matching both, such as any
        // "potion", gets 192 stock every 10 minutes.
        if (isHighStockConsumable(path)) {
            e.baseStock = 192;
            e.restockAmount = 32;
            e.intervalValue = 10.0;
            e.intervalUnit = "minute";
            return e;
        }
        if (isEndgameLowStock(path)) {
            e.baseStock = 1;
            e.restockAmount = 1;
            e.intervalValue = 12.0;
            e.intervalUnit = "hour";
            return e;
        }

        // Tier from item name and unit price.
        int tier = 2;
        // Name checks run before price checks, so a name match wins. Otherwise price decides:
        // 50000 or more is tier 4, 5000 or more is tier 3, and 1 to 49 is tier 1. Zero and 50 to
        // 499 stay at tier 2. For example, an unmatched item priced 7000 is tier 3.
        if (isVeryCommon(path)) tier = 0;
        else if (isCommon(path)) tier = 1;
        else if (isRare(path) || unitPrice >= 50000L) tier = 4;
        else if (isUncommon(path) || unitPrice >= 5000L) tier = 3;
        else if (unitPrice >= 500L) tier = 2;
        else if (unitPrice > 0L && unitPrice < 50L) tier = 1;

        // Preserve stable/low restock for major equipment categories.
        boolean keep = isKeptLowCategory(id, path);

        // Kept categories get about a quarter of the normal stock and slower restocks at each
        // tier. For example, iron_sword matches "iron", so it is tier 1 and gets 64 base and 8 per
        // 45 minutes, instead of 256 and 32 per 20 minutes.
        if (keep) {
            switch (tier) {
                case 0 -> { e.baseStock = 256; e.restockAmount = 32; e.intervalValue = 30.0; }
                case 1 -> { e.baseStock = 64; e.restockAmount = 8; e.intervalValue = 45.0; }
                case 2 -> { e.baseStock = 16; e.restockAmount = 2; e.intervalValue = 90.0; }
                case 3 -> { e.baseStock = 4; e.restockAmount = 1; e.intervalValue = 180.0; }
                default -> { e.baseStock = 1; e.restockAmount = 1; e.intervalValue = 360.0; e.intervalUnit = "minute"; }
            }
            return e;
        }

        // The intervals in both tables are in minutes, taken from the unit set at the top of this
        // method.
        switch (tier) {
            case 0 -> { e.baseStock = 768; e.restockAmount = 96; e.intervalValue = 15.0; }
            case 1 -> { e.baseStock = 256; e.restockAmount = 32; e.intervalValue = 20.0; }
            case 2 -> { e.baseStock = 64; e.restockAmount = 8; e.intervalValue = 30.0; }
            case 3 -> { e.baseStock = 16; e.restockAmount = 2; e.intervalValue = 60.0; }
            default -> { e.baseStock = 4; e.restockAmount = 1; e.intervalValue = 120.0; e.intervalUnit = "minute"; }
        }
        return e;
    }

    private static boolean isKeptLowCategory(String id, String path) {
        try {
            ProtectionPriceRegistry.PriceEntry pe = ProtectionPriceRegistry.get(id).orElse(null);
            if (pe != null) {
                // Registry categories are compared case-insensitively, either exactly or as a
                // dotted prefix such as "armor.boots". If none match, or the lookup fails, the
                // decision falls back to the name checks below.
                for (String c : pe.categories()) {
                    String n = c == null ? "" : c.toLowerCase(Locale.ROOT);
                    if (n.equals("armor") || n.equals("gear") || n.equals("tools") || n.equals("weapons")
                            || n.equals("rare") || n.startsWith("armor.") || n.startsWith("gear.")
                            || n.startsWith("tools.") || n.startsWith("weapons.")) {
                        return true;
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        // "axe" excludes "pickaxe", so pickaxes match only through their own term, and "bow" must
        // match exactly.
        return path.contains("helmet") || path.contains("chestplate") || path.contains("leggings")
                || path.contains("boots") || path.contains("sword") || path.contains("pickaxe")
                || path.contains("shovel") || path.contains("hoe") || path.equals("bow")
                || path.contains("crossbow") || path.contains("trident") || path.contains("mace")
                || (path.contains("axe") && !path.contains("pickaxe"));
    }

    private static boolean isHighStockConsumable(String path) {
        return path.contains("golden_apple")
                || path.equals("totem_of_undying")
                || path.contains("shield")
                || path.contains("firework")
                || path.contains("experience_bottle")
                || path.contains("ender_pearl")
                || path.contains("potion")
                || path.contains("enchanted_book")
                || path.contains("splash_potion")
                || path.contains("lingering_potion")
                || path.contains("tipped_arrow")
                || path.contains("wind_charge");
    }

    private static boolean isEndgameLowStock(String path) {
        return path.contains("netherite")
                || path.equals("elytra")
                || path.contains("dragon_egg")
                || path.contains("nether_star")
                || path.contains("heavy_core")
                || path.equals("mace");
    }

    private static boolean isVeryCommon(String path) {
        return path.contains("dirt") || path.contains("cobble") || path.contains("stone")
                || path.contains("gravel") || path.contains("sand") || path.contains("netherrack")
                || (path.contains("deepslate") && !path.contains("ore"))
                || path.equals("stick") || path.contains("log") || path.contains("planks")
                || path.contains("leaves");
    }

    private static boolean isCommon(String path) {
        return path.contains("iron") || path.contains("coal") || path.contains("copper")
                || path.contains("wheat") || path.contains("bread") || path.contains("arrow")
                || path.contains("string") || path.contains("leather") || path.contains("wool")
                || path.contains("glass") || path.contains("brick") || path.contains("sugar")
                || path.contains("beef") || path.contains("pork") || path.contains("chicken")
                || path.contains("potato") || path.contains("carrot");
    }

    /**
     * && binds tighter than ||, so the last term needs both "diamond" and "ore"; a plain diamond
     * item does not match here.
     */
    private static boolean isUncommon(String path) {
        return path.contains("gold") || path.contains("lapis") || path.contains("redstone")
                || path.contains("quartz") || path.contains("emerald") || path.contains("obsidian")
                || path.contains("ender_pearl") || path.contains("blaze") || path.contains("slime")
                || path.contains("potion") || path.contains("diamond") && path.contains("ore");
    }

    private static boolean isRare(String path) {
        return path.contains("dragon") || path.contains("shulker") || path.contains("beacon")
                || path.contains("nether_star") || path.contains("spawner") || path.contains("head")
                || path.contains("skull") || path.contains("diamond_block") || path.contains("emerald_block")
                || path.contains("trident");
    }

    /**
     * The server parameter is not read. A count loaded from the state file is reused as is; only
     * missing ids start fresh.
     */
    private static RuntimeStock runtime(String id, MinecraftServer server, StockEntry entry) {
        RuntimeStock runtime = RUNTIME.get(id);
        if (runtime == null) {
            runtime = new RuntimeStock();
            // A new count starts at base stock, at least 1, with its restock clock set to now.
            // Restocks can later raise it to ten times that.
            runtime.current = Math.max(1, entry.baseStock);
            runtime.lastRestockMs = System.currentTimeMillis();
            RUNTIME.put(id, runtime);
        }
        return runtime;
    }

    private static int capacity(MinecraftServer server, StockEntry entry) {
        // Server-wide pool: not per-player. Scale capacity slightly with online players.
        int players = Math.max(1, server.method_3788());
        // Base capacity is ten times the base stock.
        double max = Math.max(1, entry.baseStock) * 10.0;
        // Each player beyond the first adds half of the base capacity. For example, base 64 gives
        // max 640, and with 3 players 640 * (1 + 0.5 * 2) = 1280.
        double scaled = max * (1.0 + 0.5 * Math.max(0, players - 1));
        return Math.max(1, (int) Math.round(scaled));
    }

    /**
     * Walks only tracked ids, resolving each entry afresh so that config edits apply to the next
     * restock.
     */
    private static void tickRestocks(MinecraftServer server) {
        long now = System.currentTimeMillis();
        for (Map.Entry<String, RuntimeStock> e : RUNTIME.entrySet()) {
            StockEntry entry = entryFor(e.getKey());
            if (entry == null || !entry.limited) continue;
            long intervalMs = intervalMillis(entry);
            // Catches a zero interval. For example, a NaN interval value passes through Math.max,
            // and the cast turns it into 0.
            if (intervalMs <= 0) continue;
            RuntimeStock runtime = e.getValue();
            // lastRestockMs is wall-clock time and is persisted, so time spent while the server
            // was down counts toward the next restock.
            if (now - runtime.lastRestockMs < intervalMs) continue;
            int cap = capacity(server, entry);
            int add = entry.restockAmount;
            if (entry.variationPercent > 0.0) {
                // The factor is uniform in [1 - v, 1 + v). With restock 32 and variation 10%, that
                // is 28.8 to just under 35.2, so 29 to 35 items after rounding, and never fewer
                // than 1.
                double factor = 1.0 + (ThreadLocalRandom.current().nextDouble() * 2.0 - 1.0)
                        * (entry.variationPercent / 100.0);
                add = Math.max(1, (int) Math.round(add * factor));
            }
            int before = runtime.current;
            // Stock never exceeds the current capacity. Even a full pool resets its clock.
            runtime.current = Math.min(cap, runtime.current + add);
            // The clock is set to now rather than advanced by one interval, so at most one restock
            // happens per check, however many intervals have passed.
            runtime.lastRestockMs = now;
            if (runtime.current != before) {
                ProtectionDebug.log("stock", "RESTOCK " + e.getKey() + " +" + (runtime.current - before)
                        + " now=" + runtime.current);
            }
        }
    }

    private static long intervalMillis(StockEntry entry) {
        // Values below 0.1 are raised to 0.1; for example 0 seconds becomes 100 ms.
        double v = Math.max(0.1, entry.intervalValue);
        String unit = entry.intervalUnit == null ? "minute" : entry.intervalUnit.toLowerCase(Locale.ROOT);
        return switch (unit) {
            case "second", "seconds", "s" -> (long) (v * 1000.0);
            case "minute", "minutes", "m" -> (long) (v * 60_000.0);
            case "hour", "hours", "h" -> (long) (v * 3_600_000.0);
            case "day", "days", "daily", "d" -> (long) (v * 86_400_000.0);
            // A null or unrecognized unit is treated as minutes; for example 12 "hour" gives
            // 43,200,000 ms.
            default -> (long) (v * 60_000.0);
        };
    }

    /**
     * Trims, lowercases and adds the default namespace; for example " Stone " becomes
     * "minecraft:stone". Null becomes an empty string.
     */
    private static String normalize(String itemId) {
        if (itemId == null) return "";
        String id = itemId.trim().toLowerCase(Locale.ROOT);
        if (!id.contains(":")) id = "minecraft:" + id;
        return id;
    }

    private static void loadConfig() {
        configPath = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("shop_stock.json");
        CONFIG.clear();
        try {
            Files.createDirectories(configPath.getParent());
            // On first run, writes a config from the current in-memory settings instead of reading
            // one.
            if (!Files.exists(configPath)) {
                saveConfig();
                return;
            }
            try (Reader reader = Files.newBufferedReader(configPath)) {
                // Fields missing from the JSON keep StockConfigFile's initializer values, because
                // Gson builds it through its no-arg constructor.
                StockConfigFile file = GSON.fromJson(reader, StockConfigFile.class);
                if (file != null) {
                    enabled = file.enabled;
                    limitAlmostEverything = file.limitAlmostEverything;
                    // A zero or negative multiplier becomes 1.1, not the 1.5 initializer value.
                    playerMultiplier = file.playerMultiplier <= 0 ? 1.1 : file.playerMultiplier;
                    if (file.defaultBaseStock > 0) defaultBaseStock = file.defaultBaseStock;
                    if (file.defaultRestockAmount > 0) defaultRestockAmount = file.defaultRestockAmount;
                    if (file.defaultIntervalValue > 0) defaultIntervalValue = file.defaultIntervalValue;
                    if (file.defaultIntervalUnit != null) defaultIntervalUnit = file.defaultIntervalUnit;
                    if (file.defaultVariationPercent >= 0) defaultVariationPercent = file.defaultVariationPercent;
                    // Override entries are taken as written and are not normalized; an entry
                    // missing its "limited" field is unlimited.
                    if (file.items != null) CONFIG.putAll(file.items);
                }
            }
        } catch (IOException | JsonParseException exception) {
            Protectionmod.LOGGER.warn("Failed to load shop stock config.", exception);
        }
    }

    private static void saveConfig() {
        if (configPath == null) configPath = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("shop_stock.json");
        try {
            Files.createDirectories(configPath.getParent());
            StockConfigFile file = new StockConfigFile();
            file.enabled = enabled;
            file.limitAlmostEverything = limitAlmostEverything;
            file.playerMultiplier = playerMultiplier;
            file.defaultBaseStock = defaultBaseStock;
            file.defaultRestockAmount = defaultRestockAmount;
            file.defaultIntervalValue = defaultIntervalValue;
            file.defaultIntervalUnit = defaultIntervalUnit;
            file.defaultVariationPercent = defaultVariationPercent;
            // The live CONFIG map is serialized directly, so every override currently held is
            // written.
            file.items = CONFIG;
            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(file, writer);
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save shop stock config.", exception);
        }
    }

    private static void loadState() {
        statePath = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("shop_stock_state.json");
        RUNTIME.clear();
        try {
            Files.createDirectories(statePath.getParent());
            if (!Files.exists(statePath)) return;
            try (Reader reader = Files.newBufferedReader(statePath)) {
                StateFile file = GSON.fromJson(reader, StateFile.class);
                // Counts are keyed as saved. A missing or empty file leaves the map empty, and
                // counts are then recreated lazily at base stock.
                if (file != null && file.stocks != null) RUNTIME.putAll(file.stocks);
            }
        } catch (IOException | JsonParseException exception) {
            Protectionmod.LOGGER.warn("Failed to load shop stock state.", exception);
        }
    }

    /**
     * Writes the whole RUNTIME map, overwriting the previous file.
     */
    private static void saveState() {
        if (statePath == null) statePath = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("shop_stock_state.json");
        try {
            Files.createDirectories(statePath.getParent());
            StateFile file = new StateFile();
            file.stocks = RUNTIME;
            try (Writer writer = Files.newBufferedWriter(statePath)) {
                GSON.toJson(file, writer);
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save shop stock state.", exception);
        }
    }

    /**
     * The per-item rule, used both as a JSON override and as a generated default. Its fields are
     * public so Gson can fill them.
     */
    static final class StockEntry {
        /**
         * Defaults to unlimited, so an override must set limited to true to cap an item.
         */
        public boolean limited = false;
        public int baseStock = 0;
        public int restockAmount = 0;
        public double intervalValue = 1.0;
        /**
         * "daily" is one of the accepted spellings for days in intervalMillis.
         */
        public String intervalUnit = "daily";
        public double variationPercent = 0.0;
    }

    /**
     * Live count plus the epoch-millisecond time of the last restock, both persisted to the state
     * file.
     */
    private static final class RuntimeStock {
        int current;
        long lastRestockMs;
    }

    /**
     * Mirrors the settings file. Its initializers supply values for keys missing from an existing
     * file.
     */
    private static final class StockConfigFile {
        boolean enabled = true;
        boolean limitAlmostEverything = true;
        double playerMultiplier = 1.5;
        int defaultBaseStock = 128;
        int defaultRestockAmount = 32;
        double defaultIntervalValue = 10.0;
        String defaultIntervalUnit = "minute";
        double defaultVariationPercent = 10.0;
        Map<String, StockEntry> items = new HashMap<>();
    }

    /**
     * Wrapper so the state file is a single object with a "stocks" map, rather than a bare map.
     */
    private static final class StateFile {
        Map<String, RuntimeStock> stocks = new HashMap<>();
    }
}
