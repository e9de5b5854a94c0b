/*
 * Holds the mod's server settings as one static tree of nested objects and stores it as
 * pretty-printed JSON at protection/config.json in the Fabric config directory. load() must run
 * first: it sets the file path, parses and normalizes the file (or falls back to defaults), and
 * writes the result straight back. Callers list keys with keys(), sections() and keysForSection(),
 * read text with getValue, and write text with setValue, which parses, clamps, re-normalizes and
 * saves. Some keys are forwarded to static state in other Protection* classes rather than stored
 * in the tree, so save() writes only part of what getValue reports.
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

/**
 * Every member is static and the private constructor blocks instantiation. The only mutable state
 * is the values tree and the file path that load() sets. Callers all share that state.
 */
public final class ProtectionConfig {
    /**
     * Pretty printing keeps the file readable for hand edits. Gson leaves out null fields by
     * default, so the legacy botGear map is not written back once normalized() has set it to null.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Ordered key names shown to users. getValue and setValue compare against the trimmed,
     * lowercased form of a key, so the mixed case here is only for display. List.of makes the list
     * unmodifiable, and keys() and keysForSection hand out this same instance. Some entries are
     * alternate spellings routed to the same switch arm, for example combat.anti.shield.drain and
     * combat.antiShieldDrain.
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
        "combat.anti.shield.drain",
        "combat.antiShieldDrain",
        "pts.range",
        "antiping.enabled",
        "antiping.maxCombatPing",
        "crystal.instant",
        "shield.instant",
        "anticheat.enabled",
        "anticheat.maxReach",
        "anticheat.maxCps",
        "anticheat.warnOps",
        "combat.shielddrainer.multiplier",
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
        "farlandsbots.kitTier",
        "farlandsbots.kitCommand",
        "farlandsbots.mafiaSplashInvis",
        "farlandsbots.enabled",
        // infuseEffects
        "infuseeffects.feather.smashMinFall",
        "infuseeffects.feather.smashBase",
        "infuseeffects.feather.smashPerBlock",
        "infuseeffects.feather.smashDecay",
        "infuseeffects.strength.shieldDisableSeconds",
        "infuseeffects.strength.autoCritSeconds",
        "infuseeffects.strength.autoCritBonus",
        "infuseeffects.strength.mobDoubleDamage",
        "infuseeffects.fire.burnSeconds",
        "infuseeffects.fire.sparkRange",
        "infuseeffects.fire.sparkBurnSeconds",
        "infuseeffects.frost.freezeHits",
        // pvp server
        "pvpserver.enabled",
        "pvpserver.disableSpawnPvp",
        "pvpserver.disableSpawnDamage",
        "pvpserver.disableSpawnBlockBreak",
        "pvpserver.disableSpawnBlockPlace",
        "pvpserver.disableInfuse",
        "pvpserver.disableLifesteal",
        "pvpserver.disableLifestealBan",
        "pvpserver.disableCombatLog",
        "pvpserver.disableGrace",
        "pvpserver.disableRtp",
        // practice server
        "duels.enabled",
        "duels.defaultRounds",
        "duels.requestTimeoutSeconds",
        "kits.enabled",
        "kits.editorEnabled",
        "kits.customKitsEnabled",
        "kits.allowEnchantEdit",
        "kits.allowAttributeEdit",
        "kits.allowTrimEdit",
        "kits.allowStackEdit",
        "kits.totemMaxStack",
        "parties.enabled",
        "ranks.enabled",
        "botduels.enabled",
        "maps.maxAutoSize",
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
        "infuse.brewingDisabled",
        "combatlog.enabled",
        "combatlog.durationSeconds",
        "combatlog.durationTicks",
        "combatlog.disconnectSeconds",
        "combatlog.disconnectTimerSeconds",
        "combatlog.escapeDistance",
        "combatlog.elytraPunishSeconds",
        "combatlog.spearPunishSeconds",
        "combatlog.postSurviveWindowSeconds",
        "combatlog.secondDisconnectSeconds",
        "combatlog.thirdDisconnectSeconds",
        "combatlog.escapeCoordIntervalTicks",
        "combatlog.maxEscapeY",
        "combatlog.minEscapeY",
        "combatlog.removeDarkness",
        "spawn.enabled",
        "spawn.breakRadius",
        "spawn.damageRadius",
        "spawn.preventPvp",
        "spawn.preventAllDamage",
        "spawn.preventBlockBreak",
        "spawn.preventBlockPlace",
        "spawn.verticalUnlimited",
        "spawn.minY",
        "spawn.maxY",
        "grace.enabled",
        "grace.durationMinutes",
        "rtp.enabled",
        "rtp.cooldownSeconds",
        "rtp.radius",
        "rtp.minChunkDistance",
        "stock.enabled",
        "stock.limitAlmostEverything",
        "stock.playerMultiplier",
        "debug.enabled"
    );

    /**
     * The live settings. load() replaces the whole tree, while setValue, setBotGear and the
     * section helpers change it in place. It starts as defaults so the getters work before load()
     * runs.
     */
    private static Values values = new Values();
    /**
     * Stays null until load() resolves it. While it is null, save() does nothing, so changes made
     * before load() exist only in memory.
     */
    private static Path path;

    private ProtectionConfig() {
    }

    /**
     * Resolves the file under the Fabric config directory, creates the protection folder if
     * needed, and loads the file or uses defaults. It then saves at once, so the file on disk
     * always matches the normalized in-memory tree.
     */
    public static void load() {
        Path directory = FabricLoader.getInstance().getConfigDir().resolve("protection");
        path = directory.resolve("config.json");
        try {
            Files.createDirectories(directory);
            // A missing file is not an error. The else branch keeps fresh defaults, and the save()
            // below then creates the file.
            if (Files.exists(path)) {
                try (Reader reader = Files.newBufferedReader(path)) {
                    // Gson builds each nested class through its no-arg constructor, so any field
                    // missing from the JSON keeps its field-initializer default. Fields present in
                    // the file overwrite those defaults, including an explicit null for an object
                    // field.
                    Values loaded = GSON.fromJson(reader, Values.class);
                    // Gson returns null when the file is empty, which gives plain defaults.
                    // Otherwise normalized() replaces null sections and clamps ranges before the
                    // tree becomes live.
                    values = loaded == null ? new Values() : loaded.normalized();
                }
            } else {
                values = new Values();
            }
            // Writing back right after loading persists the repairs made by normalized(). For
            // example, an iframesTicks of 500 on disk is stored as 200, and keys missing from the
            // file appear with their defaults.
            save();
        } catch (IOException | JsonParseException exception) {
            // An I/O or JSON syntax failure leaves defaults in memory. path has already been assigned at this
            // point, so a later save() from setValue or setBotGear writes those defaults to the
            // same file.
            Protectionmod.LOGGER.warn("Failed to load protection config, using defaults.", exception);
            values = new Values();
        }
    }

    /**
     * Serializes the whole values tree over the file; Files.newBufferedWriter truncates any
     * existing content. An IOException is only logged, so setValue still returns true and
     * setBotGear finishes normally even when the write fails.
     */
    public static void save() {
        if (path == null) {
            return;
        }
        try (Writer writer = Files.newBufferedWriter(path)) {
            GSON.toJson(values, writer);
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save protection config.", exception);
        }
    }

    /**
     * Returns the shared unmodifiable KEYS list, so callers cannot add or remove entries through
     * it.
     */
    public static List<String> keys() {
        return KEYS;
    }

    /**
     * Takes the text before the first dot of each key, in first-seen order, and skips repeats with
     * a linear contains check. A key with no dot, or one starting with a dot (dot <= 0), counts as
     * its own section. For example, combat.anti.shield.drain contributes combat.
     */
    public static List<String> sections() {
        List<String> sections = new ArrayList<>();
        for (String key : KEYS) {
            int dot = key.indexOf('.');
            String section = dot > 0 ? key.substring(0, dot) : key;
            if (!sections.contains(section)) {
                sections.add(section);
            }
        }
        // These three names are appended on every call, whatever KEYS holds. prices has no
        // matching entry in KEYS, so keysForSection("prices") returns an empty list.
        sections.add("farlandsbots");
        sections.add("infuseeffects");
        sections.add("prices");
        return sections;
    }

    /**
     * A null or blank section returns the full KEYS list. Otherwise it matches keys
     * case-insensitively against the section followed by a dot. For example, "Farlands" becomes
     * "farlands." and does not pick up farlandsbots.kitTier, because the dot must come right after
     * the section name. Stream.toList gives an unmodifiable result.
     */
    public static List<String> keysForSection(String section) {
        String prefix = normalizeKey(section);
        if (prefix.isBlank()) {
            return KEYS;
        }
        return KEYS.stream().filter(key -> key.toLowerCase(Locale.ROOT).startsWith(prefix + ".")).toList();
    }

