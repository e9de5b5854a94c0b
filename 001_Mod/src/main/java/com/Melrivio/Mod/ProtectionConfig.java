/*
 * Holds every tunable server setting in one shared, mutable tree of section objects, which is read
 * from and written to a pretty-printed JSON file in a "protection" folder under the loader's
 * config directory. load must run first. It sets the file path, swaps in the parsed or default
 * tree, repairs it through Values.normalized, and writes it straight back so the file lists every
 * field. Command code works through string keys: getValue formats a field as text, and setValue
 * parses, clamps, re-normalizes and saves. Game code reads the typed getters, while bot command
 * templates and the per-type bot gear maps get extra shaping on the way in and out.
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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class ProtectionConfig {
    /**
     * Pretty printing keeps the saved file readable for hand edits. With default Gson settings,
     * null fields are left out of the output, which is how the legacy botGear map drops out of the
     * file once normalized sets it to null.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Public dotted names of every setting, in listing order; sections() also discovers sections
     * in this order. Each entry needs a matching lower-case case in both getValue and setValue and
     * a field in a section class, plus a clamp in Values.normalized if it has a range, so adding a
     * setting means touching all of these. Keys keep their camel case here, while lookups compare
     * lower-cased text.
     */
    private static final List<String> KEYS = List.of(
            "economy.enabled",
            "economy.scoreboard",
            "economy.shop",
            "economy.auction",
            "economy.autoRebalancePrices",
            "scoreboard.title",
            "scoreboard.serverLine",
            "protection.enabled",
            "protection.generalMultiplier",
            "protection.specializedMultiplier",
            "protection.explosionEffectiveness",
            "protection.fireEffectiveness",
            "protection.projectileEffectiveness",
            "combat.iframesTicks",
            "combat.antiGhostEnabled",
            "combat.antiGhostGraceTicks",
            "combat.antiGhostPingMultiplier",
            "combat.lagSpikeProtectionEnabled",
            "combat.lagSpikePingThreshold",
            "combat.lagSpikeJumpThreshold",
            "combat.lagSpikeGraceTicks",
            "combat.shieldGhostFixEnabled",
            "combat.shieldGhostWindowTicks",
            "upgrades.standardToolLimit",
            "upgrades.spearLimit",
            "upgrades.maceLimit",
            "upgrades.armorLimit",
            "upgrades.extraScaling",
            "farlands.enabled",
            "farlands.autoBotSpawn",
            "farlands.maxPlayers",
            "farlands.botSummonCommand",
            "farlands.botRegisterCommand",
            "farlands.botLoginCommand",
            "farlands.botFactionEnabled",
            "farlands.botRegisterLoginEnabled",
            "farlands.botFactionCreateCommand",
            "farlands.botFactionAddCommand",
            "farlands.botVanillaTeamEnabled",
            "farlands.botVanillaTeamCreateCommand",
            "farlands.botVanillaTeamAddCommand",
            "farlands.botArmorMaterial",
            "farlands.botSwordMaterial",
            "farlands.botProtectionLevel",
            "farlands.botUnbreakingLevel",
            "farlands.botLifeSacrificeLevel",
            "farlands.botPlotWeaknessEnabled",
            "farlands.botPlotWeaknessDamagePercent",
            "farlands.botPlotWeaknessOutgoingPercent",
            "farlands.botPlotWeaknessArmorDamagePercent",
            "farlands.botUseVanishing",
            "farlands.botVanishingGoldenApples",
            "farlands.botGoldenApples",
            "farlands.botEnchantedGoldenApples",
            "farlands.botTotems",
            "darkness.trueBlackMode",
            "darkness.randomEvents",
            "darkness.eventChancePercent",
            "performance.enabled",
            "performance.mobMergeEnabled",
            "performance.mobMergeRange",
            "performance.mobMergeHealthCap",
            "performance.clusterFreezeThreshold",
            "performance.clusterFreezeRange",
            "performance.fastEntityOptimization",
            "lifesteal.enabled",
            "lifesteal.maxHearts",
            "lifesteal.bypassMaxHearts",
            "lifesteal.eliminationBanHours",
            "infuse.enabled",
            "infuse.regularCraftLimit",
            "infuse.augmentedCraftLimit",
            "infuse.ritualSeconds",
            "infuse.brewingDisabled"
    );

    /**
     * The single live settings tree that every getter reads. load replaces it with a whole new
     * instance, while setValue and setBotGear change this one in place.
     */
    private static Values values = new Values();
    /**
     * Stays null until load runs, so save silently does nothing before then. load assigns it
     * before any disk access, so even after a failed load, later saves still target this file.
     */
    private static Path path;

    private ProtectionConfig() {
    }

    /**
     * Falls back to defaults when the file is absent or parses to null, as Gson returns for an
     * empty file; otherwise it normalizes what was read. Values has a no-argument constructor, so
     * fields missing from the JSON keep their declared defaults. The save that follows writes the
     * clamped and migrated result back, so a first run produces a complete file.
     */
    public static void load() {
        // The resulting file is <config dir>/protection/config.json.
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection");
        path = directory.resolve("config.json");
        try {
            // Creates the folder and its parents so the writer in save does not fail on a first
            // run; nothing happens when the folder already exists.
            Files.createDirectories(directory);
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Section objects written as null in the JSON come back as null fields here,
                    // which is why normalized must run before any getter touches them.
                    Values loaded = GSON.fromJson(reader, Values.class);
                    // normalized returns the same instance after repairing and clamping it, so its
                    // result can be assigned directly.
                    values = loaded == null ? new Values() : loaded.normalized();
                }
            } else {
                values = new Values();
            }
            // Runs on both branches. save catches its own IOException, so a write failure only
            // logs and keeps the loaded values in memory rather than reaching the catch below.
            save();
        } catch (IOException | JsonParseException exception) {
            // Any I/O failure or malformed JSON, including an unreadable existing file, drops every loaded value and
            // runs on defaults. Nothing is written back in this path, so the file on disk is left
            // as it was.
            Protectionmod.LOGGER.warn("Failed to load protection config, using defaults.", exception);
            values = new Values();
        }
    }

    /**
     * Overwrites the whole file with the current tree, because newBufferedWriter truncates an
     * existing file. Errors are logged and swallowed, so setValue and setBotGear report no failure
     * when a write does not succeed.
     */
    public static void save() {
        if (path == null) {
            return;
        }
        // try-with-resources closes and flushes the writer even when serialization throws.
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(values, writer);
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save protection config.", exception);
        }
    }

    /**
     * Returns the shared list built by List.of, which cannot be modified, so callers cannot add or
     * remove keys through it.
     */
    public static List<String> keys() {
        return KEYS;
    }

    /**
     * Builds a new list on each call from the text before the first dot of each key, keeping
     * first-seen order and skipping repeats. With the current keys this yields economy,
     * scoreboard, protection, combat, upgrades, farlands, darkness, performance, lifesteal and
     * infuse, followed by the two fixed names added after the loop.
     */
    public static List<String> sections() {
        List<String> sections = new ArrayList<>();
        for (String key : KEYS) {
            int dot = key.indexOf('.');
            // A key with no dot becomes a section by itself. A key starting with a dot gives dot
            // == 0, which also takes the whole key.
            String section = dot > 0 ? key.substring(0, dot) : key;
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
        // These two names are appended without any matching entry in KEYS, so keysForSection
        // returns an empty list for them.
        sections.add("farlandsbots");
        sections.add("prices");
        return sections;
    }

    /**
     * Matches the lower-cased section plus a dot, so "Combat" returns the ten combat.* keys. The
     * trailing dot stops a section name from matching keys of a longer section that merely starts
     * with the same letters. A null or blank section returns the full KEYS list, and an unknown
     * one returns an empty list.
     */
    public static List<String> keysForSection(String section) {
        String prefix = normalizeKey(section);
        if (prefix.isBlank()) {
            return KEYS;
        }
        // Each key is lower-cased before the prefix test, so camel-case keys still match a
        // lower-cased prefix.
        return KEYS.stream()
                .filter(key -> key.toLowerCase(Locale.ROOT).startsWith(prefix + "."))
                .toList();
    }

    /**
     * Looks up a key without regard to case or surrounding spaces, so " Combat.IframesTicks "
     * reads combat.iframesTicks and gives "2" by default. Numbers come from Integer.toString or
     * Double.toString, so 0.90 prints as "0.9"; booleans print as "true" or "false", and text
     * fields are returned as stored. Unknown keys, null among them, give null rather than
     * throwing.
     */
    public static String getValue(String key) {
        return switch (normalizeKey(key)) {
            case "economy.enabled" -> Boolean.toString(values.economy.enabled);
            case "economy.scoreboard" -> Boolean.toString(values.economy.scoreboard);
            case "economy.shop" -> Boolean.toString(values.economy.shop);
            case "economy.auction" -> Boolean.toString(values.economy.auction);
            case "economy.autorebalanceprices" -> Boolean.toString(values.economy.autoRebalancePrices);
            case "scoreboard.title" -> values.scoreboard.title;
            case "scoreboard.serverline" -> values.scoreboard.serverLine;
            case "protection.enabled" -> Boolean.toString(values.protection.enabled);
            case "protection.generalmultiplier" -> Double.toString(values.protection.generalMultiplier);
            case "protection.specializedmultiplier" -> Double.toString(values.protection.specializedMultiplier);
            case "protection.explosioneffectiveness" -> Double.toString(values.protection.explosionEffectiveness);
            case "protection.fireeffectiveness" -> Double.toString(values.protection.fireEffectiveness);
            case "protection.projectileeffectiveness" -> Double.toString(values.protection.projectileEffectiveness);
            case "combat.iframesticks" -> Integer.toString(values.combat.iframesTicks);
            case "combat.antighostenabled" -> Boolean.toString(values.combat.antiGhostEnabled);
            case "combat.antighostgraceticks" -> Integer.toString(values.combat.antiGhostGraceTicks);
            case "combat.antighostpingmultiplier" -> Double.toString(values.combat.antiGhostPingMultiplier);
            case "combat.lagspikeprotectionenabled" -> Boolean.toString(values.combat.lagSpikeProtectionEnabled);
            case "combat.lagspikepingthreshold" -> Integer.toString(values.combat.lagSpikePingThreshold);
            case "combat.lagspikejumpthreshold" -> Integer.toString(values.combat.lagSpikeJumpThreshold);
            case "combat.lagspikegraceticks" -> Integer.toString(values.combat.lagSpikeGraceTicks);
            case "combat.shieldghostfixenabled" -> Boolean.toString(values.combat.shieldGhostFixEnabled);
            case "combat.shieldghostwindowticks" -> Integer.toString(values.combat.shieldGhostWindowTicks);
            case "upgrades.standardtoollimit" -> Integer.toString(values.upgrades.standardToolLimit);
            case "upgrades.spearlimit" -> Integer.toString(values.upgrades.spearLimit);
            case "upgrades.macelimit" -> Integer.toString(values.upgrades.maceLimit);
            case "upgrades.armorlimit" -> Integer.toString(values.upgrades.armorLimit);
            case "upgrades.extrascaling" -> Boolean.toString(values.upgrades.extraScaling);
            case "farlands.enabled" -> Boolean.toString(values.farlands.enabled);
            case "farlands.autobotspawn" -> Boolean.toString(values.farlands.autoBotSpawn);
            case "farlands.maxplayers" -> Integer.toString(values.farlands.maxPlayers);
            case "farlands.botsummoncommand" -> values.farlands.botSummonCommand;
            case "farlands.botregistercommand" -> values.farlands.botRegisterCommand;
            case "farlands.botlogincommand" -> values.farlands.botLoginCommand;
            case "farlands.botfactionenabled" -> Boolean.toString(values.farlands.botFactionEnabled);
            case "farlands.botregisterloginenabled" -> Boolean.toString(values.farlands.botRegisterLoginEnabled);
            case "farlands.botfactioncreatecommand" -> values.farlands.botFactionCreateCommand;
            case "farlands.botfactionaddcommand" -> values.farlands.botFactionAddCommand;
            case "farlands.botvanillateamenabled" -> Boolean.toString(values.farlands.botVanillaTeamEnabled);
            case "farlands.botvanillateamcreatecommand" -> values.farlands.botVanillaTeamCreateCommand;
            case "farlands.botvanillateamaddcommand" -> values.farlands.botVanillaTeamAddCommand;
            case "farlands.botarmormaterial" -> values.farlands.botArmorMaterial;
            case "farlands.botswordmaterial" -> values.farlands.botSwordMaterial;
            case "farlands.botprotectionlevel" -> Integer.toString(values.farlands.botProtectionLevel);
            case "farlands.botunbreakinglevel" -> Integer.toString(values.farlands.botUnbreakingLevel);
            case "farlands.botlifesacrificelevel" -> Integer.toString(values.farlands.botLifeSacrificeLevel);
            case "farlands.botplotweaknessenabled" -> Boolean.toString(values.farlands.botPlotWeaknessEnabled);
            case "farlands.botplotweaknessdamagepercent" -> Double.toString(values.farlands.botPlotWeaknessDamagePercent);
            case "farlands.botplotweaknessoutgoingpercent" -> Double.toString(values.farlands.botPlotWeaknessOutgoingPercent);
            case "farlands.botplotweaknessarmordamagepercent" -> Double.toString(values.farlands.botPlotWeaknessArmorDamagePercent);
            case "farlands.botusevanishing" -> Boolean.toString(values.farlands.botUseVanishing);
            case "farlands.botvanishinggoldenapples" -> Integer.toString(values.farlands.botVanishingGoldenApples);
            case "farlands.botgoldenapples" -> Integer.toString(values.farlands.botGoldenApples);
            case "farlands.botenchantedgoldenapples" -> Integer.toString(values.farlands.botEnchantedGoldenApples);
            case "farlands.bottotems" -> Integer.toString(values.farlands.botTotems);
            case "darkness.trueblackmode" -> Boolean.toString(values.darkness.trueBlackMode);
            case "darkness.randomevents" -> Boolean.toString(values.darkness.randomEvents);
            case "darkness.eventchancepercent" -> Double.toString(values.darkness.eventChancePercent);
            case "performance.enabled" -> Boolean.toString(values.performance.enabled);
            case "performance.mobmergeenabled" -> Boolean.toString(values.performance.mobMergeEnabled);
            case "performance.mobmergerange" -> Double.toString(values.performance.mobMergeRange);
            case "performance.mobmergehealthcap" -> Double.toString(values.performance.mobMergeHealthCap);
            case "performance.clusterfreezethreshold" -> Integer.toString(values.performance.clusterFreezeThreshold);
            case "performance.clusterfreezerange" -> Double.toString(values.performance.clusterFreezeRange);
            case "performance.fastentityoptimization" -> Boolean.toString(values.performance.fastEntityOptimization);
            case "lifesteal.enabled" -> Boolean.toString(values.lifesteal.enabled);
            case "lifesteal.maxhearts" -> Integer.toString(values.lifesteal.maxHearts);
            case "lifesteal.bypassmaxhearts" -> Boolean.toString(values.lifesteal.bypassMaxHearts);
            case "lifesteal.eliminationbanhours" -> Integer.toString(values.lifesteal.eliminationBanHours);
            case "infuse.enabled" -> Boolean.toString(values.infuse.enabled);
            case "infuse.regularcraftlimit" -> Integer.toString(values.infuse.regularCraftLimit);
            case "infuse.augmentedcraftlimit" -> Integer.toString(values.infuse.augmentedCraftLimit);
            case "infuse.ritualseconds" -> Integer.toString(values.infuse.ritualSeconds);
            case "infuse.brewingdisabled" -> Boolean.toString(values.infuse.brewingDisabled);
            default -> null;
        };
    }

    /**
     * Parses rawValue for the type and range of the named key, stores it, then normalizes and
     * saves. It returns false for an unknown key or for text that parseBoolean or the number
     * parsers reject, since NumberFormatException is an IllegalArgumentException. The field is
     * assigned only after parsing succeeds, so a rejected value leaves the old one in place.
     * Out-of-range numbers are clamped, not refused: "combat.iframesTicks" with "500" stores 200
     * and returns true.
     */
    public static boolean setValue(String key, String rawValue) {
        String normalized = normalizeKey(key);
        try {
            switch (normalized) {
                case "economy.enabled" -> values.economy.enabled = parseBoolean(rawValue);
                case "economy.scoreboard" -> values.economy.scoreboard = parseBoolean(rawValue);
                case "economy.shop" -> values.economy.shop = parseBoolean(rawValue);
                case "economy.auction" -> values.economy.auction = parseBoolean(rawValue);
                case "economy.autorebalanceprices" -> values.economy.autoRebalancePrices = parseBoolean(rawValue);
                // Null or blank input resets the title to the fallback instead of storing empty
                // text; other text is trimmed.
                case "scoreboard.title" -> values.scoreboard.title = sanitizeText(rawValue, "Lifesteal");
                case "scoreboard.serverline" -> values.scoreboard.serverLine = sanitizeText(rawValue, "play.example.net");
                case "protection.enabled" -> values.protection.enabled = parseBoolean(rawValue);
                // Both multipliers are held between 0.01 and 1.0, so "0" stores 0.01 and "1.5"
                // stores 1.0.
                case "protection.generalmultiplier" -> values.protection.generalMultiplier = parseClampedDouble(rawValue, 0.01D, 1.0D);
                case "protection.specializedmultiplier" -> values.protection.specializedMultiplier = parseClampedDouble(rawValue, 0.01D, 1.0D);
                // The three effectiveness factors share a range of 0 to 5, so "-1" stores 0.0.
                case "protection.explosioneffectiveness" -> values.protection.explosionEffectiveness = parseClampedDouble(rawValue, 0.0D, 5.0D);
                case "protection.fireeffectiveness" -> values.protection.fireEffectiveness = parseClampedDouble(rawValue, 0.0D, 5.0D);
                case "protection.projectileeffectiveness" -> values.protection.projectileEffectiveness = parseClampedDouble(rawValue, 0.0D, 5.0D);
                // Tick counts are clamped per key, for example "-3" becomes 0 and "999" becomes
                // 200 here.
                case "combat.iframesticks" -> values.combat.iframesTicks = parseClampedInt(rawValue, 0, 200);
                case "combat.antighostenabled" -> values.combat.antiGhostEnabled = parseBoolean(rawValue);
                case "combat.antighostgraceticks" -> values.combat.antiGhostGraceTicks = parseClampedInt(rawValue, 0, 60);
                case "combat.antighostpingmultiplier" -> values.combat.antiGhostPingMultiplier = parseClampedDouble(rawValue, 1.0D, 5.0D);
                case "combat.lagspikeprotectionenabled" -> values.combat.lagSpikeProtectionEnabled = parseBoolean(rawValue);
                // The ping threshold has a floor of 50, so "20" stores 50; the jump threshold
                // below has a floor of 10.
                case "combat.lagspikepingthreshold" -> values.combat.lagSpikePingThreshold = parseClampedInt(rawValue, 50, 5000);
                case "combat.lagspikejumpthreshold" -> values.combat.lagSpikeJumpThreshold = parseClampedInt(rawValue, 10, 5000);
                case "combat.lagspikegraceticks" -> values.combat.lagSpikeGraceTicks = parseClampedInt(rawValue, 0, 100);
                case "combat.shieldghostfixenabled" -> values.combat.shieldGhostFixEnabled = parseBoolean(rawValue);
                case "combat.shieldghostwindowticks" -> values.combat.shieldGhostWindowTicks = parseClampedInt(rawValue, 0, 40);
                // All four upgrade limits share the range 0 to 255.
                case "upgrades.standardtoollimit" -> values.upgrades.standardToolLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.spearlimit" -> values.upgrades.spearLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.macelimit" -> values.upgrades.maceLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.armorlimit" -> values.upgrades.armorLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.extrascaling" -> values.upgrades.extraScaling = parseBoolean(rawValue);
                case "farlands.enabled" -> values.farlands.enabled = parseBoolean(rawValue);
                case "farlands.autobotspawn" -> values.farlands.autoBotSpawn = parseBoolean(rawValue);
                // Player count is held between 0 and 64.
                case "farlands.maxplayers" -> values.farlands.maxPlayers = parseClampedInt(rawValue, 0, 64);
                // Command templates are trimmed, and blank input restores the template given here.
                // The {name} and {Faction} placeholders are left as text for prepareBotCommand to
                // fill when the command is fetched.
                case "farlands.botsummoncommand" -> values.farlands.botSummonCommand = sanitizeText(rawValue, "pvpbot spawn {name}");
                case "farlands.botregistercommand" -> values.farlands.botRegisterCommand = sanitizeText(rawValue, "execute as {name} run register 123 123");
                case "farlands.botlogincommand" -> values.farlands.botLoginCommand = sanitizeText(rawValue, "execute as {name} run login 123");
                case "farlands.botfactionenabled" -> values.farlands.botFactionEnabled = parseBoolean(rawValue);
                case "farlands.botregisterloginenabled" -> values.farlands.botRegisterLoginEnabled = parseBoolean(rawValue);
                case "farlands.botfactioncreatecommand" -> values.farlands.botFactionCreateCommand = sanitizeText(rawValue, "pvpbot faction create {Faction}");
                case "farlands.botfactionaddcommand" -> values.farlands.botFactionAddCommand = sanitizeText(rawValue, "pvpbot faction add {Faction} {name}");
                case "farlands.botvanillateamenabled" -> values.farlands.botVanillaTeamEnabled = parseBoolean(rawValue);
                case "farlands.botvanillateamcreatecommand" -> values.farlands.botVanillaTeamCreateCommand = sanitizeText(rawValue, "team add {Faction}");
                case "farlands.botvanillateamaddcommand" -> values.farlands.botVanillaTeamAddCommand = sanitizeText(rawValue, "team join {Faction} {name}");
                // Anything other than "netherite", in any case, is stored as "diamond", so an
                // unknown material name never reaches the stored value.
                case "farlands.botarmormaterial" -> values.farlands.botArmorMaterial = sanitizeMaterial(rawValue);
                case "farlands.botswordmaterial" -> values.farlands.botSwordMaterial = sanitizeMaterial(rawValue);
                case "farlands.botprotectionlevel" -> values.farlands.botProtectionLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botunbreakinglevel" -> values.farlands.botUnbreakingLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botlifesacrificelevel" -> values.farlands.botLifeSacrificeLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botplotweaknessenabled" -> values.farlands.botPlotWeaknessEnabled = parseBoolean(rawValue);
                // The three weakness percentages share a range of 0 to 1000.
                case "farlands.botplotweaknessdamagepercent" -> values.farlands.botPlotWeaknessDamagePercent = parseClampedDouble(rawValue, 0.0D, 1000.0D);
                case "farlands.botplotweaknessoutgoingpercent" -> values.farlands.botPlotWeaknessOutgoingPercent = parseClampedDouble(rawValue, 0.0D, 1000.0D);
                case "farlands.botplotweaknessarmordamagepercent" -> values.farlands.botPlotWeaknessArmorDamagePercent = parseClampedDouble(rawValue, 0.0D, 1000.0D);
                case "farlands.botusevanishing" -> values.farlands.botUseVanishing = parseBoolean(rawValue);
                // These counts are capped at 2304. They only feed the gear maps when a map is
                // rebuilt from defaults, so changing them here does not alter gear maps that
                // already exist.
                case "farlands.botvanishinggoldenapples" -> values.farlands.botVanishingGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.botgoldenapples" -> values.farlands.botGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.botenchantedgoldenapples" -> values.farlands.botEnchantedGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.bottotems" -> values.farlands.botTotems = parseClampedInt(rawValue, 0, 2304);
                case "darkness.trueblackmode" -> values.darkness.trueBlackMode = parseBoolean(rawValue);
                case "darkness.randomevents" -> values.darkness.randomEvents = parseBoolean(rawValue);
                // Chance is a percentage held between 0 and 100.
                case "darkness.eventchancepercent" -> values.darkness.eventChancePercent = parseClampedDouble(rawValue, 0.0D, 100.0D);
                case "performance.enabled" -> values.performance.enabled = parseBoolean(rawValue);
                case "performance.mobmergeenabled" -> values.performance.mobMergeEnabled = parseBoolean(rawValue);
                // Merge range is held between 0 and 0.75, and the health cap below has a floor of
                // 20.
                case "performance.mobmergerange" -> values.performance.mobMergeRange = parseClampedDouble(rawValue, 0.0D, 0.75D);
                case "performance.mobmergehealthcap" -> values.performance.mobMergeHealthCap = parseClampedDouble(rawValue, 20.0D, 1000.0D);
                case "performance.clusterfreezethreshold" -> values.performance.clusterFreezeThreshold = parseClampedInt(rawValue, 0, 256);
                case "performance.clusterfreezerange" -> values.performance.clusterFreezeRange = parseClampedDouble(rawValue, 1.0D, 32.0D);
                case "performance.fastentityoptimization" -> values.performance.fastEntityOptimization = parseBoolean(rawValue);
                case "lifesteal.enabled" -> values.lifesteal.enabled = parseBoolean(rawValue);
                // At least one heart is kept, and ban hours run from 1 to 720.
                case "lifesteal.maxhearts" -> values.lifesteal.maxHearts = parseClampedInt(rawValue, 1, 1024);
                case "lifesteal.bypassmaxhearts" -> values.lifesteal.bypassMaxHearts = parseBoolean(rawValue);
                case "lifesteal.eliminationbanhours" -> values.lifesteal.eliminationBanHours = parseClampedInt(rawValue, 1, 720);
                case "infuse.enabled" -> values.infuse.enabled = parseBoolean(rawValue);
                case "infuse.regularcraftlimit" -> values.infuse.regularCraftLimit = parseClampedInt(rawValue, 0, 255);
                case "infuse.augmentedcraftlimit" -> values.infuse.augmentedCraftLimit = parseClampedInt(rawValue, 0, 255);
                // Ritual length runs from 1 second up to 86400.
                case "infuse.ritualseconds" -> values.infuse.ritualSeconds = parseClampedInt(rawValue, 1, 86400);
                case "infuse.brewingdisabled" -> values.infuse.brewingDisabled = parseBoolean(rawValue);
                // An unknown key returns before the normalize and save steps, so nothing is
                // written.
                default -> {
                    return false;
                }
            }
            // Its return value is ignored because it changes values in place. It re-runs every
            // clamp and re-cleans both gear maps before the save.
            values.normalized();
            // Every successful set writes the whole file at once.
            save();
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * The typed getters read the current tree on each call without caching, so a change made
     * through setValue, or a tree swapped in by load, shows on the next read.
     */
    public static boolean economyEnabled() { return values.economy.enabled; }
    public static boolean scoreboardEnabled() { return values.economy.scoreboard; }
    public static boolean shopEnabled() { return values.economy.shop; }
    public static boolean auctionEnabled() { return values.economy.auction; }
    public static boolean autoRebalancePrices() { return values.economy.autoRebalancePrices; }
    public static String scoreboardTitle() { return values.scoreboard.title; }
    public static String scoreboardServerLine() { return values.scoreboard.serverLine; }
    public static boolean customProtectionEnabled() { return values.protection.enabled; }
    public static double generalProtectionMultiplier() { return values.protection.generalMultiplier; }
    public static double specializedProtectionMultiplier() { return values.protection.specializedMultiplier; }
    public static double explosionProtectionEffectiveness() { return values.protection.explosionEffectiveness; }
    public static double fireProtectionEffectiveness() { return values.protection.fireEffectiveness; }
    public static double projectileProtectionEffectiveness() { return values.protection.projectileEffectiveness; }
    public static int iframeTicks() { return values.combat.iframesTicks; }
    public static boolean antiGhostEnabled() { return values.combat.antiGhostEnabled; }
    public static int antiGhostGraceTicks() { return values.combat.antiGhostGraceTicks; }
    public static double antiGhostPingMultiplier() { return values.combat.antiGhostPingMultiplier; }
    public static boolean lagSpikeProtectionEnabled() { return values.combat.lagSpikeProtectionEnabled; }
    public static int lagSpikePingThreshold() { return values.combat.lagSpikePingThreshold; }
    public static int lagSpikeJumpThreshold() { return values.combat.lagSpikeJumpThreshold; }
    public static int lagSpikeGraceTicks() { return values.combat.lagSpikeGraceTicks; }
    public static boolean shieldGhostFixEnabled() { return values.combat.shieldGhostFixEnabled; }
    public static int shieldGhostWindowTicks() { return values.combat.shieldGhostWindowTicks; }
    public static int standardToolUpgradeLimit() { return values.upgrades.standardToolLimit; }
    public static int spearUpgradeLimit() { return values.upgrades.spearLimit; }
    public static int maceUpgradeLimit() { return values.upgrades.maceLimit; }
    public static int armorUpgradeLimit() { return values.upgrades.armorLimit; }
    public static boolean extraUpgradeScaling() { return values.upgrades.extraScaling; }
    public static boolean farlandsEnabled() { return values.farlands.enabled; }
    public static boolean farlandsAutoBotSpawn() { return values.farlands.autoBotSpawn; }
    public static int farlandsMaxPlayers() { return values.farlands.maxPlayers; }
    /**
     * Bot command getters fill the stored template with the bot name; those taking only a name use
     * "Farlands" as the faction.
     */
    public static String farlandsBotSummonCommand(String name) { return prepareBotCommand(values.farlands.botSummonCommand, name); }
    public static String farlandsBotRegisterCommand(String name) { return prepareBotCommand(values.farlands.botRegisterCommand, name); }
    public static String farlandsBotLoginCommand(String name) { return prepareBotCommand(values.farlands.botLoginCommand, name); }
    public static boolean farlandsBotFactionEnabled() { return values.farlands.botFactionEnabled; }
    public static boolean farlandsBotRegisterLoginEnabled() { return values.farlands.botRegisterLoginEnabled; }
    public static String farlandsBotFactionCreateCommand(String name, String faction) { return prepareBotCommand(values.farlands.botFactionCreateCommand, name, faction); }
    public static String farlandsBotFactionAddCommand(String name, String faction) { return prepareBotCommand(values.farlands.botFactionAddCommand, name, faction); }
    public static boolean farlandsBotVanillaTeamEnabled() { return values.farlands.botVanillaTeamEnabled; }
    public static String farlandsBotVanillaTeamCreateCommand(String name, String faction) { return prepareBotCommand(values.farlands.botVanillaTeamCreateCommand, name, faction); }
    public static String farlandsBotVanillaTeamAddCommand(String name, String faction) { return prepareBotCommand(values.farlands.botVanillaTeamAddCommand, name, faction); }
    /**
     * The two-argument form fixes the faction to "Farlands".
     */
    private static String prepareBotCommand(String template, String name) { return prepareBotCommand(template, name, "Farlands"); }
    /**
     * The template is trimmed, with null becoming empty; then "{name}" is replaced, then both
     * "{Faction}" and "{faction}". Example: "/team join {Faction} {name}" with name "Bot1" and
     * faction "Red" becomes "team join Red Bot1".
     */
    private static String prepareBotCommand(String template, String name, String faction) {
        String command = sanitizeText(template, "").replace("{name}", name);
        command = command.replace("{Faction}", faction).replace("{faction}", faction);
        // Only one leading slash is removed, so "//x" comes back as "/x".
        return command.startsWith("/") ? command.substring(1) : command;
    }
    public static String farlandsBotArmorMaterial() { return values.farlands.botArmorMaterial; }
    public static String farlandsBotSwordMaterial() { return values.farlands.botSwordMaterial; }
    public static int farlandsBotProtectionLevel() { return values.farlands.botProtectionLevel; }
    public static int farlandsBotUnbreakingLevel() { return values.farlands.botUnbreakingLevel; }
    public static int farlandsBotLifeSacrificeLevel() { return values.farlands.botLifeSacrificeLevel; }
    public static boolean farlandsBotPlotWeaknessEnabled() { return values.farlands.botPlotWeaknessEnabled; }
    public static double farlandsBotPlotWeaknessDamagePercent() { return values.farlands.botPlotWeaknessDamagePercent; }
    public static double farlandsBotPlotWeaknessOutgoingPercent() { return values.farlands.botPlotWeaknessOutgoingPercent; }
    public static double farlandsBotPlotWeaknessArmorDamagePercent() { return values.farlands.botPlotWeaknessArmorDamagePercent; }
    public static boolean farlandsBotUseVanishing() { return values.farlands.botUseVanishing; }
    public static int farlandsBotVanishingGoldenApples() { return values.farlands.botVanishingGoldenApples; }
    public static int farlandsBotGoldenApples() { return values.farlands.botGoldenApples; }
    public static int farlandsBotEnchantedGoldenApples() { return values.farlands.botEnchantedGoldenApples; }
    public static int farlandsBotTotems() { return values.farlands.botTotems; }
    /**
     * Gear getters return a fresh LinkedHashMap copy in insertion order, so callers can change the
     * result without touching the stored config.
     */
    public static Map<String, Integer> farlandsBotGear() { return botGear("farlands"); }
    public static Map<String, Integer> mafiaBotGear() { return botGear("mafia"); }
    /**
     * "mafia" in any case picks the mafia map; any other type, null among them, picks the farlands
     * map.
     */
    public static Map<String, Integer> botGear(String type) { return new LinkedHashMap<>(isMafiaType(type) ? values.farlands.mafiaBotGear : values.farlands.farlandsBotGear); }
    /**
     * Shortcut that always targets the farlands map.
     */
    public static void setFarlandsBotGear(String itemId, int amount) { setBotGear("farlands", itemId, amount); }
    /**
     * Normalizes the item spec so the key takes the same form cleanBotGear stores. An amount of
     * zero or less deletes the entry, and larger amounts are capped, so 5000 stores 2304. The file
     * is saved at once without the normalize pass that setValue runs.
     */
    public static void setBotGear(String type, String itemSpec, int amount) {
        String normalized = normalizeItemSpec(itemSpec);
        Map<String, Integer> gear = isMafiaType(type) ? values.farlands.mafiaBotGear : values.farlands.farlandsBotGear;
        if (amount <= 0) {
            gear.remove(normalized);
        } else {
            // put on an existing key keeps its position in the LinkedHashMap and only changes the
            // amount.
            gear.put(normalized, Math.min(2304, amount));
        }
        save();
    }
    /**
     * Null or blank input becomes "air". Only the text before the first '[' goes through
     * ProtectionItemId.bare and is lower-cased; the bracketed component text is appended
     * unchanged. So "Golden_Apple[foo=Bar]" keeps "[foo=Bar]" exactly as given.
     */
    public static String normalizeItemSpec(String value) {
        String normalized = sanitizeText(value, "air");
        // Only the item id part before the component block is lower-cased
        int componentStart = normalized.indexOf('[');
        String base = componentStart >= 0 ? normalized.substring(0, componentStart) : normalized;
        String components = componentStart >= 0 ? normalized.substring(componentStart) : "";
        // bare runs before lower-casing, so it sees the id in the case it was given.
        base = ProtectionItemId.bare(base);
        return base.toLowerCase(Locale.ROOT) + components;
    }
    public static boolean trueBlackMode() { return values.darkness.trueBlackMode; }
    public static boolean randomDarknessEvents() { return values.darkness.randomEvents; }
    public static double darknessEventChancePercent() { return values.darkness.eventChancePercent; }
    public static boolean performanceEnabled() { return values.performance.enabled; }
    public static boolean mobMergeEnabled() { return values.performance.mobMergeEnabled; }
    public static double mobMergeRange() { return values.performance.mobMergeRange; }
    public static double mobMergeHealthCap() { return values.performance.mobMergeHealthCap; }
    public static int clusterFreezeThreshold() { return values.performance.clusterFreezeThreshold; }
    public static double clusterFreezeRange() { return values.performance.clusterFreezeRange; }
    public static boolean fastEntityOptimization() { return values.performance.fastEntityOptimization; }
    public static boolean lifestealEnabled() { return values.lifesteal.enabled; }
    public static int lifestealMaxHearts() { return values.lifesteal.maxHearts; }
    public static boolean lifestealBypassMaxHearts() { return values.lifesteal.bypassMaxHearts; }
    public static int lifestealEliminationBanHours() { return values.lifesteal.eliminationBanHours; }
    public static boolean infuseEnabled() { return values.infuse.enabled; }
    public static int infuseRegularCraftLimit() { return values.infuse.regularCraftLimit; }
    public static int infuseAugmentedCraftLimit() { return values.infuse.augmentedCraftLimit; }
    public static int infuseRitualSeconds() { return values.infuse.ritualSeconds; }
    public static boolean infuseBrewingDisabled() { return values.infuse.brewingDisabled; }

    /**
     * Null becomes an empty string, which matches no switch case in getValue or setValue and makes
     * keysForSection return every key.
     */
    private static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Trims only the ends, so inner spaces in a command template are kept.
     */
    private static String sanitizeText(String value, String fallback) {
        return value == null || value.isBlank() ? fallback : value.trim();
    }

    /**
     * Compares after trimming and lower-casing, so "NETHERITE " stores "netherite".
     */
    private static String sanitizeMaterial(String value) {
        String normalized = sanitizeText(value, "diamond").toLowerCase(Locale.ROOT);
        return normalized.equals("netherite") ? "netherite" : "diamond";
    }

    /**
     * Returns false for null, so a missing type falls through to the farlands gear.
     */
    private static boolean isMafiaType(String type) { return type != null && type.equalsIgnoreCase("mafia"); }

    /**
     * Accepts five spellings for each value without regard to case or surrounding spaces, such as
     * "Yes" or " ON ". Any other text, null and blank included, throws IllegalArgumentException,
     * which setValue turns into a false result.
     */
    private static boolean parseBoolean(String value) {
        String normalized = sanitizeText(value, "").toLowerCase(Locale.ROOT);
        return switch (normalized) {
            case "true", "yes", "on", "1", "enabled" -> true;
            case "false", "no", "off", "0", "disabled" -> false;
            default -> throw new IllegalArgumentException("Not a boolean: " + value);
        };
    }

    /**
     * Trims, parses, then clamps: with min 0 and max 255, "300" gives 255 and " -4 " gives 0.
     * Decimal text such as "2.5", or a number beyond int range, throws NumberFormatException
     * instead of being clamped.
     */
    private static int parseClampedInt(String value, int min, int max) {
        int parsed = Integer.parseInt(value.trim());
        return Math.max(min, Math.min(max, parsed));
    }

    /**
     * Clamps in the same order as parseClampedInt, so "7" with a range of 0 to 5 gives 5.0.
     * Double.parseDouble also accepts exponent forms such as "1e2".
     */
    private static double parseClampedDouble(String value, double min, double max) {
        double parsed = Double.parseDouble(value.trim());
        return Math.max(min, Math.min(max, parsed));
    }

    /**
     * Root object that Gson maps to the file. Each field becomes a top-level JSON object named
     * after the field, so the "protection" key holds a Formula.
     */
    public static final class Values {
        Economy economy = new Economy();
        Scoreboard scoreboard = new Scoreboard();
        Formula protection = new Formula();
        Combat combat = new Combat();
        Upgrades upgrades = new Upgrades();
        Farlands farlands = new Farlands();
        Darkness darkness = new Darkness();
        Performance performance = new Performance();
        Lifesteal lifesteal = new Lifesteal();
        Infuse infuse = new Infuse();

        /**
         * Repairs a tree that may come from hand-edited JSON. Sections given as null are recreated
         * with defaults, text fields fall back when blank, and numbers are clamped to the same
         * ranges setValue uses. It changes this instance and returns it, so load can assign the
         * result.
         */
        Values normalized() {
            // Null sections are replaced first so that every later line can dereference them.
            if (economy == null) economy = new Economy();
            if (scoreboard == null) scoreboard = new Scoreboard();
            if (protection == null) protection = new Formula();
            if (combat == null) combat = new Combat();
            if (upgrades == null) upgrades = new Upgrades();
            if (farlands == null) farlands = new Farlands();
            if (darkness == null) darkness = new Darkness();
            if (performance == null) performance = new Performance();
            if (lifesteal == null) lifesteal = new Lifesteal();
            if (infuse == null) infuse = new Infuse();
            scoreboard.title = sanitizeText(scoreboard.title, "Lifesteal");
            scoreboard.serverLine = sanitizeText(scoreboard.serverLine, "play.server.example");
            // A value of 2.0 in the file is stored as 1.0, and -1 as 0.01.
            protection.generalMultiplier = Math.max(0.01D, Math.min(1.0D, protection.generalMultiplier));
            protection.specializedMultiplier = Math.max(0.01D, Math.min(1.0D, protection.specializedMultiplier));
            protection.explosionEffectiveness = Math.max(0.0D, Math.min(5.0D, protection.explosionEffectiveness));
            protection.fireEffectiveness = Math.max(0.0D, Math.min(5.0D, protection.fireEffectiveness));
            protection.projectileEffectiveness = Math.max(0.0D, Math.min(5.0D, protection.projectileEffectiveness));
            combat.iframesTicks = Math.max(0, Math.min(200, combat.iframesTicks));
            combat.antiGhostGraceTicks = Math.max(0, Math.min(60, combat.antiGhostGraceTicks));
            combat.antiGhostPingMultiplier = Math.max(1.0D, Math.min(5.0D, combat.antiGhostPingMultiplier));
            combat.lagSpikePingThreshold = Math.max(50, Math.min(5000, combat.lagSpikePingThreshold));
            combat.lagSpikeJumpThreshold = Math.max(10, Math.min(5000, combat.lagSpikeJumpThreshold));
            combat.lagSpikeGraceTicks = Math.max(0, Math.min(100, combat.lagSpikeGraceTicks));
            combat.shieldGhostWindowTicks = Math.max(0, Math.min(40, combat.shieldGhostWindowTicks));
            upgrades.standardToolLimit = Math.max(0, Math.min(255, upgrades.standardToolLimit));
            upgrades.spearLimit = Math.max(0, Math.min(255, upgrades.spearLimit));
            upgrades.maceLimit = Math.max(0, Math.min(255, upgrades.maceLimit));
            upgrades.armorLimit = Math.max(0, Math.min(255, upgrades.armorLimit));
            farlands.maxPlayers = Math.max(0, Math.min(64, farlands.maxPlayers));
            farlands.botSummonCommand = sanitizeText(farlands.botSummonCommand, "pvpbot spawn {name}");
            farlands.botRegisterCommand = sanitizeText(farlands.botRegisterCommand, "execute as {name} run register 123 123");
            farlands.botLoginCommand = sanitizeText(farlands.botLoginCommand, "execute as {name} run login 123");
            farlands.botFactionCreateCommand = sanitizeText(farlands.botFactionCreateCommand, "pvpbot faction create {Faction}");
            farlands.botFactionAddCommand = sanitizeText(farlands.botFactionAddCommand, "pvpbot faction add {Faction} {name}");
            farlands.botVanillaTeamCreateCommand = sanitizeText(farlands.botVanillaTeamCreateCommand, "team add {Faction}");
            farlands.botVanillaTeamAddCommand = sanitizeText(farlands.botVanillaTeamAddCommand, "team join {Faction} {name}");
            // Replace a hard-coded faction name with the {Faction} placeholder
            if (farlands.botFactionCreateCommand.equals("pvpbot faction create Farlands")) farlands.botFactionCreateCommand = "pvpbot faction create {Faction}";
            // A template is rewritten to the placeholder form only when it matches this exact
            // text; any other custom wording is kept.
            if (farlands.botFactionAddCommand.equals("pvpbot faction add Farlands {name}")) farlands.botFactionAddCommand = "pvpbot faction add {Faction} {name}";
            // Material text other than netherite becomes diamond here as well.
            farlands.botArmorMaterial = sanitizeMaterial(farlands.botArmorMaterial);
            farlands.botSwordMaterial = sanitizeMaterial(farlands.botSwordMaterial);
            farlands.botProtectionLevel = Math.max(0, Math.min(255, farlands.botProtectionLevel));
            farlands.botUnbreakingLevel = Math.max(0, Math.min(255, farlands.botUnbreakingLevel));
            farlands.botLifeSacrificeLevel = Math.max(0, Math.min(255, farlands.botLifeSacrificeLevel));
            farlands.botPlotWeaknessDamagePercent = Math.max(0.0D, Math.min(1000.0D, farlands.botPlotWeaknessDamagePercent));
            farlands.botPlotWeaknessOutgoingPercent = Math.max(0.0D, Math.min(1000.0D, farlands.botPlotWeaknessOutgoingPercent));
            farlands.botPlotWeaknessArmorDamagePercent = Math.max(0.0D, Math.min(1000.0D, farlands.botPlotWeaknessArmorDamagePercent));
            // These counts are clamped before the gear block below, which rebuilds a missing
            // farlands map from them.
            farlands.botVanishingGoldenApples = Math.max(0, Math.min(2304, farlands.botVanishingGoldenApples));
            farlands.botGoldenApples = Math.max(0, Math.min(2304, farlands.botGoldenApples));
            farlands.botEnchantedGoldenApples = Math.max(0, Math.min(2304, farlands.botEnchantedGoldenApples));
            farlands.botTotems = Math.max(0, Math.min(2304, farlands.botTotems));
            // A non-empty legacy botGear map takes over as the farlands gear and is then dropped
            if (farlands.botGear != null && !farlands.botGear.isEmpty()) {
                // The legacy map wins even when a farlandsBotGear map is also present, which it
                // replaces with a cleaned copy.
                farlands.farlandsBotGear = cleanBotGear(farlands.botGear);
            } else if (farlands.farlandsBotGear == null) {
                // Only reached when the JSON gave the map as null; it is rebuilt from the apple
                // and totem counts just clamped above.
                farlands.farlandsBotGear = defaultFarlandsBotGear(farlands);
            } else {
                farlands.farlandsBotGear = cleanBotGear(farlands.farlandsBotGear);
            }
            // The mafia map follows the same null-or-clean rule, with no legacy source.
            if (farlands.mafiaBotGear == null) {
                farlands.mafiaBotGear = defaultMafiaBotGear(farlands);
            } else {
                farlands.mafiaBotGear = cleanBotGear(farlands.mafiaBotGear);
            }
            // Setting the legacy map to null means Gson leaves it out of the next save, so the
            // migration above applies once per file.
            farlands.botGear = null;
            darkness.eventChancePercent = Math.max(0.0D, Math.min(100.0D, darkness.eventChancePercent));
            performance.mobMergeRange = Math.max(0.0D, Math.min(0.75D, performance.mobMergeRange));
            performance.mobMergeHealthCap = Math.max(20.0D, Math.min(1000.0D, performance.mobMergeHealthCap));
            performance.clusterFreezeThreshold = Math.max(0, Math.min(256, performance.clusterFreezeThreshold));
            performance.clusterFreezeRange = Math.max(1.0D, Math.min(32.0D, performance.clusterFreezeRange));
            // Max hearts stays at 1 or more, so a 0 in the file becomes 1.
            lifesteal.maxHearts = Math.max(1, Math.min(1024, lifesteal.maxHearts));
            lifesteal.eliminationBanHours = Math.max(1, Math.min(720, lifesteal.eliminationBanHours));
            infuse.regularCraftLimit = Math.max(0, Math.min(255, infuse.regularCraftLimit));
            infuse.augmentedCraftLimit = Math.max(0, Math.min(255, infuse.augmentedCraftLimit));
            // Ritual length of 0 in the file becomes 1 second.
            infuse.ritualSeconds = Math.max(1, Math.min(86400, infuse.ritualSeconds));
            return this;
        }
    }

    /**
     * Defaults here apply both to a new file and to keys missing from an existing one; every
     * economy switch starts on.
     */
    public static final class Economy {
        boolean enabled = true;
        boolean scoreboard = true;
        boolean shop = true;
        boolean auction = true;
        boolean autoRebalancePrices = true;
    }

    /**
     * Default texts shown on the scoreboard until a file or setValue changes them.
     */
    public static final class Scoreboard {
        String title = "Lifesteal";
        String serverLine = "play.server.example";
    }

    /**
     * Stored under the "protection" key. The defaults place the general multiplier at 0.90 and the
     * specialized one at 0.85, inside the 0.01 to 1.0 range, and explosion effectiveness starts at
     * 0.
     */
    public static final class Formula {
        boolean enabled = true;
        double generalMultiplier = 0.90D;
        double specializedMultiplier = 0.85D;
        double explosionEffectiveness = 0.0D;
        double fireEffectiveness = 0.25D;
        double projectileEffectiveness = 0.20D;
    }

    /**
     * Tick and ping defaults all lie inside the clamps in normalized, for example a ping threshold
     * of 500 within 50 to 5000.
     */
    public static final class Combat {
        int iframesTicks = 2;
        boolean antiGhostEnabled = true;
        int antiGhostGraceTicks = 20;
        double antiGhostPingMultiplier = 1.4D;
        boolean lagSpikeProtectionEnabled = true;
        int lagSpikePingThreshold = 500;
        int lagSpikeJumpThreshold = 150;
        int lagSpikeGraceTicks = 10;
        boolean shieldGhostFixEnabled = true;
        int shieldGhostWindowTicks = 6;
    }

    /**
     * Default upgrade limits, each inside the 0 to 255 range.
     */
    public static final class Upgrades {
        int standardToolLimit = 2;
        int spearLimit = 4;
        int maceLimit = 4;
        int armorLimit = 2;
        boolean extraScaling = true;
    }

    /**
     * Field order matters here. The two gear maps are built in initializers that read
     * botVanishingGoldenApples, botGoldenApples, botEnchantedGoldenApples and botTotems, which are
     * declared above them and so already hold their defaults. With those defaults the farlands map
     * holds 32, 32 and 16 of the three apple items and no totem entry, because botTotems is 0.
     */
    public static final class Farlands {
        boolean enabled = true;
        boolean autoBotSpawn = true;
        int maxPlayers = 4;
        String botSummonCommand = "vexbot spawn {name}";
        boolean botRegisterLoginEnabled = true;
        String botRegisterCommand = "execute as {name} run register 123 123";
        String botLoginCommand = "execute as {name} run login 123";
        boolean botFactionEnabled = true;
        String botFactionCreateCommand = "vexbot teamcreate {Faction}";
        String botFactionAddCommand = "vexbot teamjoin {Faction} {name}";
        boolean botVanillaTeamEnabled = true;
        String botVanillaTeamCreateCommand = "team add {Faction}";
        String botVanillaTeamAddCommand = "team join {Faction} {name}";
        String botArmorMaterial = "diamond";
        String botSwordMaterial = "diamond";
        int botProtectionLevel = 3;
        int botUnbreakingLevel = 3;
        int botLifeSacrificeLevel = 0;
        boolean botPlotWeaknessEnabled = false;
        double botPlotWeaknessDamagePercent = 75.0D;
        double botPlotWeaknessOutgoingPercent = 100.0D;
        double botPlotWeaknessArmorDamagePercent = 100.0D;
        boolean botUseVanishing = false;
        int botVanishingGoldenApples = 32;
        int botGoldenApples = 32;
        int botEnchantedGoldenApples = 16;
        int botTotems = 0;
        /**
         * When the JSON contains this key, Gson replaces the default map with the parsed one,
         * which normalized then cleans.
         */
        Map<String, Integer> farlandsBotGear = defaultFarlandsBotGear(this);
        Map<String, Integer> mafiaBotGear = defaultMafiaBotGear(this);
        /**
         * Legacy field with no initializer. It is only set when an older file supplies it, and
         * normalized always sets it back to null.
         */
        Map<String, Integer> botGear;
    }

    /**
     * Random darkness events start on, with a 7.5 percent chance inside the 0 to 100 range.
     */
    public static final class Darkness {
        boolean trueBlackMode = false;
        boolean randomEvents = true;
        double eventChancePercent = 7.5D;
    }

    /**
     * The performance master switch starts off, while its individual features default to on.
     */
    public static final class Performance {
        boolean enabled = false;
        boolean mobMergeEnabled = true;
        double mobMergeRange = 0.65D;
        double mobMergeHealthCap = 1000.0D;
        int clusterFreezeThreshold = 10;
        double clusterFreezeRange = 8.0D;
        boolean fastEntityOptimization = true;
    }

    /**
     * Default heart cap of 30 and 24 ban hours, inside the ranges of 1 to 1024 and 1 to 720.
     */
    public static final class Lifesteal {
        boolean enabled = true;
        int maxHearts = 30;
        boolean bypassMaxHearts = false;
        int eliminationBanHours = 24;
    }

    /**
     * Infuse starts off, with a ritual length of 600 seconds.
     */
    public static final class Infuse {
        boolean enabled = false;
        int regularCraftLimit = 3;
        int augmentedCraftLimit = 1;
        int ritualSeconds = 600;
        boolean brewingDisabled = true;
    }

    /**
     * Adds an entry for each of the four consumable counts only when it is above zero, capped at
     * 2304, then three fixed potion entries. A LinkedHashMap keeps this order in the saved JSON.
     * With the default counts 32, 32, 16 and 0 the result is vanishing apple 32, golden apple 32,
     * enchanted apple 16, strength 5, swiftness 5 and fire resistance 1.
     */
    private static Map<String, Integer> defaultFarlandsBotGear(Farlands farlands) {
        Map<String, Integer> gear = new LinkedHashMap<>();
        if (farlands.botVanishingGoldenApples > 0) gear.put("protection:vanishing_golden_apple", Math.min(2304, farlands.botVanishingGoldenApples));
        if (farlands.botGoldenApples > 0) gear.put("minecraft:golden_apple", Math.min(2304, farlands.botGoldenApples));
        if (farlands.botEnchantedGoldenApples > 0) gear.put("minecraft:enchanted_golden_apple", Math.min(2304, farlands.botEnchantedGoldenApples));
        if (farlands.botTotems > 0) gear.put("minecraft:totem_of_undying", Math.min(2304, farlands.botTotems));
        gear.put("minecraft:potion_of_strength_2", 5);
        gear.put("minecraft:potion_of_swiftness_2", 5);
        gear.put("minecraft:potion_of_fire_resistance_1", 1);
        return gear;
    }

    /**
     * Follows the same pattern without the vanishing apple entry, with four fixed potion entries.
     * With the default counts it gives golden apple 32, enchanted apple 16, strength 6, swiftness
     * 5, fire resistance 2 and turtle master 5.
     */
    private static Map<String, Integer> defaultMafiaBotGear(Farlands farlands) {
        Map<String, Integer> gear = new LinkedHashMap<>();
        if (farlands.botGoldenApples > 0) gear.put("minecraft:golden_apple", Math.min(2304, farlands.botGoldenApples));
        if (farlands.botEnchantedGoldenApples > 0) gear.put("minecraft:enchanted_golden_apple", Math.min(2304, farlands.botEnchantedGoldenApples));
        if (farlands.botTotems > 0) gear.put("minecraft:totem_of_undying", Math.min(2304, farlands.botTotems));
        gear.put("minecraft:potion_of_strength_2", 6);
        gear.put("minecraft:potion_of_swiftness_2", 5);
        gear.put("minecraft:potion_of_fire_resistance_1", 2);
        gear.put("minecraft:potion_of_the_turtle_master_extended", 5);
        return gear;
    }

    /**
     * Builds a new map in which null or non-positive amounts are dropped, the rest are capped at
     * 2304, and keys go through normalizeItemSpec. Two source keys that normalize to the same spec
     * collapse into one entry, holding the later amount at the first one's position. Example: an
     * apple key with 5000 and an "x" key with 0 leave one apple entry of 2304.
     */
    private static Map<String, Integer> cleanBotGear(Map<String, Integer> source) {
        Map<String, Integer> cleanedGear = new LinkedHashMap<>();
        for (var entry : source.entrySet()) {
            // A null amount counts as 0 and so drops the entry, which avoids unboxing null.
            int amount = entry.getValue() == null ? 0 : Math.max(0, Math.min(2304, entry.getValue()));
            if (amount > 0) cleanedGear.put(normalizeItemSpec(entry.getKey()), amount);
        }
        // The source map is never modified; callers store this returned copy in its place.
        return cleanedGear;
    }
}
