/*
 * Builds the /protection command tree for Brigadier through Fabric's CommandRegistrationCallback
 * and holds the handler for each branch. A single "version" branch is registered with no
 * requirement. Every other branch is built as one tree and passed through registerAdminTree, which
 * copies that tree's permission predicate onto each subcommand. Handlers read their arguments from
 * the CommandContext, call into the other Protection*, FarLands and economy classes, pass a
 * message to method_9226 or method_9213, and return a count. Shared helpers do four jobs:
 * hasArgument lets one handler serve several node depths with optional arguments; resolveConfigKey
 * turns section plus key into one full key; formatNumber and formatPercent render doubles;
 * resetConfigs reaches the other modules by class name through reflection.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.LongArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.CommandNode;

import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2232;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * Brigadier command tree for /protection. Every subcommand except "version" sits behind one
 * permission check, put on each subcommand, and each handler returns the count of things it acted on.
 */
public final class ProtectionCommands
{
	/**
	 * Suggestions for "remove <thing>". The argument is a free word, so any text reaches
	 * removeProtectionThing. That method handles "resistance" and "all" itself and passes every
	 * other word on to ProtectionPlayerStateSystems.remove.
	 */
	private static final String[] REMOVE_SUGGESTIONS = {
			"invincibility",
			"invulnerability",
			"invurnability",
			"plotarmor",
			"plotweakness",
			"resistance",
			"all"
	};

	/**
	 * All members are static, so the class is never instantiated.
	 */
	private ProtectionCommands()
	{
	}

	/**
	 * Registers an admin tree under its root literal. The host merges it into a root registered
	 * earlier and keeps that root's requirement, so the tree's requirement is put on each of its
	 * subcommands instead.
	 */
	static void registerAdminTree(CommandDispatcher<class_2168> dispatcher, LiteralArgumentBuilder<class_2168> tree)
	{
		// The new root is built from the literal name alone, so the tree's own requirement is not
		// copied onto it; after the merge, the root keeps the requirement of the node registered
		// earlier.
		LiteralArgumentBuilder<class_2168> root = class_2170.method_9247(tree.getLiteral());
		for (CommandNode<class_2168> child : tree.getArguments())
		{
			// createBuilder carries over the child's command and requirement, and requires then
			// replaces that requirement with the tree predicate ANDed with the child's own. For
			// "Pvpserver", which already has the same check, the check is simply run twice.
			ArgumentBuilder<class_2168, ?> guarded = child.createBuilder().requires(tree.getRequirement().and(child.getRequirement()));
			// createBuilder does not bring the child's children along, so each grandchild is
			// reattached here; without this line, only the bare subcommand literals would survive,
			// with no arguments under them.
			child.getChildren().forEach(guarded::then);
			root.then(guarded);
		}
		// Registering a literal whose name already exists merges its children into the existing
		// node, so this call must come after the unguarded "version" registration that creates the
		// root.
		dispatcher.register(root);
	}