    /**
     * Trims and lowercases the key first, so " Economy.Enabled " matches the first arm. It renders
     * values with Boolean, Integer, Double or Float toString; for example, generalMultiplier 0.90
     * becomes "0.9". Unknown keys return null, which is the only signal that a key was not
     * recognized.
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
            // From here to the anticheat arms, values come from static state in other classes, not
            // from the values tree. What getValue reports for them can change without setValue,
            // and save() does not write them to this JSON.
            case "combat.anti.shield.drain", "combat.antishielddrain" -> Boolean.toString(ProtectionShieldDrainSystems.isAntiShieldDrain());
            case "combat.shielddrainer.multiplier", "combat.shielddrainermultiplier" -> Double.toString(ProtectionShieldDrainSystems.effectiveMultiplier());
            // The arm also accepts the alias pts.rangeblocks, which KEYS does not list, so a
            // caller can read the value without seeing that name in keys().
            case "pts.range", "pts.rangeblocks" -> Integer.toString(ProtectionTimeStopSystems.rangeBlocks);
            case "antiping.enabled" -> Boolean.toString(ProtectionAntiPingSystems.enabled);
            case "antiping.maxcombatping" -> Integer.toString(ProtectionAntiPingSystems.maxCombatPing);
            case "crystal.instant" -> Boolean.toString(ProtectionCrystalSystems.instant);
            case "shield.instant", "instantshield.enabled" -> Boolean.toString(ProtectionInstantShieldSystems.enabled);
            case "anticheat.enabled" -> Boolean.toString(ProtectionAntiCheatSystems.enabled);
            case "anticheat.maxreach" -> Double.toString(ProtectionAntiCheatSystems.maxReach);
            case "anticheat.maxcps" -> Integer.toString(ProtectionAntiCheatSystems.maxCps);
            case "anticheat.warnops" -> Boolean.toString(ProtectionAntiCheatSystems.warnOps);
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
            // The farlandsbots keys are stored in Farlands fields. This returns the raw stored
            // tier, which can lie outside 1..20 if the file held such a value, while
            // farlandsBotKitTier() clamps it.
            case "farlandsbots.kittier" -> Integer.toString(values.farlands.botKitTier);
            case "farlandsbots.kitcommand" -> values.farlands.botKitCommand;
            case "farlandsbots.mafiasplashinvis" -> Integer.toString(values.farlands.mafiaSplashInvis);
            case "farlandsbots.enabled" -> Boolean.toString(values.farlands.botsEnabled);
            // ie() creates the section if it is null. These arms return raw stored floats and
            // ints, without the lower bounds that the typed getters such as featherSmashMinFall()
            // apply.
            case "infuseeffects.feather.smashminfall" -> Float.toString(ie().featherSmashMinFall);
            case "infuseeffects.feather.smashbase" -> Float.toString(ie().featherSmashBase);
            case "infuseeffects.feather.smashperblock" -> Float.toString(ie().featherSmashPerBlock);
            case "infuseeffects.feather.smashdecay" -> Float.toString(ie().featherSmashDecay);
            case "infuseeffects.strength.shielddisableseconds" -> Integer.toString(ie().strengthShieldDisableSeconds);
            case "infuseeffects.strength.autocritseconds" -> Integer.toString(ie().strengthAutoCritSeconds);
            case "infuseeffects.strength.autocritbonus" -> Float.toString(ie().strengthAutoCritBonus);
            case "infuseeffects.strength.mobdoubledamage" -> Boolean.toString(ie().strengthMobDoubleDamage);
            case "infuseeffects.fire.burnseconds" -> Float.toString(ie().fireBurnSeconds);
            case "infuseeffects.fire.sparkrange" -> Float.toString(ie().fireSparkRange);
            case "infuseeffects.fire.sparkburnseconds" -> Float.toString(ie().fireSparkBurnSeconds);
            case "infuseeffects.frost.freezehits" -> Integer.toString(ie().frostFreezeHits);
            // The pvpserver flags are returned as stored, not ANDed with pvpserver.enabled as the
            // pvpDisable* gates are. For example, disableInfuse reads true even while the mode is
            // off.
            case "pvpserver.enabled" -> Boolean.toString(values.pvpServer.enabled);
            case "pvpserver.disablespawnpvp" -> Boolean.toString(values.pvpServer.disableSpawnPvp);
            case "pvpserver.disablespawndamage" -> Boolean.toString(values.pvpServer.disableSpawnDamage);
            case "pvpserver.disablespawnblockbreak" -> Boolean.toString(values.pvpServer.disableSpawnBlockBreak);
            case "pvpserver.disablespawnblockplace" -> Boolean.toString(values.pvpServer.disableSpawnBlockPlace);
            case "pvpserver.disableinfuse" -> Boolean.toString(values.pvpServer.disableInfuse);
            case "pvpserver.disablelifesteal" -> Boolean.toString(values.pvpServer.disableLifesteal);
            case "pvpserver.disablelifestealban" -> Boolean.toString(values.pvpServer.disableLifestealBan);
            case "pvpserver.disablecombatlog" -> Boolean.toString(values.pvpServer.disableCombatLog);
            case "pvpserver.disablegrace" -> Boolean.toString(values.pvpServer.disableGrace);
            case "pvpserver.disablertp" -> Boolean.toString(ps().disableRtp);
            // Practice values are returned raw. duelDefaultRounds() and the other practice getters
            // clamp on read, so the two results can differ for out-of-range file values.
            case "duels.enabled" -> Boolean.toString(pr().duelsEnabled);
            case "duels.defaultrounds" -> Integer.toString(pr().duelDefaultRounds);
            case "duels.requesttimeoutseconds" -> Integer.toString(pr().duelRequestTimeoutSeconds);
            case "kits.enabled" -> Boolean.toString(pr().kitsEnabled);
            case "kits.editorenabled" -> Boolean.toString(pr().kitEditorEnabled);
            case "kits.customkitsenabled" -> Boolean.toString(pr().customKitsEnabled);
            case "kits.allowenchantedit" -> Boolean.toString(pr().allowEnchantEdit);
            case "kits.allowattributeedit" -> Boolean.toString(pr().allowAttributeEdit);
            case "kits.allowtrimedit" -> Boolean.toString(pr().allowTrimEdit);
            case "kits.allowstackedit" -> Boolean.toString(pr().allowStackEdit);
            case "kits.totemmaxstack" -> Integer.toString(pr().totemMaxStack);
            case "parties.enabled" -> Boolean.toString(pr().partiesEnabled);
            case "ranks.enabled" -> Boolean.toString(pr().ranksEnabled);
            case "botduels.enabled" -> Boolean.toString(pr().botDuelsEnabled);
            case "maps.maxautosize" -> Integer.toString(pr().mapsMaxAutoSize);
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
            case "combatlog.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.isEnabled());
            case "combatlog.durationseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.combatDurationSeconds());
            // There is no stored tick field; ticks are derived as seconds times 20. A 15-second
            // duration reads as "300".
            case "combatlog.durationticks" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.combatDurationSeconds() * 20);
            // Both key spellings read the same disconnect timer from ProtectionCombatLogSystems.
            case "combatlog.disconnectseconds", "combatlog.disconnecttimerseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getDisconnectTimerSeconds());
            case "combatlog.escapedistance" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getEscapeDistance());
            case "combatlog.elytrapunishseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getElytraPunishSeconds());
            case "combatlog.spearpunishseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getSpearPunishSeconds());
            case "combatlog.postsurvivewindowseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.postSurviveWindowSeconds());
            case "combatlog.seconddisconnectseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getSecondDisconnectSeconds());
            case "combatlog.thirddisconnectseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getThirdDisconnectSeconds());
            case "combatlog.escapecoordintervalticks" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getEscapeCoordIntervalTicks());
            case "combatlog.maxescapey" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getMaxEscapeY());
            case "combatlog.minescapey" -> Integer.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.getMinEscapeY());
            case "combatlog.removedarkness" -> Boolean.toString(com.Melrivio.Mod.ProtectionCombatLogSystems.isRemoveDarkness());
            case "spawn.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.isEnabled());
            case "spawn.breakradius" -> Integer.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.breakRadius());
            case "spawn.damageradius" -> Integer.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.damageRadius());
            case "spawn.preventpvp" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.preventPvp());
            case "spawn.preventalldamage" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.preventAllDamage());
            case "spawn.preventblockbreak" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.preventBlockBreak());
            case "spawn.preventblockplace" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.preventBlockPlace());
            case "spawn.verticalunlimited" -> Boolean.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.verticalUnlimited());
            case "spawn.miny" -> Integer.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.minY());
            case "spawn.maxy" -> Integer.toString(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.maxY());
            case "grace.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionGraceSystems.isEnabled());
            case "grace.durationminutes" -> Integer.toString(com.Melrivio.Mod.ProtectionGraceSystems.durationMinutes());
            case "rtp.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionRtpSystems.isEnabled());
            case "rtp.cooldownseconds" -> Integer.toString(com.Melrivio.Mod.ProtectionRtpSystems.cooldownSeconds());
            case "rtp.radius" -> Integer.toString(com.Melrivio.Mod.ProtectionRtpSystems.radius());
            case "rtp.minchunkdistance" -> Integer.toString(com.Melrivio.Mod.ProtectionRtpSystems.minChunkDistance());
            case "stock.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionShopStockSystems.isEnabled());
            case "stock.limitalmosteverything" -> Boolean.toString(com.Melrivio.Mod.ProtectionShopStockSystems.limitAlmostEverything());
            case "stock.playermultiplier" -> Double.toString(com.Melrivio.Mod.ProtectionShopStockSystems.playerMultiplier());
            case "debug.enabled" -> Boolean.toString(com.Melrivio.Mod.ProtectionDebug.isEnabled());
            // An unknown key gives null rather than an exception, so callers must check for null
            // before displaying the result.
            default -> null;
        };
    }

    /**
     * Normalizes the key, parses rawValue by the rules of that key, and assigns the result to the
     * values tree or passes it to another class's setter. It then re-normalizes and saves. It
     * returns false for an unknown key or unparsable text and true otherwise, even if the file
     * write fails.
     */
    public static boolean setValue(String key, String rawValue) {
        String normalized = normalizeKey(key);
        try {
            // Each arm parses before it assigns. If parsing throws, the old value stays in place
            // and nothing is saved.
            switch (normalized) {
                case "economy.enabled" -> values.economy.enabled = parseBoolean(rawValue);
                case "economy.scoreboard" -> values.economy.scoreboard = parseBoolean(rawValue);
                case "economy.shop" -> values.economy.shop = parseBoolean(rawValue);
                case "economy.auction" -> values.economy.auction = parseBoolean(rawValue);
                case "economy.autorebalanceprices" -> values.economy.autoRebalancePrices = parseBoolean(rawValue);
                // A blank or null title falls back to "Lifesteal". Any other text is trimmed
                // before it is stored.
                case "scoreboard.title" -> values.scoreboard.title = sanitizeText(rawValue, "Lifesteal");
                case "scoreboard.serverline" -> values.scoreboard.serverLine = sanitizeText(rawValue, "play.example.net");
                case "protection.enabled" -> values.protection.enabled = parseBoolean(rawValue);
                // Parses, then clamps to the range. For example, "1.5" is stored as 1.0 and "0" as
                // 0.01. These are the same bounds normalized() applies, so the values stay
                // consistent after re-normalizing.
                case "protection.generalmultiplier" -> values.protection.generalMultiplier = parseClampedDouble(rawValue, 0.01, 1.0);
                case "protection.specializedmultiplier" -> values.protection.specializedMultiplier = parseClampedDouble(rawValue, 0.01, 1.0);
                case "protection.explosioneffectiveness" -> values.protection.explosionEffectiveness = parseClampedDouble(rawValue, 0.0, 5.0);
                case "protection.fireeffectiveness" -> values.protection.fireEffectiveness = parseClampedDouble(rawValue, 0.0, 5.0);
                case "protection.projectileeffectiveness" -> values.protection.projectileEffectiveness = parseClampedDouble(rawValue, 0.0, 5.0);
                // "300" becomes 200 and "-5" becomes 0. Text that is not an integer, such as
                // "2.5", throws NumberFormatException, and the method returns false.
                case "combat.iframesticks" -> values.combat.iframesTicks = parseClampedInt(rawValue, 0, 200);
                case "combat.antighostenabled" -> values.combat.antiGhostEnabled = parseBoolean(rawValue);
                case "combat.antighostgraceticks" -> values.combat.antiGhostGraceTicks = parseClampedInt(rawValue, 0, 60);
                case "combat.antighostpingmultiplier" -> values.combat.antiGhostPingMultiplier = parseClampedDouble(rawValue, 1.0, 5.0);
                case "combat.lagspikeprotectionenabled" -> values.combat.lagSpikeProtectionEnabled = parseBoolean(rawValue);
                case "combat.lagspikepingthreshold" -> values.combat.lagSpikePingThreshold = parseClampedInt(rawValue, 50, 5000);
                case "combat.lagspikejumpthreshold" -> values.combat.lagSpikeJumpThreshold = parseClampedInt(rawValue, 10, 5000);
                case "combat.lagspikegraceticks" -> values.combat.lagSpikeGraceTicks = parseClampedInt(rawValue, 0, 100);
                case "combat.shieldghostfixenabled" -> values.combat.shieldGhostFixEnabled = parseBoolean(rawValue);
                case "combat.shieldghostwindowticks" -> values.combat.shieldGhostWindowTicks = parseClampedInt(rawValue, 0, 40);
                // Assigns the static field in ProtectionShieldDrainSystems directly. The setting
                // lives outside the values tree, so the save() below does not record it in
                // config.json.
                case "combat.anti.shield.drain", "combat.antishielddrain" -> ProtectionShieldDrainSystems.antiShieldDrain = parseBoolean(rawValue);
                // The clamp bounds come from ProtectionTimeStopSystems constants, and the result
                // goes through its setRange method rather than a field write.
                case "pts.range", "pts.rangeblocks" -> ProtectionTimeStopSystems.setRange(parseClampedInt(rawValue, ProtectionTimeStopSystems.RANGE_MIN, ProtectionTimeStopSystems.RANGE_MAX));
                case "antiping.enabled" -> ProtectionAntiPingSystems.enabled = parseBoolean(rawValue);
                case "antiping.maxcombatping" -> ProtectionAntiPingSystems.maxCombatPing = parseClampedInt(rawValue, 50, 2000);
                case "crystal.instant" -> ProtectionCrystalSystems.instant = parseBoolean(rawValue);
                case "shield.instant", "instantshield.enabled" -> ProtectionInstantShieldSystems.enabled = parseBoolean(rawValue);
                case "anticheat.enabled" -> ProtectionAntiCheatSystems.enabled = parseBoolean(rawValue);
                case "anticheat.maxreach" -> ProtectionAntiCheatSystems.maxReach = parseClampedDouble(rawValue, 3.0, 12.0);
                case "anticheat.maxcps" -> ProtectionAntiCheatSystems.maxCps = parseClampedInt(rawValue, 8, 40);
                case "anticheat.warnops" -> ProtectionAntiCheatSystems.warnOps = parseBoolean(rawValue);
                // "off", "1" and "x1" (either case for off and x) all mean a multiplier of 1.0.
                // Any other text is parsed as a number after an optional leading x or X. No clamp
                // is applied here, so setMultiplier receives the number as parsed.
                case "combat.shielddrainer.multiplier", "combat.shielddrainermultiplier" -> {
                    if (rawValue.equalsIgnoreCase("off") || rawValue.equals("1") || rawValue.equalsIgnoreCase("x1")) {
                        ProtectionShieldDrainSystems.setMultiplier(1.0);
                    } else {
                        // Only one leading x is removed. "x2.5" gives 2.5, while "2.5x" fails in
                        // parseDouble; its NumberFormatException is an IllegalArgumentException,
                        // so the method returns false.
                        String number = rawValue.startsWith("x") || rawValue.startsWith("X") ? rawValue.substring(1) : rawValue;
                        ProtectionShieldDrainSystems.setMultiplier(Double.parseDouble(number));
                    }
                }
                case "upgrades.standardtoollimit" -> values.upgrades.standardToolLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.spearlimit" -> values.upgrades.spearLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.macelimit" -> values.upgrades.maceLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.armorlimit" -> values.upgrades.armorLimit = parseClampedInt(rawValue, 0, 255);
                case "upgrades.extrascaling" -> values.upgrades.extraScaling = parseBoolean(rawValue);
                case "farlands.enabled" -> values.farlands.enabled = parseBoolean(rawValue);
                case "farlands.autobotspawn" -> values.farlands.autoBotSpawn = parseBoolean(rawValue);
                case "farlands.maxplayers" -> values.farlands.maxPlayers = parseClampedInt(rawValue, 0, 64);
                // A blank command template falls back to a default. The fallback templates in
                // these arms differ from the Farlands field initializers, so a cleared template
                // does not necessarily return to the first-run value.
                case "farlands.botsummoncommand" -> values.farlands.botSummonCommand = sanitizeText(rawValue, "pvpbot spawn {name}");
                case "farlands.botregistercommand" -> values.farlands.botRegisterCommand = sanitizeText(rawValue, "execute as {name} run register 123 123");
                case "farlands.botlogincommand" -> values.farlands.botLoginCommand = sanitizeText(rawValue, "execute as {name} run login 123");
                case "farlands.botfactionenabled" -> values.farlands.botFactionEnabled = parseBoolean(rawValue);
                case "farlands.botregisterloginenabled" -> values.farlands.botRegisterLoginEnabled = parseBoolean(rawValue);
                // The stored template keeps its {Faction} and {name} placeholders.
                // prepareBotCommand substitutes them only when the getter is called.
                case "farlands.botfactioncreatecommand" -> values.farlands.botFactionCreateCommand = sanitizeText(rawValue, "pvpbot faction create {Faction}");
                case "farlands.botfactionaddcommand" -> values.farlands.botFactionAddCommand = sanitizeText(rawValue, "pvpbot faction add {Faction} {name}");
                case "farlands.botvanillateamenabled" -> values.farlands.botVanillaTeamEnabled = parseBoolean(rawValue);
                case "farlands.botvanillateamcreatecommand" -> values.farlands.botVanillaTeamCreateCommand = sanitizeText(rawValue, "team add {Faction}");
                case "farlands.botvanillateamaddcommand" -> values.farlands.botVanillaTeamAddCommand = sanitizeText(rawValue, "team join {Faction} {name}");
                // The kit tier is clamped to 1..20 here, and again on read by
                // farlandsBotKitTier(), because normalized() does not clamp it.
                case "farlandsbots.kittier" -> values.farlands.botKitTier = parseClampedInt(rawValue, 1, 20);
                // Unlike the other templates, a non-blank kit command is stored exactly as given,
                // without trimming. A null or blank value falls back to the default template.
                case "farlandsbots.kitcommand" -> values.farlands.botKitCommand = rawValue == null || rawValue.isBlank() ? "vexbot givekit Tier{tier} {name}" : rawValue;
                case "farlandsbots.mafiasplashinvis" -> values.farlands.mafiaSplashInvis = parseClampedInt(rawValue, 0, 64);
                case "farlandsbots.enabled" -> values.farlands.botsEnabled = parseBoolean(rawValue);
                // infuseEffects
                case "infuseeffects.feather.smashminfall" -> ie().featherSmashMinFall = (float) parseClampedDouble(rawValue, 1.0, 64.0);
                case "infuseeffects.feather.smashbase" -> ie().featherSmashBase = (float) parseClampedDouble(rawValue, 0.0, 100.0);
                case "infuseeffects.feather.smashperblock" -> ie().featherSmashPerBlock = (float) parseClampedDouble(rawValue, 0.1, 50.0);
                case "infuseeffects.feather.smashdecay" -> ie().featherSmashDecay = (float) parseClampedDouble(rawValue, 0.01, 1.0);
                case "infuseeffects.strength.shielddisableseconds" -> ie().strengthShieldDisableSeconds = parseClampedInt(rawValue, 1, 60);
                case "infuseeffects.strength.autocritseconds" -> ie().strengthAutoCritSeconds = parseClampedInt(rawValue, 1, 300);
                case "infuseeffects.strength.autocritbonus" -> ie().strengthAutoCritBonus = (float) parseClampedDouble(rawValue, 0.0, 5.0);
                case "infuseeffects.strength.mobdoubledamage" -> ie().strengthMobDoubleDamage = parseBoolean(rawValue);
                case "infuseeffects.fire.burnseconds" -> ie().fireBurnSeconds = (float) parseClampedDouble(rawValue, 1.0, 120.0);
                case "infuseeffects.fire.sparkrange" -> ie().fireSparkRange = (float) parseClampedDouble(rawValue, 1.0, 64.0);
                case "infuseeffects.fire.sparkburnseconds" -> ie().fireSparkBurnSeconds = (float) parseClampedDouble(rawValue, 1.0, 120.0);
                case "infuseeffects.frost.freezehits" -> ie().frostFreezeHits = parseClampedInt(rawValue, 1, 50);
                case "pvpserver.enabled" -> values.pvpServer.enabled = parseBoolean(rawValue);
                case "pvpserver.disablespawnpvp" -> values.pvpServer.disableSpawnPvp = parseBoolean(rawValue);
                case "pvpserver.disablespawndamage" -> values.pvpServer.disableSpawnDamage = parseBoolean(rawValue);
                case "pvpserver.disablespawnblockbreak" -> values.pvpServer.disableSpawnBlockBreak = parseBoolean(rawValue);
                case "pvpserver.disablespawnblockplace" -> values.pvpServer.disableSpawnBlockPlace = parseBoolean(rawValue);
                case "pvpserver.disableinfuse" -> values.pvpServer.disableInfuse = parseBoolean(rawValue);
                case "pvpserver.disablelifesteal" -> values.pvpServer.disableLifesteal = parseBoolean(rawValue);
                case "pvpserver.disablelifestealban" -> values.pvpServer.disableLifestealBan = parseBoolean(rawValue);
                case "pvpserver.disablecombatlog" -> values.pvpServer.disableCombatLog = parseBoolean(rawValue);
                case "pvpserver.disablegrace" -> values.pvpServer.disableGrace = parseBoolean(rawValue);
                // Goes through ps(), which returns the same pvpServer object as the arms above
                // once normalized() has run, and creates it if it is missing.
                case "pvpserver.disablertp" -> ps().disableRtp = parseBoolean(rawValue);
                case "duels.enabled" -> pr().duelsEnabled = parseBoolean(rawValue);
                // Clamped to 1..15, which matches the read-time clamp in duelDefaultRounds().
                case "duels.defaultrounds" -> pr().duelDefaultRounds = parseClampedInt(rawValue, 1, 15);
                case "duels.requesttimeoutseconds" -> pr().duelRequestTimeoutSeconds = parseClampedInt(rawValue, 10, 300);
                case "kits.enabled" -> pr().kitsEnabled = parseBoolean(rawValue);
                case "kits.editorenabled" -> pr().kitEditorEnabled = parseBoolean(rawValue);
                case "kits.customkitsenabled" -> pr().customKitsEnabled = parseBoolean(rawValue);
                case "kits.allowenchantedit" -> pr().allowEnchantEdit = parseBoolean(rawValue);
                case "kits.allowattributeedit" -> pr().allowAttributeEdit = parseBoolean(rawValue);
                case "kits.allowtrimedit" -> pr().allowTrimEdit = parseBoolean(rawValue);
                case "kits.allowstackedit" -> pr().allowStackEdit = parseBoolean(rawValue);
                case "kits.totemmaxstack" -> pr().totemMaxStack = parseClampedInt(rawValue, 1, 64);
                case "parties.enabled" -> pr().partiesEnabled = parseBoolean(rawValue);
                case "ranks.enabled" -> pr().ranksEnabled = parseBoolean(rawValue);
                case "botduels.enabled" -> pr().botDuelsEnabled = parseBoolean(rawValue);
                case "maps.maxautosize" -> pr().mapsMaxAutoSize = parseClampedInt(rawValue, 16, 256);
                // Any material text other than netherite, in any case and with surrounding spaces
                // trimmed, is stored as "diamond"; for example, "Iron" becomes "diamond".
                case "farlands.botarmormaterial" -> values.farlands.botArmorMaterial = sanitizeMaterial(rawValue);
                case "farlands.botswordmaterial" -> values.farlands.botSwordMaterial = sanitizeMaterial(rawValue);
                case "farlands.botprotectionlevel" -> values.farlands.botProtectionLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botunbreakinglevel" -> values.farlands.botUnbreakingLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botlifesacrificelevel" -> values.farlands.botLifeSacrificeLevel = parseClampedInt(rawValue, 0, 255);
                case "farlands.botplotweaknessenabled" -> values.farlands.botPlotWeaknessEnabled = parseBoolean(rawValue);
                case "farlands.botplotweaknessdamagepercent" -> values.farlands.botPlotWeaknessDamagePercent = parseClampedDouble(rawValue, 0.0, 1000.0);
                case "farlands.botplotweaknessoutgoingpercent" -> values.farlands.botPlotWeaknessOutgoingPercent = parseClampedDouble(rawValue, 0.0, 1000.0);
                case "farlands.botplotweaknessarmordamagepercent" -> values.farlands.botPlotWeaknessArmorDamagePercent = parseClampedDouble(rawValue, 0.0, 1000.0);
                case "farlands.botusevanishing" -> values.farlands.botUseVanishing = parseBoolean(rawValue);
                // These counts only seed a gear map when that map is null. Once farlandsBotGear
                // exists, normalized() just cleans it, so changing these counts does not change
                // the gear bots receive.
                case "farlands.botvanishinggoldenapples" -> values.farlands.botVanishingGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.botgoldenapples" -> values.farlands.botGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.botenchantedgoldenapples" -> values.farlands.botEnchantedGoldenApples = parseClampedInt(rawValue, 0, 2304);
                case "farlands.bottotems" -> values.farlands.botTotems = parseClampedInt(rawValue, 0, 2304);
                case "darkness.trueblackmode" -> values.darkness.trueBlackMode = parseBoolean(rawValue);
                case "darkness.randomevents" -> values.darkness.randomEvents = parseBoolean(rawValue);
                case "darkness.eventchancepercent" -> values.darkness.eventChancePercent = parseClampedDouble(rawValue, 0.0, 100.0);
                case "performance.enabled" -> values.performance.enabled = parseBoolean(rawValue);
                case "performance.mobmergeenabled" -> values.performance.mobMergeEnabled = parseBoolean(rawValue);
                // The upper bound of 0.75 is far tighter than that of the other ranges.
                // normalized() uses the same cap, so a hand-edited 2.0 on disk also becomes 0.75.
                case "performance.mobmergerange" -> values.performance.mobMergeRange = parseClampedDouble(rawValue, 0.0, 0.75);
                case "performance.mobmergehealthcap" -> values.performance.mobMergeHealthCap = parseClampedDouble(rawValue, 20.0, 1000.0);
                case "performance.clusterfreezethreshold" -> values.performance.clusterFreezeThreshold = parseClampedInt(rawValue, 0, 256);
                case "performance.clusterfreezerange" -> values.performance.clusterFreezeRange = parseClampedDouble(rawValue, 1.0, 32.0);
                case "performance.fastentityoptimization" -> values.performance.fastEntityOptimization = parseBoolean(rawValue);
                case "lifesteal.enabled" -> values.lifesteal.enabled = parseBoolean(rawValue);
                case "lifesteal.maxhearts" -> values.lifesteal.maxHearts = parseClampedInt(rawValue, 1, 1024);
                case "lifesteal.bypassmaxhearts" -> values.lifesteal.bypassMaxHearts = parseBoolean(rawValue);
                case "lifesteal.eliminationbanhours" -> values.lifesteal.eliminationBanHours = parseClampedInt(rawValue, 1, 720);
                case "infuse.enabled" -> values.infuse.enabled = parseBoolean(rawValue);
                case "infuse.regularcraftlimit" -> values.infuse.regularCraftLimit = parseClampedInt(rawValue, 0, 255);
                case "infuse.augmentedcraftlimit" -> values.infuse.augmentedCraftLimit = parseClampedInt(rawValue, 0, 255);
                // The ritual length is accepted from 1 second up to 86400 seconds.
                case "infuse.ritualseconds" -> values.infuse.ritualSeconds = parseClampedInt(rawValue, 1, 86400);
                case "infuse.brewingdisabled" -> values.infuse.brewingDisabled = parseBoolean(rawValue);
                // The combatlog, spawn, grace, rtp, stock and debug keys are forwarded to setters
                // in other classes. Those setters own the storage, so config.json does not hold
                // them.
                case "combatlog.enabled" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setEnabled(parseBoolean(rawValue));
                case "combatlog.durationseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setCombatDurationSeconds(parseClampedInt(rawValue, 1, 3600));
                // Ticks are clamped to 20..72000, divided by 20 with truncation, and stored as
                // seconds. For example, "250" stores 12 seconds, so a following getValue reads
                // "240". "5" is clamped to 20 and stores 1 second.
                case "combatlog.durationticks" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setCombatDurationSeconds(Math.max(1, parseClampedInt(rawValue, 20, 72000) / 20));
                case "combatlog.disconnectseconds", "combatlog.disconnecttimerseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setDisconnectTimerSeconds(parseClampedInt(rawValue, 5, 3600));
                case "combatlog.escapedistance" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setEscapeDistance(parseClampedInt(rawValue, 0, 100000));
                case "combatlog.elytrapunishseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setElytraPunishSeconds(parseClampedInt(rawValue, 0, 3600));
                case "combatlog.spearpunishseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setSpearPunishSeconds(parseClampedInt(rawValue, 0, 3600));
                case "combatlog.postsurvivewindowseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setPostSurviveWindowSeconds(parseClampedInt(rawValue, 1, 3600));
                case "combatlog.seconddisconnectseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setSecondDisconnectSeconds(parseClampedInt(rawValue, 5, 3600));
                case "combatlog.thirddisconnectseconds" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setThirdDisconnectSeconds(parseClampedInt(rawValue, 1, 3600));
                case "combatlog.escapecoordintervalticks" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setEscapeCoordIntervalTicks(parseClampedInt(rawValue, 1, 100));
                // The Y limits are parsed with only a trim and no clamp, so any int passes to the
                // setter. Text that is not an integer returns false.
                case "combatlog.maxescapey" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setMaxEscapeY(Integer.parseInt(rawValue.trim()));
                case "combatlog.minescapey" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setMinEscapeY(Integer.parseInt(rawValue.trim()));
                case "combatlog.removedarkness" -> com.Melrivio.Mod.ProtectionCombatLogSystems.setRemoveDarkness(parseBoolean(rawValue));
                case "spawn.enabled" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setEnabled(parseBoolean(rawValue));
                case "spawn.breakradius" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setBreakRadius(parseClampedInt(rawValue, 0, 1024));
                case "spawn.damageradius" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setDamageRadius(parseClampedInt(rawValue, 0, 1024));
                case "spawn.preventpvp" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setPreventPvp(parseBoolean(rawValue));
                case "spawn.preventalldamage" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setPreventAllDamage(parseBoolean(rawValue));
                case "spawn.preventblockbreak" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setPreventBlockBreak(parseBoolean(rawValue));
                case "spawn.preventblockplace" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setPreventBlockPlace(parseBoolean(rawValue));
                case "spawn.verticalunlimited" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setVerticalUnlimited(parseBoolean(rawValue));
                // setYBounds takes both bounds, so the arm pairs the new minimum with the current
                // maximum read back from the same class. spawn.maxy does the reverse.
                case "spawn.miny" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setYBounds(Integer.parseInt(rawValue.trim()), com.Melrivio.Mod.ProtectionSpawnProtectionSystems.maxY());
                case "spawn.maxy" -> com.Melrivio.Mod.ProtectionSpawnProtectionSystems.setYBounds(com.Melrivio.Mod.ProtectionSpawnProtectionSystems.minY(), Integer.parseInt(rawValue.trim()));
                case "grace.enabled" -> com.Melrivio.Mod.ProtectionGraceSystems.setEnabled(parseBoolean(rawValue));
                case "grace.durationminutes" -> com.Melrivio.Mod.ProtectionGraceSystems.setDurationMinutes(parseClampedInt(rawValue, 1, 1440));
                case "rtp.enabled" -> com.Melrivio.Mod.ProtectionRtpSystems.setEnabled(parseBoolean(rawValue));
                case "rtp.cooldownseconds" -> com.Melrivio.Mod.ProtectionRtpSystems.setCooldownSeconds(parseClampedInt(rawValue, 0, 3600));
                // The lower bound is 1024, so "0" or "100" is stored as 1024 rather than rejected.
                case "rtp.radius" -> com.Melrivio.Mod.ProtectionRtpSystems.setRadius(parseClampedInt(rawValue, 1024, 30000000));
                case "rtp.minchunkdistance" -> com.Melrivio.Mod.ProtectionRtpSystems.setMinChunkDistance(parseClampedInt(rawValue, 1, 512));
                case "stock.enabled" -> com.Melrivio.Mod.ProtectionShopStockSystems.setEnabled(parseBoolean(rawValue));
                case "stock.limitalmosteverything" -> com.Melrivio.Mod.ProtectionShopStockSystems.setLimitAlmostEverything(parseBoolean(rawValue));
                case "stock.playermultiplier" -> com.Melrivio.Mod.ProtectionShopStockSystems.setPlayerMultiplier(parseClampedDouble(rawValue, 0.01, 10.0));
                case "debug.enabled" -> com.Melrivio.Mod.ProtectionDebug.setEnabled(parseBoolean(rawValue));
                // An unknown key returns false before normalized() and save() run, so nothing is
                // written.
                default -> {
                    return false;
                }
            }
            // normalized() is called only for its side effects on the live tree; its return value
            // is the same object. It re-clamps every range it covers and rebuilds the gear maps.
            // save() then writes the whole tree, even when the changed key is stored in another
            // class.
            values.normalized();
            save();
            return true;
        } catch (IllegalArgumentException exception) {
            return false;
        }
    }

