/*
 * Holds economy settings read from economy.json in the protection config folder. load parses the
 * file into Values, clamps it through normalized and writes the result back, so a missing file is
 * created with defaults and out-of-range numbers are corrected on disk. Each feature accessor
 * requires the economy switch, the local flag and the matching ProtectionConfig switch to all be
 * true.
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

import net.fabricmc.loader.api.FabricLoader;

public final class ProtectionEconomyConfig {
    /**
     * Pretty printing keeps the rewritten file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Replaced as a whole on every load; the accessors read whatever is current.
     */
    private static Values values = new Values();

    private ProtectionEconomyConfig() {
    }

    public static void load() {
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection");
        Path path = directory.resolve("economy.json");
        try {
            Files.createDirectories(directory);
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    Values loaded = GSON.fromJson(reader, Values.class);
                    // An empty file parses to null and yields defaults.
                    values = loaded == null ? new Values() : loaded.normalized();
                }
            } else {
                values = new Values();
            }
            // Written back on every load, so normalized values and new default keys land in the
            // file.
            try (Writer writer = Files.newBufferedWriter(path)) {
                GSON.toJson(values, writer);
            }
        } catch (IOException | JsonParseException exception) {
            // Any IO or parse failure reverts to defaults even if a partial load succeeded.
            Protectionmod.LOGGER.warn("Failed to load protection economy config, using defaults.", exception);
            values = new Values();
        }
    }

    public static long startingBalance() {
        return values.startingBalance;
    }

    public static long dailyAmount() {
        return values.dailyAmount;
    }

    public static boolean scoreboardEnabled() {
        return ProtectionConfig.economyEnabled() && values.scoreboardEnabled && ProtectionConfig.scoreboardEnabled();
    }

    public static boolean shopEnabled() {
        return ProtectionConfig.economyEnabled() && values.shopEnabled && ProtectionConfig.shopEnabled();
    }

    public static boolean auctionEnabled() {
        return ProtectionConfig.economyEnabled() && values.auctionEnabled && ProtectionConfig.auctionEnabled();
    }

    public static int autosaveSeconds() {
        return values.autosaveSeconds;
    }

    /**
     * Field names are the JSON keys. Keys absent from the file keep the defaults set here, since
     * Gson builds the object through its no-argument constructor.
     */
    public static final class Values {
        long startingBalance = 0L;
        long dailyAmount = 1000L;
        boolean scoreboardEnabled = true;
        boolean shopEnabled = true;
        boolean auctionEnabled = true;
        int autosaveSeconds = 30;

        /**
         * Clamps in place: negatives become 0, and an autosave below 10 becomes 10, so 5 gives 10.
         */
        Values normalized() {
            startingBalance = Math.max(0L, startingBalance);
            dailyAmount = Math.max(0L, dailyAmount);
            autosaveSeconds = Math.max(10, autosaveSeconds);
            return this;
        }
    }
}
