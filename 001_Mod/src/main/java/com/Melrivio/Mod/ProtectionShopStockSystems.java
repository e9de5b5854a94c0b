/*
 * Limits how many of chosen items a shop may hand out, using a pool per item that refills on a
 * wall-clock schedule and whose ceiling grows with the online player count. Shop code calls
 * available, tryConsume, refund and statusLine. Each normalizes the id and looks up its entry in
 * CONFIG, and when tracking is on and the entry is limited it goes through runtime to get or
 * create the live pool in RUNTIME. Server start runs loadConfig and then loadState before those
 * pools are used. A tick handler restocks and periodically saves state, stopping saves state once
 * more, and the setters rewrite the config file immediately.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Per-item settings keyed by lowercased, trimmed item id; saveConfig serializes this map as-is
     * into shop_stock.json.
     */
    private static final Map<String, StockEntry> CONFIG = new HashMap<>();
    /**
     * Live counts keyed the same way; runtime creates entries lazily, and they are persisted to
     * shop_stock_state.json.
     */
    private static final Map<String, RuntimeStock> RUNTIME = new HashMap<>();

    private static Path configPath;
    private static Path statePath;

    /**
     * Advances only while enabled, so the restock and save cadences pause when the feature is off.
     */
    private static int tickCounter = 0;
    /**
     * Scales capacity per online player; the setter clamps it to 0.01–10, and loading replaces
     * non-positive values with 1.10.
     */
    private static double playerMultiplier = 1.10D;
    private static boolean enabled = false;

    private ProtectionShopStockSystems() {
    }

    public static void register() {
        // Config loads before state, so the first runtime call after a restart sees both the
        // settings and the saved counts.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            loadConfig();
            loadState();
        });
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> saveState());

        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!enabled) {
                return;
            }

            tickCounter++;
            // Restocks are checked once every 20 ticks; whether an item actually refills depends
            // on its own interval in milliseconds.
            if (tickCounter % 20 == 0) {
                tickRestocks(server);
            }

            // Every 6000 ticks (five minutes at 20 ticks per second), so an unclean stop loses at
            // most that much stock history.
            if (tickCounter % (20 * 60 * 5) == 0) {
                saveState();
            }
        });
    }

    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
        saveConfig();
    }

    public static double playerMultiplier() {
        return playerMultiplier;
    }

    public static void setPlayerMultiplier(double value) {
        playerMultiplier = Math.max(0.01D, Math.min(10.0D, value));
        saveConfig();
    }

    /**
     * Integer.MAX_VALUE means no limit and is returned when the feature is off or the item has no
     * limited entry; otherwise the live count, floored at zero.
     */
    public static int available(MinecraftServer server, String itemId) {
        if (!enabled) {
            return Integer.MAX_VALUE;
        }

        String id = normalize(itemId);
        StockEntry entry = CONFIG.get(id);
        if (entry == null || !entry.limited) {
            return Integer.MAX_VALUE;
        }

        RuntimeStock runtime = runtime(id, server, entry);
        return Math.max(0, runtime.current);
    }

    /**
     * Returns true without changing anything when there is nothing to limit or the amount is zero
     * or negative. When the pool is short, the player, if given, is told how many remain, and
     * false is returned with the stock untouched, so there is no partial consumption.
     */
    public static boolean tryConsume(MinecraftServer server, class_3222 player, String itemId, int amount) {
        if (!enabled || amount <= 0) {
            return true;
        }

        String id = normalize(itemId);
        StockEntry entry = CONFIG.get(id);
        if (entry == null || !entry.limited) {
            return true;
        }

        RuntimeStock runtime = runtime(id, server, entry);
        if (runtime.current < amount) {
            if (player != null) {
                player.method_7353(class_2561.method_43470("Shop stock depleted for " + id + " (" + runtime.current + " left).")
                        .method_27692(class_124.field_1061), false);
            }
            return false;
        }

        runtime.current -= amount;
        return true;
    }

    public static void refund(MinecraftServer server, String itemId, int amount) {
        if (!enabled || amount <= 0) {
            return;
        }

        String id = normalize(itemId);
        StockEntry entry = CONFIG.get(id);
        if (entry == null || !entry.limited) {
            return;
        }

        RuntimeStock runtime = runtime(id, server, entry);
        // Refunds cannot lift the pool above current capacity; e.g. with capacity 282 and 280
        // left, refunding 5 gives 282.
        runtime.current = Math.min(capacity(server, entry), runtime.current + amount);
    }

    public static String statusLine(MinecraftServer server, String itemId) {
        if (!enabled) {
            return "Stock: unlimited";
        }

        String id = normalize(itemId);
        StockEntry entry = CONFIG.get(id);
        if (entry == null || !entry.limited) {
            return "Stock: unlimited";
        }

        RuntimeStock runtime = runtime(id, server, entry);
        return "Stock: " + runtime.current + " / " + capacity(server, entry);
    }

    /**
     * Creates the entry if missing, otherwise overwrites every setting: counts are clamped to zero
     * or more, the interval to non-negative and variation to 0–100. An existing live pool keeps
     * its count; runtime only trims it if it now exceeds capacity.
     */
    public static void configureItem(String itemId, int baseStock, int restockAmount, double interval, String unit, double variationPercent, boolean limited) {
        String id = normalize(itemId);
        StockEntry entry = CONFIG.computeIfAbsent(id, key -> new StockEntry());
        entry.limited = limited;
        entry.baseStock = Math.max(0, baseStock);
        entry.restockAmount = Math.max(0, restockAmount);
        entry.intervalValue = Math.max(0.0D, interval);
        entry.intervalUnit = normalizeUnit(unit);
        entry.variationPercent = Math.max(0.0D, Math.min(100.0D, variationPercent));

        saveConfig();
    }

    private static void tickRestocks(MinecraftServer server) {
        long now = System.currentTimeMillis();

        for (Map.Entry<String, StockEntry> entry : CONFIG.entrySet()) {
            StockEntry config = entry.getValue();
            // Entries with no refill amount or a zero interval never restock.
            if (!config.limited || config.restockAmount <= 0 || config.intervalValue <= 0.0D) {
                continue;
            }

            RuntimeStock runtime = runtime(entry.getKey(), server, config);
            long intervalMs = intervalMillis(config);
            // lastRestockMs is wall-clock time, so time the server spent offline counts toward the
            // interval once state is reloaded.
            if (intervalMs <= 0L || now - runtime.lastRestockMs < intervalMs) {
                continue;
            }

            // At most one roll per check, and lastRestockMs is set to now, so several missed
            // intervals yield a single refill.
            int roll = rollAmount(config.restockAmount, config.variationPercent);
            runtime.current = Math.min(capacity(server, config), runtime.current + roll);
            runtime.lastRestockMs = now;
        }
    }

    /**
     * Capacity is baseStock × players × playerMultiplier, with at least one player counted; e.g.
     * 256 base, 3 players and 1.10 give round(844.8) = 845, and an empty server gives round(281.6)
     * = 282. The long result is clamped into int range.
     */
    private static int capacity(MinecraftServer server, StockEntry entry) {
        int players = Math.max(1, server.method_3788());
        long scaled = Math.round((double) entry.baseStock * ((double) players * playerMultiplier));
        return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, scaled));
    }

    /**
     * On first access for an id, the pool starts at a randomized base stock capped at capacity,
     * and the restock clock starts now. Later accesses trim the pool when capacity has fallen,
     * e.g. after players leave, but never raise it.
     */
    private static RuntimeStock runtime(String id, MinecraftServer server, StockEntry entry) {
        RuntimeStock runtime = RUNTIME.get(id);
        if (runtime == null) {
            runtime = new RuntimeStock();
            int rolled = rollAmount(entry.baseStock, entry.variationPercent);
            runtime.current = Math.min(capacity(server, entry), Math.max(0, rolled));
            runtime.lastRestockMs = System.currentTimeMillis();
            RUNTIME.put(id, runtime);
        } else {
            int cap = capacity(server, entry);
            if (runtime.current > cap) {
                runtime.current = cap;
            }
        }
        return runtime;
    }

    /**
     * Draws a factor uniformly within ±variationPercent and rounds base times it; e.g. base 64 at
     * 25% gives a factor from 0.75 to just under 1.25, so 48 to 80. The lower factor is floored at
     * zero, and a zero or negative base yields 0.
     */
    private static int rollAmount(int base, double variationPercent) {
        if (base <= 0) {
            return 0;
        }
        if (variationPercent <= 0.0D) {
            return base;
        }

        double factor = variationPercent / 100.0D;
        double min = Math.max(0.0D, 1.0D - factor);
        double max = 1.0D + factor;
        double roll = min + (ThreadLocalRandom.current().nextDouble() * (max - min));
        return Math.max(0, (int) Math.round(base * roll));
    }

    private static long intervalMillis(StockEntry entry) {
        double hours;
        // Matches the canonical names stored by normalizeUnit as well as their short and plural
        // forms; any other unit is read as hours, and a month counts as 30 days.
        switch (entry.intervalUnit) {
            case "hours", "hour", "hourly", "h" -> hours = entry.intervalValue;
            case "days", "day", "daily", "d" -> hours = entry.intervalValue * 24.0D;
            case "weeks", "week", "weekly", "w" -> hours = entry.intervalValue * 24.0D * 7.0D;
            case "months", "month", "monthly", "m" -> hours = entry.intervalValue * 24.0D * 30.0D;
            default -> hours = entry.intervalValue;
        }

        if (hours <= 0.0D) {
            return 0L;
        }

        // E.g. 1 daily is 24 hours, which is 86,400,000 ms; the 1 ms floor keeps a tiny positive
        // interval from reading as disabled.
        return Math.max(1L, Math.round(hours * 60.0D * 60.0D * 1000.0D));
    }

    private static String normalize(String itemId) {
        // Lowercasing and trimming let ids match regardless of case or surrounding spaces.
        return itemId == null ? "" : itemId.toLowerCase(Locale.ROOT).trim();
    }

    private static String normalizeUnit(String unit) {
        // A null or blank unit defaults to daily; unrecognized strings are kept as given, and
        // intervalMillis later treats them as hours.
        if (unit == null || unit.isBlank()) {
            return "daily";
        }

        String normalized = unit.toLowerCase(Locale.ROOT).trim();
        return switch (normalized) {
            case "hour", "hours", "hourly", "h" -> "hourly";
            case "day", "days", "daily", "d" -> "daily";
            case "week", "weeks", "weekly", "w" -> "weekly";
            case "month", "months", "monthly", "m" -> "monthly";
            default -> normalized;
        };
    }

    private static void loadConfig() {
        configPath = FabricLoader.getInstance().getConfigDir().resolve(Protectionmod.MOD_ID).resolve("shop_stock.json");
        // Cleared first so a reload drops entries that were removed from the file.
        CONFIG.clear();

        try {
            Files.createDirectories(configPath.getParent());
            // With no file, a single limited copper ingot entry is written as a starting template;
            // enabled keeps its current value, false on first start, and is saved that way.
            if (!Files.exists(configPath)) {
                StockEntry copper = new StockEntry();
                copper.limited = true;
                copper.baseStock = 256;
                copper.restockAmount = 64;
                copper.intervalValue = 1.0D;
                copper.intervalUnit = "daily";
                copper.variationPercent = 25.0D;
                CONFIG.put("minecraft:copper_ingot", copper);
                saveConfig();
                return;
            }

            try (Reader reader = Files.newBufferedReader(configPath)) {
                StockConfigFile file = GSON.fromJson(reader, StockConfigFile.class);
                // Gson returns null for an empty file; CONFIG then stays empty, and enabled and
                // the multiplier keep their current values.
                if (file == null) {
                    return;
                }

                enabled = file.enabled;
                playerMultiplier = file.playerMultiplier <= 0.0D ? 1.10D : file.playerMultiplier;

                // Keys from the file are used without normalize, so they must already be lowercase
                // and trimmed to be found by lookups.
                if (file.items != null) {
                    CONFIG.putAll(file.items);
                }
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to load shop stock config.", exception);
        }
    }

    private static void saveConfig() {
        // Resolved here too, so setters called before server start still have a file to write.
        if (configPath == null) {
            configPath = FabricLoader.getInstance().getConfigDir().resolve(Protectionmod.MOD_ID).resolve("shop_stock.json");
        }

        try {
            Files.createDirectories(configPath.getParent());
            StockConfigFile file = new StockConfigFile();
            file.enabled = enabled;
            file.playerMultiplier = playerMultiplier;
            // The live map is serialized directly, so the file includes every entry, including
            // those added by configureItem.
            file.items = CONFIG;

            try (Writer writer = Files.newBufferedWriter(configPath)) {
                GSON.toJson(file, writer);
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save shop stock config.", exception);
        }
    }

    private static void loadState() {
        statePath = FabricLoader.getInstance().getConfigDir().resolve(Protectionmod.MOD_ID).resolve("shop_stock_state.json");
        RUNTIME.clear();

        try {
            Files.createDirectories(statePath.getParent());
            // Without a state file, RUNTIME stays empty and pools are rolled fresh on first use.
            if (!Files.exists(statePath)) {
                return;
            }

            try (Reader reader = Files.newBufferedReader(statePath)) {
                StateFile file = GSON.fromJson(reader, StateFile.class);
                if (file != null && file.stocks != null) {
                    RUNTIME.putAll(file.stocks);
                }
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to load shop stock state.", exception);
        }
    }

    /**
     * Writes only counts and restock timestamps; the settings live in the config file.
     */
    private static void saveState() {
        if (statePath == null) {
            statePath = FabricLoader.getInstance().getConfigDir().resolve(Protectionmod.MOD_ID).resolve("shop_stock_state.json");
        }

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
     * Persisted settings for one item; Gson reads and writes these public fields.
     */
    public static final class StockEntry {
        public boolean limited = false;
        public int baseStock = 0;
        public int restockAmount = 0;
        public double intervalValue = 1.0D;
        public String intervalUnit = "daily";
        public double variationPercent = 0.0D;
    }

    /**
     * A live pool: the current count and the wall-clock millisecond time of the last refill.
     */
    private static final class RuntimeStock {
        int current;
        long lastRestockMs;
    }

    /**
     * These initializers apply when a key is missing from the JSON; notably, enabled defaults to
     * true here, unlike the static field.
     */
    private static final class StockConfigFile {
        boolean enabled = true;
        double playerMultiplier = 1.10D;
        Map<String, StockEntry> items = new HashMap<>();
    }

    private static final class StateFile {
        Map<String, RuntimeStock> stocks = new HashMap<>();
    }
}