    /**
     * These typed getters read the live tree without clamping. They rely on load() and setValue
     * having already normalized the stored values.
     */
    public static boolean economyEnabled() {
        return values.economy.enabled;
    }

    public static boolean scoreboardEnabled() {
        return values.economy.scoreboard;
    }

    public static boolean shopEnabled() {
        return values.economy.shop;
    }

    public static boolean auctionEnabled() {
        return values.economy.auction;
    }

    public static boolean autoRebalancePrices() {
        return values.economy.autoRebalancePrices;
    }

    public static String scoreboardTitle() {
        return values.scoreboard.title;
    }

    public static String scoreboardServerLine() {
        return values.scoreboard.serverLine;
    }

    /**
     * Reads the JSON section named protection, which holds a Formula object.
     */
    public static boolean customProtectionEnabled() {
        return values.protection.enabled;
    }

    public static double generalProtectionMultiplier() {
        return values.protection.generalMultiplier;
    }

    public static double specializedProtectionMultiplier() {
        return values.protection.specializedMultiplier;
    }

    public static double explosionProtectionEffectiveness() {
        return values.protection.explosionEffectiveness;
    }

    public static double fireProtectionEffectiveness() {
        return values.protection.fireEffectiveness;
    }

    public static double projectileProtectionEffectiveness() {
        return values.protection.projectileEffectiveness;
    }

