/*
 * Keeps the shop's per-item price table in memory and mirrors it in JSON files under the config
 * folder's protection directory. load builds one JSON tree from three possible sources: one file
 * per category in the prices folder, the older single prices.json, or nothing at all. It adds
 * bundled default prices not listed as removed, applies fixed balance rules, and writes the
 * category files. It then turns each entry into a normalized PriceEntry keyed by bare id. The
 * static ENTRIES map is what every lookup and edit reads. setPrice, upsertPrice and removePrice
 * change it first and then rebuild the affected category files from it, while createStack and
 * identify translate between shop ids and game stacks.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class ProtectionPriceRegistry {
    /**
     * Pretty printing keeps the written config files readable by hand. The same instance both
     * parses trees and binds PriceEntry objects.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Keyed by bare id. The order follows the JSON tree at load time, and upserts of new ids
     * append at the end. Lookups return nothing until load has run.
     */
    private static final Map<String, PriceEntry> ENTRIES = new LinkedHashMap<>();

    private ProtectionPriceRegistry() {
    }

    public static void load() {
        // Results are collected here and copied into ENTRIES only after every step succeeds. An IO
        // or parse failure therefore leaves the previous table in place, and the log still reports
        // its size.
        Map<String, PriceEntry> loaded = new LinkedHashMap<>();
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection");
        Path legacyPath = directory.resolve("prices.json");
        Path pricesDirectory = directory.resolve("prices");
        try {
            Files.createDirectories(directory);
            Files.createDirectories(pricesDirectory);
            JsonObject root;
            // The category folder wins as soon as it holds any .json file; the older prices.json
            // is then not read at all.
            boolean hasCategoryFiles = hasJsonFiles(pricesDirectory);
            if (hasCategoryFiles) {
                root = readCategoryPriceFiles(pricesDirectory);
                // Here only defaults added since the last run cause a rewrite. Hand edits in these
                // files are not passed through the balance rules, so they stay as written.
                boolean changed = mergeMissingDefaultPrices(root);
                if (changed) {
                    writeCategoryPriceFiles(pricesDirectory, root);
                }
            } else if (Files.exists(legacyPath)) {
                // The older single file is converted. Category files are always written from it,
                // and the older file itself is rewritten only when defaults or balance rules
                // changed something.
                root = readJsonObject(legacyPath);
                boolean changed = mergeMissingDefaultPrices(root);
                changed |= applyBalancedPriceOverrides(root);
                writeCategoryPriceFiles(pricesDirectory, root);
                if (changed) {
                    try (Writer writer = Files.newBufferedWriter(legacyPath)) {
                        GSON.toJson(root, writer);
                    }
                }
            } else {
                // With no config at all, the tree is built purely from bundled defaults plus the
                // fixed prices.
                root = new JsonObject();
                mergeMissingDefaultPrices(root);
                applyBalancedPriceOverrides(root);
                writeCategoryPriceFiles(pricesDirectory, root);
            }
            // Entries that fail normalization, meaning neither price is positive, are dropped.
            // Keys go through ProtectionItemId.bare, so two keys that reduce to the same bare id
            // collapse into one entry, the later key winning.
            for (String id : root.keySet()) {
                PriceEntry entry = GSON.fromJson(root.get(id), PriceEntry.class);
                if (entry != null && entry.normalized()) {
                    loaded.put(ProtectionItemId.bare(id), entry);
                }
            }
            ENTRIES.clear();
            ENTRIES.putAll(loaded);
        } catch (IOException | JsonParseException exception) {
            Protectionmod.LOGGER.warn("Failed to load protection shop prices.", exception);
        }
        Protectionmod.LOGGER.info("Loaded {} protection shop price entries.", ENTRIES.size());
    }

    /**
     * True when at least one .json file is present; the directory stream is closed on return.
     */
    private static boolean hasJsonFiles(Path directory) throws IOException {
        try (var stream = Files.newDirectoryStream(directory, "*.json")) {
            return stream.iterator().hasNext();
        }
    }

    /**
     * Merges every category file into one tree. An entry without its own category field takes the
     * file name, so ores.json yields "ores". If an id appears in several files, the copy from
     * whichever file the directory stream returns last is kept, since add replaces.
     */
    private static JsonObject readCategoryPriceFiles(Path directory) throws IOException {
        JsonObject root = new JsonObject();
        try (var stream = Files.newDirectoryStream(directory, "*.json")) {
            for (Path file : stream) {
                JsonObject categoryRoot = readJsonObject(file);
                String category = stripJsonExtension(file.getFileName().toString());
                for (String id : categoryRoot.keySet()) {
                    JsonObject entry = categoryRoot.getAsJsonObject(id);
                    if (entry == null) continue;
                    if (!entry.has("category")) {
                        entry.addProperty("category", category);
                    }
                    root.add(id, entry);
                }
            }
        }
        return root;
    }

    /**
     * Gson returns null for an empty file; that becomes an empty object, so callers never receive
     * null.
     */
    private static JsonObject readJsonObject(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            return root != null ? root : new JsonObject();
        }
    }

    /**
     * Groups entries by their single category field, with a missing field meaning misc, and writes
     * one file per group. Files of categories that no longer have entries are left untouched.
     */
    private static void writeCategoryPriceFiles(Path directory, JsonObject root) throws IOException {
        Map<String, JsonObject> byCategory = new LinkedHashMap<>();
        for (String id : root.keySet()) {
            JsonObject object = root.getAsJsonObject(id);
            if (object == null) continue;
            String category = object.has("category") ? object.get("category").getAsString() : "misc";
            category = sanitizeFileName(category);
            byCategory.computeIfAbsent(category, ignored -> new JsonObject()).add(id, object);
        }
        for (Map.Entry<String, JsonObject> entry : byCategory.entrySet()) {
            writeJson(directory.resolve(entry.getKey() + ".json"), entry.getValue());
        }
    }

    /**
     * Rebuilds one category file entirely from ENTRIES, so it must run after the map has been
     * changed. An entry listed under several categories goes into each of their files, carrying
     * both the primary category and the full list.
     */
    private static void writeCategoryPriceFile(String category) throws IOException {
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("prices");
        Files.createDirectories(directory);
        JsonObject root = new JsonObject();
        for (Map.Entry<String, PriceEntry> entry : ENTRIES.entrySet()) {
            if (!entry.getValue().categories().contains(category)) continue;
            JsonObject object = new JsonObject();
            object.addProperty("category", entry.getValue().category);
            object.add("categories", GSON.toJsonTree(entry.getValue().categories()));
            object.addProperty("stack", entry.getValue().stack);
            object.addProperty("unit_buy", entry.getValue().unit_buy);
            object.addProperty("unit_sell", entry.getValue().unit_sell);
            root.add(entry.getKey(), object);
        }
        writeJson(directory.resolve(sanitizeFileName(category) + ".json"), root);
    }

    private static void writeJson(Path path, JsonObject root) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(root, writer);
        }
    }

    /**
     * "ores.json" becomes "ores"; a name without the extension is returned unchanged.
     */
    private static String stripJsonExtension(String fileName) {
        return fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - ".json".length()) : fileName;
    }

    /**
     * Lowercases the name and turns every character outside a-z, 0-9, dot, underscore and hyphen
     * into an underscore, so "My Gear" gives "my_gear". Null or blank becomes misc. The name is
     * not trimmed, so " ores" gives "_ores".
     */
    private static String sanitizeFileName(String category) {
        String cleaned = category == null || category.isBlank() ? "misc" : category.toLowerCase(Locale.ROOT);
        return cleaned.replaceAll("[^a-z0-9._-]", "_");
    }

    /**
     * Reduces a possibly list-valued category to its first element. " Ores;Gear " trims to
     * "ores;gear", becomes "ores,gear", then is cut to "ores". A blank first element, as in
     * ",gear", falls back to misc.
     */
    private static String sanitizeCategory(String category) {
        String cleaned = category == null || category.isBlank() ? "misc" : category.toLowerCase(Locale.ROOT).trim();
        cleaned = cleaned.replace(';', ',');
        if (cleaned.contains(",")) {
            cleaned = cleaned.substring(0, cleaned.indexOf(','));
        }
        cleaned = cleaned.replaceAll("[^a-z0-9._-]", "_");
        return cleaned.isBlank() ? "misc" : cleaned;
    }

    /**
     * Splits on commas and semicolons, cleans each part like sanitizeCategory, and drops blanks
     * and duplicates while keeping order: "Ores; Gear,ores" gives [ores, gear]. Null, blank or
     * all-blank input gives [misc], so the result is never empty.
     */
    private static List<String> splitCategories(String category) {
        if (category == null || category.isBlank()) return List.of("misc");
        List<String> categories = new ArrayList<>();
        for (String raw : category.replace(';', ',').split(",")) {
            String cleaned = raw.toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9._-]", "_");
            if (!cleaned.isBlank() && !categories.contains(cleaned)) {
                categories.add(cleaned);
            }
        }
        return categories.isEmpty() ? List.of("misc") : categories;
    }

    /**
     * Adds each bundled default whose id is absent from root and whose bare id is not in the
     * removed list; existing entries are never overwritten. Defaults pass through the balance
     * rules first, so entries added here already carry the fixed prices. Returns whether anything
     * was added.
     */
    private static boolean mergeMissingDefaultPrices(JsonObject root) throws IOException {
        JsonObject defaults = readDefaultPrices();
        applyBalancedPriceOverrides(defaults);
        Set<String> removedIds = readRemovedIds();
        boolean changed = false;
        for (String id : defaults.keySet()) {
            if (!root.has(id) && !removedIds.contains(ProtectionItemId.bare(id))) {
                root.add(id, defaults.get(id));
                changed = true;
            }
        }
        return changed;
    }

    private static Path removedIdsPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("removed_prices.json");
    }

    // The bare ids removed with removePrice.
    private static Set<String> readRemovedIds() throws IOException {
        // A missing file means nothing has been removed. The TreeSet keeps ids sorted and unique
        // when removePrice writes the set back.
        if (!Files.exists(removedIdsPath())) return new TreeSet<>();
        try (Reader reader = Files.newBufferedReader(removedIdsPath())) {
            String[] ids = GSON.fromJson(reader, String[].class);
            return ids == null ? new TreeSet<>() : new TreeSet<>(List.of(ids));
        }
    }

    /**
     * Reads the bundled price table from the class path. A missing resource or empty content
     * yields an empty object rather than an error.
     */
    private static JsonObject readDefaultPrices() throws IOException {
        try (InputStream stream = ProtectionPriceRegistry.class.getClassLoader().getResourceAsStream("assets/protection/economy_prices.json")) {
            if (stream == null) {
                return new JsonObject();
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                return root != null ? root : new JsonObject();
            }
        }
    }

    /**
     * Returns true when any value in root was changed or added; load uses this to decide whether
     * to rewrite the older file.
     */
    private static boolean applyBalancedPriceOverrides(JsonObject root) {
        boolean changed = false;
        for (String id : new ArrayList<>(root.keySet())) {
            JsonObject object = root.getAsJsonObject(id);
            if (object == null) {
                continue;
            }
            long buy = getLong(object, "unit_buy");
            long sell = getLong(object, "unit_sell");
            // Caps the sell price at a tenth of the buy price, with a minimum of 1. For example,
            // buy 1000 with sell 500 drops sell to 100, while entries with buy 0 are skipped.
            if (buy > 0L && sell > Math.max(1L, buy / 10L)) {
                object.addProperty("unit_sell", Math.max(1L, buy / 10L));
                changed = true;
            }
            // minecraft:enchanted_book_sharpness_3 parses level 3, so buy is max(25000, 105000) =
            // 105000 and sell is 21000. An id without a numeric suffix counts as level 1, giving
            // 35000 and 7000. These values replace the sell cap set just above.
            if (id.startsWith("minecraft:enchanted_book_")) {
                int level = parseTrailingLevel(id);
                long buyPrice = Math.max(25000L, 35000L * Math.max(1, level));
                changed |= putPrice(root, id, "enchanted_books", 1, buyPrice, buyPrice / 5L);
                continue;
            }
            if (isPotionAlias(id)) {
                // A potion without a buy price derives one from its sell price. Sell 3000 gives
                // buy max(8000, 12000) = 12000 and then sell max(500, 2400) = 2400.
                long newBuy = buy > 0L ? buy : Math.max(8000L, sell * 4L);
                changed |= putPrice(root, id, "potions", 1, newBuy, Math.max(500L, newBuy / 5L));
            }
        }
        // Fixed prices follow. Each call forces category, stack and both prices for that id and
        // creates the entry if absent, so these ids end up with exactly these values in root.
        changed |= putPrice(root, "minecraft:emerald", "ores", 64, 250000L, 1L);
        changed |= putPrice(root, "minecraft:emerald_block", "ores", 64, 2250000L, 9L);
        changed |= putPrice(root, "minecraft:emerald_ore", "ores", 64, 0L, 25L);
        changed |= putPrice(root, "minecraft:deepslate_emerald_ore", "ores", 64, 0L, 35L);
        changed |= putPrice(root, "minecraft:string", "mob_drops", 64, 50L, 0L);
        changed |= putPrice(root, "minecraft:rotten_flesh", "mob_drops", 64, 0L, 1L);
        changed |= putPrice(root, "minecraft:bone", "mob_drops", 64, 0L, 2L);
        changed |= putPrice(root, "minecraft:spider_eye", "mob_drops", 64, 0L, 2L);
        changed |= putPrice(root, "minecraft:gunpowder", "mob_drops", 64, 250L, 5L);
        changed |= putPrice(root, "minecraft:diamond", "ores", 64, 500000L, 25000L);
        changed |= putPrice(root, "minecraft:diamond_block", "ores", 64, 4500000L, 225000L);
        changed |= putPrice(root, "minecraft:copper_nugget", "ores", 64, 0L, 150L);
        changed |= putPrice(root, "minecraft:netherite_ingot", "ores", 64, 3000000L, 300000L);
        changed |= putPrice(root, "minecraft:netherite_block", "ores", 64, 28000000L, 2700000L);
        changed |= putPrice(root, "minecraft:netherite_upgrade_smithing_template", "decoration", 64, 5000000L, 250000L);
        changed |= putPrice(root, "minecraft:heavy_core", "gear", 1, 1000000000L, 25000000L);
        changed |= putPrice(root, "minecraft:mace", "weapons", 1, 1000000000L, 25000000L);
        changed |= putPrice(root, "minecraft:wind_charge", "mob_drops", 64, 50000L, 25000L);
        changed |= putPrice(root, "minecraft:breeze_rod", "mob_drops", 64, 200000L, 100000L);
        changed |= putPrice(root, "minecraft:golden_apple", "gear", 64, 100000L, 1000L);
        changed |= putPrice(root, "minecraft:enchanted_golden_apple", "gear", 64, 5000000L, 250000L);
        changed |= putPrice(root, "minecraft:totem_of_undying", "gear", 1, 3000000L, 50000L);
        changed |= putPrice(root, "minecraft:diamond_helmet", "armor", 1, 3000000L, 150000L);
        changed |= putPrice(root, "minecraft:diamond_chestplate", "armor", 1, 6000000L, 300000L);
        changed |= putPrice(root, "minecraft:diamond_leggings", "armor", 1, 5000000L, 250000L);
        changed |= putPrice(root, "minecraft:diamond_boots", "armor", 1, 2500000L, 125000L);
        changed |= putPrice(root, "minecraft:netherite_helmet", "gear", 1, 45000000L, 1350000L);
        changed |= putPrice(root, "minecraft:netherite_chestplate", "gear", 1, 85000000L, 2550000L);
        changed |= putPrice(root, "minecraft:netherite_leggings", "gear", 1, 72000000L, 2160000L);
        changed |= putPrice(root, "minecraft:netherite_boots", "gear", 1, 38000000L, 1140000L);
        changed |= putPrice(root, "minecraft:diamond_sword", "weapons", 1, 1500000L, 75000L);
        changed |= putPrice(root, "minecraft:diamond_axe", "tools", 1, 1600000L, 80000L);
        changed |= putPrice(root, "minecraft:diamond_pickaxe", "tools", 1, 1700000L, 85000L);
        changed |= putPrice(root, "minecraft:diamond_shovel", "tools", 1, 900000L, 45000L);
        changed |= putPrice(root, "minecraft:diamond_hoe", "tools", 1, 900000L, 45000L);
        changed |= putPrice(root, "minecraft:diamond_spear", "weapons", 1, 1600000L, 80000L);
        changed |= putPrice(root, "minecraft:netherite_sword", "weapons", 1, 16000000L, 640000L);
        changed |= putPrice(root, "minecraft:netherite_axe", "tools", 1, 17000000L, 680000L);
        changed |= putPrice(root, "minecraft:netherite_pickaxe", "tools", 1, 18000000L, 720000L);
        changed |= putPrice(root, "minecraft:netherite_shovel", "tools", 1, 10000000L, 400000L);
        changed |= putPrice(root, "minecraft:netherite_hoe", "tools", 1, 10000000L, 400000L);
        changed |= putPrice(root, "minecraft:netherite_spear", "weapons", 1, 18000000L, 720000L);
        changed |= putPrice(root, "minecraft:elytra", "gear", 1, 150000000L, 5000000L);
        changed |= putPrice(root, "minecraft:shield", "gear", 1, 500000L, 10000L);
        changed |= putPrice(root, "protection:armor_drain_book_1", "enchanted_books", 1, 300000L, 30000L);
        changed |= putPrice(root, "protection:armor_drain_book_2", "enchanted_books", 1, 1500000L, 150000L);
        changed |= putPrice(root, "protection:armor_drain_book_3", "enchanted_books", 1, 5000000L, 500000L);
        changed |= putPrice(root, "protection:fragility_book_1", "enchanted_books", 1, 25000L, 2500L);
        changed |= putPrice(root, "protection:fragility_book_2", "enchanted_books", 1, 50000L, 5000L);
        changed |= putPrice(root, "protection:fragility_book_3", "enchanted_books", 1, 100000L, 10000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_1", "enchanted_books", 1, 600000L, 60000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_2", "enchanted_books", 1, 2500000L, 250000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_3", "enchanted_books", 1, 8000000L, 800000L);
        // Iron maxed pieces have flat prices, while diamond and netherite come from the per-piece
        // tables with a thorns surcharge of 5,000,000 and 25,000,000. Diamond sells at a 25th of
        // buy and netherite at a 30th. For example, the netherite thorns chestplate buys for
        // 145,000,000 and sells for 4,833,333 after integer division.
        for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {
            changed |= putPrice(root, "protection:maxed_iron_" + piece, "gear", 1, 4_000_000L, 200_000L);
            changed |= putPrice(root, "protection:maxed_iron_thorns_" + piece, "gear", 1, 5_500_000L, 275_000L);
            changed |= putPrice(root, "protection:maxed_diamond_" + piece, "gear", 1, diamondMaxedPrice(piece), diamondMaxedPrice(piece) / 25L);
            changed |= putPrice(root, "protection:maxed_diamond_thorns_" + piece, "gear", 1, diamondMaxedPrice(piece) + 5_000_000L, (diamondMaxedPrice(piece) + 5_000_000L) / 25L);
            changed |= putPrice(root, "protection:maxed_netherite_" + piece, "gear", 1, netheriteMaxedPrice(piece), netheriteMaxedPrice(piece) / 30L);
            changed |= putPrice(root, "protection:maxed_netherite_thorns_" + piece, "gear", 1, netheriteMaxedPrice(piece) + 25_000_000L, (netheriteMaxedPrice(piece) + 25_000_000L) / 30L);
        }
        // Every listed spawner gets the same stack size and prices.
        for (String id : List.of("protection:blaze_spawner", "protection:cow_spawner", "protection:creeper_spawner", "protection:iron_golem_spawner", "protection:pig_spawner", "protection:skeleton_spawner", "protection:spider_spawner", "protection:zombie_spawner", "protection:zombified_piglin_spawner", "protection:breeze_spawner")) {
            changed |= putPrice(root, id, "spawners", 64, 500000L, 25000L);
        }
        return changed;
    }

    /**
     * Matches on id prefix or suffix only, so any id ending in _potion or _water_bottle counts,
     * whatever its namespace.
     */
    private static boolean isPotionAlias(String id) {
        return id.startsWith("minecraft:potion_of_")
                || id.startsWith("minecraft:splash_potion_of_")
                || id.startsWith("minecraft:lingering_potion_of_")
                || id.startsWith("minecraft:arrow_of_")
                || id.endsWith("_potion")
                || id.endsWith("_water_bottle");
    }

    /**
     * Reads the number after the last underscore: "..._3" gives 3. No underscore, a trailing
     * underscore, or a non-number such as "_sharpness" all give 1.
     */
    private static int parseTrailingLevel(String id) {
        int index = id.lastIndexOf('_');
        if (index < 0 || index == id.length() - 1) {
            return 1;
        }
        try {
            return Integer.parseInt(id.substring(index + 1));
        } catch (NumberFormatException exception) {
            return 1;
        }
    }

    /**
     * Any piece other than helmet, leggings or chestplate (here boots) gets the default of
     * 30,000,000.
     */
    private static long diamondMaxedPrice(String piece) {
        return switch (piece) {
            case "helmet" -> 35_000_000L;
            case "leggings" -> 40_000_000L;
            case "chestplate" -> 45_000_000L;
            default -> 30_000_000L;
        };
    }

    /**
     * Same per-piece scheme as the diamond table, with boots taking the default of 80,000,000.
     */
    private static long netheriteMaxedPrice(String piece) {
        return switch (piece) {
            case "helmet" -> 90_000_000L;
            case "leggings" -> 105_000_000L;
            case "chestplate" -> 120_000_000L;
            default -> 80_000_000L;
        };
    }

    /**
     * Reuses the object already stored under id when it is a JSON object, otherwise starts a new
     * one. Any categories list already on the entry is left as it was. Returns true if any field
     * differed or the entry was newly added.
     */
    private static boolean putPrice(JsonObject root, String id, String category, int stack, long buy, long sell) {
        JsonObject object = root.has(id) && root.get(id).isJsonObject() ? root.getAsJsonObject(id) : new JsonObject();
        boolean changed = false;
        changed |= setString(object, "category", category);
        changed |= setLong(object, "stack", stack);
        changed |= setLong(object, "unit_buy", buy);
        changed |= setLong(object, "unit_sell", sell);
        if (!root.has(id)) {
            root.add(id, object);
            changed = true;
        }
        return changed;
    }

    /**
     * Compares the stored value as text and reports whether it had to be written, which feeds the
     * rewrite decisions in load.
     */
    private static boolean setString(JsonObject object, String key, String value) {
        if (object.has(key) && object.get(key).getAsString().equals(value)) return false;
        object.addProperty(key, value);
        return true;
    }

    /**
     * Same change-reporting rule as setString, comparing the stored value as a long.
     */
    private static boolean setLong(JsonObject object, String key, long value) {
        if (object.has(key) && object.get(key).getAsLong() == value) return false;
        object.addProperty(key, value);
        return true;
    }

    /**
     * A missing key reads as 0, which the balance rules treat as having no price.
     */
    private static long getLong(JsonObject object, String key) {
        return object.has(key) ? object.get(key).getAsLong() : 0L;
    }

    /**
     * The id is reduced to its bare form before lookup, so callers may pass either form.
     */
    public static Optional<PriceEntry> get(String id) {
        return Optional.ofNullable(ENTRIES.get(ProtectionItemId.bare(id)));
    }

    /**
     * Only an existing entry is changed, and negative prices are clamped to 0. The map is updated
     * before the files are written, so after a failed write the new prices remain in memory while
     * the method returns false.
     */
    public static boolean setPrice(String id, long buy, long sell) {
        PriceEntry existing = ENTRIES.get(ProtectionItemId.bare(id));
        if (existing == null) return false;
        existing.unit_buy = Math.max(0L, buy);
        existing.unit_sell = Math.max(0L, sell);
        try {
            for (String category : existing.categories()) {
                writeCategoryPriceFile(category);
            }
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to write shop price config for {}", id, exception);
            return false;
        }
    }

    public static boolean upsertPrice(String id, String category, int stack, long buy, long sell) {
        if (id == null || id.isBlank()) return false;
        ProtectionItemId.bare(id);
        PriceEntry entry = ENTRIES.get(ProtectionItemId.bare(id));
        // The old categories are captured before the list is replaced, so files the entry leaves
        // can be rewritten without it.
        List<String> oldCategories = entry == null ? List.of() : entry.categories();
        if (entry == null) {
            entry = new PriceEntry();
            ENTRIES.put(ProtectionItemId.bare(id), entry);
        }
        // The category text may list several categories, and the first becomes the primary one.
        // Stack is at least 1 and prices at least 0. No normalization runs here, so an entry with
        // both prices at 0 is stored until the next load drops it.
        entry.categories = splitCategories(category);
        entry.category = entry.categories.get(0);
        entry.stack = Math.max(1, stack);
        entry.unit_buy = Math.max(0L, buy);
        entry.unit_sell = Math.max(0L, sell);
        try {
            // Rewrite files of categories the entry no longer belongs to
            for (String oldCategory : oldCategories) {
                if (!entry.categories().contains(oldCategory)) {
                    writeCategoryPriceFile(oldCategory);
                }
            }
            for (String entryCategory : entry.categories()) {
                writeCategoryPriceFile(entryCategory);
            }
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to write shop price config for {}", id, exception);
            return false;
        }
    }

    public static boolean removePrice(String id) {
        // Returns false when no entry exists. The removed list is written before the category
        // files, so the id stays out of the merged defaults at the next load once that write
        // succeeds. The in-memory removal is not undone if a later step fails.
        PriceEntry removed = ENTRIES.remove(ProtectionItemId.bare(id));
        if (removed == null) return false;
        try {
            // The id is noted in removed_prices.json so the bundled defaults do not add it back.
            Set<String> removedIds = readRemovedIds();
            removedIds.add(ProtectionItemId.bare(id));
            try (Writer writer = Files.newBufferedWriter(removedIdsPath())) {
                GSON.toJson(removedIds, writer);
            }
            for (String category : removed.categories()) {
                writeCategoryPriceFile(category);
            }
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to remove shop price config for {}", id, exception);
            return false;
        }
    }

    public static List<String> ids() {
        // Returns a copy in map order, so callers may change it freely.
        return new ArrayList<>(ENTRIES.keySet());
    }

    /**
     * Sorted, deduplicated union of every entry's categories.
     */
    public static Set<String> categories() {
        return ENTRIES.values().stream()
                .flatMap(entry -> entry.categories().stream())
                .collect(Collectors.toCollection(TreeSet::new));
    }

    /**
     * Matches categories ignoring case. Splash potions sort first only when the requested category
     * is potions, then entries order by id. Thus minecraft:splash_potion_of_x comes before
     * minecraft:potion_of_x, although the latter is earlier by name.
     */
    public static List<Map.Entry<String, PriceEntry>> entriesInCategory(String category) {
        String normalized = category.toLowerCase(Locale.ROOT);
        return ENTRIES.entrySet().stream()
                .filter(entry -> entry.getValue().categories().stream().anyMatch(entryCategory -> entryCategory.equalsIgnoreCase(normalized)))
                .sorted(Comparator.comparingInt((Map.Entry<String, PriceEntry> entry) -> normalized.equals("potions") && entry.getKey().contains("splash_potion") ? 0 : 1)
                        .thenComparing(Map.Entry::getKey))
                .toList();
    }

    /**
     * Returns null for unknown ids. The text shows the bare id rather than the one passed in.
     */
    public static String describe(String id) {
        PriceEntry entry = ENTRIES.get(ProtectionItemId.bare(id));
        if (entry == null) {
            return null;
        }
        return ProtectionItemId.bare(id)
                + " category=" + entry.category
                + " categories=" + String.join(",", entry.categories())
                + " stack=" + entry.stack
                + " buy=" + entry.unit_buy
                + " sell=" + entry.unit_sell;
    }

    /**
     * Blank ids yield class_1799.field_8037. Otherwise the id is resolved through
     * ProtectionItemId.resolve, and ProtectionCustomShopItems gets the first chance. Only when its
     * result reports method_7960 does the lookup fall back to the class_7923.field_41178 registry,
     * returning field_8037 again if the identifier is not found there.
     */
    public static class_1799 createStack(MinecraftServer server, String id, int count) {
        if (id == null || id.isBlank()) {
            return class_1799.field_8037;
        }
        class_2960 identifier = ProtectionItemId.resolve(server, id);
        class_1799 custom = ProtectionCustomShopItems.create(server, identifier, count);
        if (!custom.method_7960()) {
            return custom;
        }
        Optional<class_1792> item = class_7923.field_41178.method_17966(identifier);
        if (item.isEmpty()) {
            return class_1799.field_8037;
        }
        return new class_1799(item.get(), count);
    }

    /**
     * A custom-item id is used only if it has a price entry. Otherwise the stack's bare id is
     * tried, and an empty result means the stack has no price here.
     */
    public static Optional<String> identify(MinecraftServer server, class_1799 stack) {
        Optional<String> custom = ProtectionCustomShopItems.identify(server, stack);
        if (custom.isPresent() && ENTRIES.containsKey(ProtectionItemId.bare(custom.get()))) {
            return Optional.of(ProtectionItemId.bare(custom.get()));
        }
        String bareId = ProtectionItemId.bareFromStack(server, stack);
        return ENTRIES.containsKey(bareId) ? Optional.of(bareId) : Optional.empty();
    }

    /**
     * Copies the bundled price resource to target, re-serialized through Gson with pretty
     * printing, or writes an empty object when the resource is absent.
     */
    private static void copyDefaultPrices(Path target) throws IOException {
        try (InputStream stream = ProtectionPriceRegistry.class.getClassLoader().getResourceAsStream("assets/protection/economy_prices.json")) {
            if (stream == null) {
                try (Writer writer = Files.newBufferedWriter(target)) {
                    GSON.toJson(new JsonObject(), writer);
                }
                return;
            }

            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
                 Writer writer = Files.newBufferedWriter(target)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                GSON.toJson(root, writer);
            }
        }
    }

    /**
     * Field names match the JSON keys Gson binds, so renaming one changes the config format. Field
     * defaults apply to keys missing from a file.
     */
    public static final class PriceEntry {
        public String category = "misc";
        public List<String> categories;
        public int stack = 64;
        public long unit_buy = 0L;
        public long unit_sell = 0L;

        /**
         * Cleans the entry in place and returns whether it has any positive price. A non-empty
         * categories list is flattened, so ["ores;gear", "gear"] becomes [ores, gear], and
         * category is reset to its first element. With no buy price but a sell price, buy becomes
         * max(100, sell × 20): sell 3 gives 100 and sell 10 gives 200.
         */
        boolean normalized() {
            if (category == null || category.isBlank()) {
                category = "misc";
            }
            category = sanitizeCategory(category);
            if (categories == null || categories.isEmpty()) {
                categories = splitCategories(category);
            } else {
                categories = categories.stream()
                        .flatMap(value -> splitCategories(value).stream())
                        .distinct()
                        .toList();
                if (categories.isEmpty()) {
                    categories = List.of(category);
                }
            }
            category = categories.get(0);
            stack = Math.max(1, stack);
            unit_buy = Math.max(0L, unit_buy);
            unit_sell = Math.max(0L, unit_sell);
            if (unit_buy <= 0L && unit_sell > 0L) {
                unit_buy = Math.max(100L, unit_sell * 20L);
            }
            return unit_buy > 0L || unit_sell > 0L;
        }

        public String category() {
            return category;
        }

        /**
         * Falls back to a one-element list of the primary category when the list is unset or
         * empty, so callers can always iterate it.
         */
        public List<String> categories() {
            return categories == null || categories.isEmpty() ? List.of(category) : categories;
        }

        public int stack() {
            return stack;
        }

        public long buy() {
            return unit_buy;
        }

        public long sell() {
            return unit_sell;
        }
    }
}
