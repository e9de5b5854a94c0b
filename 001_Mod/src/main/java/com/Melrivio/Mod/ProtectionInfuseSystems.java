/*
 * Runs a server-side system of bindable infuse effects. Players get effect bottles by crafting, by
 * an operator's give command or from finished rituals, then right-click a bottle to bind it, up to
 * two per player. Bound effects give passive effects every 20th server tick and an on-demand spark
 * with a cooldown. State lives in three static collections: per-player bindings and cooldowns,
 * server-wide craft counts per effect, and pending rituals. load() replaces them when the server
 * starts, and most changes are written back at once through save(). Two custom-data keys on each
 * bottle link createEffectBottle to the use handler.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1277;
import net.minecraft.class_1293;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1799;
import net.minecraft.class_3222;

public final class ProtectionInfuseSystems {
	/**
	 * Pretty printing keeps the saved state file readable by hand; the same instance both reads
	 * and writes it.
	 */
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Custom-data key holding the effect name on a bottle; written by createEffectBottle and read
	 * by itemEffect, so both sides must use the same string.
	 */
	private static final String DATA_KEY = "ProtectionInfuse";
	private static final String AUGMENTED_KEY = "ProtectionInfuseAugmented";
	/**
	 * The fifteen effect names act as the whitelist for normalizeEffect, as the tab-completion
	 * list and as the text shown by /infuse gui. A name added here also needs a case in
	 * applyPassive, or binding it gives nothing passive.
	 */
	private static final String[] EFFECTS = {
			"strength", "emerald", "feather", "fire", "frost", "haste", "heart", "ocean",
			"invisibility", "speed", "regeneration", "thunder", "ender", "thief", "apophis"
	};

	/**
	 * Keyed by player UUID; entries are created lazily by data(), so merely reading a player
	 * through data() inserts an empty record that is later saved.
	 */
	private static final Map<UUID, PlayerInfuseData> PLAYERS = new HashMap<>();
	/**
	 * Counts are per effect name and shared by the whole server, not per player, so one player's
	 * crafts use up the limit for everyone.
	 */
	private static final Map<String, CraftCounts> CRAFTS = new HashMap<>();
	/**
	 * Rituals that have started but not yet been delivered; tickRituals removes each one only
	 * after its owner, who is online, receives the bottle.
	 */
	private static final List<Ritual> RITUALS = new ArrayList<>();
	/**
	 * Resolved by load(), or lazily by save() if a save happens before load.
	 */
	private static Path path;
	/**
	 * Set when reading the state file fails; from then on save() does nothing for the rest of the
	 * run, so the unreadable file is not overwritten with the empty in-memory state.
	 */
	private static boolean loadFailed;
	/**
	 * Counts END_SERVER_TICK callbacks and drives the 20-tick and 6000-tick schedules in
	 * register().
	 */
	private static int ticks;

	private ProtectionInfuseSystems() {
	}

	/**
	 * Must run once during mod initialisation: it wires the commands, the start and stop hooks
	 * that load and save state, the periodic tick work and the two right-click handlers.
	 */
	public static void register() {
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
			dispatcher.register(net.minecraft.class_2170.method_9247("infuse")
					.then(net.minecraft.class_2170.method_9247("gui").executes(ctx -> showGui(ctx.getSource())))
					.then(net.minecraft.class_2170.method_9247("craft")
							.requires(source -> source.method_75037().hasPermission(new net.minecraft.class_12087
									.class_12089(net.minecraft.class_12094.field_63199)))
							.then(net.minecraft.class_2170.method_9244("effect", StringArgumentType.word())
									.suggests((ctx, builder) -> net.minecraft.class_2172.method_9253(EFFECTS, builder))
									.executes(ctx -> craft(ctx.getSource(),
											StringArgumentType.getString(ctx, "effect"))))));
			// /spark acts on binding slot 0 and /rspark on slot 1; both share one cooldown in
			// PlayerInfuseData.
			dispatcher.register(net.minecraft.class_2170.method_9247("spark")
					.executes(ctx -> spark(ctx.getSource(), 0)));
			dispatcher.register(net.minecraft.class_2170.method_9247("rspark")
					.executes(ctx -> spark(ctx.getSource(), 1)));
			dispatcher.register(net.minecraft.class_2170.method_9247("cleareffects")
					.requires(source -> source.method_75037().hasPermission(new net.minecraft.class_12087
							.class_12089(net.minecraft.class_12094.field_63199)))
					.then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
							.executes(ctx -> clearEffects(ctx.getSource(), net.minecraft.class_2186
									.method_9315(ctx, "player")))));
			dispatcher.register(net.minecraft.class_2170.method_9247("cooldown")
					.requires(source -> source.method_75037().hasPermission(new net.minecraft.class_12087
							.class_12089(net.minecraft.class_12094.field_63199)))
					.then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
							.executes(ctx -> resetCooldown(ctx.getSource(), net.minecraft.class_2186
									.method_9315(ctx, "player")))));
			// Both drain commands route to the same method, which always removes the first bound
			// effect.
			dispatcher.register(net.minecraft.class_2170.method_9247("ldrain")
					.executes(ctx -> drain(ctx.getSource())));
			dispatcher.register(net.minecraft.class_2170.method_9247("rdrain")
					.executes(ctx -> drain(ctx.getSource())));
			dispatcher.register(net.minecraft.class_2170.method_9247("swap")
					.executes(ctx -> swap(ctx.getSource())));
			// Every /protection infuse subcommand sits behind the permission check on this root
			// node. give appends an optional literal "augmented" that flips the last argument to
			// true.
			dispatcher.register(net.minecraft.class_2170.method_9247("protection")
					.requires(source -> source.method_75037().hasPermission(new net.minecraft.class_12087
							.class_12089(net.minecraft.class_12094.field_63199)))
					.then(net.minecraft.class_2170.method_9247("infuse")
							.then(net.minecraft.class_2170.method_9247("reset").executes(ctx -> resetAll(ctx.getSource()))
									.then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
											.executes(ctx -> resetPlayer(ctx.getSource(),
													net.minecraft.class_2186.method_9315(ctx, "player")))))
							.then(net.minecraft.class_2170.method_9247("give")
									.then(net.minecraft.class_2170.method_9244("player", net.minecraft.class_2186.method_9305())
											.then(net.minecraft.class_2170.method_9244("effect", StringArgumentType.word())
													.suggests((ctx, builder) -> net.minecraft.class_2172.method_9253(EFFECTS, builder))
													.executes(ctx -> giveEffect(ctx.getSource(),
															net.minecraft.class_2186.method_9315(ctx, "player"),
															StringArgumentType.getString(ctx, "effect"), false))
													.then(net.minecraft.class_2170.method_9247("augmented")
															.executes(ctx -> giveEffect(ctx.getSource(),
																	net.minecraft.class_2186.method_9315(ctx, "player"),
																	StringArgumentType.getString(ctx, "effect"), true))))))));
		});
		// State is loaded on SERVER_STARTED, so any command or event that runs before then sees
		// empty collections.
		ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
		ServerTickEvents.END_SERVER_TICK.register(server -> {
			ticks++;
			// Rituals and passives are handled every 20th tick, not every tick. Passives are
			// simply applied again on each sweep.
			if (ticks % 20 == 0) {
				tickRituals(server);
				tickPassives(server);
			}
			// Besides the saves after each change, a full save every 6000 ticks also persists
			// entries created by data() during passive sweeps, which do not save on their own.
			if (ticks % 6000 == 0) {
				save();
			}
		});
		UseItemCallback.EVENT.register(ProtectionInfuseSystems::useItem);
		UseBlockCallback.EVENT.register(ProtectionInfuseSystems::useBrewingStand);
	}

	/**
	 * Intercepts right-clicks on one block type on the logical server only. It replaces that
	 * block's normal interaction with the crafting-or-brewing choice menu, and passes every other
	 * click through unchanged.
	 */
	private static net.minecraft.class_1269 useBrewingStand(class_1657 genericPlayer, net.minecraft.class_1937 world, net.minecraft.class_1268 hand, net.minecraft.class_3965 hitResult) {
		if (world.method_8608() || !(genericPlayer instanceof class_3222 player) || !ProtectionConfig.infuseEnabled()) {
			return net.minecraft.class_1269.field_5811;
		}
		// Any other block returns the same pass-through result as the early exit above, so vanilla
		// handling continues.
		if (world.method_8320(hitResult.method_17777()).method_26204() != net.minecraft.class_2246.field_10333) {
			return net.minecraft.class_1269.field_5811;
		}
		openBrewingOrCraftingChoice(player, hitResult.method_17777());
		return net.minecraft.class_1269.field_5812;
	}

	/**
	 * Builds a one-row, nine-slot menu whose icons at slots 3 and 5 are clickable. Each click runs
	 * a Runnable from the buttons map instead of moving items.
	 */
	private static void openBrewingOrCraftingChoice(class_3222 player, net.minecraft.class_2338 brewingStandPos) {
		boolean brewingAllowed = !ProtectionConfig.infuseBrewingDisabled();
		class_1277 inventory = new class_1277(9);
		// Maps a slot index to its action; ChoiceScreenHandler looks clicks up here, and slots
		// with no entry do nothing.
		java.util.Map<Integer, Runnable> buttons = new java.util.HashMap<>();
		class_1799 crafting = new class_1799(net.minecraft.class_1802.field_8465);
		crafting.method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470("Infuse Crafting").method_27692(net.minecraft.class_124.field_1075));
		crafting.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(List.of(
				net.minecraft.class_2561.method_43470("Craft Infuse effects using item recipes.").method_27692(net.minecraft.class_124.field_1080)
		)));
		inventory.method_5447(3, crafting);
		// Slot 3 always opens the infuse crafting screen for this player.
		buttons.put(3, () -> player.method_17355(new net.minecraft.class_747((syncId, playerInventory, ignored) -> new ProtectionInfuseCraftingScreenHandler(syncId, playerInventory, player), net.minecraft.class_2561.method_43470("Infuse Crafting"))));
		// When brewing is disabled the slot-5 icon, its name colour and its lore change, but no
		// button is added, so clicking it does nothing.
		class_1799 brewing = new class_1799(brewingAllowed ? net.minecraft.class_1802.field_8740 : net.minecraft.class_1802.field_8077);
		brewing.method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470(brewingAllowed ? "Brewing" : "Brewing (disabled)").method_27692(brewingAllowed ? net.minecraft.class_124.field_1075 : net.minecraft.class_124.field_1061));
		if (!brewingAllowed) {
			brewing.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(List.of(
					net.minecraft.class_2561.method_43470("Brewing is disabled on this server.").method_27692(net.minecraft.class_124.field_1080)
			)));
		}
		inventory.method_5447(5, brewing);
		if (brewingAllowed) {
			buttons.put(5, () -> {
				// The block entity is looked up at click time, so if the stand was removed in
				// between, the instanceof check fails and no screen opens.
				net.minecraft.class_2586 blockEntity = player.method_51469().method_8321(brewingStandPos);
				if (blockEntity instanceof net.minecraft.class_3908 factory) {
					player.method_17355(factory);
				}
			});
		}
		player.method_17355(new net.minecraft.class_747((syncId, playerInventory, ignored) -> new ChoiceScreenHandler(syncId, playerInventory, inventory, buttons), net.minecraft.class_2561.method_43470("Crafting or Brewing?")));
	}

	/**
	 * A generic container screen whose own nine slots act only as buttons, never as storage.
	 */
	private static final class ChoiceScreenHandler extends net.minecraft.class_1707 {
		private final java.util.Map<Integer, Runnable> buttons;

		private ChoiceScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory, java.util.Map<Integer, Runnable> buttons) {
			super(net.minecraft.class_3917.field_18664, syncId, playerInventory, inventory, 1);
			this.buttons = buttons;
		}

		@Override
		public void method_7593(int slotIndex, int button, net.minecraft.class_1713 actionType, class_1657 player) {
			// Indices outside 0..8, such as the player's own inventory, fall through to the
			// default handling. Clicks inside the row never reach super, so its icons cannot be
			// picked up.
			if (slotIndex < 0 || slotIndex >= 9) {
				super.method_7593(slotIndex, button, actionType, player);
				return;
			}
			Runnable action = buttons.get(slotIndex);
			if (action != null) {
				action.run();
			}
		}

		/**
		 * Returns the constant stack for every slot instead of calling super, so the default
		 * transfer logic never runs in this menu.
		 */
		@Override
		public class_1799 method_7601(class_1657 player, int slot) {
			return class_1799.field_8037;
		}
	}

	/**
	 * Binds an effect bottle on right-click. The stack is recognised only by the DATA_KEY custom
	 * data, so a plain item of the same kind has a blank effect and passes through.
	 */
	private static net.minecraft.class_1269 useItem(class_1657 player, net.minecraft.class_1937 world, net.minecraft.class_1268 hand) {
		if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !ProtectionConfig.infuseEnabled()) {
			return net.minecraft.class_1269.field_5811;
		}
		class_1799 stack = serverPlayer.method_5998(hand);
		String effect = itemEffect(stack);
		if (effect.isBlank()) {
			return net.minecraft.class_1269.field_5811;
		}
		PlayerInfuseData data = data(serverPlayer.method_5667());
		boolean augmented = isAugmented(stack);
		// Two bindings is the cap, because spark slots are 0 and 1; a third bottle is refused and
		// kept rather than consumed.
		if (data.effects.size() >= 2) {
			serverPlayer.method_7353(net.minecraft.class_2561.method_43470("You already have 2 infused effects. Use /ldrain or /swap.").method_27692(net.minecraft.class_124.field_1061), false);
			return net.minecraft.class_1269.field_5814;
		}
		// The effect is recorded before one item is taken from the held stack, and new bindings
		// append, so the first bottle bound lands in slot 0.
		data.effects.add(new OwnedEffect(effect, augmented));
		stack.method_7934(1);
		serverPlayer.method_7353(net.minecraft.class_2561.method_43470("Infused " + display(effect, augmented) + ".").method_27692(net.minecraft.class_124.field_1060), false);
		save();
		return net.minecraft.class_1269.field_5812;
	}

	/**
	 * Command wrapper: it checks the config flag and the effect name, then returns 0 on failure
	 * and 1 on success, as command results expect.
	 */
	private static int craft(net.minecraft.class_2168 source, String rawEffect) throws CommandSyntaxException {
		if (!ProtectionConfig.infuseEnabled()) {
			source.method_9213(net.minecraft.class_2561.method_43470("Infuse is disabled."));
			return 0;
		}
		class_3222 player = source.method_9207();
		String effect = normalizeEffect(rawEffect);
		if (effect.isBlank()) {
			source.method_9213(net.minecraft.class_2561.method_43470("Unknown infuse effect."));
			return 0;
		}
		boolean crafted = craftEffectFor(player, effect);
		if (!crafted) {
			source.method_9213(net.minecraft.class_2561.method_43470("That effect reached its craft limit."));
			return 0;
		}
		return 1;
	}

	/**
	 * Also reachable from outside the class, so it returns false rather than reporting to a
	 * command source. For example, with an augmented limit of 1 and a regular limit of 3, the
	 * first craft of "fire" starts a ritual, the next three hand out regular bottles, and the
	 * fifth returns false.
	 */
	static boolean craftEffectFor(class_3222 player, String effect) {
		net.minecraft.server.MinecraftServer server = player.method_51469().method_8503();
		CraftCounts counts = CRAFTS.computeIfAbsent(effect, ignored -> new CraftCounts());
		// The first crafts of an effect start augmented rituals; once those are used up, regular bottles are given.
		if (counts.augmented < ProtectionConfig.infuseAugmentedCraftLimit()) {
			counts.augmented++;
			// finishAt is wall-clock milliseconds, so a ritual keeps its deadline across restarts.
			// For example, a 60-second setting gives now + 60000.
			long finishAt = System.currentTimeMillis() + ProtectionConfig.infuseRitualSeconds() * 1000L;
			RITUALS.add(new Ritual(player.method_5667(), player.method_5477().getString(), effect, finishAt));
			broadcast(server, net.minecraft.class_2561.method_43470("Augmented " + effect + " ritual started at " + player.method_31477() + " " + player.method_31478() + " " + player.method_31479() + ".").method_27692(net.minecraft.class_124.field_1076));
			save();
			return true;
		}
		// The check comes before the increment, so exactly infuseRegularCraftLimit() regular
		// bottles are produced per effect; a limit of 0 allows none.
		if (counts.regular >= ProtectionConfig.infuseRegularCraftLimit()) {
			return false;
		}
		counts.regular++;
		player.method_64399(createEffectBottle(effect, false));
		broadcast(server, net.minecraft.class_2561.method_43470(player.method_5477().getString() + " crafted " + effect + " effect at " + player.method_31477() + " " + player.method_31478() + " " + player.method_31479() + ".").method_27692(net.minecraft.class_124.field_1065));
		save();
		return true;
	}

	private static int showGui(net.minecraft.class_2168 source) throws CommandSyntaxException {
		class_3222 player = source.method_9207();
		player.method_7353(net.minecraft.class_2561.method_43470("Infuse effects: " + String.join(", ", EFFECTS)).method_27692(net.minecraft.class_124.field_1075), false);
		player.method_7353(net.minecraft.class_2561.method_43470("Use /infuse craft <effect>. First craft becomes augmented ritual.").method_27692(net.minecraft.class_124.field_1080), false);
		return 1;
	}

	private static int spark(net.minecraft.class_2168 source, int slot) throws CommandSyntaxException {
		class_3222 player = source.method_9207();
		PlayerInfuseData data = data(player.method_5667());
		// The cooldown is checked before the slot, so a player on cooldown hears about the
		// cooldown even if the slot is empty.
		if (data.sparkCooldownUntil > System.currentTimeMillis()) {
			source.method_9213(net.minecraft.class_2561.method_43470("Spark is on cooldown."));
			return 0;
		}
		if (slot >= data.effects.size()) {
			source.method_9213(net.minecraft.class_2561.method_43470("No effect in that slot."));
			return 0;
		}
		OwnedEffect effect = data.effects.get(slot);
		applySpark(player, effect);
		// The cooldown is stored as an absolute epoch time. An augmented effect waits 30 000 ms
		// and a regular one 60 000 ms, so sparking at time T blocks until T+30000 or T+60000.
		data.sparkCooldownUntil = System.currentTimeMillis() + (effect.augmented ? 30_000L : 60_000L);
		save();
		return 1;
	}

	private static int clearEffects(net.minecraft.class_2168 source, class_3222 player) {
		data(player.method_5667()).effects.clear();
		save();
		source.method_9226(() -> net.minecraft.class_2561.method_43470("Cleared infused effects for " + player.method_5477().getString() + ".").method_27692(net.minecraft.class_124.field_1060), true);
		return 1;
	}

	private static int resetCooldown(net.minecraft.class_2168 source, class_3222 player) {
		data(player.method_5667()).sparkCooldownUntil = 0L;
		save();
		source.method_9226(() -> net.minecraft.class_2561.method_43470("Reset infuse cooldown for " + player.method_5477().getString() + ".").method_27692(net.minecraft.class_124.field_1060), true);
		return 1;
	}

	/**
	 * Returns the first bound effect to the player as a bottle that keeps its augmented flag,
	 * which moves the former slot 1 into slot 0.
	 */
	private static int drain(net.minecraft.class_2168 source) throws CommandSyntaxException {
		class_3222 player = source.method_9207();
		PlayerInfuseData data = data(player.method_5667());
		if (data.effects.isEmpty()) {
			source.method_9213(net.minecraft.class_2561.method_43470("You have no infused effects."));
			return 0;
		}
		// Removing index 0 shifts the remaining binding down, so a later /spark targets what
		// /rspark used to.
		OwnedEffect effect = data.effects.remove(0);
		player.method_64399(createEffectBottle(effect.type, effect.augmented));
		save();
		return 1;
	}

	/**
	 * With fewer than two bindings nothing changes and nothing is saved, yet the command still
	 * reports success.
	 */
	private static int swap(net.minecraft.class_2168 source) throws CommandSyntaxException {
		class_3222 player = source.method_9207();
		PlayerInfuseData data = data(player.method_5667());
		if (data.effects.size() >= 2) {
			OwnedEffect first = data.effects.get(0);
			data.effects.set(0, data.effects.get(1));
			data.effects.set(1, first);
			save();
		}
		return 1;
	}

	/**
	 * Clears all three collections and then saves, so the file is overwritten with empty state
	 * rather than restored on the next load.
	 */
	private static int resetAll(net.minecraft.class_2168 source) {
		PLAYERS.clear();
		CRAFTS.clear();
		RITUALS.clear();
		save();
		source.method_9226(() -> net.minecraft.class_2561.method_43470("Reset all infuse effects, crafts, rituals and cooldowns.").method_27692(net.minecraft.class_124.field_1060), true);
		return 1;
	}

	/**
	 * Removes the whole record, bindings and cooldown together; data() recreates an empty one the
	 * next time the player is touched. Craft counts are server-wide and stay.
	 */
	private static int resetPlayer(net.minecraft.class_2168 source, class_3222 player) {
		PLAYERS.remove(player.method_5667());
		save();
		source.method_9226(() -> net.minecraft.class_2561.method_43470("Reset infuse data for " + player.method_5477().getString() + ".").method_27692(net.minecraft.class_124.field_1060), true);
		return 1;
	}

	/**
	 * Operator give: it makes a bottle without touching craft counts or saving, since no stored
	 * state changes.
	 */
	private static int giveEffect(net.minecraft.class_2168 source, class_3222 player, String rawEffect, boolean augmented) {
		String effect = normalizeEffect(rawEffect);
		if (effect.isBlank()) {
			source.method_9213(net.minecraft.class_2561.method_43470("Unknown infuse effect."));
			return 0;
		}
		player.method_64399(createEffectBottle(effect, augmented));
		return 1;
	}

	private static void tickRituals(net.minecraft.server.MinecraftServer server) {
		long now = System.currentTimeMillis();
		// Due rituals are removed only once the owner is online and has received the bottle; an
		// offline owner's ritual stays pending until a later sweep finds them online.
		RITUALS.removeIf(ritual -> {
			if (ritual.finishAt > now) {
				return false;
			}
			// The owner is looked up by UUID among online players; null means they are offline.
			class_3222 player = server.method_3760().method_14602(ritual.player);
			if (player != null) {
				player.method_64399(createEffectBottle(ritual.effect, true));
				player.method_7353(net.minecraft.class_2561.method_43470("Your augmented " + ritual.effect + " ritual finished.").method_27692(net.minecraft.class_124.field_1076), false);
			}
			return player != null;
		});
	}

	/**
	 * Only online players are swept. data() inserts an empty record for anyone without one, which
	 * is harmless because an empty list applies nothing.
	 */
	private static void tickPassives(net.minecraft.server.MinecraftServer server) {
		if (!ProtectionConfig.infuseEnabled()) {
			return;
		}
		for (class_3222 player : server.method_3760().method_14571()) {
			for (OwnedEffect effect : data(player.method_5667()).effects) {
				applyPassive(player, effect);
			}
		}
	}

	/**
	 * Builds tooltip lines listing a player's bindings in slot order, with a placeholder line when
	 * none are bound.
	 */
	public static java.util.List<net.minecraft.class_2561> passiveLoreFor(class_3222 player) {
		java.util.List<net.minecraft.class_2561> lore = new java.util.ArrayList<>();
		lore.add(net.minecraft.class_2561.method_43470("Active passives:").method_27692(net.minecraft.class_124.field_1065));
		PlayerInfuseData data = data(player.method_5667());
		if (data.effects.isEmpty()) {
			lore.add(net.minecraft.class_2561.method_43470("  (none bound)").method_27692(net.minecraft.class_124.field_1063));
			return lore;
		}
		for (OwnedEffect effect : data.effects) {
			lore.add(net.minecraft.class_2561.method_43470("  • " + display(effect.type, effect.augmented)).method_27692(net.minecraft.class_124.field_1075));
		}
		return lore;
	}

	private static void applyPassive(class_3222 player, OwnedEffect effect) {
		// Amplifier 0 for regular and 1 for augmented, used only by the cases that pass amp; heart
		// uses its own 1 or 4, and the remaining cases always use 0 whatever the flag.
		int amp = effect.augmented ? 1 : 0;
		switch (effect.type) {
			case "strength" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5910, 60, amp, true, false, false));
			case "speed" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5904, 60, amp, true, false, false));
			case "fire" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5918, 60, 0, true, false, false));
			case "regeneration" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5924, 60, amp, true, false, false));
			case "invisibility" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5905, 60, 0, true, false, false));
			case "haste" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5917, 60, amp, true, false, false));
			case "ocean" -> {
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5923, 60, 0, true, false, false));
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5900, 60, amp, true, false, false));
			}
			case "heart" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5898, 60, effect.augmented ? 4 : 1, true, false, false));
			case "feather" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5906, 60, 0, true, false, false));
			case "frost" -> {
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5907, 60, 0, true, false, false));
				if (effect.augmented) {
					player.method_6092(new class_1293(net.minecraft.class_1294.field_5904, 60, 0, true, false, false));
				}
			}
			case "emerald" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5926, 60, amp, true, false, false));
			case "thunder" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5910, 60, 0, true, false, false));
			case "ender" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5925, 60, 0, true, false, false));
			case "thief" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5904, 60, 0, true, false, false));
			case "apophis" -> {
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5907, 60, amp, true, false, false));
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5910, 60, 0, true, false, false));
			}
			// Names with no case here, including any stored value outside EFFECTS, bind without
			// error but grant no passive.
			default -> {
			}
		}
	}

	/**
	 * One-shot ability behind /spark and /rspark. Effects without an explicit case share the
	 * default branch, whose amplifier is 1 when augmented and 0 otherwise.
	 */
	private static void applySpark(class_3222 player, OwnedEffect effect) {
		switch (effect.type) {
			case "heart" -> {
				// Health is set to the smaller of the player's maximum and 40.0 before the heart
				// effect is added.
				player.method_6033(Math.min(player.method_6063(), 40.0F));
				player.method_6092(new class_1293(net.minecraft.class_1294.field_5898, 200, effect.augmented ? 9 : 4, true, false, false));
			}
			case "regeneration" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5924, 200, effect.augmented ? 3 : 1, true, false, false));
			case "speed" -> player.method_60491(player.method_5720().method_1021(2.0D));
			// Every living entity within 5 blocks of the player's box, excluding the player, is
			// affected.
			case "fire" -> player.method_51469().method_8333(player, player.method_5829().method_1014(5.0D), entity -> entity instanceof class_1309).forEach(entity -> entity.method_5639(5.0F));
			case "thunder" -> player.method_51469().method_27910(0, 6000, true, true);
			case "invisibility" -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5905, 200, 0, true, false, false));
			default -> player.method_6092(new class_1293(net.minecraft.class_1294.field_5907, 100, effect.augmented ? 1 : 0, true, false, false));
		}
	}

	/**
	 * Every bottle carries its name, its lore and a custom-data compound with the effect and the
	 * augmented flag; itemEffect and isAugmented read those two keys back when the bottle is used.
	 */
	private static class_1799 createEffectBottle(String effect, boolean augmented) {
		class_1799 stack = new class_1799(net.minecraft.class_1802.field_8574);
		stack.method_57379(net.minecraft.class_9334.field_49631, net.minecraft.class_2561.method_43470(display(effect, augmented)).method_27692(augmented ? net.minecraft.class_124.field_1076 : net.minecraft.class_124.field_1075));
		stack.method_57379(net.minecraft.class_9334.field_49632, new net.minecraft.class_9290(List.of(
				net.minecraft.class_2561.method_43470("Right-click to bind this effect.").method_27692(net.minecraft.class_124.field_1080),
				net.minecraft.class_2561.method_43470(augmented ? "Augmented: half spark cooldown." : "Regular effect.").method_27692(net.minecraft.class_124.field_1063)
		)));
		net.minecraft.class_2487 root = new net.minecraft.class_2487();
		root.method_10582(DATA_KEY, effect);
		root.method_10556(AUGMENTED_KEY, augmented);
		stack.method_57379(net.minecraft.class_9334.field_49628, net.minecraft.class_9279.method_57456(root));
		return stack;
	}

	/**
	 * Returns the stored effect, or "" when the stack is null, has no custom data or lacks the
	 * key; callers treat "" as not an infuse item.
	 */
	private static String itemEffect(class_1799 stack) {
		net.minecraft.class_9279 data = stack == null ? null : stack.method_58694(net.minecraft.class_9334.field_49628);
		return data == null ? "" : data.method_57461().method_68564(DATA_KEY, "");
	}

	/**
	 * Missing data or a missing key reads as false, so bottles without the flag count as regular.
	 */
	private static boolean isAugmented(class_1799 stack) {
		net.minecraft.class_9279 data = stack == null ? null : stack.method_58694(net.minecraft.class_9334.field_49628);
		return data != null && data.method_57461().method_68566(AUGMENTED_KEY, false);
	}

	/**
	 * Matches case-insensitively against EFFECTS and returns the canonical entry: "Fire" gives
	 * "fire" and "lava" gives "". A null input is treated as blank.
	 */
	private static String normalizeEffect(String raw) {
		String effect = raw == null ? "" : raw.toLowerCase(java.util.Locale.ROOT);
		for (String known : EFFECTS) {
			if (known.equals(effect)) {
				return known;
			}
		}
		return "";
	}

	/**
	 * Capitalises the first letter and adds a prefix when augmented, so ("heart", true) gives
	 * "Augmented Heart Effect" and ("fire", false) gives "Fire Effect".
	 */
	private static String display(String effect, boolean augmented) {
		return (augmented ? "Augmented " : "") + effect.substring(0, 1).toUpperCase(java.util.Locale.ROOT) + effect.substring(1) + " Effect";
	}

	/**
	 * Get-or-create: it never returns null, and a call for an unknown UUID stores a fresh empty
	 * record.
	 */
	private static PlayerInfuseData data(UUID uuid) {
		return PLAYERS.computeIfAbsent(uuid, ignored -> new PlayerInfuseData());
	}

	private static void broadcast(net.minecraft.server.MinecraftServer server, net.minecraft.class_2561 text) {
		for (class_3222 player : server.method_3760().method_14571()) {
			player.method_7353(text, false);
		}
	}

	/**
	 * Reads the state file into the live collections when the server starts; a missing file is
	 * created by saving the current state.
	 */
	private static void load() {
		path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("infuse_state.json");
		try {
			Files.createDirectories(path.getParent());
			if (!Files.exists(path)) {
				save();
				return;
			}
			// The collections are cleared only once the file is open, so a failure to open it
			// leaves the current in-memory state in place.
			try (Reader reader = Files.newBufferedReader(path)) {
				State state = GSON.fromJson(reader, State.class);
				PLAYERS.clear();
				CRAFTS.clear();
				RITUALS.clear();
				// A file holding JSON null, or lacking some field, leaves the matching collection
				// empty instead of throwing.
				if (state != null) {
					if (state.players != null) PLAYERS.putAll(state.players);
					if (state.crafts != null) CRAFTS.putAll(state.crafts);
					if (state.rituals != null) RITUALS.addAll(state.rituals);
				}
			}
		} catch (IOException exception) {
			loadFailed = true;
			Protectionmod.LOGGER.warn("Failed to load infuse state.", exception);
		}
	}

	private static void save() {
		// Once loadFailed is set, every save in this run is skipped so the unreadable file
		// survives as it is.
		if (loadFailed) {
			return;
		}
		if (path == null) {
			path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("infuse_state.json");
		}
		try {
			Files.createDirectories(path.getParent());
			try (Writer writer = Files.newBufferedWriter(path)) {
				// State points at the live collections rather than copies, so what is written is
				// exactly the current in-memory data.
				State state = new State();
				state.players = PLAYERS;
				state.crafts = CRAFTS;
				state.rituals = RITUALS;
				GSON.toJson(state, writer);
			}
		} catch (IOException exception) {
			Protectionmod.LOGGER.warn("Failed to save infuse state.", exception);
		}
	}

	/**
	 * Shape of the JSON file; Gson uses these field names as the keys.
	 */
	private static final class State {
		Map<UUID, PlayerInfuseData> players = new HashMap<>();
		Map<String, CraftCounts> crafts = new HashMap<>();
		List<Ritual> rituals = new ArrayList<>();
	}

	/**
	 * The effects list is ordered: index 0 serves /spark and drain and index 1 serves /rspark.
	 * sparkCooldownUntil is epoch milliseconds, and 0 means ready.
	 */
	private static final class PlayerInfuseData {
		List<OwnedEffect> effects = new ArrayList<>();
		long sparkCooldownUntil;
	}

	/**
	 * One binding: the effect name and whether it came from an augmented bottle, which sets the
	 * spark cooldown and the passive strength.
	 */
	private static final class OwnedEffect {
		String type;
		boolean augmented;

		OwnedEffect(String type, boolean augmented) {
			this.type = type;
			this.augmented = augmented;
		}
	}

	/**
	 * Running totals per effect name, checked in craftEffectFor against the configured augmented
	 * and regular limits.
	 */
	private static final class CraftCounts {
		int regular;
		int augmented;
	}

	/**
	 * A pending augmented craft: the owner's UUID, and their name as it was when the ritual
	 * started, are stored with the effect and the epoch-millisecond finish time.
	 */
	private static final class Ritual {
		UUID player;
		String playerName;
		String effect;
		long finishAt;

		Ritual(UUID player, String playerName, String effect, long finishAt) {
			this.player = player;
			this.playerName = playerName;
			this.effect = effect;
			this.finishAt = finishAt;
		}
	}
}