    /**
     * The getter and field names differ: iframeTicks reads combat.iframesTicks, which stays within
     * 0..200 after normalization.
     */
    public static int iframeTicks() {
        return values.combat.iframesTicks;
    }

    public static boolean antiGhostEnabled() {
        return values.combat.antiGhostEnabled;
    }

    public static int antiGhostGraceTicks() {
        return values.combat.antiGhostGraceTicks;
    }

    public static double antiGhostPingMultiplier() {
        return values.combat.antiGhostPingMultiplier;
    }

    public static boolean lagSpikeProtectionEnabled() {
        return values.combat.lagSpikeProtectionEnabled;
    }

    public static int lagSpikePingThreshold() {
        return values.combat.lagSpikePingThreshold;
    }

    public static int lagSpikeJumpThreshold() {
        return values.combat.lagSpikeJumpThreshold;
    }

    public static int lagSpikeGraceTicks() {
        return values.combat.lagSpikeGraceTicks;
    }

    public static boolean shieldGhostFixEnabled() {
        return values.combat.shieldGhostFixEnabled;
    }

    public static int shieldGhostWindowTicks() {
        return values.combat.shieldGhostWindowTicks;
    }

    public static int standardToolUpgradeLimit() {
        return values.upgrades.standardToolLimit;
    }

