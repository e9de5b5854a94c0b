/*
 * Keeps the shop's price table: an in-memory map from bare item id to PriceEntry, rebuilt by load
 * from JSON files under the Fabric config directory's protection folder and from a bundled
 * defaults resource. load reads the per-category files, or the single prices.json when there are
 * none, and merges in defaults that are missing and not recorded as removed. It then forces the
 * fixed prices in applyBalancedPriceOverrides, writes changes back, and normalizes each entry
 * before swapping the result into ENTRIES. setPrice, upsertPrice and removePrice edit ENTRIES
 * directly and then regenerate only the affected category files from it. The query methods read
 * ENTRIES: entriesInCategory and categories order results for display, and createStack and
 * identify map between ids and item stacks.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.server.MinecraftServer;

public final class ProtectionPriceRegistry {
    /**
     * Pretty printing keeps the written price files readable and hand-editable; the same instance
     * also maps JSON to PriceEntry by its public field names.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Shared table read and written by every public method, keyed by ProtectionItemId.bare ids.
     * The LinkedHashMap keeps load order, and upserted ids are appended at the end, which is the
     * order ids() returns.
     */
    private static final Map<String, PriceEntry> ENTRIES = new LinkedHashMap<>();

    private ProtectionPriceRegistry() {
    }

    /**
     * Rebuilds the in-memory table from disk on every call. Per-category files take priority over
     * the single prices.json; when neither exists, the bundled defaults are written out. Bundled
     * defaults only add ids that are missing, but the fixed overrides always win over edited
     * values. An IOException or a JSON syntax error leaves the entries as they were and only logs.
     */
    public static void load() {
        // Entries are built into a separate map first, so a failure partway through leaves ENTRIES
        // unchanged.
        Map<String, PriceEntry> loaded = new LinkedHashMap<>();
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection");
        Path legacyPath = directory.resolve("prices.json");
        Path pricesDirectory = directory.resolve("prices");
        try {
            Files.createDirectories(directory);
            Files.createDirectories(pricesDirectory);
            JsonObject root;
            // Only the presence of at least one *.json file decides this branch; once any category
            // file exists, prices.json is no longer read.
            boolean hasCategoryFiles = hasJsonFiles(pricesDirectory);
            if (hasCategoryFiles) {
                root = readCategoryPriceFiles(pricesDirectory);
                boolean changed = mergeMissingDefaultPrices(root);
                changed |= applyBalancedPriceOverrides(root);
                if (changed) writeCategoryPriceFiles(pricesDirectory, root);
            } else if (Files.exists(legacyPath)) {
                root = readJsonObject(legacyPath);
                boolean changed = mergeMissingDefaultPrices(root);
                changed |= applyBalancedPriceOverrides(root);
                // The legacy data is always split out into category files here, so the next load
                // takes the first branch.
                writeCategoryPriceFiles(pricesDirectory, root);
                if (changed) {
                    try (Writer writer = Files.newBufferedWriter(legacyPath)) {
                        GSON.toJson(root, writer);
                    }
                }
            } else {
                root = new JsonObject();
                mergeMissingDefaultPrices(root);
                applyBalancedPriceOverrides(root);
                writeCategoryPriceFiles(pricesDirectory, root);
            }
            // An entry whose normalized() returns false (both prices zero) is skipped. Two raw ids
            // with the same bare form collapse into one key, and the later one wins. For example,
            // emerald_ore is forced to buy 0 and sell 25, so normalized raises its in-memory buy
            // to max(100, 25*20) = 500 while the file keeps 0.
            for (String id : root.keySet()) {
                PriceEntry entry = GSON.fromJson(root.get(id), PriceEntry.class);
                if (entry != null && entry.normalized()) loaded.put(ProtectionItemId.bare(id), entry);
            }
            ENTRIES.clear();
            ENTRIES.putAll(loaded);
        } catch (IOException | JsonParseException exception) {
            Protectionmod.LOGGER.warn("Failed to load protection shop prices.", exception);
        }
        Protectionmod.LOGGER.info("Loaded {} protection shop price entries.", ENTRIES.size());
    }

    private static boolean hasJsonFiles(Path directory) throws IOException {
        // Returns as soon as one match is seen; the stream is closed by try-with-resources either
        // way.
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.json")) {
            return stream.iterator().hasNext();
        }
    }

    /**
     * Merges every *.json in the directory into one flat object keyed by id. When an id appears in
     * several files, root.add replaces it, so the file read last wins, and the directory stream's
     * order is not fixed.
     */
    private static JsonObject readCategoryPriceFiles(Path directory) throws IOException {
        JsonObject root = new JsonObject();
        try (DirectoryStream<Path> stream = Files.newDirectoryStream(directory, "*.json")) {
            for (Path file : stream) {
                JsonObject categoryRoot = readJsonObject(file);
                // The file name without .json becomes the fallback category, e.g. ores.json gives
                // "ores" for entries that carry no category field.
                String category = stripJsonExtension(file.getFileName().toString());
                for (String id : categoryRoot.keySet()) {
                    JsonObject entry = categoryRoot.getAsJsonObject(id);
                    if (entry == null) continue;
                    if (!entry.has("category")) entry.addProperty("category", category);
                    root.add(id, entry);
                }
            }
        }
        return root;
    }

    private static JsonObject readJsonObject(Path path) throws IOException {
        try (Reader reader = Files.newBufferedReader(path)) {
            JsonObject root = GSON.fromJson(reader, JsonObject.class);
            // A file that Gson parses to null, such as an empty one, is treated as an empty object
            // instead of failing.
            return root == null ? new JsonObject() : root;
        }
    }

    /**
     * Groups entries by each of their categories and writes one file per group. An entry listed
     * under "gear,armor" goes into both gear.json and armor.json as a deep copy, so later edits to
     * one tree do not reach the other. Files for categories that no longer have entries are left
     * on disk untouched.
     */
    private static void writeCategoryPriceFiles(Path directory, JsonObject root) throws IOException {
        Map<String, JsonObject> byCategory = new LinkedHashMap<>();
        for (String id : root.keySet()) {
            JsonObject object = root.getAsJsonObject(id);
            if (object == null) continue;
            List<String> cats = new java.util.ArrayList<>();
            if (object.has("categories") && object.get("categories").isJsonArray()) {
                // Each array element may itself hold a comma or semicolon list, so every element
                // goes through splitCategories.
                for (JsonElement element : object.getAsJsonArray("categories")) cats.addAll(splitCategories(element.getAsString()));
            }
            // Only when the array is absent or yields nothing does the single category field (or
            // "misc") decide the file.
            if (cats.isEmpty()) cats.addAll(splitCategories(object.has("category") ? object.get("category").getAsString() : "misc"));
            for (String category : cats) {
                category = sanitizeFileName(category);
                byCategory.computeIfAbsent(category, ignored -> new JsonObject()).add(id, object.deepCopy());
            }
        }
        for (Map.Entry<String, JsonObject> entry : byCategory.entrySet()) {
            writeJson(directory.resolve(entry.getKey() + ".json"), entry.getValue());
        }
    }

    /**
     * Rebuilds one category file entirely from ENTRIES, so any entry in the old file that is no
     * longer in memory under that category is dropped from it. The match is an exact string
     * comparison against categories(), while the file name is sanitized.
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
        // Overwrites the whole file; an entry with no matching entries still produces a file
        // containing an empty object.
        writeJson(directory.resolve(sanitizeFileName(category) + ".json"), root);
    }

    private static void writeJson(Path path, JsonObject root) throws IOException {
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(root, writer);
        }
    }

    private static String stripJsonExtension(String fileName) {
        // Case-sensitive: "ores.json" gives "ores", while "ores.JSON" is returned unchanged.
        return fileName.endsWith(".json") ? fileName.substring(0, fileName.length() - ".json".length()) : fileName;
    }

    /**
     * Null or blank becomes "misc"; every character outside a-z, 0-9, dot, underscore and hyphen
     * becomes an underscore without trimming, so " Gear Stuff" gives "_gear_stuff".
     */
    private static String sanitizeFileName(String category) {
        String cleaned = category == null || category.isBlank() ? "misc" : category.toLowerCase(Locale.ROOT);
        return cleaned.replaceAll("[^a-z0-9._-]", "_");
    }

    /**
     * Keeps only the first category of a list: "Gear;Armor" is lowercased, turned into
     * "gear,armor" and cut to "gear". A result that ends up blank falls back to "misc".
     */
    private static String sanitizeCategory(String category) {
        String cleaned = category == null || category.isBlank() ? "misc" : category.toLowerCase(Locale.ROOT).trim();
        cleaned = cleaned.replace(';', ',');
        if (cleaned.contains(",")) cleaned = cleaned.substring(0, cleaned.indexOf(','));
        cleaned = cleaned.replaceAll("[^a-z0-9._-]", "_");
        return cleaned.isBlank() ? "misc" : cleaned;
    }

    /**
     * Splits on commas and semicolons, lowercases, trims and replaces disallowed characters in
     * each part, and drops blanks and duplicates while keeping first-seen order. "Gear;
     * Armor,gear" gives [gear, armor]; null, blank or "," gives [misc], so the list is never
     * empty.
     */
    private static java.util.List<String> splitCategories(String category) {
        if (category == null || category.isBlank()) return java.util.List.of("misc");
        java.util.List<String> categories = new java.util.ArrayList<>();
        for (String raw : category.replace(';', ',').split(",")) {
            String cleaned = raw.toLowerCase(Locale.ROOT).trim().replaceAll("[^a-z0-9._-]", "_");
            if (!cleaned.isBlank() && !categories.contains(cleaned)) categories.add(cleaned);
        }
        return categories.isEmpty() ? java.util.List.of("misc") : categories;
    }

    /**
     * Adds each bundled default id that is absent from root and has not been removed, and reports
     * whether anything was added. Overrides are applied to the defaults first, so added entries
     * already carry the fixed prices.
     */
    private static boolean mergeMissingDefaultPrices(JsonObject root) throws IOException {
        JsonObject defaults = readDefaultPrices();
        applyBalancedPriceOverrides(defaults);
        java.util.Set<String> removedIds = readRemovedIds();
        boolean changed = false;
        for (String id : defaults.keySet()) {
            // The id is skipped when root holds it either as written or in its bare form, and the
            // removed list is checked in bare form because removePrice records bare ids.
            if (!root.has(id) && !root.has(ProtectionItemId.bare(id)) && !removedIds.contains(ProtectionItemId.bare(id))) {
                // The default is added under the key exactly as written in the resource; load
                // converts it to the bare form only when it builds ENTRIES.
                root.add(id, defaults.get(id));
                changed = true;
            }
        }
        return changed;
    }

    /**
     * Recomputed from the Fabric config directory on each call.
     */
    private static Path removedIdsPath() {
        return FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("removed_prices.json");
    }

    // The bare ids removed with removePrice.
    private static java.util.Set<String> readRemovedIds() throws IOException {
        // A TreeSet keeps the ids unique and sorted, so removePrice writes them back in a stable
        // order.
        if (!Files.exists(removedIdsPath())) return new java.util.TreeSet<>();
        try (Reader reader = Files.newBufferedReader(removedIdsPath())) {
            String[] ids = GSON.fromJson(reader, String[].class);
            return ids == null ? new java.util.TreeSet<>() : new java.util.TreeSet<>(List.of(ids));
        }
    }

    /**
     * Returns an empty object when the resource is absent or parses to null, in which case no
     * defaults get merged.
     */
    private static JsonObject readDefaultPrices() throws IOException {
        try (InputStream stream = ProtectionPriceRegistry.class.getClassLoader().getResourceAsStream("assets/protection/economy_prices.json")) {
            if (stream == null) return new JsonObject();
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                return root == null ? new JsonObject() : root;
            }
        }
    }

    /**
     * Mutates root in place and returns true when any value differed. The steps run in order, so
     * the general rules in the loop come first and the fixed prices below overwrite whatever the
     * loop set for the same ids.
     */
    private static boolean applyBalancedPriceOverrides(JsonObject root) {
        boolean changed = false;
        // Iterates over a copy of the keys, so entries can be written during the pass.
        for (String id : new java.util.ArrayList<>(root.keySet())) {
            JsonObject object = root.getAsJsonObject(id);
            if (object == null) continue;
            long buy = getLong(object, "unit_buy");
            long sell = getLong(object, "unit_sell");
            // Raises sell to at least a third of buy, never below 1. With buy 900 and sell 100,
            // sell becomes 300; with buy 2, 2/3 is 0, so sell becomes 1. Fixed prices below still
            // win, e.g. emerald ends with sell 1, not 83,333.
            if (buy > 0 && sell < Math.max(1, buy / 3)) {
                object.addProperty("unit_sell", Math.max(1, buy / 3));
                changed = true;
            }
            if (id.startsWith("minecraft:enchanted_book_")) {
                int level = parseTrailingLevel(id);
                // The level is the number after the id's last underscore.
                // "minecraft:enchanted_book_sharpness_5" gives buy 175,000 and sell 35,000, and a
                // non-numeric tail counts as level 1 (35,000 and 7,000).
                long price = Math.max(25_000L, 35_000L * Math.max(1, level));
                changed |= putPrice(root, id, "enchanted_books", 1, price, price / 5);
            } else if (isPotionAlias(id)) {
                // Keeps an existing buy; otherwise derives one from sell. With buy 0 and sell
                // 1,000, buy becomes max(8,000, 4,000) = 8,000 and sell becomes max(500, 1,600) =
                // 1,600.
                long newBuy = buy > 0 ? buy : Math.max(8_000L, sell * 4);
                changed |= putPrice(root, id, "potions", 1, newBuy, Math.max(500L, newBuy / 5));
            }
        }
        // Enforce fixed baseline prices for these items, overwriting any existing values.
        changed |= putPrice(root, "minecraft:emerald", "ores", 64, 250_000L, 1L);
        changed |= putPrice(root, "minecraft:emerald_block", "ores", 64, 2_250_000L, 9L);
        changed |= putPrice(root, "minecraft:emerald_ore", "ores", 64, 0L, 25L);
        changed |= putPrice(root, "minecraft:deepslate_emerald_ore", "ores", 64, 0L, 35L);
        changed |= putPrice(root, "minecraft:string", "mob_drops", 64, 50L, 0L);
        changed |= putPrice(root, "minecraft:rotten_flesh", "mob_drops", 64, 0L, 1L);
        changed |= putPrice(root, "minecraft:bone", "mob_drops", 64, 0L, 2L);
        changed |= putPrice(root, "minecraft:spider_eye", "mob_drops", 64, 0L, 2L);
        changed |= putPrice(root, "minecraft:gunpowder", "mob_drops", 64, 250L, 5L);
        changed |= putPrice(root, "minecraft:diamond", "ores", 64, 500_000L, 25_000L);
        changed |= putPrice(root, "minecraft:diamond_block", "ores", 64, 4_500_000L, 225_000L);
        changed |= putPrice(root, "minecraft:copper_nugget", "ores", 64, 0L, 150L);
        changed |= putPrice(root, "minecraft:netherite_ingot", "ores", 64, 3_000_000L, 300_000L);
        changed |= putPrice(root, "minecraft:netherite_block", "ores", 64, 28_000_000L, 2_700_000L);
        changed |= putPrice(root, "minecraft:netherite_upgrade_smithing_template", "decoration", 64, 5_000_000L, 250_000L);
        changed |= putPrice(root, "minecraft:heavy_core", "rare", 1, 1_000_000_000L, 25_000_000L);
        changed |= putPrice(root, "minecraft:mace", "gear,weapons", 1, 250_000_000L, 5_000_000L);
        changed |= putPrice(root, "protection:maxed_mace", "gear,weapons", 1, 2_000_000_000L, 20_000_000L);
        changed |= putPrice(root, "minecraft:wind_charge", "mob_drops", 64, 50_000L, 25_000L);
        changed |= putPrice(root, "minecraft:breeze_rod", "mob_drops", 64, 200_000L, 100_000L);
        changed |= putPrice(root, "minecraft:golden_apple", "gear", 64, 80_000L, 32_000L);
        changed |= putPrice(root, "minecraft:enchanted_golden_apple", "gear", 64, 2_500_000L, 900_000L);
        changed |= putPrice(root, "minecraft:totem_of_undying", "gear", 1, 750_000L, 300_000L);
        changed |= putPrice(root, "minecraft:diamond_helmet", "armor", 1, 3_000_000L, 150_000L);
        changed |= putPrice(root, "minecraft:diamond_chestplate", "armor", 1, 6_000_000L, 300_000L);
        changed |= putPrice(root, "minecraft:diamond_leggings", "armor", 1, 5_000_000L, 250_000L);
        changed |= putPrice(root, "minecraft:diamond_boots", "armor", 1, 2_500_000L, 125_000L);
        changed |= putPrice(root, "minecraft:netherite_helmet", "gear", 1, 45_000_000L, 1_350_000L);
        changed |= putPrice(root, "minecraft:netherite_chestplate", "gear", 1, 85_000_000L, 2_550_000L);
        changed |= putPrice(root, "minecraft:netherite_leggings", "gear", 1, 72_000_000L, 2_160_000L);
        changed |= putPrice(root, "minecraft:netherite_boots", "gear", 1, 38_000_000L, 1_140_000L);
        changed |= putPrice(root, "minecraft:diamond_sword", "weapons", 1, 1_500_000L, 75_000L);
        changed |= putPrice(root, "minecraft:diamond_axe", "tools", 1, 1_600_000L, 80_000L);
        changed |= putPrice(root, "minecraft:diamond_pickaxe", "tools", 1, 1_700_000L, 85_000L);
        changed |= putPrice(root, "minecraft:diamond_shovel", "tools", 1, 900_000L, 45_000L);
        changed |= putPrice(root, "minecraft:diamond_hoe", "tools", 1, 900_000L, 45_000L);
        changed |= putPrice(root, "minecraft:diamond_spear", "weapons", 1, 1_600_000L, 80_000L);
        changed |= putPrice(root, "minecraft:netherite_sword", "weapons", 1, 16_000_000L, 640_000L);
        changed |= putPrice(root, "minecraft:netherite_axe", "tools", 1, 17_000_000L, 680_000L);
        changed |= putPrice(root, "minecraft:netherite_pickaxe", "tools", 1, 18_000_000L, 720_000L);
        changed |= putPrice(root, "minecraft:netherite_shovel", "tools", 1, 10_000_000L, 400_000L);
        changed |= putPrice(root, "minecraft:netherite_hoe", "tools", 1, 10_000_000L, 400_000L);
        changed |= putPrice(root, "minecraft:netherite_spear", "weapons", 1, 18_000_000L, 720_000L);
        changed |= putPrice(root, "minecraft:elytra", "gear", 1, 150_000_000L, 5_000_000L);
        changed |= putPrice(root, "minecraft:shield", "gear", 1, 500_000L, 10_000L);
        changed |= putPrice(root, "protection:armor_drain_book_1", "enchanted_books", 1, 300_000L, 30_000L);
        changed |= putPrice(root, "protection:armor_drain_book_2", "enchanted_books", 1, 1_500_000L, 150_000L);
        changed |= putPrice(root, "protection:armor_drain_book_3", "enchanted_books", 1, 5_000_000L, 500_000L);
        changed |= putPrice(root, "protection:fragility_book_1", "enchanted_books", 1, 25_000L, 2_500L);
        changed |= putPrice(root, "protection:fragility_book_2", "enchanted_books", 1, 50_000L, 5_000L);
        changed |= putPrice(root, "protection:fragility_book_3", "enchanted_books", 1, 100_000L, 10_000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_1", "enchanted_books", 1, 600_000L, 60_000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_2", "enchanted_books", 1, 2_500_000L, 250_000L);
        changed |= putPrice(root, "protection:life_sacrifice_book_3", "enchanted_books", 1, 8_000_000L, 800_000L);

            // Some ids set in the block above are set again below with other categories or sell
            // prices; because putPrice overwrites, the later call decides the stored values, e.g.
            // diamond_sword ends as "gear,weapons" with sell 400,000.
            changed |= putPrice(root, "protection:maxed_iron_helmet", "gear,armor", 1, 250_000L, 12_000L);
            changed |= putPrice(root, "protection:maxed_iron_chestplate", "gear,armor", 1, 400_000L, 20_000L);
            changed |= putPrice(root, "protection:maxed_iron_leggings", "gear,armor", 1, 350_000L, 17_000L);
            changed |= putPrice(root, "protection:maxed_iron_boots", "gear,armor", 1, 280_000L, 14_000L);
            changed |= putPrice(root, "protection:maxed_iron_blast_leggings", "gear,armor", 1, 420_000L, 20_000L);
            changed |= putPrice(root, "protection:maxed_iron_blast_boots", "gear,armor", 1, 360_000L, 18_000L);

            for (String piece : List.of("helmet", "chestplate", "leggings", "boots")) {

                // Sell is a twenty-fifth of buy: the helmet costs 35,000,000 to buy and 1,400,000
                // to sell. The thorns variant adds 5,000,000, giving 40,000,000 and 1,600,000.
                changed |= putPrice(root, "protection:maxed_diamond_" + piece, "gear,armor", 1, diamondMaxedPrice(piece), diamondMaxedPrice(piece) / 25);

                changed |= putPrice(root, "protection:maxed_diamond_thorns_" + piece, "gear,armor", 1, diamondMaxedPrice(piece) + 5_000_000L, (diamondMaxedPrice(piece) + 5_000_000L) / 25);

                // Netherite pieces sell at a thirtieth of buy: the chestplate at 120,000,000 sells
                // for 4,000,000, and its thorns variant at 145,000,000 sells for 4,833,333 after
                // integer division.
                changed |= putPrice(root, "protection:maxed_netherite_" + piece, "gear,armor", 1, netheriteMaxedPrice(piece), netheriteMaxedPrice(piece) / 30);

                changed |= putPrice(root, "protection:maxed_netherite_thorns_" + piece, "gear,armor", 1, netheriteMaxedPrice(piece) + 25_000_000L, (netheriteMaxedPrice(piece) + 25_000_000L) / 30);

            }

            // Blast pieces build on the plain piece price but carry a fixed sell price: 40,000,000
            // + 2,000,000 = 42,000,000 buy and 200,000 sell.
            changed |= putPrice(root, "protection:maxed_diamond_blast_leggings", "gear,armor", 1, diamondMaxedPrice("leggings") + 2_000_000L, 200_000L);

            changed |= putPrice(root, "protection:maxed_diamond_blast_boots", "gear,armor", 1, diamondMaxedPrice("boots") + 2_000_000L, 180_000L);

            changed |= putPrice(root, "protection:maxed_netherite_blast_leggings", "gear,armor", 1, netheriteMaxedPrice("leggings") + 8_000_000L, 400_000L);

            changed |= putPrice(root, "protection:maxed_netherite_blast_boots", "gear,armor", 1, netheriteMaxedPrice("boots") + 8_000_000L, 380_000L);

            changed |= putPrice(root, "protection:maxed_iron_sword_kb1", "gear,weapons", 1, 180_000L, 9_000L);

            changed |= putPrice(root, "protection:maxed_iron_pickaxe_fortune_3", "gear,tools", 1, 160_000L, 8_000L);

            changed |= putPrice(root, "protection:maxed_iron_pickaxe_silk_touch", "gear,tools", 1, 160_000L, 8_000L);

            changed |= putPrice(root, "protection:maxed_iron_axe", "gear,tools", 1, 150_000L, 7_500L);

            changed |= putPrice(root, "protection:maxed_iron_shovel", "gear,tools", 1, 80_000L, 4_000L);

            changed |= putPrice(root, "protection:maxed_iron_hoe", "gear,tools", 1, 70_000L, 3_500L);

            changed |= putPrice(root, "minecraft:diamond_sword", "gear,weapons", 1, 1_500_000L, 400_000L);

            changed |= putPrice(root, "minecraft:diamond_axe", "gear,tools", 1, 1_600_000L, 400_000L);

            changed |= putPrice(root, "minecraft:diamond_pickaxe", "gear,tools", 1, 1_700_000L, 425_000L);

            changed |= putPrice(root, "minecraft:netherite_sword", "gear,weapons", 1, 16_000_000L, 4_000_000L);

            changed |= putPrice(root, "minecraft:netherite_axe", "gear,tools", 1, 17_000_000L, 4_250_000L);

            changed |= putPrice(root, "minecraft:netherite_pickaxe", "gear,tools", 1, 18_000_000L, 4_500_000L);

            changed |= putPrice(root, "protection:maxed_diamond_sword_kb1", "gear,weapons", 1, 8_000_000L, 2_000_000L);

            changed |= putPrice(root, "protection:maxed_diamond_pickaxe_fortune_3", "gear,tools", 1, 7_000_000L, 1_750_000L);

            changed |= putPrice(root, "protection:maxed_diamond_pickaxe_silk_touch", "gear,tools", 1, 7_000_000L, 1_750_000L);

            changed |= putPrice(root, "protection:maxed_diamond_axe", "gear,tools", 1, 7_000_000L, 1_750_000L);

            changed |= putPrice(root, "protection:maxed_netherite_sword_kb1", "gear,weapons", 1, 40_000_000L, 10_000_000L);

            changed |= putPrice(root, "protection:maxed_netherite_pickaxe_fortune_3", "gear,tools", 1, 35_000_000L, 8_750_000L);

            changed |= putPrice(root, "protection:maxed_netherite_pickaxe_silk_touch", "gear,tools", 1, 35_000_000L, 8_750_000L);

            changed |= putPrice(root, "protection:maxed_netherite_axe", "gear,tools", 1, 35_000_000L, 8_750_000L);

            changed |= putPrice(root, "minecraft:iron_sword", "gear,weapons", 1, 25_000L, 1_200L);

            changed |= putPrice(root, "minecraft:iron_pickaxe", "gear,tools", 1, 20_000L, 1_000L);

            changed |= putPrice(root, "minecraft:iron_axe", "gear,tools", 1, 20_000L, 1_000L);

            changed |= putPrice(root, "minecraft:iron_shovel", "gear,tools", 1, 12_000L, 600L);

            changed |= putPrice(root, "minecraft:iron_hoe", "gear,tools", 1, 10_000L, 500L);

        for (String id : List.of(
                "protection:blaze_spawner",
                "protection:cow_spawner",
                "protection:creeper_spawner",
                "protection:iron_golem_spawner",
                "protection:pig_spawner",
                "protection:skeleton_spawner",
                "protection:spider_spawner",
                "protection:zombie_spawner",
                "protection:zombified_piglin_spawner",
                "protection:breeze_spawner")) {
            // Every spawner id listed gets the same stack, buy and sell price.
            changed |= putPrice(root, id, "spawners", 64, 500_000L, 25_000L);
        }
        return changed;
    }

    /**
     * Matches ids by prefix or suffix only, so "minecraft:potion_of_swiftness" and any id ending
     * in "_potion" both count.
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
     * Returns the integer after the last underscore, or 1 when there is no underscore, nothing
     * follows it, or it is not a number: "x_3" gives 3, "x_" and "x_iii" give 1.
     */
    private static int parseTrailingLevel(String id) {
        int index = id.lastIndexOf('_');
        if (index < 0 || index == id.length() - 1) return 1;
        try {
            return Integer.parseInt(id.substring(index + 1));
        } catch (NumberFormatException ignored) {
            return 1;
        }
    }

    /**
     * Base buy price for a maxed diamond piece; boots and any unlisted piece name share the
     * 30,000,000 default.
     */
    private static long diamondMaxedPrice(String piece) {
        return switch (piece) {
            case "helmet" -> 35_000_000L;
            case "chestplate" -> 45_000_000L;
            case "leggings" -> 40_000_000L;
            default -> 30_000_000L;
        };
    }

    /**
     * Base buy price for a maxed netherite piece, with the same default rule as the diamond table.
     */
    private static long netheriteMaxedPrice(String piece) {
        return switch (piece) {
            case "helmet" -> 90_000_000L;
            case "chestplate" -> 120_000_000L;
            case "leggings" -> 105_000_000L;
            default -> 80_000_000L;
        };
    }

    /**
     * Writes into the existing object when the id already maps to one, otherwise into a new object
     * that is added at the end. The category string "gear,weapons" gives category "gear" and
     * categories [gear, weapons]. The return value is true only if a field differed or the id was
     * new, which is what lets load skip rewriting unchanged files.
     */
    private static boolean putPrice(JsonObject root, String id, String category, int stack, long buy, long sell) {
        JsonObject object = root.has(id) && root.get(id).isJsonObject() ? root.getAsJsonObject(id) : new JsonObject();
        boolean changed = false;
        changed |= setString(object, "category", splitCategories(category).get(0));
        JsonElement catsJson = GSON.toJsonTree(splitCategories(category));
        // Compared as JSON trees, so the same names in a different order still count as a change.
        if (!object.has("categories") || !object.get("categories").equals(catsJson)) { object.add("categories", catsJson); changed = true; }
        changed |= setLong(object, "stack", stack);
        changed |= setLong(object, "unit_buy", buy);
        changed |= setLong(object, "unit_sell", sell);
        if (!root.has(id)) {
            root.add(id, object);
            changed = true;
        }
        return changed;
    }

    private static boolean setString(JsonObject object, String key, String value) {
        // Returns false when the key already holds an equal value, so repeat runs report no
        // change.
        if (object.has(key) && object.get(key).getAsString().equals(value)) return false;
        object.addProperty(key, value);
        return true;
    }

    private static boolean setLong(JsonObject object, String key, long value) {
        if (object.has(key) && object.get(key).getAsLong() == value) return false;
        object.addProperty(key, value);
        return true;
    }

    private static long getLong(JsonObject object, String key) {
        // A missing key reads as 0, which the sell-floor rule in applyBalancedPriceOverrides
        // treats as no buy price.
        return object.has(key) ? object.get(key).getAsLong() : 0L;
    }

    public static Optional<PriceEntry> get(String id) {
        // The id is reduced to its bare form first, so the caller may pass either form; an unknown
        // id gives an empty Optional.
        return Optional.ofNullable(ENTRIES.get(ProtectionItemId.bare(id)));
    }

    /**
     * Changes only buy and sell of an existing entry, clamping negatives to 0; stack and
     * categories stay as they are. Returns false for an unknown id or a write failure, and in the
     * failure case the in-memory prices have already changed.
     */
    public static boolean setPrice(String id, long buy, long sell) {
        // Prices written here are not passed through the overrides or the sell floor until the
        // next load.
        PriceEntry existing = ENTRIES.get(ProtectionItemId.bare(id));
        if (existing == null) return false;
        existing.unit_buy = Math.max(0L, buy);
        existing.unit_sell = Math.max(0L, sell);
        try {
            for (String entryCategory : existing.categories()) writeCategoryPriceFile(entryCategory);
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to write shop price config for {}", id, exception);
            return false;
        }
    }

        /**
         * Creates the entry when absent, otherwise replaces all its fields. The category string is
         * split like the config, so "Gear,Armor" stores categories [gear, armor] with category
         * gear. Stack is at least 1 and prices are at least 0.
         */
        public static boolean upsertPrice(String id, String category, int stack, long buy, long sell) {
        if (id == null || id.isBlank()) return false;
        ProtectionItemId.bare(id);
        PriceEntry existing = ENTRIES.get(ProtectionItemId.bare(id));
        // The old categories are captured before the entry is modified, so files the entry leaves
        // can still be found.
        List<String> oldCategories = existing == null ? List.of() : existing.categories();
        if (existing == null) {
            existing = new PriceEntry();
            ENTRIES.put(ProtectionItemId.bare(id), existing);
        }
        existing.categories = splitCategories(category);
        existing.category = existing.categories.get(0);
        existing.stack = Math.max(1, stack);
        existing.unit_buy = Math.max(0L, buy);
        existing.unit_sell = Math.max(0L, sell);
        try {
            // Every old category that is no longer in the list has its file rewritten so the
            // entry is dropped from it.
            for (String old : oldCategories) if (!existing.categories().contains(old)) writeCategoryPriceFile(old);
            // Each current category file is rebuilt from ENTRIES, which now holds the new values.
            for (String entryCategory : existing.categories()) writeCategoryPriceFile(entryCategory);
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to write shop price config for {}", id, exception);
            return false;
        }
    }

    /**
     * Removal rewrites every file the entry belonged to, so it disappears from each of them, and
     * notes the id in removed_prices.json so the bundled defaults do not add it back. A failed
     * write leaves it removed from memory but still present on disk until the next successful
     * write.
     */
    public static boolean removePrice(String id) {
        // The entry leaves memory before any file is touched, so the rebuilt category files no
        // longer contain it.
        PriceEntry removed = ENTRIES.remove(ProtectionItemId.bare(id));
        if (removed == null) return false;
        try {
            // The removed list is read, extended and written back whole; an id already listed
            // stays listed once because the set drops duplicates.
            java.util.Set<String> removedIds = readRemovedIds();
            removedIds.add(ProtectionItemId.bare(id));
            try (Writer writer = Files.newBufferedWriter(removedIdsPath())) {
                GSON.toJson(removedIds, writer);
            }
            for (String category : removed.categories()) writeCategoryPriceFile(category);
            return true;
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to remove shop price config for {}", id, exception);
            return false;
        }
    }

    public static List<String> ids() {
        // Returns a copy in table order, so later changes to ENTRIES do not affect it.
        return new ArrayList<>(ENTRIES.keySet());
    }

    /**
     * Sort key for shop display within one category, lower first, with ties broken by id in
     * entriesInCategory. Material ranks netherite 0, diamond 1, iron 2, gold 3 and anything else
     * 5; the piece ranks helmet 0 to boots 3 and anything else 9.
     */
    private static int shopSort(String category, String id) {
        String lower = id.toLowerCase(Locale.ROOT);
        int piece = lower.contains("helmet") ? 0 : lower.contains("chest") ? 1 : lower.contains("legging") ? 2 : lower.contains("boot") ? 3 : 9;
        int mat = lower.contains("netherite") ? 0 : lower.contains("diamond") ? 1 : lower.contains("iron") ? 2 : lower.contains("gold") ? 3 : 5;
        // Material first, then piece: a netherite chestplate gives 0*10+1 = 1 and iron boots give
        // 2*10+3 = 23.
        if (category.equals("armor")) return mat * 10 + piece;
        if (category.equals("weapons")) {
            if (lower.contains("maxed_mace") || lower.endsWith(":mace")) return 0;
            if (lower.contains("sword")) return 10 + mat;
            // "pickaxe" contains "axe", so the pick check keeps pickaxes out of the axe group.
            if (lower.contains("axe") && !lower.contains("pick")) return 20 + mat;
            if (lower.contains("spear") || lower.contains("trident")) return 30 + mat;
            if (lower.contains("bow") || lower.contains("crossbow")) return 40 + mat;
            return 50 + mat;
        }
        if (category.equals("tools")) {
            // Pickaxe is tested before the plain "axe" test, which would otherwise also match it.
            if (lower.contains("pickaxe")) return 10 + mat;
            if (lower.contains("shovel")) return 20 + mat;
            if (lower.contains("hoe")) return 30 + mat;
            if (lower.contains("axe")) return 40 + mat;
            return 50 + mat;
        }
        if (category.equals("gear")) {
            if (lower.contains("totem")) return 0;
            if (lower.contains("enchanted_golden_apple")) return 1;
            if (lower.contains("golden_apple")) return 2;
            if (lower.contains("ender_pearl")) return 3;
            if (lower.contains("shield")) return 4;
            if (lower.contains("firework")) return 5;
            if (lower.contains("experience_bottle") || lower.contains("xp")) return 6;
            if (lower.contains("potion")) return 7;
            // Armor in gear sorts after the consumables listed above, e.g. a maxed netherite
            // helmet gives 100 + 0 + 0 = 100 and diamond boots give 113.
            if (lower.contains("helmet") || lower.contains("chest") || lower.contains("legging") || lower.contains("boot")) return 100 + mat * 10 + piece;
            if (lower.contains("maxed_mace") || lower.endsWith(":mace")) return 200;
            if (lower.contains("sword") || lower.contains("spear") || lower.contains("trident") || lower.contains("bow") || lower.contains("crossbow")) return 210 + mat;
            if (lower.contains("pickaxe") || lower.contains("shovel") || lower.contains("hoe") || lower.contains("axe")) return 300 + mat;
            if (lower.contains("elytra")) return 400;
            return 500;
        }
        if (category.equals("rare")) {
            if (lower.contains("heavy_core")) return 0;
            if (lower.contains("elytra")) return 1;
            if (lower.contains("nether_star") || lower.contains("dragon")) return 2;
            return 5;
        }
        // For every other category, splash potions come first, lingering ones next, and everything
        // else shares 10, ordered by id.
        if (lower.contains("splash_potion")) return 0;
        if (lower.contains("lingering")) return 1;
        return 10;
    }

    public static java.util.Collection<String> categories() {
        // Known categories come out in this fixed order; any others follow alphabetically. With
        // entries in spawners, gear and ores the result is gear, ores, spawners.
        List<String> order = List.of("armor", "weapons", "tools", "gear", "rare", "potions", "food", "enchanted_books", "ores", "blocks", "mob_drops", "farming", "redstone", "decoration", "misc");
        java.util.Set<String> present = ENTRIES.values().stream().flatMap(entry -> entry.categories().stream()).map(s -> s.toLowerCase(Locale.ROOT)).collect(java.util.stream.Collectors.toCollection(java.util.LinkedHashSet::new));
        List<String> out = new ArrayList<>();
        // remove both tests and takes each known category out of the set, so only unknown ones are
        // left for the sorted tail.
        for (String c : order) if (present.remove(c)) out.add(c);
        List<String> rest = new ArrayList<>(present);
        rest.sort(String::compareTo);
        out.addAll(rest);
        return out;
    }

    /**
     * Matches a category case-insensitively against each entry's categories. For armor, weapons
     * and tools the id must also name a fitting item, so an entry in "armor" whose id names no
     * armor piece does not appear there.
     */
    public static List<Map.Entry<String, PriceEntry>> entriesInCategory(String category) {
        String normalized = category.toLowerCase(Locale.ROOT);
        return ENTRIES.entrySet().stream()
                .filter(entry -> entry.getValue().categories().stream().anyMatch(entryCategory -> entryCategory.equalsIgnoreCase(normalized)))
                .filter(entry -> {
                    if (!normalized.equals("armor")) return true;
                    String k = entry.getKey().toLowerCase(Locale.ROOT);
                    return k.contains("helmet") || k.contains("chestplate") || k.contains("leggings") || k.contains("boots");
                })
                .filter(entry -> {
                    if (!normalized.equals("weapons")) return true;
                    String k = entry.getKey().toLowerCase(Locale.ROOT);
                    return k.contains("sword") || k.contains("axe") || k.contains("mace") || k.contains("spear") || k.contains("trident") || k.contains("bow") || k.contains("crossbow");
                })
                .filter(entry -> {
                    if (!normalized.equals("tools")) return true;
                    String k = entry.getKey().toLowerCase(Locale.ROOT);
                    // As in shopSort, "pick" is excluded from the axe test so pickaxes are only
                    // matched by the pickaxe check.
                    return k.contains("pickaxe") || k.contains("shovel") || k.contains("hoe") || (k.contains("axe") && !k.contains("pick"));
                })
                .sorted(Comparator.comparingInt((Map.Entry<String, PriceEntry> entry) -> shopSort(normalized, entry.getKey())).thenComparing(Map.Entry::getKey))
                .toList();
    }

    public static String describe(String id) {
        // Returns null instead of an Optional for an unknown id; otherwise one line such as "x
        // category=gear categories=gear,armor stack=1 buy=250000 sell=12000".
        PriceEntry entry = ENTRIES.get(ProtectionItemId.bare(id));
        if (entry == null) return null;
        return ProtectionItemId.bare(id) + " category=" + entry.category + " categories=" + String.join(",", entry.categories()) + " stack=" + entry.stack + " buy=" + entry.unit_buy + " sell=" + entry.unit_sell;
    }

    public static net.minecraft.class_1799 createStack(MinecraftServer server, String id, int count) {
        // A blank or null id yields the field_8037 constant without resolving anything.
        if (id == null || id.isBlank()) return net.minecraft.class_1799.field_8037;
        net.minecraft.class_2960 identifier = ProtectionItemId.resolve(server, id);
        // Custom shop items are tried first; the registry lookup below runs only when method_7960
        // on the custom result returns true.
        net.minecraft.class_1799 custom = ProtectionCustomShopItems.create(server, identifier, count);
        if (!custom.method_7960()) return custom;
        java.util.Optional<net.minecraft.class_1792> item = net.minecraft.class_7923.field_41178.method_17966(identifier);
        // An identifier with no registry entry also yields field_8037.
        if (item.isEmpty()) return net.minecraft.class_1799.field_8037;
        return new net.minecraft.class_1799(item.get(), count);
    }

    public static Optional<String> identify(MinecraftServer server, net.minecraft.class_1799 stack) {
        // A custom id is returned in bare form when the table has that form, as written when only
        // that form is present, and in bare form for any id mentioning "potion" even when it has
        // no price entry.
        Optional<String> custom = ProtectionCustomShopItems.identify(server, stack);
        if (custom.isPresent()) {
            String bare = ProtectionItemId.bare(custom.get());
            if (ENTRIES.containsKey(bare)) return Optional.of(bare);
            if (ENTRIES.containsKey(custom.get())) return custom;
            if (bare.contains("potion") || custom.get().contains("potion")) return Optional.of(bare);
        }
        // Otherwise the stack's own bare id is used, and it is returned only if the table prices
        // it.
        String bareId = ProtectionItemId.bareFromStack(server, stack);
        return ENTRIES.containsKey(bareId) ? Optional.of(bareId) : Optional.empty();
    }

    private static void copyDefaultPrices(Path target) throws IOException {
        try (InputStream stream = ProtectionPriceRegistry.class.getClassLoader().getResourceAsStream("assets/protection/economy_prices.json")) {
            if (stream == null) {
                try (Writer writer = Files.newBufferedWriter(target)) {
                    GSON.toJson(new JsonObject(), writer);
                }
                return;
            }
            try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8); Writer writer = Files.newBufferedWriter(target)) {
                JsonObject root = GSON.fromJson(reader, JsonObject.class);
                GSON.toJson(root, writer);
            }
        }
    }

    /**
     * One price row: JSON keys map to these public fields by name, and normalized() brings a
     * freshly parsed row into range before load keeps it.
     */
    public static final class PriceEntry {
        /**
         * Primary category; after normalized() it always equals the first element of categories.
         */
        public String category = "misc";
        /**
         * May be null straight after parsing; normalized() and upsertPrice always fill it, and
         * categories() falls back to the single category while it is empty.
         */
        public java.util.List<String> categories;
        public int stack = 64;
        public long unit_buy = 0L;
        public long unit_sell = 0L;

        /**
         * Cleans the row in place and returns whether it should be kept. "Food;Misc" with no list
         * gives category food and categories [food]. Buy 0 with sell 3 raises buy to max(100, 60)
         * = 100, and a row with both prices at 0 returns false.
         */
        boolean normalized() {
            if (category == null || category.isBlank()) category = "misc";
            category = ProtectionPriceRegistry.sanitizeCategory(category);
            if (categories == null || categories.isEmpty()) categories = ProtectionPriceRegistry.splitCategories(category);
            else categories = categories.stream().flatMap(value -> ProtectionPriceRegistry.splitCategories(value).stream()).distinct().toList();
            if (categories.isEmpty()) categories = java.util.List.of(category);
            // The primary category is reset from the list, so a list overrides the category field:
            // categories [ores, blocks] makes category ores.
            category = categories.get(0);
            stack = Math.max(1, stack);
            unit_buy = Math.max(0L, unit_buy);
            unit_sell = Math.max(0L, unit_sell);
            // A row that can only be sold gets a buy price of twenty times sell, but never below
            // 100.
            if (unit_buy <= 0L && unit_sell > 0L) unit_buy = Math.max(100L, unit_sell * 20L);
            return unit_buy > 0L || unit_sell > 0L;
        }

        public String category() {
            return category;
        }

        public java.util.List<String> categories() {
            // Never empty: with no list it returns the single category, so file rewrites always
            // have at least one target.
            return categories == null || categories.isEmpty() ? java.util.List.of(category) : categories;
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

    public static java.util.Set<String> allIds() {
        // Read-only live view: later additions and removals in ENTRIES show through, unlike the
        // copy from ids().
        return java.util.Collections.unmodifiableSet(ENTRIES.keySet());
    }
}