	public static void register()
	{
		// The lambda runs on every command registration event, so the whole tree is rebuilt each
		// time a dispatcher is populated; nothing here keeps state between runs.
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			// Available without a permission check
			dispatcher.register(class_2170.method_9247("protection").then(class_2170.method_9247("version").executes(ProtectionCommands::showVersion)));

			// This second registration of the same "protection" literal merges into the node
			// registered above, which keeps its own (empty) requirement; registerAdminTree puts the
			// requires predicate on each subcommand of this tree, while "version" stays unguarded.
			registerAdminTree(dispatcher, class_2170.method_9247("protection")
					.requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
					.then(class_2170.method_9247("reset")
							.executes(ctx -> resetConfigs(ctx.getSource(), "all"))
							.then(class_2170.method_9244("target", StringArgumentType.word())
									.suggests((context, builder) -> class_2172.method_9265(java.util.List.of("all", "config", "prices", "stock", "home", "combatlog", "rtp", "grace"), builder))
									.executes(ctx -> resetConfigs(ctx.getSource(), StringArgumentType.getString(ctx, "target")))))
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
					.then(class_2170.method_9247("formula")
							.executes(ProtectionCommands::showFormula))
					.then(class_2170.method_9247("debug")
							.executes(ctx -> {
								// The bare "debug" flips the flag once; the new value is captured
								// in now, so the message reports what was set even if the flag is
								// read again later.
								boolean now = !ProtectionDebug.isEnabled();
								ProtectionDebug.setEnabled(now);
								ctx.getSource().method_9226(() -> class_2561.method_43470("Protection debug: " + (now ? "ON" : "OFF")), true);
								return 1;
							})
							.then(class_2170.method_9247("on").executes(ctx -> {
								// The "on" and "off" literals set the flag outright whatever its
								// current state, so running "debug on" twice leaves it on.
								ProtectionDebug.setEnabled(true);
								ctx.getSource().method_9226(() -> class_2561.method_43470("Protection debug: ON"), true);
								return 1;
							}))
							.then(class_2170.method_9247("off").executes(ctx -> {
								ProtectionDebug.setEnabled(false);
								ctx.getSource().method_9226(() -> class_2561.method_43470("Protection debug: OFF"), true);
								return 1;
							})))
					.then(class_2170.method_9247("Pvpserver")
							.requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
							.executes(ctx -> togglePvpServer(ctx.getSource(), null))
							.then(class_2170.method_9247("on").executes(ctx -> togglePvpServer(ctx.getSource(), true)))
							.then(class_2170.method_9247("off").executes(ctx -> togglePvpServer(ctx.getSource(), false)))
							.then(class_2170.method_9247("status").executes(ctx -> togglePvpServer(ctx.getSource(), ProtectionConfig.pvpServerEnabled()))))
					.then(class_2170.method_9247("pvpserver")
							.requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
							.executes(ctx -> togglePvpServer(ctx.getSource(), null))
							.then(class_2170.method_9247("on").executes(ctx -> togglePvpServer(ctx.getSource(), true)))
							.then(class_2170.method_9247("off").executes(ctx -> togglePvpServer(ctx.getSource(), false))))
					.then(class_2170.method_9247("config")
							.then(class_2170.method_9247("list")
									.executes(ProtectionCommands::listConfig)
									.then(class_2170.method_9244("section", StringArgumentType.word())
											.suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.sections(), builder))
											.executes(ProtectionCommands::listConfigSection)))
							.then(class_2170.method_9247("reload")
									.executes(ProtectionCommands::reloadConfig))
							.then(class_2170.method_9247("get")
									.then(class_2170.method_9244("section", StringArgumentType.word())
											.suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.sections(), builder))
											.then(class_2170.method_9244("key", StringArgumentType.word())
													.suggests(ProtectionCommands::suggestConfigKeysInSection)
													.executes(ProtectionCommands::getConfig))))
							.then(class_2170.method_9247("set")
									.then(class_2170.method_9244("section", StringArgumentType.word())
											.suggests((context, builder) -> class_2172.method_9265(ProtectionConfig.sections(), builder))
											.then(class_2170.method_9244("key", StringArgumentType.word())
													.suggests(ProtectionCommands::suggestConfigKeysInSection)
													.then(class_2170.method_9244("value", StringArgumentType.greedyString())
															.suggests(ProtectionCommands::suggestConfigValue)
															.executes(ProtectionCommands::setConfig)))))
							.then(class_2170.method_9247("farlandsbots")
									.executes(ctx -> {
										// Lists only the key names of the farlandsbots section and
										// changes nothing; the current values come from "config
										// list farlandsbots", which listConfigSection handles as a
										// special case.
										ctx.getSource().method_9226(() -> class_2561.method_43470("farlands" + "bots: enabled, kitTier, kitCommand, mafiaSplashInvis - use config get/set/list").method_27692(class_124.field_1075), false);
										return 1;
									}))
							.then(class_2170.method_9247("price")
									.then(class_2170.method_9247("get")
											.then(class_2170.method_9244("id", class_2232.method_9441())
													.suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
													.executes(ProtectionCommands::getPrice)))
									.then(class_2170.method_9247("set")
											.then(class_2170.method_9244("id", class_2232.method_9441())
													.suggests((context, builder) -> class_2172.method_9265(ProtectionPriceRegistry.ids(), builder))
													.then(class_2170.method_9244("buy", LongArgumentType.longArg(0))
															.then(class_2170.method_9244("sell", LongArgumentType.longArg(0))
																	.executes(ProtectionCommands::setPrice)
																	.then(class_2170.method_9244("stack", IntegerArgumentType.integer(1, 36 * 64))
																			.executes(ProtectionCommands::setPrice)
																			.then(class_2170.method_9244("category", StringArgumentType.word())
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
									.then(class_2170.method_9244("damageTakenPercent", DoubleArgumentType.doubleArg(0.0D))
											.executes(ProtectionCommands::setResistance)
											.then(class_2170.method_9244("armorDamageReductionPercent", DoubleArgumentType.doubleArg(0.0D))
													.executes(ProtectionCommands::setResistance)))))
					.then(class_2170.method_9247("invincibility")
							.then(class_2170.method_9244("player", class_2186.method_9305())
									.then(class_2170.method_9244("minimumHearts", DoubleArgumentType.doubleArg(0.0D))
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
									.then(class_2170.method_9244("incomingDamagePercent", DoubleArgumentType.doubleArg(0.0D))
											.then(class_2170.method_9244("outgoingDamagePercent", DoubleArgumentType.doubleArg(0.0D))
													.then(class_2170.method_9244("armorDamagePercent", DoubleArgumentType.doubleArg(0.0D))
															.executes(ProtectionCommands::setPlotWeakness))))))
					.then(class_2170.method_9247("plotweakness")
							.then(class_2170.method_9244("player", class_2186.method_9305())
									.then(class_2170.method_9244("incomingDamagePercent", DoubleArgumentType.doubleArg(0.0D))
											.then(class_2170.method_9244("outgoingDamagePercent", DoubleArgumentType.doubleArg(0.0D))
													.then(class_2170.method_9244("armorDamagePercent", DoubleArgumentType.doubleArg(0.0D))
															.executes(ProtectionCommands::setPlotWeakness))))))
					.then(class_2170.method_9247("remove")
							.then(class_2170.method_9244("thing", StringArgumentType.word())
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
									.then(class_2170.method_9244("name", StringArgumentType.word())
											.executes(ProtectionCommands::spawnFarlandsBotAmount)))
							.then(class_2170.method_9244("type", StringArgumentType.word())
									.suggests((context, builder) -> class_2172.method_9253(new String[]{"farlands", "Mafia"}, builder))
									.executes(ProtectionCommands::spawnBot)
									.then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 10))
											.executes(ProtectionCommands::spawnBot)
											.then(class_2170.method_9244("name", StringArgumentType.word())
													.executes(ProtectionCommands::spawnBot))))));
		});
	}

	/**
	 * Resolves the "targets" selector to a collection of players, builds one book at the given
	 * level (already limited to 1..255 by the argument type), and hands each player
	 * book.method_7972() in turn. The returned count is the number of matched players; for
	 * example, a selector matching three players returns 3.
	 */
	private static int giveArmorDrainBook(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		Collection<class_3222> targets = class_2186.method_9312(context, "targets");
		int level = IntegerArgumentType.getInteger(context, "level");
		class_1799 book = ProtectionItemSystems.createArmorDrainBook(level);

		// The book is built once before the loop, and each player receives the value from
		// method_7972 on that shared book, not the book itself.
		for (class_3222 player : targets) {
			player.method_64399(book.method_7972());
		}

		context.getSource().method_9226(() -> class_2561.method_43470("Gave Armor Drain " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."), true);
		return targets.size();
	}

	/**
	 * Same flow as giveArmorDrainBook, using the Fragility book factory; the level is shown in the
	 * message through toRoman.
	 */
	private static int giveFragilityBook(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		Collection<class_3222> targets = class_2186.method_9312(context, "targets");
		int level = IntegerArgumentType.getInteger(context, "level");
		class_1799 book = ProtectionItemSystems.createFragilityBook(level);

		for (class_3222 player : targets) {
			player.method_64399(book.method_7972());
		}

		context.getSource().method_9226(() -> class_2561.method_43470("Gave Fragility " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."), true);
		return targets.size();
	}

	/**
	 * Same flow as the other book givers, using the Life Sacrifice book factory; the result is the
	 * target count, not the number of books given.
	 */
	private static int giveLifeSacrificeBook(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		Collection<class_3222> targets = class_2186.method_9312(context, "targets");
		int level = IntegerArgumentType.getInteger(context, "level");
		class_1799 book = ProtectionItemSystems.createLifeSacrificeBook(level);

		for (class_3222 player : targets) {
			player.method_64399(book.method_7972());
		}

		context.getSource().method_9226(() -> class_2561.method_43470("Gave Life Sacrifice " + ProtectionItemSystems.toRoman(level) + " book to " + targets.size() + " player(s)."), true);
		return targets.size();
	}

	/**
	 * Reached from both "inspect" and "buffedit inspect". Reads the stack from method_6047 of the
	 * executing player (method_9207) and makes no changes. All eight values are read into locals
	 * first, so the message lambda only joins values that are already fixed.
	 */
	private static int inspectHeldItem(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int upgradeLevel = ProtectionItemSystems.getNetheriteUpgradeLevel(stack);
		int armorUpgradeLevel = ProtectionItemSystems.getArmorSmithingUpgradeLevel(stack);
		int effectiveArmorUpgradeLevel = ProtectionItemSystems.getEffectiveArmorUpgradeCount(stack);
		int trimUpgradeLevel = ProtectionItemSystems.getArmorTrimUpgradeBonus(stack);
		boolean farlandsProtectionUpgrade = ProtectionItemSystems.hasFarLandsProtectionUpgrade(stack);
		int armorDrainLevel = ProtectionItemSystems.getArmorDrainLevel(stack);
		int fragilityLevel = ProtectionItemSystems.getFragilityLevel(stack);
		int lifeSacrificeLevel = ProtectionItemSystems.getLifeSacrificeLevel(stack);

		context.getSource().method_9226(() -> class_2561.method_43470(
				"Held item: " + stack.method_7964().getString()
						+ " | netherite_upgrade=" + upgradeLevel
						+ " | armor_upgrade=" + armorUpgradeLevel
						+ " | trim_upgrade=" + trimUpgradeLevel
						+ " | effective_armor_upgrade=" + effectiveArmorUpgradeLevel
						+ " | farlands_protection_upgrade=" + farlandsProtectionUpgrade
						+ " | armor_drain=" + armorDrainLevel
						+ " | fragility=" + fragilityLevel
						+ " | life_sacrifice=" + lifeSacrificeLevel
		), false);
		return 1;
	}

	/**
	 * Prints the formula text with the current config values put in; the damage math itself lives
	 * elsewhere. For example, with a general multiplier of 0.9 and an effective level of 3, 10
	 * damage would be 10 * 0.9^3 = 7.29. The effectiveness fractions are multiplied by 100, so 0.5
	 * prints as "50".
	 */
	private static int showFormula(CommandContext<class_2168> context)
	{
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Protection formula: final = damage * "
						+ formatNumber(ProtectionConfig.generalProtectionMultiplier())
						+ "^(effective Protection level). General Protection effectiveness: normal 100%, explosions "
						+ formatNumber(ProtectionConfig.explosionProtectionEffectiveness() * 100.0D)
						+ "%, fire "
						+ formatNumber(ProtectionConfig.fireProtectionEffectiveness() * 100.0D)
						+ "%, projectiles "
						+ formatNumber(ProtectionConfig.projectileProtectionEffectiveness() * 100.0D)
						+ "%. Fire/Blast/Projectile Protection: final = damage * "
						+ formatNumber(ProtectionConfig.specializedProtectionMultiplier())
						+ "^(matching specialized level). High reductions round remaining damage at 99%=0.1, 99.9%=0.01, 99.99%=0.001, never full immunity."
		), false);
		return 1;
	}

	/**
	 * The only handler outside the admin tree, so any source can run it.
	 */
	private static int showVersion(CommandContext<class_2168> context)
	{
		context.getSource().method_9226(() -> class_2561.method_43470("Protection Overhaul v" + Protectionmod.VERSION + " (server-side)").method_27692(class_124.field_1065), false);
		return 1;
	}

	/**
	 * A null force flips the current mode. True or false sets it directly. The "status" literal
	 * passes the current mode, so it only reports it.
	 */
	private static int togglePvpServer(class_2168 source, Boolean force)
	{
		// For example, when the mode is on: a null force gives next = false; force true keeps it
		// true; the "status" branch passes the current value, so it writes the same value back.
		boolean next;
		if (force == null) {
			next = !ProtectionConfig.pvpServerEnabled();
		} else {
			next = force;
		}
		ProtectionConfig.setPvpServerEnabled(next);
		// The mode is read back after the setter runs, so the message and the detail lines reflect
		// whatever the config holds afterward, not the requested value.
		boolean on = ProtectionConfig.pvpServerEnabled();
		source.method_9226(() -> class_2561.method_43470("PvP server mode: " + (on ? "ON" : "OFF"))
				.method_27692(on ? class_124.field_1061 : class_124.field_1060), true);
		// The per-feature disable flags are listed only when the mode ends up on. The lowercase
		// "pvpserver" branch has no "status" literal; only "Pvpserver" does.
		if (on) {
			source.method_9226(() -> class_2561.method_43470("Active disables (configurable under /protection config set pvpserver ...):").method_27692(class_124.field_1080), false);
			source.method_9226(() -> class_2561.method_43470(
							"  spawnPvp=" + ProtectionConfig.pvpDisableSpawnPvp()
									+ " spawnDamage=" + ProtectionConfig.pvpDisableSpawnDamage()
									+ " infuse=" + ProtectionConfig.pvpDisableInfuse()
									+ " lifesteal=" + ProtectionConfig.pvpDisableLifesteal()),
					false);
		}
		return 1;
	}

	/**
	 * Sends one line per section between a header and two fixed help lines, and returns the number
	 * of sections.
	 */
	private static int listConfig(CommandContext<class_2168> context)
	{
		context.getSource().method_9226(() -> class_2561.method_43470("Config sections (use /protection config list <section>):"), false);
		for (String section : ProtectionConfig.sections()) {
			context.getSource().method_9226(() -> class_2561.method_43470(" \u2022 " + section), false);
		}
		context.getSource().method_9226(() -> class_2561.method_43470("Get: /protection config get <key>  Set: /protection config set <key> <value>"), false);
		context.getSource().method_9226(() -> class_2561.method_43470("Also: config/protection/rtp.json, combat_log.json, grace.json, shop stock files"), false);
		return ProtectionConfig.sections().size();
	}

	private static int listConfigSection(CommandContext<class_2168> context)
	{
		String section = StringArgumentType.getString(context, "section");
		// The farlandsbots and prices sections are matched case-insensitively and answered before
		// the generic key lookup, so they never reach keysForSection.
		if (section.equalsIgnoreCase("farlands" + "bots")) {
			context.getSource().method_9226(() -> class_2561.method_43470("Farlands bots (kits only):"), false);
			context.getSource().method_9226(() -> class_2561.method_43470("  enabled=" + ProtectionConfig.farlandsBotsEnabled()), false);
			context.getSource().method_9226(() -> class_2561.method_43470("  kitTier=" + ProtectionConfig.farlandsBotKitTier()), false);
			context.getSource().method_9226(() -> class_2561.method_43470("  kitCommand=" + ProtectionConfig.farlandsBotKitCommand()), false);
			context.getSource().method_9226(() -> class_2561.method_43470("  mafiaSplashInvis=" + ProtectionConfig.farlandsMafiaSplashInvis()), false);
			return 1;
		}
		if (section.equalsIgnoreCase("prices")) {
			context.getSource().method_9226(() -> class_2561.method_43470("Price categories: " + String.join(", ", ProtectionPriceRegistry.categories())), false);
			context.getSource().method_9226(() -> class_2561.method_43470("Edit with /protection config price set <id> <buy> <sell> [stack] [category]."), false);
			// For prices, the result is the number of categories, not the number of price entries.
			return ProtectionPriceRegistry.categories().size();
		}
		// An unknown section is detected only by an empty key list; it sends an error through
		// method_9213 and returns 0.
		List<String> keys = ProtectionConfig.keysForSection(section);
		if (keys.isEmpty()) {
			context.getSource().method_9213(class_2561.method_43470("Unknown config section: " + section));
			return 0;
		}
		context.getSource().method_9226(() -> class_2561.method_43470("Protection config: " + section), false);
		for (String key : keys) {
			// Each value is looked up by the full key exactly as keysForSection returns it, one
			// message per key; the result is the key count.
			String value = ProtectionConfig.getValue(key);
			context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + value), false);
		}
		return keys.size();
	}

	/**
	 * The loads run in order (main config, economy config, prices), and the scoreboard is
	 * refreshed last so that it is built from the freshly loaded values.
	 */
	private static int reloadConfig(CommandContext<class_2168> context)
	{
		ProtectionConfig.load();
		ProtectionEconomyConfig.load();
		ProtectionPriceRegistry.load();
		ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());
		context.getSource().method_9226(() -> class_2561.method_43470("Reloaded protection config, economy config, and prices."), true);
		return 1;
	}

	private static int getConfig(CommandContext<class_2168> context)
	{
		String key = resolveConfigKey(context);
		String value = ProtectionConfig.getValue(key);
		// getValue returning null is the only sign of an unknown key; a known key always prints as
		// "key = value".
		if (value == null) {
			context.getSource().method_9213(class_2561.method_43470("Unknown config key: " + key));
			return 0;
		}
		context.getSource().method_9226(() -> class_2561.method_43470(key + " = " + value), false);
		return 1;
	}

	private static int setConfig(CommandContext<class_2168> context)
	{
		String key = resolveConfigKey(context);
		// The value argument is a greedy string, so it takes the rest of the input, spaces
		// included.
		String value = StringArgumentType.getString(context, "value");
		// setValue reports failure for a bad key or a value it cannot convert; in that case
		// nothing else runs, including the scoreboard refresh.
		if (!ProtectionConfig.setValue(key, value)) {
			context.getSource().method_9213(class_2561.method_43470("Could not set " + key + ". Check the key and value type."));
			return 0;
		}
		ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());
		// The value shown is read back from the config, so it is the stored form and not the raw
		// text that was typed.
		context.getSource().method_9226(() -> class_2561.method_43470("Set " + key + " = " + ProtectionConfig.getValue(key)), true);
		return 1;
	}

	/**
	 * Both parts are trimmed and lowercased. Section "Pvpserver" with key "spawnPvp" becomes
	 * "pvpserver.spawnpvp". A key that already starts with the section, such as
	 * "pvpserver.spawnPvp", is kept as "pvpserver.spawnpvp" and is not prefixed twice.
	 */
	private static String resolveConfigKey(CommandContext<class_2168> context)
	{
		String section = StringArgumentType.getString(context, "section").trim().toLowerCase();
		String key = StringArgumentType.getString(context, "key").trim().toLowerCase();
		if (key.startsWith(section + ".")) {
			return key;
		}
		return section + "." + key;
	}

	private static java.util.concurrent.CompletableFuture<Suggestions> suggestConfigKeysInSection(
			CommandContext<class_2168> context,
			SuggestionsBuilder builder)
	{
		// While suggestions are computed, the section argument may not be parsed yet; getString
		// then throws, and the empty section falls through to keysForSection("").
		String section;
		try {
			section = StringArgumentType.getString(context, "section");
		} catch (Exception ignored) {
			section = "";
		}
		List<String> full = ProtectionConfig.keysForSection(section);
		java.util.List<String> shortKeys = new java.util.ArrayList<>();
		// With an empty section the prefix is empty, and the length test below then keeps every
		// key in full.
		String prefix = section == null ? "" : (section.toLowerCase() + ".");
		for (String k : full) {
			// Strips the section prefix so the suggestions match the short form that
			// resolveConfigKey accepts: "pvpserver.spawnPvp" under section "pvpserver" is
			// suggested as "spawnPvp". Keys outside the prefix are kept whole.
			if (k.toLowerCase().startsWith(prefix) && prefix.length() > 0) {
				shortKeys.add(k.substring(prefix.length()));
			} else {
				shortKeys.add(k);
			}
		}
		return class_2172.method_9265(shortKeys.isEmpty() ? full : shortKeys, builder);
	}

	private static int getPrice(CommandContext<class_2168> context)
	{
		// The parsed id is turned into a string with toString, and both describe and upsertPrice
		// look it up in that form.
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
	 * Serves three node depths: after "sell", after "stack", and after "category". An omitted
	 * stack or category falls back to the existing entry's value, and then to 64 or "misc". For
	 * example, "set x 100 40" on an entry with stack 16 and category food keeps 16 and food; for a
	 * new id, it stores 64 and misc.
	 */
	private static int setPrice(CommandContext<class_2168> context)
	{
		String id = class_2232.method_9443(context, "id").toString();
		long buy = LongArgumentType.getLong(context, "buy");
		long sell = LongArgumentType.getLong(context, "sell");
		// The stack argument is limited to 1..2304, which is 36 * 64.
		int stack = hasArgument(context, "stack") ? IntegerArgumentType.getInteger(context, "stack")
				: ProtectionPriceRegistry.get(id).map(ProtectionPriceRegistry.PriceEntry::stack).orElse(64);
		String category = hasArgument(context, "category") ? StringArgumentType.getString(context, "category")
				: ProtectionPriceRegistry.get(id).map(ProtectionPriceRegistry.PriceEntry::category).orElse("misc");
		if (!ProtectionPriceRegistry.upsertPrice(id, category, stack, buy, sell)) {
			context.getSource().method_9213(class_2561.method_43470("Could not update price entry: " + id));
			return 0;
		}
		context.getSource().method_9226(() -> class_2561.method_43470("Updated price: " + ProtectionPriceRegistry.describe(id)), true);
		return 1;
	}

	private static int setFarlandsBotGear(CommandContext<class_2168> context)
	{
		String type = hasArgument(context, "type") ? StringArgumentType.getString(context, "type") : "farlands";
		String item = StringArgumentType.getString(context, "item");
		int amount = IntegerArgumentType.getInteger(context, "amount");
		ProtectionConfig.setBotGear(type, item, amount);
		String normalized = ProtectionConfig.normalizeItemSpec(item);
		String label = type.equalsIgnoreCase("mafia") ? "Mafia" : "Farlands";
		context.getSource().method_9226(() -> class_2561.method_43470((amount <= 0 ? "Disabled " : "Set ") + normalized + (amount <= 0 ? "" : " = " + amount) + " for " + label + " bots."), true);
		return 1;
	}

	private static int ecoReset(CommandContext<class_2168> context)
	{
		// resetBalances returns the number of saved players it reset; that count is sent in the
		// message and returned as the command result.
		int previous = ProtectionEconomyState.resetBalances(context.getSource().method_9211());
		// Refreshed after the reset so the scoreboard shows the cleared balances.
		ProtectionEconomySystems.updateScoreboard(context.getSource().method_9211());
		context.getSource().method_9226(() -> class_2561.method_43470("Reset economy balances and daily claims for " + previous + " saved player(s)."), true);
		return previous;
	}

	/**
	 * The on/off literal chosen in the tree picks the enabled value; each matched player is set
	 * the same way, and the result is the number of players.
	 */
	private static int setHackAllowance(CommandContext<class_2168> context, boolean enabled) throws CommandSyntaxException
	{
		Collection<class_3222> targets = class_2186.method_9312(context, "targets");
		for (class_3222 player : targets) {
			ProtectionHackSystems.set(player, enabled);
		}
		context.getSource().method_9226(() -> class_2561.method_43470("Set hack allowance " + (enabled ? "on" : "off") + " for " + targets.size() + " player(s)."), true);
		return targets.size();
	}

	/**
	 * Serves the "type" branch at three depths. An omitted amount defaults to 1 and an omitted
	 * name is passed as null. The type is a free word; "farlands" and "Mafia" are only
	 * suggestions. FarLandsSystems.spawnBot's result is returned unchanged.
	 */
	private static int spawnBot(CommandContext<class_2168> context)
	{
		String type = StringArgumentType.getString(context, "type");
		int amount = hasArgument(context, "amount") ? IntegerArgumentType.getInteger(context, "amount") : 1;
		String name = hasArgument(context, "name") ? StringArgumentType.getString(context, "name") : null;
		return FarLandsSystems.spawnBot(context.getSource(), type, amount, name);
	}

	/**
	 * Serves the branch where the amount comes straight after "spawn.bot"; here the type is always
	 * "farlands".
	 */
	private static int spawnFarlandsBotAmount(CommandContext<class_2168> context)
	{
		int amount = IntegerArgumentType.getInteger(context, "amount");
		String name = hasArgument(context, "name") ? StringArgumentType.getString(context, "name") : null;
		return FarLandsSystems.spawnBot(context.getSource(), "farlands", amount, name);
	}

	private static java.util.concurrent.CompletableFuture<Suggestions> suggestConfigValue(
			CommandContext<class_2168> context,
			SuggestionsBuilder builder
	)
	{
		try {
			// resolveConfigKey throws while section or key is still unparsed; the catch below
			// absorbs that, so the builder is still returned, possibly with no suggestions.
			String fullKey = resolveConfigKey(context);
			String current = ProtectionConfig.getValue(fullKey);
			// The current value is offered first, except when it is null, blank, or the text
			// "unknown".
			if (current != null && !current.isBlank() && !current.equalsIgnoreCase("unknown")) {
				builder.suggest(current);
			}
			String lower = fullKey.toLowerCase();
			// Boolean hints are chosen by substring match on the lowercased full key. For example,
			// "pvpserver.spawnpvp" matches through "pvpserver". A key ending in "damage" only
			// matches if it also contains "double".
			if (lower.contains("enable") || lower.contains("disable") || (lower.endsWith("damage") && lower.contains("double")) || lower.contains("mobdouble") || lower.contains("trueblack") || lower.contains("pvpserver")) {
				builder.suggest("true");
				builder.suggest("false");
			}
		} catch (Exception ignored) {
		}
		return builder.buildFuture();
	}

	/**
	 * Works on the stack object returned by method_6047 of the executing player, changing it in
	 * place; nothing is written back to the player afterward.
	 */
	private static int clearHeldItemBuffs(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		ProtectionItemSystems.clearEditableUpgrades(stack);
		context.getSource().method_9226(() -> class_2561.method_43470("Cleared editable protection upgrades from held item."), true);
		return 1;
	}

	/**
	 * The level has a lower bound of 0 and no upper bound, unlike the other buffedit levels, which
	 * stop at 255. The message reads the level back from the stack, so it shows what the setter
	 * stored.
	 */
	private static int setHeldToolLevel(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int level = IntegerArgumentType.getInteger(context, "level");
		ProtectionItemSystems.setNetheriteUpgradeLevel(stack, level);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item tool upgrade level to " + ProtectionItemSystems.getNetheriteUpgradeLevel(stack) + "."), true);
		return 1;
	}

	/**
	 * Same held-stack flow as setHeldToolLevel, with the armor smithing level limited to 0..255 by
	 * the argument type.
	 */
	private static int setHeldArmorLevel(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int level = IntegerArgumentType.getInteger(context, "level");
		ProtectionItemSystems.setArmorSmithingUpgradeLevel(stack, level);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item armor upgrade level to " + ProtectionItemSystems.getArmorSmithingUpgradeLevel(stack) + "."), true);
		return 1;
	}

	/**
	 * Sets the Armor Drain level on the held stack; level 0 is accepted by the argument. The level
	 * shown is read back afterward.
	 */
	private static int setHeldArmorDrainLevel(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int level = IntegerArgumentType.getInteger(context, "level");
		ProtectionItemSystems.setArmorDrainLevel(stack, level);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item Armor Drain level to " + ProtectionItemSystems.getArmorDrainLevel(stack) + "."), true);
		return 1;
	}

	/**
	 * Held-stack Fragility setter that follows the same read-back pattern as the other buffedit
	 * handlers.
	 */
	private static int setHeldFragilityLevel(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int level = IntegerArgumentType.getInteger(context, "level");
		ProtectionItemSystems.setFragilityLevel(stack, level);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item Fragility level to " + ProtectionItemSystems.getFragilityLevel(stack) + "."), true);
		return 1;
	}

	/**
	 * Held-stack Life Sacrifice setter that follows the same read-back pattern as the other
	 * buffedit handlers.
	 */
	private static int setHeldLifeSacrificeLevel(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		int level = IntegerArgumentType.getInteger(context, "level");
		ProtectionItemSystems.setLifeSacrificeLevel(stack, level);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item Life Sacrifice level to " + ProtectionItemSystems.getLifeSacrificeLevel(stack) + "."), true);
		return 1;
	}

	/**
	 * Turns the farlands protection flag on the held stack on or off, then reports the flag as
	 * read back from the stack.
	 */
	private static int setHeldFarlandsProtection(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = context.getSource().method_9207();
		class_1799 stack = player.method_6047();
		boolean enabled = BoolArgumentType.getBool(context, "enabled");
		ProtectionItemSystems.setFarLandsProtectionUpgrade(stack, enabled);
		context.getSource().method_9226(() -> class_2561.method_43470("Set held item farlands protection upgrade to " + ProtectionItemSystems.hasFarLandsProtectionUpgrade(stack) + "."), true);
		return 1;
	}

	private static int setResistance(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = class_2186.method_9315(context, "player");
		double damageTakenPercent = DoubleArgumentType.getDouble(context, "damageTakenPercent");
		// Serves two depths; when no armor percent is given, null is passed and
		// ProtectionResistanceSystems.set decides what happens to that value.
		Double armorDamageReductionPercent = hasArgument(context, "armorDamageReductionPercent")
				? DoubleArgumentType.getDouble(context, "armorDamageReductionPercent")
				: null;

		ProtectionResistanceSystems.set(player, damageTakenPercent, armorDamageReductionPercent);
		// Both percentages are read back after set, so the message shows the stored values;
		// formatPercent prints 50.0 as "50%" and 12.5 as "12.50%".
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Set " + player.method_5477().getString()
						+ " resistance: takes " + formatPercent(ProtectionResistanceSystems.getDamageTakenPercent(player))
						+ " damage, armor damage reduction " + formatPercent(ProtectionResistanceSystems.getArmorDamageReductionPercent(player)) + "."
		), true);
		return 1;
	}

	private static int clearResistance(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		// Clears the resistance unconditionally; unlike removeProtectionThing, it does not check
		// first whether any was set, and it always returns 1.
		class_3222 player = class_2186.method_9315(context, "player");
		ProtectionResistanceSystems.clear(player);
		context.getSource().method_9226(() -> class_2561.method_43470("Cleared custom resistance for " + player.method_5477().getString() + "."), true);
		return 1;
	}

	private static int setInvincibility(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = class_2186.method_9315(context, "player");
		// The minimum is a double of 0 or more; formatNumber prints 2.0 as "2" and 0.5 as "0.500".
		double minimumHearts = DoubleArgumentType.getDouble(context, "minimumHearts");
		ProtectionPlayerStateSystems.setInvincibility(player, minimumHearts);
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Set invincibility for " + player.method_5477().getString()
						+ " at minimum " + formatNumber(minimumHearts) + " heart(s)."
		), true);
		return 1;
	}

	/**
	 * Both the "invulnerability" literal and the "invurnability" literal route here.
	 */
	private static int setInvulnerability(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = class_2186.method_9315(context, "player");
		ProtectionPlayerStateSystems.setInvulnerability(player);
		context.getSource().method_9226(() -> class_2561.method_43470("Set invulnerability for " + player.method_5477().getString() + "."), true);
		return 1;
	}

	private static int setPlotArmor(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = class_2186.method_9315(context, "player");
		ProtectionPlayerStateSystems.setPlotArmor(player);
		// The figures in this message are fixed text and are not read from what setPlotArmor
		// stored.
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Set plotarmor for " + player.method_5477().getString()
						+ ": half-heart floor, 50% damage taken, 50% armor damage reduction."
		), true);
		return 1;
	}

	/**
	 * Both "Plotweakness" and "plotweakness" route here, because Brigadier literals are
	 * case-sensitive. The percentages are shown as multipliers: 150 gives "x1.500", 200 gives "x2"
	 * and 50 gives "x0.500".
	 */
	private static int setPlotWeakness(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		class_3222 player = class_2186.method_9315(context, "player");
		double incomingDamagePercent = DoubleArgumentType.getDouble(context, "incomingDamagePercent");
		double outgoingDamagePercent = DoubleArgumentType.getDouble(context, "outgoingDamagePercent");
		double armorDamagePercent = DoubleArgumentType.getDouble(context, "armorDamagePercent");

		ProtectionPlayerStateSystems.setPlotWeakness(player, incomingDamagePercent, outgoingDamagePercent, armorDamagePercent);
		context.getSource().method_9226(() -> class_2561.method_43470(
				"Set plotweakness for " + player.method_5477().getString()
						+ ": incoming x" + formatNumber(incomingDamagePercent / 100.0D)
						+ ", outgoing x" + formatNumber(outgoingDamagePercent / 100.0D)
						+ ", armor x" + formatNumber(armorDamagePercent / 100.0D) + "."
		), true);
		return 1;
	}

	private static int removeOwnPlayerState(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		// With no player argument, the executing player from method_9207 is the target.
		return removePlayerState(context, context.getSource().method_9207());
	}

	private static int removePlayerState(CommandContext<class_2168> context) throws CommandSyntaxException
	{
		// With a player argument, the selector is resolved to exactly one player through
		// method_9315.
		return removePlayerState(context, class_2186.method_9315(context, "player"));
	}

	private static int removePlayerState(CommandContext<class_2168> context, class_3222 player)
	{
		// The message always sends, on success or failure, and ends with describe(player) taken
		// after the removal, so it shows what state remains; the result is 1 or 0.
		String thing = StringArgumentType.getString(context, "thing");
		boolean removed = removeProtectionThing(player, thing);
		context.getSource().method_9226(() -> class_2561.method_43470(
				(removed ? "Removed " : "Could not remove ") + thing + " for " + player.method_5477().getString()
						+ ". Current: " + ProtectionPlayerStateSystems.describe(player)
		), true);
		return removed ? 1 : 0;
	}

	private static boolean removeProtectionThing(class_3222 player, String thing)
	{
		// Lowercased with Locale.ROOT only for the two local checks; the text handed to
		// ProtectionPlayerStateSystems.remove is the original thing.
		String normalized = thing.toLowerCase(java.util.Locale.ROOT);
		if (normalized.equals("resistance")) {
			// The state is checked before clearing, so the result tells whether anything was
			// removed rather than whether clear ran.
			boolean hadResistance = ProtectionResistanceSystems.has(player);
			ProtectionResistanceSystems.clear(player);
			return hadResistance;
		}

		if (normalized.equals("all")) {
			boolean hadResistance = ProtectionResistanceSystems.has(player);
			ProtectionResistanceSystems.clear(player);
			// remove is the left operand of ||, so it always runs even when resistance was
			// present; swapping the operands would skip it whenever hadResistance is true.
			return ProtectionPlayerStateSystems.remove(player, thing) || hadResistance;
		}

		return ProtectionPlayerStateSystems.remove(player, thing);
	}

	// True when an argument node with this name was parsed for the command
	private static boolean hasArgument(CommandContext<class_2168> context, String name)
	{
		// For example, after "config price set <id> <buy> <sell>" the parsed nodes end at "sell",
		// so hasArgument(context, "stack") is false.
		return context.getNodes().stream().anyMatch(node -> node.getNode().getName().equals(name));
	}

	private static String formatPercent(double percent)
	{
		// A whole value such as 50.0 prints as "50%"; any other value prints with two decimals in
		// the root locale, such as "33.33%".
		if (percent == Math.rint(percent)) {
			return Integer.toString((int) percent) + "%";
		}

		return String.format(java.util.Locale.ROOT, "%.2f%%", percent);
	}

	private static String formatNumber(double value)
	{
		// A whole value such as 4.0 prints as "4"; any other value prints with three decimals in
		// the root locale, so 0.96 becomes "0.960" on every server locale.
		if (value == Math.rint(value)) {
			return Integer.toString((int) value);
		}

		return String.format(java.util.Locale.ROOT, "%.3f", value);
	}

	/**
	 * Reloads the main config no matter which target is given. For a known target it runs only the
	 * module that was named, or every listed module for "all". An unknown target still reloads the config
	 * and still reports "Reset".
	 */
	private static int resetConfigs(class_2168 source, String target)
	{
		// A null target counts as "all", and the target is lowercased, so "Prices" behaves like
		// "prices".
		String t = target == null ? "all" : target.toLowerCase();
		// Reload the main config; failures are ignored
		try { ProtectionConfig.load(); } catch (Throwable ignored) {}
		// Reset other modules through reflection where the class and method exist
		if (t.equals("all") || t.equals("config") || t.equals("prices") || t.equals("stock") || t.equals("home") || t.equals("combatlog") || t.equals("rtp") || t.equals("grace")) {
			// classes[i] belongs to modules[i] by position, so both arrays must stay the same
			// length and the same order; the "config" target passes the check above but matches no
			// module, so only the main config reload runs for it.
			String[] classes = new String[] {
					"com.Melrivio.Mod.ProtectionPriceRegistry",
					"com.Melrivio.Mod.ProtectionShopStockSystems",
					"com.Melrivio.Mod.ProtectionHomeSystems",
					"com.Melrivio.Mod.ProtectionCombatLogSystems",
					"com.Melrivio.Mod.ProtectionRtpSystems",
					"com.Melrivio.Mod.ProtectionGraceSystems"
			};
			String[] modules = new String[] {"prices", "stock", "home", "combatlog", "rtp", "grace"};
			for (int i = 0; i < classes.length; i++) {
				String c = classes[i];
				// With "all" every module is tried; otherwise only the one whose name equals the
				// target.
				if (!t.equals("all") && !t.equals(modules[i])) {
					continue;
				}
				try {
					// A class that cannot be found is skipped in silence, and the loop moves on to
					// the next module.
					Class<?> clazz = Class.forName(c);
					// invoke the first of 'reload', 'load', 'resetStocks', 'reset' that succeeds
					String[] methodNames = new String[] {"reload", "load", "resetStocks", "reset"};
					for (String m : methodNames) {
						try {
							// getMethod finds only public methods with no parameters, and invoke
							// with a null receiver works only for static ones, so other shapes
							// fail and the next name is tried.
							java.lang.reflect.Method mh = clazz.getMethod(m);
							mh.invoke(null);
							// The break comes after a successful invoke, so a class with both
							// reload and load runs only reload.
							break;
						} catch (Throwable ignored) {}
					}
				} catch (Throwable ignored) {}
			}
		}
		// The message reports the lowercased target even when no module matched or every
		// reflective call failed, and the result is always 1.
		source.method_9226(() -> class_2561.method_43470("Reset: " + t), true);
		return 1;
	}
}