    public static int spearUpgradeLimit() {
        return values.upgrades.spearLimit;
    }

    public static int maceUpgradeLimit() {
        return values.upgrades.maceLimit;
    }

    public static int armorUpgradeLimit() {
        return values.upgrades.armorLimit;
    }

    public static boolean extraUpgradeScaling() {
        return values.upgrades.extraScaling;
    }

    public static boolean farlandsEnabled() {
        return values.farlands.enabled;
    }

    public static boolean farlandsAutoBotSpawn() {
        return values.farlands.autoBotSpawn;
    }

    public static int farlandsMaxPlayers() {
        return values.farlands.maxPlayers;
    }

    /**
     * Fills the summon template through prepareBotCommand with the given name and the default
     * faction "Farlands". With the field default, name Bot1 gives "vexbot spawn Bot1".
     */
    public static String farlandsBotSummonCommand(String name) {
        return prepareBotCommand(values.farlands.botSummonCommand, name);
    }

    public static String farlandsBotRegisterCommand(String name) {
        return prepareBotCommand(values.farlands.botRegisterCommand, name);
    }

    public static String farlandsBotLoginCommand(String name) {
        return prepareBotCommand(values.farlands.botLoginCommand, name);
    }

    public static boolean farlandsBotFactionEnabled() {
        return values.farlands.botFactionEnabled;
    }

    public static boolean farlandsBotRegisterLoginEnabled() {
        return values.farlands.botRegisterLoginEnabled;
    }

    /**
     * Passes the caller's faction, so both {Faction} and {faction} in the template become that
     * value.
     */
    public static String farlandsBotFactionCreateCommand(String name, String faction) {
        return prepareBotCommand(values.farlands.botFactionCreateCommand, name, faction);
    }

    public static String farlandsBotFactionAddCommand(String name, String faction) {
        return prepareBotCommand(values.farlands.botFactionAddCommand, name, faction);
    }

    public static boolean farlandsBotVanillaTeamEnabled() {
        return values.farlands.botVanillaTeamEnabled;
    }

    public static String farlandsBotVanillaTeamCreateCommand(String name, String faction) {
        return prepareBotCommand(values.farlands.botVanillaTeamCreateCommand, name, faction);
    }

    public static String farlandsBotVanillaTeamAddCommand(String name, String faction) {
        return prepareBotCommand(values.farlands.botVanillaTeamAddCommand, name, faction);
    }

    /**
     * For templates that need no caller-chosen faction, the two-argument overload fills the
     * faction placeholders with "Farlands".
     */
    private static String prepareBotCommand(String template, String name) {
        return prepareBotCommand(template, name, "Farlands");
    }

    /**
     * Falls back to an empty template if the stored one is blank, then replaces every {name},
     * {Faction} and {faction}. It strips one leading slash so the result can be run as a command.
     * For example, "/team join {Faction} {name}" with name Bot1 and faction Red gives "team join
     * Red Bot1".
     */
    private static String prepareBotCommand(String template, String name, String faction) {
        String command = sanitizeText(template, "").replace("{name}", name);
        command = command.replace("{Faction}", faction).replace("{faction}", faction);
        return command.startsWith("/") ? command.substring(1) : command;
    }

    /**
     * Clamped on read because neither load nor normalized() bounds botKitTier. A stored 0 reads as
     * 1 and 50 reads as 20.
     */
    public static int farlandsBotKitTier() {
        return Math.max(1, Math.min(20, values.farlands.botKitTier));
    }

    /**
     * Returns the template itself, with {tier} and {name} left in place; callers substitute them.
     * A null or blank stored value returns the default template.
     */
    public static String farlandsBotKitCommand() {
        String cmd = values.farlands.botKitCommand;
        return cmd == null || cmd.isBlank() ? "vexbot givekit Tier{tier} {name}" : cmd;
    }

    /**
     * Clamped to 0..64 on read for the same reason as the kit tier: normalized() never bounds this
     * field.
     */
    public static int farlandsMafiaSplashInvis() {
        return Math.max(0, Math.min(64, values.farlands.mafiaSplashInvis));
    }

    public static boolean farlandsBotsEnabled() {
        return values.farlands.botsEnabled;
    }

    /**
     * Creates the section and stores it in the tree if it is null, so the getValue and setValue
     * arms and the typed getters never see a null InfuseEffects.
     */
    private static InfuseEffects ie() {
        if (values.infuseEffects == null) values.infuseEffects = new InfuseEffects();
        return values.infuseEffects;
    }

    // ---- pvp server setters + helpers ----

    private static PvpServer ps() {
        // Creates the PvpServer section on first use if it is null. This mirrors ie() and lets the
        // gates below read it without a null check.
        if (values.pvpServer == null) values.pvpServer = new PvpServer();
        return values.pvpServer;
    }

