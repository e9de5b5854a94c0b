/*
 * Registers an operator-only command tree named "protection" and runs its subcommands. Each
 * handler reads its parsed Brigadier arguments, hands the work to the ProtectionConfig,
 * ProtectionPriceRegistry, ProtectionItemSystems, ProtectionResistanceSystems,
 * ProtectionPlayerStateSystems, ProtectionEconomy*, ProtectionHackSystems or FarLandsSystems
 * classes, then reports the outcome to the command source. Handlers return a count: the number of
 * targets, entries or keys affected, 1 for a single action, or 0 when a lookup or update is
 * rejected. Optional trailing arguments are detected with hasArgument so one handler can serve
 * several branches of different length.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Holds only static members and cannot be instantiated, so the command tree exists only through
 * register().
 */
public final class ProtectionCommands {
    /**
     * Tab-completion list for the "thing" argument of "remove". Typed values are not checked
     * against it; any word reaches removeProtectionThing.
     */
    private static final String[] REMOVE_SUGGESTIONS = new String[]{"invincibility", "invulnerability", "invurnability", "plotarmor", "plotweakness", "resistance", "all"};

    /**
     * Private so the class is used only through its static register() method.
     */
    private ProtectionCommands() {
    }

    /**
     * Adds a listener to Fabric's CommandRegistrationCallback. The tree is built each time that
     * event fires, not when this method runs, so calling it twice would register the listener
     * twice.
     */
    public static void register() {
        // The requires check sits on the root literal, so every subcommand below shares that one
        // permission gate. Book levels are limited to 1–255, buffedit levels to 0–255 except
        // "tool", which only has a floor of 0, and amounts and stacks to 36 * 64 = 2304. Several
        // branches end in an optional argument and attach the same handler at each depth, for
        // example "price set" at sell, stack and category. Those handlers use hasArgument to tell
        // the depths apart.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("protection").requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9247("giveArmorDrainBook")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 255))
                                .executes(ProtectionCommands::giveArmorDrainBook))))
                    .then(class_2170.method_9247("giveFragilityBook")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 255))
                                .executes(ProtectionCommands::giveFragilityBook))))
                    .then(class_2170.method_9247("giveLifeSacrificeBook")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(1, 255))
                                .executes(ProtectionCommands::giveLifeSacrificeBook))))
                    .then(class_2170.method_9247("formula").executes(ProtectionCommands::showFormula))
                    .then(class_2170.method_9247("config")
                        .then(class_2170.method_9247("list")
                            .executes(ProtectionCommands::listConfig)
                            .then(class_2170.method_9244("section", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.sections(), builder))
                                .executes(ProtectionCommands::listConfigSection)))
                        .then(class_2170.method_9247("reload").executes(ProtectionCommands::reloadConfig))
                        .then(class_2170.method_9247("get")
                            .then(class_2170.method_9244("key", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.keys(), builder))
                                .executes(ProtectionCommands::getConfig)))
                        .then(class_2170.method_9247("set")
                            .then(class_2170.method_9244("key", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.keys(), builder))
                                .then(class_2170.method_9244("value", com.mojang.brigadier.arguments.StringArgumentType.greedyString())
                                    .suggests(ProtectionCommands::suggestConfigValue)
                                    .executes(ProtectionCommands::setConfig))))
                        .then(class_2170.method_9247("farlandsbots")
                            .then(class_2170.method_9247("gear")
                                .then(class_2170.method_9244("item", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
                                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 36 * 64))
                                        .executes(ProtectionCommands::setFarlandsBotGear)))
                                .then(class_2170.method_9244("type", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .suggests((context, builder) -> class_2172.method_9253(new String[]{"farlands", "mafia"}, builder))
                                    .then(class_2170.method_9244("item", com.mojang.brigadier.arguments.StringArgumentType.word())
                                        .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
                                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 36 * 64))
                                            .executes(ProtectionCommands::setFarlandsBotGear))))))
                        .then(class_2170.method_9247("price")
                            .then(class_2170.method_9247("get")
                                .then(class_2170.method_9244("id", class_2232.method_9441())
                                    .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
                                    .executes(ProtectionCommands::getPrice)))
                            .then(class_2170.method_9247("set")
                                .then(class_2170.method_9244("id", class_2232.method_9441())
                                    .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
                                    .then(class_2170.method_9244("buy", LongArgumentType.longArg(0L))
                                        .then(class_2170.method_9244("sell", LongArgumentType.longArg(0L))
                                            .executes(ProtectionCommands::setPrice)
                                            .then(class_2170.method_9244("stack", IntegerArgumentType.integer(1, 36 * 64))
                                                .executes(ProtectionCommands::setPrice)
                                                .then(class_2170.method_9244("category", com.mojang.brigadier.arguments.StringArgumentType.word())
                                                    .suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.categories(), builder))
                                                    .executes(ProtectionCommands::setPrice)))))))))
                    .then(class_2170.method_9247("buffedit")
                        .then(class_2170.method_9247("inspect").executes(ProtectionCommands::inspectHeldItem))
                        .then(class_2170.method_9247("clear").executes(ProtectionCommands::clearHeldItemBuffs))
                        .then(class_2170.method_9247("tool")
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0))
                                .executes(ProtectionCommands::setHeldToolLevel)))
                        .then(class_2170.method_9247("armor")
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 255))
                                .executes(ProtectionCommands::setHeldArmorLevel)))
                        .then(class_2170.method_9247("armorDrain")
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 255))
                                .executes(ProtectionCommands::setHeldArmorDrainLevel)))
                        .then(class_2170.method_9247("fragility")
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 255))
                                .executes(ProtectionCommands::setHeldFragilityLevel)))
                        .then(class_2170.method_9247("lifeSacrifice")
                            .then(class_2170.method_9244("level", IntegerArgumentType.integer(0, 255))
                                .executes(ProtectionCommands::setHeldLifeSacrificeLevel)))
                        .then(class_2170.method_9247("farlandsProtection")
                            .then(class_2170.method_9244("enabled", BoolArgumentType.bool())
                                .executes(ProtectionCommands::setHeldFarlandsProtection))))
                    .then(class_2170.method_9247("resistance")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9247("clear").executes(ProtectionCommands::clearResistance))
                            .then(class_2170.method_9244("damageTakenPercent", DoubleArgumentType.doubleArg(0.0))
                                .executes(ProtectionCommands::setResistance)
                                .then(class_2170.method_9244("armorDamageReductionPercent", DoubleArgumentType.doubleArg(0.0))
                                    .executes(ProtectionCommands::setResistance)))))
                    .then(class_2170.method_9247("invincibility")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("minimumHearts", DoubleArgumentType.doubleArg(0.0))
                                .executes(ProtectionCommands::setInvincibility))))
                    .then(class_2170.method_9247("invulnerability")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ProtectionCommands::setInvulnerability)))
                    .then(class_2170.method_9247("invurnability")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ProtectionCommands::setInvulnerability)))
                    .then(class_2170.method_9247("plotarmor")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(ProtectionCommands::setPlotArmor)))
                    .then(class_2170.method_9247("Plotweakness")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("incomingDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                .then(class_2170.method_9244("outgoingDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                    .then(class_2170.method_9244("armorDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ProtectionCommands::setPlotWeakness))))))
                    .then(class_2170.method_9247("plotweakness")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("incomingDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                .then(class_2170.method_9244("outgoingDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                    .then(class_2170.method_9244("armorDamagePercent", DoubleArgumentType.doubleArg(0.0))
                                        .executes(ProtectionCommands::setPlotWeakness))))))
                    .then(class_2170.method_9247("remove")
                        .then(class_2170.method_9244("thing", com.mojang.brigadier.arguments.StringArgumentType.word())
                            .suggests((context, builder) -> class_2172.method_9253(REMOVE_SUGGESTIONS, builder))
                            .executes(ProtectionCommands::removeOwnPlayerState)
                            .then(class_2170.method_9244("player", class_2186.method_9305())
                                .executes(ProtectionCommands::removePlayerState))))
                    .then(class_2170.method_9247("inspect").executes(ProtectionCommands::inspectHeldItem))
                    .then(class_2170.method_9247("ecoreset").executes(ProtectionCommands::ecoReset))
                    .then(class_2170.method_9247("hack")
                        .then(class_2170.method_9244("targets", class_2186.method_9308())
                            .then(class_2170.method_9247("on").executes(context -> setHackAllowance(context, true)))
                            .then(class_2170.method_9247("off").executes(context -> setHackAllowance(context, false)))))
                    .then(class_2170.method_9247("spawn.bot")
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 10))
                            .executes(ProtectionCommands::spawnFarlandsBotAmount)
                            .then(class_2170.method_9244("name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                .executes(ProtectionCommands::spawnFarlandsBotAmount)))
                        .then(class_2170.method_9244("type", com.mojang.brigadier.arguments.StringArgumentType.word())
                            .suggests((context, builder) -> class_2172.method_9253(new String[]{"farlands", "Mafia"}, builder))
                            .executes(ProtectionCommands::spawnBot)
                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 10))
                                .executes(ProtectionCommands::spawnBot)
                                .then(class_2170.method_9244("name", com.mojang.brigadier.arguments.StringArgumentType.word())
                                    .executes(ProtectionCommands::spawnBot)))))));
    }

    /**
     * Gives one Armor Drain book of the chosen level to each selected player and returns how many
     * players were targeted.
     */
    private static int giveArmorDrainBook(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        int level = IntegerArgumentType.getInteger(context, "level");
        // Built once, outside the loop. Each player receives the result of method_7972 on it
        // rather than the same object.
        class_1799 book = ProtectionItemSystems.createArmorDrainBook(level);

        for (class_3222 player : targets) {
            player.method_64399(book.method_7972());
        }

        // The level is shown as a Roman numeral by ProtectionItemSystems.toRoman, e.g. level 4 as
        // produced by that helper.
        context.getSource().method_9226(() -> class_2561.method_43470("Gave Armor Drain " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."), true);
        // The selector's player count is the command result, so a selector matching three players
        // returns 3.
        return targets.size();
    }

    /**
     * Same flow as giveArmorDrainBook, with the book built by createFragilityBook.
     */
    private static int giveFragilityBook(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        int level = IntegerArgumentType.getInteger(context, "level");
        // One template book per call. The loop below hands each player the result of method_7972
        // on it.
        class_1799 book = ProtectionItemSystems.createFragilityBook(level);

        for (class_3222 player : targets) {
            player.method_64399(book.method_7972());
        }

        context.getSource().method_9226(() -> class_2561.method_43470("Gave Fragility " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."), true);
        return targets.size();
    }

    /**
     * Same flow as the other book givers, using createLifeSacrificeBook. The result is the number
     * of targeted players.
     */
    private static int giveLifeSacrificeBook(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        int level = IntegerArgumentType.getInteger(context, "level");
        class_1799 book = ProtectionItemSystems.createLifeSacrificeBook(level);

        for (class_3222 player : targets) {
            player.method_64399(book.method_7972());
        }

        context.getSource().method_9226(
            () -> class_2561.method_43470("Gave Life Sacrifice " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."),
            true
        );
        // Returns the player count even though no check confirms that each delivery succeeded.
        return targets.size();
    }

    /**
     * Reached from both "protection inspect" and "protection buffedit inspect". It only reads the
     * held stack, does not change it, and always returns 1.
     */
    private static int inspectHeldItem(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        // Each value comes from its own ProtectionItemSystems getter. The raw armor upgrade, the
        // trim bonus and the effective armor count are printed side by side so they can be
        // compared.
        int upgradeLevel = ProtectionItemSystems.getNetheriteUpgradeLevel(stack);
        int armorUpgradeLevel = ProtectionItemSystems.getArmorSmithingUpgradeLevel(stack);
        int effectiveArmorUpgradeLevel = ProtectionItemSystems.getEffectiveArmorUpgradeCount(stack);
        int trimUpgradeLevel = ProtectionItemSystems.getArmorTrimUpgradeBonus(stack);
        boolean farlandsProtectionUpgrade = ProtectionItemSystems.hasFarLandsProtectionUpgrade(stack);
        int armorDrainLevel = ProtectionItemSystems.getArmorDrainLevel(stack);
        int fragilityLevel = ProtectionItemSystems.getFragilityLevel(stack);
        int lifeSacrificeLevel = ProtectionItemSystems.getLifeSacrificeLevel(stack);

        // All values are read before the message lambda is built, so the text reflects the stack
        // as it was when the command ran.
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Held item: " + stack.method_7964().getString()
                    + " | netherite_upgrade=" + upgradeLevel
                    + " | armor_upgrade=" + armorUpgradeLevel
                    + " | trim_upgrade=" + trimUpgradeLevel
                    + " | effective_armor_upgrade=" + effectiveArmorUpgradeLevel
                    + " | farlands_protection_upgrade=" + farlandsProtectionUpgrade
                    + " | armor_drain=" + armorDrainLevel
                    + " | fragility=" + fragilityLevel
                    + " | life_sacrifice=" + lifeSacrificeLevel
            ),
            false
        );
        return 1;
    }

    /**
     * Builds a description of the damage formula from the live ProtectionConfig values, so it
     * changes after a config set or reload. For example, an explosion effectiveness of 0.5 is
     * shown as "50%" via formatNumber(0.5 * 100.0).
     */
    private static int showFormula(CommandContext<class_2168> context) {
        // The multipliers go through formatNumber, so a whole number such as 2.0 prints as "2" and
        // 0.85 prints as "0.850".
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Protection formula: final = damage * "
                    + formatNumber(ProtectionConfig.generalProtectionMultiplier())
                    + "^(effective Protection level). General Protection effectiveness: normal 100%, explosions "
                    + formatNumber(ProtectionConfig.explosionProtectionEffectiveness() * 100.0)
                    + "%, fire "
                    + formatNumber(ProtectionConfig.fireProtectionEffectiveness() * 100.0)
                    + "%, projectiles "
                    + formatNumber(ProtectionConfig.projectileProtectionEffectiveness() * 100.0)
                    + "%. Fire/Blast/Projectile Protection: final = damage * "
                    + formatNumber(ProtectionConfig.specializedProtectionMultiplier())
                    + "^(matching specialized level). High reductions round remaining damage at 99%=0.1, 99.9%=0.01, 99.99%=0.001, never full immunity."
            ),
            false
        );
        // Informational only. The formula text is the sole output, and the result is always 1.
        return 1;
    }

    /**
     * Prints every key returned by ProtectionConfig.keys() with its current value, one message per
     * key, after a header line.
     */
    private static int listConfig(CommandContext<class_2168> context) {
        context.getSource().method_9226(() -> class_2561.method_43470("Protection config keys:"), false);
        // Each value is fetched inside the loop, so the list reflects the config at the moment the
        // command runs.
        for (String key : ProtectionConfig.keys()) {
            String value = ProtectionConfig.getValue(key);
            context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + value), false);
        }
        // keys() is called a second time for the result, which equals the number of printed lines
        // as long as the key set did not change in between.
        return ProtectionConfig.keys().size();
    }

    /**
     * Two section names are handled here before the generic lookup: "farlandsbots" prints both bot
     * gear maps and "prices" prints the price categories. Any other name lists the config keys
     * that ProtectionConfig assigns to that section.
     */
    private static int listConfigSection(CommandContext<class_2168> context) {
        String section = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "section");
        // Matched case-insensitively, so "FarlandsBots" also lands here. The suggestions come from
        // ProtectionConfig.sections(), but the match is done by this literal.
        if (section.equalsIgnoreCase("farlandsbots")) {
            context.getSource().method_9226(() -> class_2561.method_43470("Farlands bot gear:"), false);
            ProtectionConfig.farlandsBotGear().forEach((item, amount) -> context.getSource().method_9226(() -> class_2561.method_43470(item + " = " + amount), false));
            context.getSource().method_9226(() -> class_2561.method_43470("Mafia bot gear:"), false);
            ProtectionConfig.mafiaBotGear().forEach((item, amount) -> context.getSource().method_9226(() -> class_2561.method_43470(item + " = " + amount), false));
            context.getSource().method_9226(() -> class_2561.method_43470("Edit with /protection config farlandsbots gear [farlands|mafia] <item/components> <amount>. Amount 0 disables the item."), false);
            // The result is the combined entry count of both gear maps, e.g. 5 farlands items plus
            // 3 mafia items gives 8.
            return ProtectionConfig.farlandsBotGear().size() + ProtectionConfig.mafiaBotGear().size();
        }
        // Checked after "farlandsbots" and before keysForSection, so a config section with this
        // name would never be listed through the generic path.
        if (section.equalsIgnoreCase("prices")) {
            context.getSource().method_9226(() -> class_2561.method_43470("Price categories: " + String.join(", ", ProtectionPriceRegistry.categories())), false);
            context.getSource().method_9226(() -> class_2561.method_43470("Edit with /protection config price set <id> <buy> <sell> [stack] [category]."), false);
            return ProtectionPriceRegistry.categories().size();
        }
        // An empty list is the only signal for an unknown section. It leads to the error reply and
        // a result of 0.
        List<String> keys = ProtectionConfig.keysForSection(section);
        if (keys.isEmpty()) {
            context.getSource().method_9213(class_2561.method_43470("Unknown config section: " + section));
            return 0;
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Protection config: " + section), false);
        for (String key : keys) {
            String value = ProtectionConfig.getValue(key);
            context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + value), false);
        }
        return keys.size();
    }

    /**
     * Reloads the three stores in sequence, then refreshes the scoreboard. Anything cached from
     * the old values is redrawn only by that last step.
     */
    private static int reloadConfig(CommandContext<class_2168> context) {
        ProtectionConfig.load();
        ProtectionEconomyConfig.load();
        ProtectionPriceRegistry.load();
        // Runs after all three loads, so the scoreboard is computed from the reloaded economy and
        // config values.
        ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());
        context.getSource().method_9226(() -> class_2561.method_43470("Reloaded protection config, economy config, and prices."), true);
        return 1;
    }

    /**
     * A null from getValue is the only way an unknown key is detected. It produces an error reply
     * and a result of 0.
     */
    private static int getConfig(CommandContext<class_2168> context) {
        String key = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "key");
        String value = ProtectionConfig.getValue(key);
        if (value == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown config key: " + key));
            return 0;
        }

        context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + value), false);
        return 1;
    }

    /**
     * The value is a greedy string, so it can contain spaces. Parsing and type checking are left
     * to ProtectionConfig.setValue, whose boolean result decides between the error and success
     * paths.
     */
    private static int setConfig(CommandContext<class_2168> context) {
        String key = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "key");
        String value = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "value");
        // On failure nothing else runs: no scoreboard refresh and no success message.
        if (!ProtectionConfig.setValue(key, value)) {
            context.getSource().method_9213(class_2561.method_43470("Could not set " + key + ". Check the key and value type."));
            return 0;
        }
        // Refreshed after every successful set, whichever key was changed, so economy-related keys
        // show at once.
        ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());

        // The value is read back from the config instead of echoing the input, so the message
        // shows what setValue actually stored.
        context.getSource().method_9226(() -> class_2561.method_43470("Set " + key + " = " + ProtectionConfig.getValue(key)), true);
        return 1;
    }

    /**
     * The id argument is turned into its string form with toString and looked up by that text. A
     * null description means no entry exists, which gives an error reply and 0.
     */
    private static int getPrice(CommandContext<class_2168> context) {
        String id = class_2232.method_9443(context, "id").toString();
        String description = ProtectionPriceRegistry.describe(id);
        if (description == null) {
            context.getSource().method_9213(class_2561.method_43470("Unknown price entry: " + id));
            return 0;
        }
        context.getSource().method_9226(() -> class_2561.method_43470(description), false);
        return 1;
    }

    /**
     * Creates or updates a price entry. Omitted stack and category keep the current entry's
     * values, or fall back to 64 and "misc" when the id is new.
     */
    private static int setPrice(CommandContext<class_2168> context) {
        String id = class_2232.method_9443(context, "id").toString();
        long buy = LongArgumentType.getLong(context, "buy");
        long sell = LongArgumentType.getLong(context, "sell");
        // Example: "price set x 10 5" for an existing entry with stack 16 keeps 16, while the same
        // command for an unknown id uses 64.
        int stack = hasArgument(context, "stack") ? IntegerArgumentType.getInteger(context, "stack") : ProtectionPriceRegistry.get(id).map(ProtectionPriceRegistry.PriceEntry::stack).orElse(64);
        // The category falls back the same way. An explicit category is passed through as typed,
        // even if it is not among the suggested categories.
        String category = hasArgument(context, "category") ? com.mojang.brigadier.arguments.StringArgumentType.getString(context, "category") : ProtectionPriceRegistry.get(id).map(ProtectionPriceRegistry.PriceEntry::category).orElse("misc");
        // upsertPrice decides whether the entry is accepted. On false nothing is reported as
        // changed and the result is 0.
        if (!ProtectionPriceRegistry.upsertPrice(id, category, stack, buy, sell)) {
            context.getSource().method_9213(class_2561.method_43470("Could not update price entry: " + id));
            return 0;
        }
        // The text is produced by describe after the upsert, so it shows the stored entry.
        context.getSource().method_9226(() -> class_2561.method_43470("Updated price: " + ProtectionPriceRegistry.describe(id)), true);
        return 1;
    }

    /**
     * Serves both gear branches. The short form "gear <item> <amount>" has no type argument and
     * defaults to the farlands list.
     */
    private static int setFarlandsBotGear(CommandContext<class_2168> context) {
        String type = hasArgument(context, "type") ? com.mojang.brigadier.arguments.StringArgumentType.getString(context, "type") : "farlands";
        String item = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "item");
        int amount = IntegerArgumentType.getInteger(context, "amount");
        // Any amount in 0–2304 is passed through. The message below treats 0 as disabling the
        // item, as the config help text also states.
        ProtectionConfig.setBotGear(type, item, amount);
        // Normalised separately for display, so the reply shows the item spec in the same
        // normalised form ProtectionConfig produces.
        String normalized = ProtectionConfig.normalizeItemSpec(item);
        // Only "mafia", in any letter case, gives the Mafia label. Every other type string is
        // labelled Farlands in the reply.
        String label = type.equalsIgnoreCase("mafia") ? "Mafia" : "Farlands";
        // Example: amount 0 gives "Disabled <item> for Farlands bots.", while amount 12 gives "Set
        // <item> = 12 for Farlands bots."
        context.getSource().method_9226(() -> class_2561.method_43470((amount <= 0 ? "Disabled " : "Set ") + normalized + (amount <= 0 ? "" : " = " + amount) + " for " + label + " bots."), true);
        return 1;
    }

    /**
     * Resets all saved balances and daily claims, refreshes the scoreboard, and returns the number
     * of players that resetBalances reports.
     */
    private static int ecoReset(CommandContext<class_2168> context) {
        int previous = ProtectionEconomyState.resetBalances(context.getSource().method_9211());
        ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());
        context.getSource().method_9226(() -> class_2561.method_43470("Reset economy balances and daily claims for " + previous + " saved player(s)."), true);
        // The count from resetBalances doubles as the command result, so resetting with no saved
        // players returns 0.
        return previous;
    }

    /**
     * Shared by the "on" and "off" literals, which differ only in the boolean passed in. Each
     * selected player is set independently.
     */
    private static int setHackAllowance(CommandContext<class_2168> context, boolean enabled) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        java.util.Collection<class_3222> targets = class_2186.method_9312(context, "targets");
        for (class_3222 player : targets) {
            ProtectionHackSystems.set(player, enabled);
        }
        context.getSource().method_9226(() -> class_2561.method_43470("Set hack allowance " + (enabled ? "on" : "off") + " for " + targets.size() + " player(s)."), true);
        // As with the book givers, the result is the number of matched players.
        return targets.size();
    }

    /**
     * The type is passed to FarLandsSystems.spawnBot as typed. The suggestions offer "farlands"
     * and "Mafia", but any word is accepted here.
     */
    private static int spawnBot(CommandContext<class_2168> context) {
        String type = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "type");
        // The type-only form has no amount node, so the default of 1 spawns a single bot.
        int amount = hasArgument(context, "amount") ? IntegerArgumentType.getInteger(context, "amount") : 1;
        // A null name is forwarded when no name was given, leaving naming to spawnBot.
        String name = hasArgument(context, "name") ? com.mojang.brigadier.arguments.StringArgumentType.getString(context, "name") : null;
        return FarLandsSystems.spawnBot(context.getSource(), type, amount, name);
    }

    /**
     * Handles "spawn.bot <amount> [name]", where the first argument is a number, and always uses
     * the "farlands" type.
     */
    private static int spawnFarlandsBotAmount(CommandContext<class_2168> context) {
        int amount = IntegerArgumentType.getInteger(context, "amount");
        String name = hasArgument(context, "name") ? com.mojang.brigadier.arguments.StringArgumentType.getString(context, "name") : null;
        // The command result is whatever spawnBot returns.
        return FarLandsSystems.spawnBot(context.getSource(), "farlands", amount, name);
    }

    /**
     * Suggests values for "config set <key> <value>" based on the key's current value. The key
     * must already be parsed for any suggestion to appear.
     */
    private static CompletableFuture<Suggestions> suggestConfigValue(CommandContext<class_2168> context, SuggestionsBuilder builder) {
        String key;
        // Brigadier's getString throws IllegalArgumentException when the argument is not in the
        // context. In that case an empty suggestion list is returned instead of failing the
        // completion.
        try {
            key = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "key");
        } catch (IllegalArgumentException exception) {
            return builder.buildFuture();
        }

        // Unknown keys yield null, which also gives no suggestions.
        String current = ProtectionConfig.getValue(key);
        if (current == null) {
            return builder.buildFuture();
        }
        // Boolean settings are detected only by their current text being exactly "true" or
        // "false", and then both options are offered.
        if (current.equals("true") || current.equals("false")) {
            return class_2172.method_9253(new String[]{"true", "false"}, builder);
        }
        // For other settings the current value is offered, e.g. a key holding "0.85" suggests
        // "0.85" so it can be edited in place.
        return class_2172.method_9253(new String[]{current}, builder);
    }

    /**
     * Changes the held stack in place through clearEditableUpgrades and always reports success
     * with 1.
     */
    private static int clearHeldItemBuffs(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        ProtectionItemSystems.clearEditableUpgrades(stack);
        context.getSource().method_9226(() -> class_2561.method_43470("Cleared editable protection upgrades from held item."), true);
        return 1;
    }

    /**
     * Sets the held item's tool upgrade level. The argument only has a floor of 0, unlike the
     * 0–255 range of the other buffedit levels.
     */
    private static int setHeldToolLevel(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        int level = IntegerArgumentType.getInteger(context, "level");

        // Applied directly to the stack object held by the player, so no separate write-back step
        // follows.
        ProtectionItemSystems.setNetheriteUpgradeLevel(stack, level);
        // The level is read back through the getter, so the reply shows the stored value, which
        // may differ from the input if the setter adjusts it.
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item tool upgrade level to " + ProtectionItemSystems.getNetheriteUpgradeLevel(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Same pattern as setHeldToolLevel, for the armor smithing upgrade level limited to 0–255,
     * with the stored value read back for the reply.
     */
    private static int setHeldArmorLevel(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        int level = IntegerArgumentType.getInteger(context, "level");

        ProtectionItemSystems.setArmorSmithingUpgradeLevel(stack, level);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item armor upgrade level to " + ProtectionItemSystems.getArmorSmithingUpgradeLevel(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Writes the Armor Drain level (0–255) onto the held stack and reports the level the getter
     * returns afterwards.
     */
    private static int setHeldArmorDrainLevel(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        int level = IntegerArgumentType.getInteger(context, "level");

        ProtectionItemSystems.setArmorDrainLevel(stack, level);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item Armor Drain level to " + ProtectionItemSystems.getArmorDrainLevel(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Writes the Fragility level (0–255) onto the held stack and reports the level read back from
     * it.
     */
    private static int setHeldFragilityLevel(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        int level = IntegerArgumentType.getInteger(context, "level");

        ProtectionItemSystems.setFragilityLevel(stack, level);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item Fragility level to " + ProtectionItemSystems.getFragilityLevel(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Writes the Life Sacrifice level (0–255) onto the held stack and reports the stored level.
     */
    private static int setHeldLifeSacrificeLevel(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        int level = IntegerArgumentType.getInteger(context, "level");

        ProtectionItemSystems.setLifeSacrificeLevel(stack, level);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item Life Sacrifice level to " + ProtectionItemSystems.getLifeSacrificeLevel(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Toggles the far-lands protection flag on the held stack. The reply shows the flag as
     * hasFarLandsProtectionUpgrade reads it after the change.
     */
    private static int setHeldFarlandsProtection(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = context.getSource().method_9207();
        class_1799 stack = player.method_6047();
        boolean enabled = BoolArgumentType.getBool(context, "enabled");

        ProtectionItemSystems.setFarLandsProtectionUpgrade(stack, enabled);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set held item farlands protection upgrade to " + ProtectionItemSystems.hasFarLandsProtectionUpgrade(stack) + "."),
            true
        );
        return 1;
    }

    /**
     * Sets custom resistance for one player. The damage-taken percent is required, and the armor
     * reduction percent is optional. Both have a floor of 0 but no upper bound.
     */
    private static int setResistance(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        double damageTakenPercent = DoubleArgumentType.getDouble(context, "damageTakenPercent");
        // Boxed Double so that an omitted argument reaches ProtectionResistanceSystems.set as null
        // rather than as a number.
        Double armorDamageReductionPercent = hasArgument(context, "armorDamageReductionPercent")
            ? DoubleArgumentType.getDouble(context, "armorDamageReductionPercent")
            : null;

        // The stored values are read back for the reply, so the message also shows the armor
        // reduction in effect when null was passed.
        ProtectionResistanceSystems.set(player, damageTakenPercent, armorDamageReductionPercent);
        // formatPercent prints whole numbers without decimals, e.g. 50.0 becomes "50%" and 33.3333
        // becomes "33.33%".
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Set " + player.method_5477().getString() + " resistance: takes "
                    + formatPercent(ProtectionResistanceSystems.getDamageTakenPercent(player))
                    + " damage, armor damage reduction "
                    + formatPercent(ProtectionResistanceSystems.getArmorDamageReductionPercent(player))
                    + "."
            ),
            true
        );
        return 1;
    }

    /**
     * Clears the custom resistance unconditionally and reports success with 1, even if the player
     * had none. The remove command reports that case instead.
     */
    private static int clearResistance(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        ProtectionResistanceSystems.clear(player);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Cleared custom resistance for " + player.method_5477().getString() + "."),
            true
        );
        return 1;
    }

    /**
     * Passes the minimum hearts value unchanged to ProtectionPlayerStateSystems. The argument has
     * a floor of 0 but no upper bound.
     */
    private static int setInvincibility(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        double minimumHearts = DoubleArgumentType.getDouble(context, "minimumHearts");
        ProtectionPlayerStateSystems.setInvincibility(player, minimumHearts);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set invincibility for " + player.method_5477().getString() + " at minimum " + formatNumber(minimumHearts) + " heart(s)."),
            true
        );
        return 1;
    }

    /**
     * Reached from both the "invulnerability" and "invurnability" literals, which share this
     * handler.
     */
    private static int setInvulnerability(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        ProtectionPlayerStateSystems.setInvulnerability(player);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set invulnerability for " + player.method_5477().getString() + "."),
            true
        );
        return 1;
    }

    /**
     * Applies the fixed plot armor preset. The reply text describes the preset, but the values
     * themselves are set by ProtectionPlayerStateSystems.setPlotArmor.
     */
    private static int setPlotArmor(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        ProtectionPlayerStateSystems.setPlotArmor(player);
        context.getSource().method_9226(
            () -> class_2561.method_43470("Set plotarmor for " + player.method_5477().getString() + ": half-heart floor, 50% damage taken, 50% armor damage reduction."),
            true
        );
        return 1;
    }

    /**
     * Reached from the "Plotweakness" and "plotweakness" literals. All three percentages are
     * required and are passed on as percents.
     */
    private static int setPlotWeakness(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        class_3222 player = class_2186.method_9315(context, "player");
        double incomingDamagePercent = DoubleArgumentType.getDouble(context, "incomingDamagePercent");
        double outgoingDamagePercent = DoubleArgumentType.getDouble(context, "outgoingDamagePercent");
        double armorDamagePercent = DoubleArgumentType.getDouble(context, "armorDamagePercent");
        ProtectionPlayerStateSystems.setPlotWeakness(player, incomingDamagePercent, outgoingDamagePercent, armorDamagePercent);
        // The reply shows each percent as a multiplier: 150 gives "x1.500", 50 gives "x0.500" and
        // 100 gives "x1".
        context.getSource().method_9226(
            () -> class_2561.method_43470(
                "Set plotweakness for " + player.method_5477().getString()
                    + ": incoming x" + formatNumber(incomingDamagePercent / 100.0)
                    + ", outgoing x" + formatNumber(outgoingDamagePercent / 100.0)
                    + ", armor x" + formatNumber(armorDamagePercent / 100.0)
                    + "."
            ),
            true
        );
        return 1;
    }

    /**
     * Form without a player argument, which targets the command's own source player.
     */
    private static int removeOwnPlayerState(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return removePlayerState(context, context.getSource().method_9207());
    }

    /**
     * Form with a player argument, which targets the named player.
     */
    private static int removePlayerState(CommandContext<class_2168> context) throws com.mojang.brigadier.exceptions.CommandSyntaxException {
        return removePlayerState(context, class_2186.method_9315(context, "player"));
    }

    /**
     * Shared body for both remove forms. The reply always includes the player's state after
     * removal from describe, whether or not anything was removed.
     */
    private static int removePlayerState(CommandContext<class_2168> context, class_3222 player) {
        String thing = com.mojang.brigadier.arguments.StringArgumentType.getString(context, "thing");
        // The outcome decides both the reply wording and the result: 1 when something was removed,
        // 0 when nothing was.
        boolean removed = removeProtectionThing(player, thing);
        context.getSource().method_9226(() -> class_2561.method_43470((removed ? "Removed " : "Could not remove ") + thing + " for " + player.method_5477().getString() + ". Current: " + ProtectionPlayerStateSystems.describe(player)), true);
        return removed ? 1 : 0;
    }

    /**
     * Resistance lives in ProtectionResistanceSystems, while the other states live in
     * ProtectionPlayerStateSystems, so "resistance" and "all" are handled here and every other
     * word is handed to ProtectionPlayerStateSystems.remove.
     */
    private static boolean removeProtectionThing(class_3222 player, String thing) {
        // Lower-cased with Locale.ROOT so that "Resistance" or "ALL" match regardless of the
        // server's default locale.
        String normalized = thing.toLowerCase(Locale.ROOT);
        if (normalized.equals("resistance")) {
            // Presence is checked before clearing, because clear returns nothing and the result
            // must say whether resistance existed.
            boolean hadResistance = ProtectionResistanceSystems.has(player);
            ProtectionResistanceSystems.clear(player);
            return hadResistance;
        }
        // "all" clears resistance here and then lets the player-state system remove its own
        // states.
        if (normalized.equals("all")) {
            boolean hadResistance = ProtectionResistanceSystems.has(player);
            ProtectionResistanceSystems.clear(player);
            // remove is the left operand, so it always runs. If hadResistance came first, a true
            // value would skip it. The original text of thing is passed, not the lower-cased copy.
            return ProtectionPlayerStateSystems.remove(player, thing) || hadResistance;
        }
        return ProtectionPlayerStateSystems.remove(player, thing);
    }

    // True when the named optional argument was given on the command line.
    private static boolean hasArgument(CommandContext<class_2168> context, String name) {
        // Scans the parsed node chain for a node with this name, which avoids Brigadier's
        // IllegalArgumentException for an absent argument. Any node with the same name anywhere in
        // the chain counts as a match.
        return context.getNodes().stream().anyMatch(node -> node.getNode().getName().equals(name));
    }

    /**
     * Formats a percent for display. Whole values print as integers, and others print with two
     * decimals under Locale.ROOT so the decimal separator is always a dot.
     */
    private static String formatPercent(double percent) {
        // A value equal to its own rounding has no fractional part, e.g. 75.0 gives "75%".
        if (percent == Math.rint(percent)) {
            return Integer.toString((int) percent) + "%";
        }

        // "%.2f%%" adds a literal percent sign, e.g. 12.5 gives "12.50%".
        return String.format(Locale.ROOT, "%.2f%%", percent);
    }

    /**
     * Like formatPercent but with no sign and three decimals, e.g. 0.85 gives "0.850" and 3.0
     * gives "3".
     */
    private static String formatNumber(double value) {
        // The whole-number test uses Math.rint, so only values with no fraction take the integer
        // branch.
        if (value == Math.rint(value)) {
            return Integer.toString((int) value);
        }

        // Locale.ROOT keeps the decimal point the same whatever the server's default locale is.
        return String.format(Locale.ROOT, "%.3f", value);
    }
}