    /**
     * The setter saves at once but does not call normalized(), so it is a cheap toggle. The file
     * still holds the rest of the tree as it stood.
     */
    public static boolean pvpServerEnabled() { return ps().enabled; }
    public static void setPvpServerEnabled(boolean v) { ps().enabled = v; save(); }
    /**
     * Each gate is true only when the mode is on and its own flag is set. With defaults, enabled
     * is false, so pvpDisableSpawnPvp() returns false even though disableSpawnPvp is true.
     */
    public static boolean pvpDisableSpawnPvp() { return ps().enabled && ps().disableSpawnPvp; }
    public static boolean pvpDisableSpawnDamage() { return ps().enabled && ps().disableSpawnDamage; }
    public static boolean pvpDisableSpawnBlockBreak() { return ps().enabled && ps().disableSpawnBlockBreak; }
    public static boolean pvpDisableSpawnBlockPlace() { return ps().enabled && ps().disableSpawnBlockPlace; }
    public static boolean pvpDisableInfuse() { return ps().enabled && ps().disableInfuse; }
    public static boolean pvpDisableLifesteal() { return ps().enabled && ps().disableLifesteal; }
    public static boolean pvpDisableLifestealBan() { return ps().enabled && ps().disableLifestealBan; }
    public static boolean pvpDisableCombatLog() { return false; }
    public static boolean pvpDisableGrace() { return ps().enabled && ps().disableGrace; }
    public static boolean pvpDisableRtp() { return ps().enabled && ps().disableRtp; }

    // ---- practice-server (duels/kits/parties/ranks/botduels) accessors ----

    private static Practice pr() {
        // Creates the Practice section on first use if it is null, so callers and the getters
        // below never get null.
        if (values.practice == null) values.practice = new Practice();
        return values.practice;
    }

    public static boolean duelsEnabled() { return pr().duelsEnabled; }
    /**
     * The practice getters clamp on read because normalized() never touches the Practice section.
     * For example, 40 rounds in the file reads as 15, and a timeout of 5 reads as 10.
     */
    public static int duelDefaultRounds() { return Math.max(1, Math.min(15, pr().duelDefaultRounds)); }
    public static int duelRequestTimeoutSeconds() { return Math.max(10, Math.min(300, pr().duelRequestTimeoutSeconds)); }
    public static boolean kitsEnabled() { return pr().kitsEnabled; }
    public static boolean kitEditorEnabled() { return pr().kitEditorEnabled; }
    public static boolean customKitsEnabled() { return pr().customKitsEnabled; }
    public static boolean kitAllowEnchantEdit() { return pr().allowEnchantEdit; }
    public static boolean kitAllowAttributeEdit() { return pr().allowAttributeEdit; }
    public static boolean kitAllowTrimEdit() { return pr().allowTrimEdit; }
    public static boolean kitAllowStackEdit() { return pr().allowStackEdit; }
    public static int kitTotemMaxStack() { return Math.max(1, Math.min(64, pr().totemMaxStack)); }
    public static boolean partiesEnabled() { return pr().partiesEnabled; }
    public static boolean ranksEnabled() { return pr().ranksEnabled; }
    public static boolean botDuelsEnabled() { return pr().botDuelsEnabled; }
    public static int mapsMaxAutoSize() { return Math.max(16, Math.min(256, pr().mapsMaxAutoSize)); }

    /**
     * These getters apply only lower bounds, except featherSmashDecay, which is bounded on both
     * sides. The upper limits from setValue are not re-applied, so a hand-edited featherSmashBase
     * of 500 is returned as 500, while a featherSmashMinFall of 0.5 reads as 1.0.
     */
    public static float featherSmashMinFall() { return Math.max(1.0f, ie().featherSmashMinFall); }
    public static float featherSmashBase() { return Math.max(0.0f, ie().featherSmashBase); }
    public static float featherSmashPerBlock() { return Math.max(0.1f, ie().featherSmashPerBlock); }
    public static float featherSmashDecay() { return Math.max(0.01f, Math.min(1.0f, ie().featherSmashDecay)); }
    public static int strengthShieldDisableSeconds() { return Math.max(1, ie().strengthShieldDisableSeconds); }
    public static int strengthAutoCritSeconds() { return Math.max(1, ie().strengthAutoCritSeconds); }
    public static float strengthAutoCritBonus() { return Math.max(0.0f, ie().strengthAutoCritBonus); }
    public static boolean strengthMobDoubleDamage() { return ie().strengthMobDoubleDamage; }
    public static float fireBurnSeconds() { return Math.max(1.0f, ie().fireBurnSeconds); }
    public static float fireSparkRange() { return Math.max(1.0f, ie().fireSparkRange); }
    public static float fireSparkBurnSeconds() { return Math.max(1.0f, ie().fireSparkBurnSeconds); }
    public static int frostFreezeHits() { return Math.max(1, ie().frostFreezeHits); }

    /**
     * After normalization this is always "diamond" or "netherite", because sanitizeMaterial maps
     * every other value to "diamond".
     */
    public static String farlandsBotArmorMaterial() {
        return values.farlands.botArmorMaterial;
    }

    public static String farlandsBotSwordMaterial() {
        return values.farlands.botSwordMaterial;
    }

    /**
     * Enchantment levels are clamped to 0..255 by normalized(). The gear-map potions and apples
     * are configured separately.
     */
    public static int farlandsBotProtectionLevel() {
        return values.farlands.botProtectionLevel;
    }

    public static int farlandsBotUnbreakingLevel() {
        return values.farlands.botUnbreakingLevel;
    }

    public static int farlandsBotLifeSacrificeLevel() {
        return values.farlands.botLifeSacrificeLevel;
    }

    public static boolean farlandsBotPlotWeaknessEnabled() {
        return values.farlands.botPlotWeaknessEnabled;
    }

    /**
     * The percentages are stored as percent numbers within 0..1000, for example 75.0 by default,
     * not as fractions.
     */
    public static double farlandsBotPlotWeaknessDamagePercent() {
        return values.farlands.botPlotWeaknessDamagePercent;
    }

    public static double farlandsBotPlotWeaknessOutgoingPercent() {
        return values.farlands.botPlotWeaknessOutgoingPercent;
    }

    public static double farlandsBotPlotWeaknessArmorDamagePercent() {
        return values.farlands.botPlotWeaknessArmorDamagePercent;
    }

    public static boolean farlandsBotUseVanishing() {
        return values.farlands.botUseVanishing;
    }

    public static int farlandsBotVanishingGoldenApples() {
        return values.farlands.botVanishingGoldenApples;
    }

    public static int farlandsBotGoldenApples() {
        return values.farlands.botGoldenApples;
    }

    public static int farlandsBotEnchantedGoldenApples() {
        return values.farlands.botEnchantedGoldenApples;
    }

    public static int farlandsBotTotems() {
        return values.farlands.botTotems;
    }

    /**
     * Thin wrappers that pick a bot type by name. Both return copies from botGear.
     */
    public static Map<String, Integer> farlandsBotGear() {
        return botGear("farlands");
    }

    public static Map<String, Integer> mafiaBotGear() {
        return botGear("mafia");
    }

    /**
     * Returns a new LinkedHashMap with the configured order, so callers can change the result
     * without touching the live map. Only "mafia" (any case) selects the mafia map; any other
     * type, including null, gets the farlands map.
     */
    public static Map<String, Integer> botGear(String type) {
        return new LinkedHashMap<>(isMafiaType(type) ? values.farlands.mafiaBotGear : values.farlands.farlandsBotGear);
    }

    /**
     * Kept as a farlands-only entry point that delegates with type "farlands".
     */
    public static void setFarlandsBotGear(String itemId, int amount) {
        setBotGear("farlands", itemId, amount);
    }

    /**
     * Normalizes the item spec so it matches the keys made by cleanBotGear. A zero or negative
     * amount removes the entry, and larger amounts are capped at 2304. It edits the live map
     * directly and saves without calling normalized(). For example, ("Mafia", spec, 5000) stores
     * 2304 under the mafia map.
     */
    public static void setBotGear(String type, String itemSpec, int amount) {
        String normalized = normalizeItemSpec(itemSpec);
        Map<String, Integer> gear = isMafiaType(type) ? values.farlands.mafiaBotGear : values.farlands.farlandsBotGear;
        if (amount <= 0) {
            gear.remove(normalized);
        } else {
            gear.put(normalized, Math.min(2304, amount));
        }
        save();
    }

    /**
     * Splits at the first '[' and lowercases only the part before it, after passing it through
     * ProtectionItemId.bare. Anything from the bracket on is appended unchanged, so component text
     * keeps its case. A null or blank spec becomes "air" before the split.
     */
    public static String normalizeItemSpec(String value) {
        String normalized = sanitizeText(value, "air");
        int componentStart = normalized.indexOf('[');
        String base = componentStart >= 0 ? normalized.substring(0, componentStart) : normalized;
        String components = componentStart >= 0 ? normalized.substring(componentStart) : "";
        base = ProtectionItemId.bare(base);
        return base.toLowerCase(Locale.ROOT) + components;
    }

    /**
     * The darkness getters read values clamped by normalized(); the event chance is kept within
     * 0..100 percent.
     */
    public static boolean trueBlackMode() {
        return values.darkness.trueBlackMode;
    }

    public static boolean randomDarknessEvents() {
        return values.darkness.randomEvents;
    }

    public static double darknessEventChancePercent() {
        return values.darkness.eventChancePercent;
    }

    /**
     * The performance getters read clamped ranges. mobMergeRange stays within 0..0.75 and
     * mobMergeHealthCap stays at 20 or more.
     */
    public static boolean performanceEnabled() {
        return values.performance.enabled;
    }

    public static boolean mobMergeEnabled() {
        return values.performance.mobMergeEnabled;
    }

    public static double mobMergeRange() {
        return values.performance.mobMergeRange;
    }

    public static double mobMergeHealthCap() {
        return values.performance.mobMergeHealthCap;
    }

    public static int clusterFreezeThreshold() {
        return values.performance.clusterFreezeThreshold;
    }

    public static double clusterFreezeRange() {
        return values.performance.clusterFreezeRange;
    }

    public static boolean fastEntityOptimization() {
        return values.performance.fastEntityOptimization;
    }

    public static boolean lifestealEnabled() {
        return values.lifesteal.enabled;
    }

    /**
     * After normalization the heart limit is within 1..1024. bypassMaxHearts is a separate flag
     * read by its own getter.
     */
    public static int lifestealMaxHearts() {
        return values.lifesteal.maxHearts;
    }

    public static boolean lifestealBypassMaxHearts() {
        return values.lifesteal.bypassMaxHearts;
    }

    public static int lifestealEliminationBanHours() {
        return values.lifesteal.eliminationBanHours;
    }

    public static boolean infuseEnabled() {
        return values.infuse.enabled;
    }

    public static int infuseRegularCraftLimit() {
        return values.infuse.regularCraftLimit;
    }

    public static int infuseAugmentedCraftLimit() {
        return values.infuse.augmentedCraftLimit;
    }

    /**
     * Ranges from 1 to 86400 seconds after normalization, so callers never receive zero.
     */
    public static int infuseRitualSeconds() {
        return values.infuse.ritualSeconds;
    }

    public static boolean infuseBrewingDisabled() {
        return values.infuse.brewingDisabled;
    }

    /**
     * null becomes "" here, so getValue(null) returns null, setValue(null, x) returns false, and
     * keysForSection(null) returns every key.
     */
    private static String normalizeKey(String key) {
        return key == null ? "" : key.trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Maps null, empty and whitespace-only text to the fallback and trims everything else. Both
     * template and text settings rely on it to avoid storing blanks.
     */
    private static String sanitizeText(String value, String fallback) {
        if (value == null || value.isBlank()) {
            return fallback;
        }
        return value.trim();
    }

    /**
     * Allows only two results. Trimmed, lowercased "netherite" stays netherite; anything else,
     * including null, becomes "diamond".
     */
    private static String sanitizeMaterial(String value) {
        String normalized = sanitizeText(value, "diamond").toLowerCase(Locale.ROOT);
        return normalized.equals("netherite") ? "netherite" : "diamond";
    }

    /**
     * Case-insensitive match on "mafia". null and every other string select the farlands gear.
     */
    private static boolean isMafiaType(String type) {
        return type != null && type.equalsIgnoreCase("mafia");
    }

    /**
     * Accepts five true words and five false words, compared after trimming and lowercasing, so "
     * YES " is true. Anything else, including null or blank, throws IllegalArgumentException,
     * which setValue turns into false.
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
     * Trims and parses first, so a number outside the int range such as "99999999999" throws
     * instead of clamping. Only parsed values are clamped into min..max.
     */
    private static int parseClampedInt(String value, int min, int max) {
        int parsed = Integer.parseInt(value.trim());
        return Math.max(min, Math.min(max, parsed));
    }

    /**
     * Trims, parses with Double.parseDouble and clamps into min..max. For example, with bounds
     * 0.0..5.0, "7.25" gives 5.0.
     */
    private static double parseClampedDouble(String value, double min, double max) {
        double parsed = Double.parseDouble(value.trim());
        return Math.max(min, Math.min(max, parsed));
    }

    /**
     * The root object Gson maps to the JSON file. Each field name becomes a top-level JSON key,
     * for example "protection" for the Formula section. Fields are package-private, so only this
     * class reads and writes them.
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
        InfuseEffects infuseEffects = new InfuseEffects();
        PvpServer pvpServer = new PvpServer();
        Practice practice = new Practice();

        /**
         * Repairs the tree in place and returns this. It first replaces null sections, then trims
         * text, then clamps numeric ranges, and finally rebuilds the bot gear maps. It is safe to
         * call repeatedly: a second pass changes nothing.
         */
        Values normalized() {
            // Null sections come first so that the clamps and text fixes below never dereference
            // null. A JSON file that lists a section as null ends up with that section's defaults.
            if (infuseEffects == null) infuseEffects = new InfuseEffects();
            if (pvpServer == null) pvpServer = new PvpServer();
            if (practice == null) practice = new Practice();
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
            // Blank text falls back to a default. The server-line fallback matches the Scoreboard
            // field default.
            scoreboard.title = sanitizeText(scoreboard.title, "Lifesteal");
            scoreboard.serverLine = sanitizeText(scoreboard.serverLine, "play.server.example");
            protection.generalMultiplier = Math.max(0.01, Math.min(1.0, protection.generalMultiplier));
            protection.specializedMultiplier = Math.max(0.01, Math.min(1.0, protection.specializedMultiplier));
            protection.explosionEffectiveness = Math.max(0.0, Math.min(5.0, protection.explosionEffectiveness));
            protection.fireEffectiveness = Math.max(0.0, Math.min(5.0, protection.fireEffectiveness));
            protection.projectileEffectiveness = Math.max(0.0, Math.min(5.0, protection.projectileEffectiveness));
            combat.iframesTicks = Math.max(0, Math.min(200, combat.iframesTicks));
            combat.antiGhostGraceTicks = Math.max(0, Math.min(60, combat.antiGhostGraceTicks));
            combat.antiGhostPingMultiplier = Math.max(1.0, Math.min(5.0, combat.antiGhostPingMultiplier));
            combat.lagSpikePingThreshold = Math.max(50, Math.min(5000, combat.lagSpikePingThreshold));
            combat.lagSpikeJumpThreshold = Math.max(10, Math.min(5000, combat.lagSpikeJumpThreshold));
            combat.lagSpikeGraceTicks = Math.max(0, Math.min(100, combat.lagSpikeGraceTicks));
            combat.shieldGhostWindowTicks = Math.max(0, Math.min(40, combat.shieldGhostWindowTicks));
            upgrades.standardToolLimit = Math.max(0, Math.min(255, upgrades.standardToolLimit));
            upgrades.spearLimit = Math.max(0, Math.min(255, upgrades.spearLimit));
            upgrades.maceLimit = Math.max(0, Math.min(255, upgrades.maceLimit));
            upgrades.armorLimit = Math.max(0, Math.min(255, upgrades.armorLimit));
            farlands.maxPlayers = Math.max(0, Math.min(64, farlands.maxPlayers));
            // Command templates are only trimmed or defaulted here. Their placeholders are left
            // for prepareBotCommand to fill at use time.
            farlands.botSummonCommand = sanitizeText(farlands.botSummonCommand, "pvpbot spawn {name}");
            farlands.botRegisterCommand = sanitizeText(farlands.botRegisterCommand, "execute as {name} run register 123 123");
            farlands.botLoginCommand = sanitizeText(farlands.botLoginCommand, "execute as {name} run login 123");
            farlands.botFactionCreateCommand = sanitizeText(farlands.botFactionCreateCommand, "pvpbot faction create {Faction}");
            farlands.botFactionAddCommand = sanitizeText(farlands.botFactionAddCommand, "pvpbot faction add {Faction} {name}");
            farlands.botVanillaTeamCreateCommand = sanitizeText(farlands.botVanillaTeamCreateCommand, "team add {Faction}");
            farlands.botVanillaTeamAddCommand = sanitizeText(farlands.botVanillaTeamAddCommand, "team join {Faction} {name}");
            // A stored command that still names the faction literally as Farlands is rewritten to
            // the {Faction} placeholder, so a caller-chosen faction name reaches it. Any other
            // custom text is kept.
            if (farlands.botFactionCreateCommand.equals("pvpbot faction create Farlands")) {
                farlands.botFactionCreateCommand = "pvpbot faction create {Faction}";
            }
            if (farlands.botFactionAddCommand.equals("pvpbot faction add Farlands {name}")) {
                farlands.botFactionAddCommand = "pvpbot faction add {Faction} {name}";
            }
            farlands.botArmorMaterial = sanitizeMaterial(farlands.botArmorMaterial);
            farlands.botSwordMaterial = sanitizeMaterial(farlands.botSwordMaterial);
            farlands.botProtectionLevel = Math.max(0, Math.min(255, farlands.botProtectionLevel));
            farlands.botUnbreakingLevel = Math.max(0, Math.min(255, farlands.botUnbreakingLevel));
            farlands.botLifeSacrificeLevel = Math.max(0, Math.min(255, farlands.botLifeSacrificeLevel));
            farlands.botPlotWeaknessDamagePercent = Math.max(0.0, Math.min(1000.0, farlands.botPlotWeaknessDamagePercent));
            farlands.botPlotWeaknessOutgoingPercent = Math.max(0.0, Math.min(1000.0, farlands.botPlotWeaknessOutgoingPercent));
            farlands.botPlotWeaknessArmorDamagePercent = Math.max(0.0, Math.min(1000.0, farlands.botPlotWeaknessArmorDamagePercent));
            farlands.botVanishingGoldenApples = Math.max(0, Math.min(2304, farlands.botVanishingGoldenApples));
            farlands.botGoldenApples = Math.max(0, Math.min(2304, farlands.botGoldenApples));
            farlands.botEnchantedGoldenApples = Math.max(0, Math.min(2304, farlands.botEnchantedGoldenApples));
            farlands.botTotems = Math.max(0, Math.min(2304, farlands.botTotems));
            // A non-empty legacy botGear map takes priority and replaces farlandsBotGear. A null
            // farlandsBotGear is rebuilt from the clamped counts above. Otherwise the existing map
            // is cleaned. Because Gson's constructor seeds farlandsBotGear, the rebuild branch
            // runs only when the file sets that map to null.
            if (farlands.botGear != null && !farlands.botGear.isEmpty()) {
                farlands.farlandsBotGear = cleanBotGear(farlands.botGear);
            } else if (farlands.farlandsBotGear == null) {
                farlands.farlandsBotGear = defaultFarlandsBotGear(farlands);
            } else {
                farlands.farlandsBotGear = cleanBotGear(farlands.farlandsBotGear);
            }
            // The mafia map is rebuilt from defaults only when null; otherwise it is cleaned, so
            // the counts and key spellings follow the same rules as the farlands map.
            if (farlands.mafiaBotGear == null) {
                farlands.mafiaBotGear = defaultMafiaBotGear(farlands);
            } else {
                farlands.mafiaBotGear = cleanBotGear(farlands.mafiaBotGear);
            }
            // Clearing the legacy map makes the migration above run once. The next save omits the
            // null field, so later loads use farlandsBotGear.
            farlands.botGear = null;
            // The remaining clamps use the same bounds as the matching setValue arms, so a
            // hand-edited file cannot keep a value that a command would have rejected or capped.
            darkness.eventChancePercent = Math.max(0.0, Math.min(100.0, darkness.eventChancePercent));
            performance.mobMergeRange = Math.max(0.0, Math.min(0.75, performance.mobMergeRange));
            performance.mobMergeHealthCap = Math.max(20.0, Math.min(1000.0, performance.mobMergeHealthCap));
            performance.clusterFreezeThreshold = Math.max(0, Math.min(256, performance.clusterFreezeThreshold));
            performance.clusterFreezeRange = Math.max(1.0, Math.min(32.0, performance.clusterFreezeRange));
            lifesteal.maxHearts = Math.max(1, Math.min(1024, lifesteal.maxHearts));
            lifesteal.eliminationBanHours = Math.max(1, Math.min(720, lifesteal.eliminationBanHours));
            infuse.regularCraftLimit = Math.max(0, Math.min(255, infuse.regularCraftLimit));
            infuse.augmentedCraftLimit = Math.max(0, Math.min(255, infuse.augmentedCraftLimit));
            infuse.ritualSeconds = Math.max(1, Math.min(86400, infuse.ritualSeconds));
            return this;
        }
    }

    /**
     * All five economy switches default to on. getValue and setValue address them through the
     * economy section.
     */
    public static final class Economy {
        boolean enabled = true;
        boolean scoreboard = true;
        boolean shop = true;
        boolean auction = true;
        boolean autoRebalancePrices = true;
    }

    /**
     * Default display strings. normalized() restores them when the stored text is blank.
     */
    public static final class Scoreboard {
        String title = "Lifesteal";
        String serverLine = "play.server.example";
    }

    /**
     * Stored under the JSON key "protection". The two multipliers are bounded to 0.01..1.0, and
     * each of the three effectiveness values to 0.0..5.0.
     */
    public static final class Formula {
        boolean enabled = true;
        double generalMultiplier = 0.90D;
        double specializedMultiplier = 0.85D;
        double explosionEffectiveness = 0.00D;
        double fireEffectiveness = 0.25D;
        double projectileEffectiveness = 0.20D;
    }

    /**
     * The combat defaults all sit inside the ranges normalized() enforces; for example, the iframe
     * default of 2 is within 0..200.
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
        boolean antiShieldDrain = true;
    }

    /**
     * Upgrade limits default to 2 or 4 and are bounded to 0..255.
     */
    public static final class Upgrades {
        int standardToolLimit = 2;
        int spearLimit = 4;
        int maceLimit = 4;
        int armorLimit = 2;
        boolean extraScaling = true;
    }

    /**
     * Field order matters here. The two gear-map initializers read the apple and totem counts
     * declared above them, which are already set when the initializers run. A fresh object
     * therefore seeds farlandsBotGear with 32 vanishing apples, 32 golden apples, 16 enchanted
     * golden apples and no totems, plus three potion entries.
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
        int botKitTier = 5;
        String botKitCommand = "vexbot givekit Tier{tier} {name}";
        int mafiaSplashInvis = 3;
        boolean botsEnabled = true;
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
         * Built from this object while it is still being constructed. Gson later overwrites the
         * map if the file has one, so these defaults matter only for new files and files without
         * the key.
         */
        Map<String, Integer> farlandsBotGear = defaultFarlandsBotGear(this);
        Map<String, Integer> mafiaBotGear = defaultMafiaBotGear(this);
        /**
         * Legacy gear map with no initializer. normalized() moves a non-empty value into
         * farlandsBotGear and then sets this to null.
         */
        Map<String, Integer> botGear;
    }

    public static final class Darkness {
        boolean trueBlackMode = false;
        boolean randomEvents = true;
        double eventChancePercent = 7.5D;
    }

    public static final class Performance {
        boolean enabled = false;
        boolean mobMergeEnabled = true;
        double mobMergeRange = 0.65D;
        double mobMergeHealthCap = 1000.0D;
        int clusterFreezeThreshold = 10;
        double clusterFreezeRange = 8.0D;
        boolean fastEntityOptimization = true;
    }

    public static final class Lifesteal {
        boolean enabled = true;
        int maxHearts = 30;
        boolean bypassMaxHearts = false;
        int eliminationBanHours = 24;
    }

    public static final class Practice {
        boolean duelsEnabled = true;
        int duelDefaultRounds = 1;
        int duelRequestTimeoutSeconds = 60;
        boolean kitsEnabled = true;
        boolean kitEditorEnabled = true;
        boolean customKitsEnabled = true;
        boolean allowEnchantEdit = true;
        boolean allowAttributeEdit = true;
        boolean allowTrimEdit = true;
        boolean allowStackEdit = true;
        int totemMaxStack = 24;
        boolean partiesEnabled = true;
        boolean ranksEnabled = true;
        boolean botDuelsEnabled = true;
        int mapsMaxAutoSize = 256;
    }

    /**
     * Standalone PVP-Server mode toggles. When {@link #enabled} is false every
     * gate returns false.
     */
    static final class PvpServer {
        /**
         * Off by default. Because every gate ANDs with this flag, turning it on activates all the
         * true defaults below at once, such as disableInfuse and disableLifesteal.
         */
        boolean enabled = false;
        boolean disableSpawnPvp = true;
        boolean disableSpawnDamage = true;
        boolean disableSpawnBlockBreak = false;
        boolean disableSpawnBlockPlace = false;
        boolean disableInfuse = true;
        boolean disableLifesteal = true;
        boolean disableLifestealBan = true;
        boolean disableCombatLog = false;  // ignored: pvpDisableCombatLog() always returns false
        boolean disableGrace = false;
        boolean disableRtp = false;
    }

    /** Tunable effect parameters for every infuse: fall damage scaling, timing windows, etc. */
    static final class InfuseEffects {
        // Feather: fall-damage → player-groundslam
        float featherSmashMinFall = 3.0f;     // minimum fall blocks to trigger
        float featherSmashBase = 8.0f;        // base AoE damage at minimum fall
        float featherSmashPerBlock = 3.5f;    // extra AoE damage per block above minimum
        float featherSmashDecay = 0.08f;      // per-distance decay
        // Strength: shield disable + auto-crit + mob double
        int strengthShieldDisableSeconds = 10;
        int strengthAutoCritSeconds = 15;
        float strengthAutoCritBonus = 0.50f;  // bonus multiplier on crit
        boolean strengthMobDoubleDamage = true;
        // Flame: burn PvP + spark PvE
        float fireBurnSeconds = 20.0f;
        float fireSparkRange = 10.0f;         // PvE seek range
        float fireSparkBurnSeconds = 30.0f;   // burn applied to mob
        // Frost: freeze
        int frostFreezeHits = 10;
    }

    /**
     * Infuse defaults allow 10 regular crafts and 3 augmented crafts. With the default ritual
     * length of 1 second, rituals finish almost at once unless configured otherwise.
     */
    static final class Infuse {
        boolean enabled = true;
        int regularCraftLimit = 10;
        int augmentedCraftLimit = 3;
        int ritualSeconds = 1;
        /** Server-wide kill switch for the Brewing Stand. */
        boolean brewingDisabled = true;
    }

    /**
     * Builds an ordered default map. Each apple or totem count is added only if positive and
     * capped at 2304, then three potion entries with fixed amounts follow. With Farlands defaults,
     * that gives the three apple entries, no totem entry, then 5, 5 and 1 potions.
     */
    private static Map<String, Integer> defaultFarlandsBotGear(Farlands farlands) {
        Map<String, Integer> gear = new LinkedHashMap<>();
        if (farlands.botVanishingGoldenApples > 0) {
            gear.put("protection:vanishing_golden_apple", Math.min(2304, farlands.botVanishingGoldenApples));
        }
        if (farlands.botGoldenApples > 0) {
            gear.put("minecraft:golden_apple", Math.min(2304, farlands.botGoldenApples));
        }
        if (farlands.botEnchantedGoldenApples > 0) {
            gear.put("minecraft:enchanted_golden_apple", Math.min(2304, farlands.botEnchantedGoldenApples));
        }
        if (farlands.botTotems > 0) {
            gear.put("minecraft:totem_of_undying", Math.min(2304, farlands.botTotems));
        }
        gear.put("minecraft:potion_of_strength_2", 5);
        gear.put("minecraft:potion_of_swiftness_2", 5);
        gear.put("minecraft:potion_of_fire_resistance_1", 1);
        return gear;
    }

    /**
     * Like the farlands defaults but without vanishing apples and with different fixed potion
     * counts. It adds turtle master and invisibility potions, so mafia bots start with five potion
     * entries.
     */
    private static Map<String, Integer> defaultMafiaBotGear(Farlands farlands) {
        Map<String, Integer> gear = new LinkedHashMap<>();
        if (farlands.botGoldenApples > 0) {
            gear.put("minecraft:golden_apple", Math.min(2304, farlands.botGoldenApples));
        }
        if (farlands.botEnchantedGoldenApples > 0) {
            gear.put("minecraft:enchanted_golden_apple", Math.min(2304, farlands.botEnchantedGoldenApples));
        }
        if (farlands.botTotems > 0) {
            gear.put("minecraft:totem_of_undying", Math.min(2304, farlands.botTotems));
        }
        gear.put("minecraft:potion_of_strength_2", 6);
        gear.put("minecraft:potion_of_swiftness_2", 5);
        gear.put("minecraft:potion_of_fire_resistance_1", 2);
        gear.put("minecraft:potion_of_the_turtle_master_extended", 5);
        gear.put("minecraft:potion_of_invisibility_extended", 3);
        return gear;
    }

    /**
     * Copies entries into a new ordered map. Null amounts are treated as 0, amounts are clamped to
     * 0..2304, and zero entries are dropped. Keys are normalized by normalizeItemSpec, so two
     * spellings that normalize alike collapse into one entry. That entry keeps the first position
     * and takes the later amount.
     */
    private static Map<String, Integer> cleanBotGear(Map<String, Integer> source) {
        Map<String, Integer> cleanedGear = new LinkedHashMap<>();
        for (Map.Entry<String, Integer> entry : source.entrySet()) {
            int amount = entry.getValue() == null ? 0 : Math.max(0, Math.min(2304, entry.getValue()));
            if (amount > 0) {
                cleanedGear.put(normalizeItemSpec(entry.getKey()), amount);
            }
        }
        return cleanedGear;
    }
}
