/*
 * Runs the Infuse feature on a Fabric server. Players get effect bottles by crafting, from admin
 * commands or through a brewing-stand menu, bind up to two of them by right-clicking, and then
 * receive per-second passives, on-hit bonuses and command-triggered sparks. All mutable state
 * lives in static maps keyed by player UUID or effect name. PLAYERS, CRAFTS and RITUALS are
 * written to a pretty-printed JSON file by save(), which runs after most state changes, every 6000
 * server ticks and at shutdown; the hit, crit, fall and cooldown maps stay in memory. register()
 * wires the commands, lifecycle hooks and event listeners through which the rest of the class is
 * reached. Haste pickaxe boosts keep the original enchantment levels in each stack's custom NBT so
 * they can be put back.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1844;
import net.minecraft.class_1847;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3908;
import net.minecraft.class_3917;
import net.minecraft.class_3965;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;

public final class ProtectionInfuseSystems {
    /**
     * Shared Gson instance for load() and save(). Pretty printing keeps infuse_state.json
     * readable, and State, PlayerInfuseData, OwnedEffect, CraftCounts and Ritual are serialized
     * through their fields.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * NBT key in the custom-data component that createEffectBottle writes the effect name to.
     * itemEffect reads this key before the "ProtectionInfuseEffect" alias.
     */
    private static final String DATA_KEY = "ProtectionInfuse";
    /**
     * Boolean NBT key on a bottle. isAugmented reports true only when this key exists and reads as
     * true, and useItem copies that flag into the bound OwnedEffect.
     */
    private static final String AUGMENTED_KEY = "ProtectionInfuseAugmented";
    /**
     * Canonical effect names. normalizeEffect accepts a string only if its lowercase form equals
     * one of these. The craft and give commands offer them as suggestions, showGui lists them, and
     * unlockVanillaRecipes builds "infuse_<name>" ids from all of them except apophis.
     */
    private static final String[] EFFECTS = {
        "strength", "emerald", "feather", "fire", "frost", "haste", "heart",
        "ocean", "invisibility", "speed", "regeneration", "thunder", "ender", "thief", "apophis"
    };
    /**
     * Per-player bound effects and spark cooldowns. data() creates an entry on the first lookup,
     * so any player who is checked gets an entry, and the next save() persists it.
     */
    private static final Map<UUID, PlayerInfuseData> PLAYERS = new HashMap<>();
    /**
     * Running hit count per attacker. onInfuseHit bumps it only when the attacker has at least one
     * bound effect. Fire, frost, feather and thunder trigger on multiples of it, and the speed
     * passive scales with it. It is not saved, so it starts again from zero after a restart.
     */
    private static final Map<UUID, Integer> HIT_COUNTERS = new HashMap<>();
    /**
     * Epoch-millisecond time before which an attacker's Thief health-steal roll is skipped.
     * onInfuseHit sets it 10 seconds ahead whenever the roll is made, whether or not the roll
     * succeeds.
     */
    private static final Map<UUID, Long> THIEF_STEAL_CD = new HashMap<>();
    /**
     * The Strength spark sets this to true. onInfuseHit grants the crit bonus only while this is
     * true and AUTO_CRIT_UNTIL has not passed. The first hit after expiry removes both entries.
     */
    private static final Map<UUID, Boolean> AUTO_CRIT = new HashMap<>();
    /**
     * Count of END_SERVER_TICK callbacks. Its multiples of 20 and 6000 schedule the
     * once-per-second work and the autosave.
     */
    private static int ticks;

    /**
     * Epoch-millisecond end of each player's Strength auto-crit window, written together with
     * AUTO_CRIT.
     */
    private static final Map<UUID, Long> AUTO_CRIT_UNTIL = new HashMap<>();
    /**
     * Highest fall value seen at the once-per-second samples in tickPassives. The Feather smash in
     * onInfuseHit reads it and falls back to the live field_6017 only when no entry exists. An
     * entry is removed when a smash uses it or when a sample finds the player on the ground.
     */
    private static final Map<UUID, Float> PEAK_FALL = new HashMap<>();
    /**
     * UUIDs of targets currently inside dealBonusDamage. The extra damage fires AFTER_DAMAGE
     * again, and onInfuseHit returns early for guarded targets, so bonus hits cannot chain into
     * more bonus hits. A failed add() also stops a nested bonus on the same target.
     */
    private static final Set<UUID> DAMAGE_GUARD = ConcurrentHashMap.newKeySet();
    private static final Map<UUID, Long> FEATHER_SLAM_UNTIL = new HashMap<>();
    /**
     * Epoch-millisecond end of each victim's Strength shield-disable window.
     * applyStrengthShieldDisable sets it and isShieldDisabled checks it. An expired entry stays
     * until the next disable overwrites it.
     */
    private static final Map<UUID, Long> SHIELD_DISABLE_UNTIL = new HashMap<>();

    /**
     * NBT key that holds the UUID string of the player whose Haste boosted a pickaxe.
     * setHasteOwner writes it, clearHasteOwner removes it, and isHasteTagged treats its presence
     * as a sign that the stack needs stripping.
     */
    private static final String HASTE_OWNER_KEY = "ProtectionHasteOwner";
    /**
     * Craft totals per effect name, shared by all players. craftEffectFor compares them with the
     * configured augmented and regular limits. Once any player uses up a limit, it is used up for
     * everyone until resetAll clears the map.
     */
    private static final Map<String, CraftCounts> CRAFTS = new HashMap<>();
    /**
     * Pending rituals, saved in the state file. tickRituals removes each finished ritual whose
     * player is online and hands over an augmented bottle.
     */
    private static final List<Ritual> RITUALS = new ArrayList<>();
    /**
     * Location of infuse_state.json. load() sets it, or save() sets it lazily if save runs first.
     */
    private static Path path;
    /**
     * Set when load() hits an IOException. save() then does nothing for the rest of the run, so a
     * file that could not be read is not overwritten with the in-memory maps.
     */
    private static boolean loadFailed;

    /**
     * Static-only holder; the private constructor means no instances are made.
     */
    private ProtectionInfuseSystems() {}

    /**
     * Installs every command and event hook of the Infuse feature. Each call registers the
     * listeners again, so it belongs in one-time mod initialization. The lifecycle hooks added
     * here are what call load() at server start and save() at shutdown.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // /infuse subcommands. recipes and gui print chat text for the calling player, and
            // "recipe give" sends the recipe list to the selected targets. craft, gated by the
            // same permission check as the admin commands, makes a bottle for a suggested effect
            // name.
            dispatcher.register((class_2170.method_9247("infuse")
                .then(class_2170.method_9247("recipes").executes(ctx -> showRecipes(ctx.getSource().method_9207())))
                .then(class_2170.method_9247("recipe")
                    .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("target", class_2186.method_9308())
                            .executes(ctx -> recipeGive(ctx.getSource(), class_2186.method_9312(ctx, "target"))))))
                .then(class_2170.method_9247("gui").executes(context -> showGui(context.getSource())))
                .then(class_2170.method_9247("craft")
                    .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9244("effect", StringArgumentType.word())
                        .suggests((context, builder) -> class_2172.method_9253(EFFECTS, builder))
                        .executes(context -> craft(context.getSource(), StringArgumentType.getString(context, "effect")))))));
            // spark and rspark both call spark() and pass slot index 0 or 1. spark() falls back to
            // slot 0 when the requested slot is not filled.
            dispatcher.register(class_2170.method_9247("spark").executes(context -> spark(context.getSource(), 0)));
            dispatcher.register(class_2170.method_9247("rspark").executes(context -> spark(context.getSource(), 1)));
            // cleareffects and cooldown are permission-gated, and each acts on a single selected
            // player.
            dispatcher.register(class_2170.method_9247("cleareffects")
                .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(context -> clearEffects(context.getSource(), class_2186.method_9315(context, "player")))));
            dispatcher.register(class_2170.method_9247("cooldown")
                .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(context -> resetCooldown(context.getSource(), class_2186.method_9315(context, "player")))));
            // Both drain aliases call the same drain(), which always takes the first bound slot,
            // whichever alias was typed.
            dispatcher.register(class_2170.method_9247("ldrain").executes(context -> drain(context.getSource())));
            dispatcher.register(class_2170.method_9247("rdrain").executes(context -> drain(context.getSource())));
            dispatcher.register(class_2170.method_9247("swap").executes(context -> swap(context.getSource())));
            // Admin tree under "/protection infuse". reset with no player wipes all saved
            // collections, and reset <player> drops one player's data. give <player> <effect>
            // hands over a regular bottle by default and an augmented one with "augmented".
            // "bottled" gives a regular bottle through giveEffectMode, and "equip <1|2>" binds a
            // regular effect directly through equipToSlot. Brigadier limits the slot argument to
            // 1..2.
            ProtectionCommands.registerAdminTree(dispatcher, class_2170.method_9247("protection")
                .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9247("infuse")
                    .then(class_2170.method_9247("reset")
                        .executes(context -> resetAll(context.getSource()))
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .executes(context -> resetPlayer(context.getSource(), class_2186.method_9315(context, "player")))))
                    .then(class_2170.method_9247("give")
                        .then(class_2170.method_9244("player", class_2186.method_9305())
                            .then(class_2170.method_9244("effect", StringArgumentType.word())
                                .suggests((context, builder) -> class_2172.method_9253(EFFECTS, builder))
                                .then(class_2170.method_9247("bottled")
                                    .executes(ctx -> giveEffectMode(
                                        ctx.getSource(),
                                        class_2186.method_9315(ctx, "player"),
                                        StringArgumentType.getString(ctx, "effect"),
                                        "bottled", 0, false)))
                                .then(class_2170.method_9247("equip")
                                    .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 2))
                                        .executes(ctx -> equipToSlot(
                                            ctx.getSource(),
                                            class_2186.method_9315(ctx, "player"),
                                            normalizeEffect(StringArgumentType.getString(ctx, "effect")),
                                            false,
                                            IntegerArgumentType.getInteger(ctx, "slot")))))
                                .executes(context -> giveEffect(context.getSource(), class_2186.method_9315(context, "player"), StringArgumentType.getString(context, "effect"), false))
                                .then(class_2170.method_9247("augmented")
                                    .executes(context -> giveEffect(context.getSource(), class_2186.method_9315(context, "player"), StringArgumentType.getString(context, "effect"), true))))))));
        });

        // State is read from disk once the server has started, and the stopping hook writes it
        // back.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
        // On disconnect, the leaving player is handed to
        // ProtectionInfuseCraftingScreenHandler.restoreIfStashed.
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> ProtectionInfuseCraftingScreenHandler.restoreIfStashed(handler.field_14140));
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
        // Hit-based systems run AFTER damage is applied, and never when blocked or no damage was taken.
        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, baseDamageTaken, damageTaken, blocked) -> {
            if (blocked || damageTaken <= 0) return;
            // Only hits where source.method_5529 is a class_3222 count. onInfuseHit receives
            // damageTaken, not baseDamageTaken.
            if (!(source.method_5529() instanceof net.minecraft.class_3222 attacker)) return;
            onInfuseHit(attacker, entity, damageTaken);
        });

        // No damage reduction here; only villagers and wandering traders are protected from player damage.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            // Protect villagers/traders from players
            if (entity instanceof net.minecraft.class_1646 || entity instanceof net.minecraft.class_3989) {
                // The source counts as a player if either of its two entity accessors returns one.
                // Returning false cancels the damage to the villager or trader.
                if (source.method_5529() instanceof net.minecraft.class_3222 || source.method_5526() instanceof net.minecraft.class_3222) {
                    return false;
                }
            }
            // Strength shield disable when a blocking player is hit by a Strength player
            if (source.method_5529() instanceof net.minecraft.class_3222 attacker
                    && entity instanceof net.minecraft.class_3222 victim
                    && hasEffect(attacker, "strength")
                    && victim.method_6039()) {
                // This runs in ALLOW_DAMAGE, before the damage is dealt, so the disable is already
                // in place while the hit resolves. onInfuseHit's Strength branch calls
                // applyStrengthShieldDisable again after any Strength hit on a player.
                applyStrengthShieldDisable(victim);
                return true; // still allow the hit, just disabled shield
            }
            return true;
        });

        // Haste effect: reset Fortune before breaking containers and valuable blocks
        PlayerBlockBreakEvents.BEFORE.register((world, player, pos, state, blockEntity) -> {
            // Returning true lets the break go ahead. This hook only changes the tool and never
            // cancels a break.
            if (!(player instanceof net.minecraft.class_3222 sp) || world.method_8608()) return true;
            if (!hasEffect(sp, "haste")) return true;
            // The block's registry path is matched by substring, so "trapped_chest" and
            // "blast_furnace" also count as blocked drops.
            String id = net.minecraft.class_7923.field_41175.method_10221(state.method_26204()).method_12832();
            if (isHasteBlockedDrop(id)) {
                // Restore ONLY Fortune to its saved level (keep Efficiency/Unbreaking).
                class_1799 held = sp.method_6047();
                // BEFORE runs ahead of the break, so Fortune is back at its saved level while
                // these blocks break. tickHastePickaxe sets Fortune 10 again on the next tick.
                stripHasteFortuneOnly(sp, held);
            }
            return true;
        });

        // Haste effect: particle burst on every broken block
        PlayerBlockBreakEvents.AFTER.register((world, player, pos, state, blockEntity) -> {
            if (!(player instanceof net.minecraft.class_3222 sp) || world.method_8608()) return;
            if (!hasEffect(sp, "haste")) return;
            if (world instanceof net.minecraft.class_3218 sw) {
                // The +0.5 offsets center the burst on the broken block rather than on its corner.
                spawnParticles(sw, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, "haste");
            }
        });

        // Runs after every server tick. The haste pickaxe check runs every tick, so a pickaxe
        // swapped out of the hand loses its boost quickly. Rituals and passives run every 20th
        // tick, and an autosave runs every 6000th.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
                tickHastePickaxe(player);
            }
            // Passives use 100-tick effect durations, so refreshing them every 20 ticks keeps them
            // from running out while the effect stays bound.
            if (ticks % 20 == 0) {
                tickRituals(server);
                tickPassives(server);
            }
            // Periodic autosave, in addition to the saves done after commands and binds.
            if (ticks % 6000 == 0) save();
        });
        UseItemCallback.EVENT.register(ProtectionInfuseSystems::useItem);
        // Use-block hook. useBrewingStand lets every block other than the brewing stand through
        // unchanged.
        UseBlockCallback.EVENT.register(ProtectionInfuseSystems::useBrewingStand);

    }

    // ===== Brewing stand: Infuse crafting / brewing choice =====

    private static class_1269 useBrewingStand(class_1657 genericPlayer, class_1937 world, class_1268 hand, class_3965 hitResult) {
        // Returns field_5811 for every case not handled here. field_5812 is returned only after
        // the choice menu has been opened.
        if (world.method_8608() || !(genericPlayer instanceof net.minecraft.class_3222 player)) return class_1269.field_5811;
        if (!ProtectionConfig.infuseEnabled()) return class_1269.field_5811;
        // Only the block type class_2246.field_10333 is intercepted. The feature toggle is checked
        // first, so when Infuse is disabled this block keeps its normal behavior.
        if (world.method_8320(hitResult.method_17777()).method_26204() != class_2246.field_10333) return class_1269.field_5811;
        openBrewingOrCraftingChoice(player, hitResult.method_17777());
        return class_1269.field_5812;
    }

    /**
     * Builds a one-row menu of display items and a map from slot index to action. Slot 2 opens
     * Infuse crafting, slot 4 opens the recipe browser, and slot 6 opens the block's own menu when
     * brewing is allowed. The actions run later from ChoiceScreenHandler, so the player and
     * position are captured here.
     */
    private static void openBrewingOrCraftingChoice(net.minecraft.class_3222 player, class_2338 brewingStandPos) {
        // Normal brewing can be disabled in the config
        boolean brewingAllowed = !ProtectionConfig.infuseBrewingDisabled();

        // Create a dummy 9-slot inventory for the choice screen
        class_1277 inventory = new class_1277(9);
        Map<Integer, Runnable> buttons = new HashMap<>();

        // Infuse crafting button (always available)
        class_1799 infuse = new class_1799(class_1802.field_8574);
        infuse.method_57379(class_9334.field_49631, class_2561.method_43470("Infuse Crafting").method_27692(class_124.field_1076));
        infuse.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470("Opens Infuse 3x3 crafting").method_27692(class_124.field_1080))));
        inventory.method_5447(2, infuse);
        buttons.put(2, () -> {
            // Unlock all Infuse recipes before opening crafting
            unlockVanillaRecipes(player);
            player.method_17355(new class_747((syncId, inv, p) -> new ProtectionInfuseCraftingScreenHandler(syncId, inv, player), class_2561.method_43470("Infuse Crafting")));
        });

        // Recipe browser button (always available)
        class_1799 book = new class_1799(class_1802.field_8529);
        book.method_57379(class_9334.field_49631, class_2561.method_43470("Infuse Recipes").method_27692(class_124.field_1054));
        inventory.method_5447(4, book);
        buttons.put(4, () -> { unlockVanillaRecipes(player); ProtectionInfuseRecipeBrowser.open(player); });

        // Brewing button (only if allowed)
        class_1799 brewing = new class_1799(brewingAllowed ? class_1802.field_8740 : class_1802.field_8077);
        brewing.method_57379(class_9334.field_49631, class_2561.method_43470(brewingAllowed ? "Normal Brewing" : "Brewing (disabled)").method_27692(brewingAllowed ? class_124.field_1075 : class_124.field_1061));
        inventory.method_5447(6, brewing);

        // Only register brewing action if allowed
        if (brewingAllowed) {
            buttons.put(6, () -> {
                // The block entity is looked up when the button is clicked. If nothing at that
                // position is a class_3908 any longer, nothing opens.
                class_2586 blockEntity = player.method_51469().method_8321(brewingStandPos);
                if (blockEntity instanceof class_3908 factory) {
                    player.method_17355(factory);
                }
            });
        }

        // The handler receives these same inventory and button-map instances, under a fixed title.
        player.method_17355(new class_747((syncId, playerInventory, ignored)
            -> new ChoiceScreenHandler(syncId, playerInventory, inventory, buttons), class_2561.method_43470("Brewing Stand")));
    }

    /**
     * Menu handler that treats its nine top slots as buttons. A click there runs the mapped action
     * and moves no items, and a shift-transfer from any slot returns class_1799.field_8037.
     */
    private static final class ChoiceScreenHandler extends class_1707 {
        private final Map<Integer, Runnable> buttons;

        private ChoiceScreenHandler(int syncId, class_1661 playerInventory, class_1277 inventory, Map<Integer, Runnable> buttons) {
            // Passes one row to the superclass, matching the 9-slot inventory built in
            // openBrewingOrCraftingChoice.
            super(class_3917.field_18664, syncId, playerInventory, inventory, 1);
            this.buttons = buttons;
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            // Indices 0..8 are the menu row, and returning without calling super keeps the display
            // items in place. Higher indices belong to the player's inventory and get normal
            // handling.
            if (slotIndex >= 0 && slotIndex < 9) {
                Runnable action = buttons.get(slotIndex);
                if (action != null) action.run();
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            return class_1799.field_8037;
        }
    }

    /**
     * Right-click handler that binds a bottle. It returns field_5811 for client worlds, players
     * that are not class_3222, Infuse disabled by config or PvP setting, and items without a valid
     * effect tag.
     */
    private static class_1269 useItem(class_1657 player, class_1937 world, class_1268 hand) {
        if (world.method_8608() || !(player instanceof net.minecraft.class_3222 serverPlayer)) return class_1269.field_5811;
        if (!ProtectionConfig.infuseEnabled() || ProtectionConfig.pvpDisableInfuse()) return class_1269.field_5811;

        class_1799 stack = serverPlayer.method_5998(hand);
        String effect = itemEffect(stack);
        if (effect.isBlank()) return class_1269.field_5811;

        PlayerInfuseData data = data(serverPlayer.method_5667());
        boolean augmented = isAugmented(stack);

        // With two effects already bound, it returns field_5814 and does not consume the bottle.
        // The limit of two matches the two spark commands and the two slotSparkCd entries.
        if (data.effects.size() >= 2) {
            serverPlayer.method_7353(class_2561.method_43470("You already have 2 infused effects. Use /ldrain or /swap.").method_27692(class_124.field_1061), false);
            return class_1269.field_5814;
        }

        // Bind to the player (max 2) and consume one bottle.
        data.effects.add(new OwnedEffect(effect, augmented));
        stack.method_7934(1);
        serverPlayer.method_7353(class_2561.method_43470("Bound Infuse: " + display(effect, augmented) + " (slot " + data.effects.size() + ").").method_27692(class_124.field_1060), false);
        // Saved at once, so the binding is on disk right after the bottle is consumed.
        save();
        return class_1269.field_5812;
    }

    /**
     * Handler for /infuse craft. It returns 1 on success. It returns 0 with an error message when
     * Infuse is off, when the name is not one of EFFECTS, or when both craft limits for that
     * effect are used up.
     */
    private static int craft(class_2168 source, String rawEffect) throws CommandSyntaxException {
        if (!ProtectionConfig.infuseEnabled() || ProtectionConfig.pvpDisableInfuse()) {
            source.method_9213(class_2561.method_43470("Infuse is disabled."));
            return 0;
        }
        net.minecraft.class_3222 player = source.method_9207();
        String effect = normalizeEffect(rawEffect);
        if (effect.isBlank()) {
            source.method_9213(class_2561.method_43470("Unknown infuse effect."));
            return 0;
        }
        boolean crafted = craftEffectFor(player, effect);
        if (!crafted) {
            source.method_9213(class_2561.method_43470("That effect reached its craft limit."));
            return 0;
        }
        return 1;
    }

    /** Crafts an effect bottle for the player; augmented until that limit is used up, then regular until its limit. */
    static boolean craftEffectFor(net.minecraft.class_3222 player, String effect) {
        // The server is used only for the broadcast, which is skipped when it is null; the bottle
        // is still given.
        net.minecraft.server.MinecraftServer server = player.method_51469().method_8503();
        // Counts are per effect, not per player. Example with an augmented limit of 1 and a
        // regular limit of 3: the first "fire" craft is augmented (0 < 1), the next three are
        // regular (regular becomes 1, 2, 3), and the fifth returns false and hands out nothing.
        CraftCounts counts = CRAFTS.computeIfAbsent(effect, ignored -> new CraftCounts());
        // An augmented limit of 0 skips the augmented tier entirely.
        boolean augmented = counts.augmented < ProtectionConfig.infuseAugmentedCraftLimit();
        if (augmented) {
            counts.augmented++;
        } else if (counts.regular < ProtectionConfig.infuseRegularCraftLimit()) {
            counts.regular++;
        } else {
            return false;
        }
        // Handed directly to the player.
        class_1799 bottle = createEffectBottle(effect, augmented);
        player.method_64399(bottle);
        player.method_7353(class_2561.method_43470("Crafted " + display(effect, augmented) + ". Right-click to bind (max 2).").method_27692(class_124.field_1060), false);
        // The broadcast uses the raw effect name, while the crafter's own message goes through
        // display().
        if (server != null) broadcast(server, class_2561.method_43470(player.method_5477().getString() + " crafted " + effect + (augmented ? " (augmented)" : "") + ".").method_27692(class_124.field_1075));
        save();
        return true;
    }

    /**
     * Sends the text recipe list to each target. It returns the number of targets, which Brigadier
     * reports as the command result.
     */
    private static int recipeGive(class_2168 source, Collection<class_3222> targets) {
        for (class_3222 pl : targets) {
            showRecipes(pl);
            pl.method_7353(class_2561.method_43470("Infuse recipes listed. Open Infuse crafting and place the 3x3 pattern.").method_27692(class_124.field_1060), false);
        }
        source.method_9226(() -> class_2561.method_43470("Gave Infuse recipes to " + targets.size() + " player(s).").method_27692(class_124.field_1060), true);
        return targets.size();
    }

    /**
     * Unlocks every Infuse recipe (except apophis) in the player's recipe book.
     * Uses reflection so it works across minor API revisions.
     */
    public static void unlockVanillaRecipes(net.minecraft.class_3222 player) {
        // The whole body is wrapped in a try, so any failure leaves the recipe book as it was and
        // logs a warning instead of throwing.
        try {
            net.minecraft.server.MinecraftServer server = player.method_51469().method_8503();
            if (server == null) return;
            net.minecraft.class_1863 rm = server.method_3772();
            List<net.minecraft.class_8786<?>> toUnlock = new ArrayList<>();
            for (String effect : EFFECTS) {
                // apophis is in EFFECTS but is skipped here, so no recipe is unlocked for it.
                if (effect.equals("apophis")) continue;
                try {
                    // Ids follow the "protection:infuse_<effect>" pattern, for example
                    // "protection:infuse_fire".
                    net.minecraft.class_2960 id = net.minecraft.class_2960.method_60655("protection", "infuse_" + effect);
                    // Try a get(Identifier) returning Optional first
                    Object entry = null;
                    try {
                        // Reflection looks for a public get(class_2960) on the manager's runtime
                        // class. Its result is used only when it is a non-empty Optional.
                        java.lang.reflect.Method m = rm.getClass().getMethod("get", net.minecraft.class_2960.class);
                        Object opt = m.invoke(rm, id);
                        if (opt instanceof java.util.Optional<?> optional && optional.isPresent()) entry = optional.get();
                    } catch (Throwable ignored) {}
                    if (entry == null) {
                        // Fallback: iterate values
                        try {
                            // Fallback scan over values(). The first entry whose id() text
                            // contains "infuse_<effect>" is taken, so matching is by substring,
                            // not equality.
                            for (Object e : (java.util.Collection<?>) rm.getClass().getMethod("values").invoke(rm)) {
                                try {
                                    Object eid = e.getClass().getMethod("id").invoke(e);
                                    if (eid != null && eid.toString().contains("infuse_" + effect)) { entry = e; break; }
                                } catch (Throwable ignored2) {}
                            }
                        } catch (Throwable ignored3) {}
                    }
                    // Only class_8786 instances are collected; any other result is dropped
                    // silently.
                    if (entry instanceof net.minecraft.class_8786<?> recipe) toUnlock.add(recipe);
                } catch (Throwable ignored) {}
            }
            if (!toUnlock.isEmpty()) {
                // Call unlockRecipes(Collection) reflectively
                try {
                    // unlockRecipes(Collection) is tried by reflection first. Any failure there
                    // falls back to method_7254, and a failure of that call is ignored.
                    java.lang.reflect.Method m = player.getClass().getMethod("unlockRecipes", java.util.Collection.class);
                    m.invoke(player, toUnlock);
                } catch (Throwable t) {
                    // If unlockRecipes is not found, try method_7254 with the recipe list
                    try { player.method_7254(toUnlock); } catch (Throwable ignored2) {}
                }
            }
        } catch (Throwable t) {
            Protectionmod.LOGGER.warn("unlockVanillaRecipes: {}", t.toString());
        }
    }

    /** Text-only recipe list (chat/command). Makes no crafting-inventory changes. */
    public static void sendRecipesTo(net.minecraft.class_3222 player) {
        // Prints each entry of ProtectionInfuseRecipes.PATTERNS as "name: item, item, ...", using
        // item registry paths in that map's iteration order. The grid array's length decides how
        // many items each line shows.
        player.method_7353(class_2561.method_43470("=== Infuse Recipes (3x3) ===").method_27692(class_124.field_1065), false);
        for (Map.Entry<String, class_1792[]> e : ProtectionInfuseRecipes.PATTERNS.entrySet()) {
            StringBuilder line = new StringBuilder(e.getKey()).append(": ");
            class_1792[] grid = e.getValue();
            for (int i = 0; i < grid.length; i++) {
                if (i > 0) line.append(", ");
                line.append(class_7923.field_41178.method_10221(grid[i]).method_12832());
            }
            player.method_7353(class_2561.method_43470(line.toString()).method_27692(class_124.field_1075), false);
        }
        player.method_7353(class_2561.method_43470("Place pattern → take result → right-click bottle to bind (or admin equip).").method_27692(class_124.field_1080), false);
    }

    private static int showRecipes(net.minecraft.class_3222 player) {
        sendRecipesTo(player);
        return 1;
    }

    /**
     * Prints the effect names and a usage hint to the caller; no screen is opened.
     */
    private static int showGui(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        player.method_7353(class_2561.method_43470("Infuse effects: " + String.join(", ", EFFECTS)).method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43470("Use /infuse craft <effect>. First craft becomes augmented ritual.").method_27692(class_124.field_1080), false);
        return 1;
    }

    /**
     * Fires one bound effect's spark. Returns 0 with a message when Infuse is disabled, nothing is
     * bound, the slot is on cooldown, the slot is blank or the spark throws. Only a successful
     * spark sets the cooldown and saves.
     */
    private static int spark(class_2168 source, int slot) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        if (!ProtectionConfig.infuseEnabled() || ProtectionConfig.pvpDisableInfuse()) {
            source.method_9213(class_2561.method_43470("Infuse is disabled."));
            return 0;
        }

        PlayerInfuseData data = data(player.method_5667());
        if (data.effects.isEmpty()) {
            source.method_9213(class_2561.method_43470("No infused effects. Right-click an Infuse bottle or use equip."));
            return 0;
        }

        int useSlot = slot;
        // A slot past the end of the list falls back to slot 0. With one bound effect, rspark
        // therefore fires the first effect and checks the first slot's cooldown.
        if (useSlot < 0 || useSlot >= data.effects.size()) useSlot = 0;

        long now = System.currentTimeMillis();
        if (useSlot < 2 && data.slotSparkCd[useSlot] > now) {
            // Remaining time is rounded up to whole seconds: 1500 ms left gives (1500 + 999) /
            // 1000 = 2.
            long left = (data.slotSparkCd[useSlot] - now + 999L) / 1000L;
            source.method_9213(class_2561.method_43470("Spark slot " + (useSlot + 1) + " cooldown: " + left + "s"));
            return 0;
        }
        OwnedEffect effect = data.effects.get(useSlot);
        if (effect == null || effect.type == null || effect.type.isBlank()) {
            source.method_9213(class_2561.method_43470("Empty effect slot."));
            return 0;
        }
        // Any throwable from applySpark is caught and reported by class name, then logged. No
        // cooldown is set for that attempt.
        try {
            applySpark(player, effect);
            player.method_7353(class_2561.method_43470("Spark [" + (useSlot + 1) + "]: " + effect.type).method_27692(class_124.field_1065), false);
        } catch (Throwable t) {
            source.method_9213(class_2561.method_43470("Spark failed: " + t.getClass().getSimpleName()));
            Protectionmod.LOGGER.warn("Spark failed for {}", effect.type, t);
            return 0;
        }

        // Augmented effects get half the cooldown, 30 s against 60 s, which matches the "half
        // spark cooldown" lore on augmented bottles.
        long cd = effect.augmented ? 30_000L : 60_000L;
        if (useSlot < 2) data.slotSparkCd[useSlot] = now + cd;
        // keep the legacy global cooldown field in sync
        data.sparkCooldownUntil = now + cd;
        save();
        return 1;
    }

    /**
     * Removes all bound effects but keeps the cooldown entries, so an effect bound again into the
     * same slot may still be on cooldown.
     */
    private static int clearEffects(class_2168 source, class_3222 player) {
        PlayerInfuseData data = data(player.method_5667());
        data.effects.clear();
        save();
        source.method_9226(() -> class_2561.method_43470("Cleared infused effects for " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Clears both the per-slot array and the single sparkCooldownUntil field. Bound effects stay.
     */
    private static int resetCooldown(class_2168 source, class_3222 player) {
        PlayerInfuseData data = data(player.method_5667());
        data.sparkCooldownUntil = 0L;
        data.slotSparkCd = new long[2];
        save();
        source.method_9226(() -> class_2561.method_43470("Reset infuse cooldown for " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Unbinds the first slot and gives back a bottle with the same type and augmented flag. The
     * former second effect moves to index 0.
     */
    private static int drain(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        PlayerInfuseData data = data(player.method_5667());
        if (data.effects.isEmpty()) {
            source.method_9213(class_2561.method_43470("You have no infused effects."));
            return 0;
        }
        OwnedEffect effect = data.effects.remove(0);
        player.method_64399(createEffectBottle(effect.type, effect.augmented));
        save();
        return 1;
    }

    /**
     * Swaps the two slots and their cooldowns together, so each cooldown stays with its effect.
     * With fewer than two effects nothing changes and nothing is saved, but 1 is still returned.
     */
    private static int swap(class_2168 source) throws CommandSyntaxException {
        class_3222 player = source.method_9207();
        PlayerInfuseData data = data(player.method_5667());
        if (data.effects.size() >= 2) {
            OwnedEffect first = data.effects.get(0);
            data.effects.set(0, data.effects.get(1));
            data.effects.set(1, first);
            long firstCd = data.slotSparkCd[0];
            data.slotSparkCd[0] = data.slotSparkCd[1];
            data.slotSparkCd[1] = firstCd;
            save();
        }
        return 1;
    }

    /**
     * Wipes the three saved collections. In-memory maps such as HIT_COUNTERS, AUTO_CRIT and
     * SHIELD_DISABLE_UNTIL are kept.
     */
    private static int resetAll(class_2168 source) {
        PLAYERS.clear();
        CRAFTS.clear();
        RITUALS.clear();
        save();
        source.method_9226(() -> class_2561.method_43470("Reset all infuse effects, crafts, rituals and cooldowns.").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Removes the player's record. The next data() lookup creates a fresh empty one.
     */
    private static int resetPlayer(class_2168 source, class_3222 player) {
        PLAYERS.remove(player.method_5667());
        save();
        source.method_9226(() -> class_2561.method_43470("Reset infuse data for " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Gives a bottle without binding it. The augmented flag is written into the bottle, though the
     * feedback always says "bottled".
     */
    private static int giveEffect(class_2168 source, class_3222 player, String rawEffect, boolean augmented) {
        String effect = normalizeEffect(rawEffect);
        if (effect.isBlank()) {
            source.method_9213(class_2561.method_43470("Unknown infuse effect."));
            return 0;
        }
        player.method_64399(createEffectBottle(effect, augmented));
        source.method_9226(() -> class_2561.method_43470("Gave bottled " + effect + " to " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /** Admin mode: bottled (default) or equip to slot 1/2. */
    private static int giveEffectMode(class_2168 source, class_3222 player, String rawEffect, String mode, int slot, boolean augmented) {
        String effect = normalizeEffect(rawEffect);
        if (effect.isBlank()) {
            source.method_9213(class_2561.method_43470("Unknown infuse effect."));
            return 0;
        }
        // mode is matched case-insensitively, and null counts as "bottled". "equip" or "equipped"
        // needs slot 1 or 2, "bottled" or "bottle" hands over an item, and any other mode is
        // rejected.
        String m = mode == null ? "bottled" : mode.toLowerCase(Locale.ROOT);
        if (m.equals("equip") || m.equals("equipped")) {
            int s = slot;
            if (s < 1 || s > 2) {
                source.method_9213(class_2561.method_43470("Equip requires slot 1 or 2."));
                return 0;
            }
            PlayerInfuseData data = data(player.method_5667());
            OwnedEffect oe = new OwnedEffect(effect, augmented);
            // ensure at least s effects exist
            int idx = s - 1;
            while (data.effects.size() <= idx) data.effects.add(new OwnedEffect("", false));
            if (data.effects.size() < s) {
                while (data.effects.size() < s) data.effects.add(oe);
            }
            if (idx < data.effects.size()) data.effects.set(idx, oe);
            else data.effects.add(oe);
            // drop empty placeholders
            data.effects.removeIf(x -> x.type == null || x.type.isBlank());
            List<OwnedEffect> newList = new ArrayList<>();
            OwnedEffect slot1 = null, slot2 = null;
            // equipToSlot reads data.effects again and rebuilds the list itself, then saves and
            // sends both messages.
            return equipToSlot(source, player, effect, augmented, s);
        }
        if (!m.equals("bottled") && !m.equals("bottle")) {
            source.method_9213(class_2561.method_43470("Mode must be bottled or equip."));
            return 0;
        }
        player.method_64399(createEffectBottle(effect, augmented));
        source.method_9226(() -> class_2561.method_43470("Gave bottled " + effect + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Binds an effect straight into slot 1 or 2 without a bottle, replacing what was there and
     * keeping the other slot. The list is rebuilt from the two slots with blank or missing entries
     * dropped, so it stays compact. Example: equipping slot 2 on a player with nothing bound
     * leaves a one-element list whose only effect sits at index 0 and fires with spark.
     */
    private static int equipToSlot(class_2168 source, class_3222 player, String effect, boolean augmented, int slot) {
        if (effect == null || effect.isBlank()) {
            source.method_9213(class_2561.method_43470("Unknown infuse effect."));
            return 0;
        }
        if (slot < 1 || slot > 2) {
            source.method_9213(class_2561.method_43470("Slot must be 1 or 2."));
            return 0;
        }
        PlayerInfuseData data = data(player.method_5667());
        OwnedEffect oe = new OwnedEffect(effect, augmented);
        // preserve other slot
        OwnedEffect s1 = data.effects.size() > 0 ? data.effects.get(0) : null;
        OwnedEffect s2 = data.effects.size() > 1 ? data.effects.get(1) : null;
        if (slot == 1) s1 = oe; else s2 = oe;
        data.effects.clear();
        if (s1 != null && s1.type != null && !s1.type.isBlank()) data.effects.add(s1);
        if (s2 != null && s2.type != null && !s2.type.isBlank()) data.effects.add(s2);
        save();
        source.method_9226(() -> class_2561.method_43470("Equipped " + effect + " to slot " + slot + " for " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        player.method_7353(class_2561.method_43470("Infuse slot " + slot + ": " + display(effect, augmented)).method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Runs every 20 ticks. now is wall-clock epoch time, the same clock as the finishAt values
     * stored in each Ritual.
     */
    private static void tickRituals(net.minecraft.server.MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Rituals whose time has come are removed only once their player is online and has the
        // bottle; an offline player's ritual stays until a later sweep finds them online.
        RITUALS.removeIf(ritual -> {
            if (ritual.finishAt > now) return false;
            net.minecraft.class_3222 player = server.method_3760().method_14602(ritual.player);
            if (player != null) {
                // A finished ritual always yields an augmented bottle, which is given to the
                // player rather than bound.
                player.method_64399(createEffectBottle(ritual.effect, true));
                player.method_7353(class_2561.method_43470("Your augmented " + ritual.effect + " ritual finished.").method_27692(class_124.field_1076), false);
            }
            return player != null;
        });
    }

    /**
     * Once-per-second sweep over online players. It records fall peaks, reapplies the passive of
     * every bound effect and repeats the haste pickaxe upkeep. If the config check throws, the
     * exception is ignored and the sweep continues.
     */
    private static void tickPassives(net.minecraft.server.MinecraftServer server) {
        try {
            if (!ProtectionConfig.infuseEnabled()) return;
        } catch (Throwable ignored) {}
        for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            // track peak fall for Feather Axe
            float fd = (float) player.field_6017;
            // Only falls over 0.5 blocks are recorded, and the highest value is kept until a smash
            // consumes it in onInfuseHit or the player is found on the ground here.
            if (fd > 0.5f) PEAK_FALL.merge(player.method_5667(), fd, Math::max);
            else if (player.method_24828()) {
                PEAK_FALL.remove(player.method_5667());
            }
            PlayerInfuseData data = data(player.method_5667());
            // Passives are applied in list order. Two bound copies of the same effect apply twice.
            for (OwnedEffect effect : data.effects) {
                applyPassive(player, effect);
            }
            // haste pickaxe enchant upkeep
            tickHastePickaxe(player);
            Long critUntil = FEATHER_SLAM_UNTIL.get(player.method_5667());
            if (critUntil != null && System.currentTimeMillis() > critUntil) {
                if (Boolean.TRUE.equals(AUTO_CRIT.get(player.method_5667()))) {
                }
            }
        }
    }

    /**
     * Haste effect: the held pickaxe gets boosted Efficiency, Unbreaking and Fortune;
     * every other tagged stack in the inventory gets its old levels back.
     */
    private static void tickHastePickaxe(net.minecraft.class_3222 player) {
        class_1799 held = player.method_6047();
        boolean haste = hasEffect(player, "haste");
        // A stack counts as a pickaxe when its item registry path contains "pickaxe", for example
        // "diamond_pickaxe".
        boolean holdingPick = !held.method_7960()
                && class_7923.field_41178.method_10221(held.method_7909()).method_12832().contains("pickaxe");

        // Boost the held pickaxe while Haste is bound
        if (haste && holdingPick) {
            // The owner tag is written before boosting. applyHasteEnchants then reads the
            // component that already holds it, so the owner key is kept.
            setHasteOwner(held, player.method_5667());
            // Levels are set on every call, so anything that lowers them between ticks, such as
            // the Fortune reset before a blocked break, is undone on the next tick.
            applyHasteEnchants(player, held); // Efficiency 14, Unbreaking 10, Fortune 10
        }
        // Restore / strip from ANY non-active pickaxe (mid-mine swap fix)
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            if (stack.method_7960()) continue;
            // Identity comparison: only the exact held stack object is skipped. An identical
            // pickaxe in another slot is still stripped.
            if (haste && holdingPick && stack == held) continue; // only active held keeps
            if (!isHasteTagged(stack)) continue;
            // Enchantments are restored before the owner tag is cleared. isHasteTagged would still
            // match a stack that carries only the owner tag.
            stripHasteEnchants(player, stack);
            clearHasteOwner(stack);
        }
    }

    /**
     * Substring test on a block registry path. "deepslate_diamond_ore" does not contain
     * "diamond_block", so ores keep the boosted Fortune, while "blast_furnace" and "trapped_chest"
     * match.
     */
    private static boolean isHasteBlockedDrop(String path) {
        return path.contains("chest") || path.contains("shulker") || path.contains("barrel")
            || path.contains("hopper") || path.contains("dropper") || path.contains("dispenser")
            || path.contains("furnace") || path.contains("spawner") || path.contains("vault")
            || path.contains("diamond_block") || path.contains("netherite_block")
            || path.contains("emerald_block") || path.contains("gold_block")
            || path.contains("ancient_debris") || path.contains("beacon")
            || path.contains("bundle");
    }

    /** Reset ONLY Fortune on a haste pickaxe to its saved level (keep Efficiency/Unbreaking). */
    private static void stripHasteFortuneOnly(net.minecraft.class_3222 player, class_1799 stack) {
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return;
            class_2487 nbt = data.method_57461();
            // A missing saved level reads as 0, and Fortune is then set to 0.
            // ProtectionHasteOldFor and the applied flag stay on the stack, so the next boost does
            // not overwrite the original level.
            int oldFor = nbt.method_10545("ProtectionHasteOldFor") ? nbt.method_10550("ProtectionHasteOldFor").orElse(0) : 0;
            var server = player.method_51469().method_8503();
            // Both branches call enchant. When oldFor is 0 or less, the level passed is 0.
            if (oldFor > 0) ProtectionCustomShopItems.enchant(server, stack, "fortune", oldFor);
            else ProtectionCustomShopItems.enchant(server, stack, "fortune", 0);
        } catch (Throwable ignored) {}
    }

    /**
     * True when the stack carries either the applied flag or the owner tag. Any failure while
     * reading the component counts as untagged.
     */
    private static boolean isHasteTagged(class_1799 stack) {
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return false;
            class_2487 nbt = data.method_57461();
            return nbt.method_10545("ProtectionHasteApplied") || nbt.method_10545("ProtectionHasteOwner");
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Adds the owner UUID string to the stack's existing custom data and writes the component
     * back, keeping other keys such as the saved levels.
     */
    private static void setHasteOwner(class_1799 stack, UUID uuid) {
        try {
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) nbt = existing.method_57461().method_10553();
            nbt.method_10582(HASTE_OWNER_KEY, uuid.toString());
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {}
    }

    /**
     * Removes only the owner key. A stack without custom data is left as it is.
     */
    private static void clearHasteOwner(class_1799 stack) {
        try {
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing == null) return;
            class_2487 nbt = existing.method_57461().method_10553();
            nbt.method_10551(HASTE_OWNER_KEY);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {}
    }

    private static void applyHasteEnchants(net.minecraft.class_3222 player, class_1799 stack) {
        try {
            // Save old levels once via NBT
            class_2487 nbt = new class_2487();
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing != null) nbt = existing.method_57461().method_10553();
            // The applied flag guards a one-time save. The first call records the current
            // Efficiency and Unbreaking, and later calls skip this, so the boosted 14 and 10 are
            // never saved as originals. Example: Efficiency 5 is saved as 5, set to 14, and
            // restored to 5 by stripHasteEnchants.
            if (!nbt.method_10545("ProtectionHasteApplied")) {
                nbt.method_10569("ProtectionHasteOldEff", ProtectionCustomShopItems.enchantLevel(player.method_51469().method_8503(), stack, "efficiency"));
                nbt.method_10569("ProtectionHasteOldUnb", ProtectionCustomShopItems.enchantLevel(player.method_51469().method_8503(), stack, "unbreaking"));
                nbt.method_10556("ProtectionHasteApplied", true);
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
            // Apply strong bonuses via custom helper
            ProtectionCustomShopItems.enchant(player.method_51469().method_8503(), stack, "efficiency", 14);
            ProtectionCustomShopItems.enchant(player.method_51469().method_8503(), stack, "unbreaking", 10);
            // Fortune: save pre-level once and set to 10
            if (!nbt.method_10545("ProtectionHasteOldFor")) {
                nbt.method_10569("ProtectionHasteOldFor", ProtectionCustomShopItems.enchantLevel(player.method_51469().method_8503(), stack, "fortune"));
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
            }
            ProtectionCustomShopItems.enchant(player.method_51469().method_8503(), stack, "fortune", 10);
        } catch (Throwable ignored) {}
    }

    /**
     * Undoes applyHasteEnchants. It restores all three saved levels, with missing ones becoming 0,
     * and removes the four Haste keys, leaving the owner key for clearHasteOwner. A stack without
     * the applied flag is left unchanged.
     */
    private static void stripHasteEnchants(net.minecraft.class_3222 player, class_1799 stack) {
        try {
            class_9279 existing = stack.method_58694(class_9334.field_49628);
            if (existing == null) return;
            class_2487 nbt = existing.method_57461().method_10553();
            if (!nbt.method_10545("ProtectionHasteApplied")) return;
            int oldEff = nbt.method_10545("ProtectionHasteOldEff") ? nbt.method_10550("ProtectionHasteOldEff").orElse(0) : 0;
            int oldUnb = nbt.method_10545("ProtectionHasteOldUnb") ? nbt.method_10550("ProtectionHasteOldUnb").orElse(0) : 0;
            int oldFor = nbt.method_10545("ProtectionHasteOldFor") ? nbt.method_10550("ProtectionHasteOldFor").orElse(0) : 0;
            var server = player.method_51469().method_8503();
            ProtectionCustomShopItems.enchant(server, stack, "efficiency", oldEff);
            ProtectionCustomShopItems.enchant(server, stack, "unbreaking", oldUnb);
            // restore fortune to pre-haste level
            ProtectionCustomShopItems.enchant(server, stack, "fortune", oldFor);
            nbt.method_10551("ProtectionHasteOldFor");
            nbt.method_10551("ProtectionHasteApplied");
            nbt.method_10551("ProtectionHasteOldEff");
            nbt.method_10551("ProtectionHasteOldUnb");
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        } catch (Throwable ignored) {}
    }

    /** Spawn a client-visible particle burst of the given kind on the server-side world. */
    private static void spawnParticles(net.minecraft.class_3218 world, double x, double y, double z, String kind) {
        // Any kind without a case uses class_2398.field_11205. Every kind is sent with the same
        // count and spread arguments, and errors are swallowed.
        try {
            net.minecraft.class_2400 type;
            switch (kind) {
                case "haste" -> type = class_2398.field_11211;
                case "ocean" -> type = class_2398.field_11247;
                case "fire" -> type = class_2398.field_11240;
                case "frost" -> type = class_2398.field_28013;
                case "invis" -> type = class_2398.field_11251;
                case "thunder" -> type = class_2398.field_29644;
                case "ender" -> type = class_2398.field_11214;
                default -> type = class_2398.field_11205;
            }
            world.method_65096(type, x, y, z, 24, 0.6, 0.4, 0.6, 0.02);
        } catch (Throwable ignored) {}
    }

    /** Lore lines listing the player's bound effects. */
    public static java.util.List<class_2561> passiveLoreFor(net.minecraft.class_3222 player) {
        // Builds a header line, then either "(none bound)" or one line per bound effect, formatted
        // with display().
        java.util.List<class_2561> lore = new java.util.ArrayList<>();
        lore.add(class_2561.method_43470("Active passives:").method_27692(class_124.field_1065));
        PlayerInfuseData data = data(player.method_5667());
        if (data.effects.isEmpty()) {
            lore.add(class_2561.method_43470("  (none bound)").method_27692(class_124.field_1063));
            return lore;
        }
        for (OwnedEffect effect : data.effects) {
            lore.add(class_2561.method_43470("  • " + display(effect.type, effect.augmented)).method_27692(class_124.field_1075));
        }
        return lore;
    }

    // Extra hit: re-entrancy guard + cleared i-frames, old regen timer restored afterwards.
    private static void dealBonusDamage(net.minecraft.class_3222 attacker, net.minecraft.class_1309 target, float amount) {
        // Non-positive amounts and worlds that are not class_3218 are ignored.
        if (amount <= 0) return;
        if (!(attacker.method_51469() instanceof net.minecraft.class_3218 sw)) return;
        // add() returns false when the target is already getting a bonus hit, so a nested call on
        // the same target returns at once.
        if (!DAMAGE_GUARD.add(target.method_5667())) return;
        try {
            // The regen timer is saved and zeroed before the hit. Afterwards it is set to at least
            // 10: a saved 0 becomes 10, and a saved 15 stays 15.
            int oldRegen = 0;
            try {
                var acc = (com.Melrivio.Mod.mixin.EntityAccessor) target;
                oldRegen = acc.protection$getTimeUntilRegen();
                acc.protection$setTimeUntilRegen(0);
            } catch (Throwable ignored) {}
            try { target.field_6235 = 0; } catch (Throwable ignored) {}
            try {
                target.method_64397(sw, attacker.method_48923().method_48802(attacker), amount);
            } catch (Throwable t) {
                Protectionmod.LOGGER.debug("dealBonusDamage: {}", t.toString());
            }
            try { ((com.Melrivio.Mod.mixin.EntityAccessor) target).protection$setTimeUntilRegen(Math.max(oldRegen, 10)); } catch (Throwable ignored) {}
        } finally {
            DAMAGE_GUARD.remove(target.method_5667());
        }
    }

    // Passive effects, applied once per second
    private static void applyPassive(net.minecraft.class_3222 player, OwnedEffect ownedEffect) {
        // Called every 20 ticks for each bound effect. The effects here last 100 ticks, so each
        // one overlaps the next refresh. amp adds one level only for haste, heart and speed; the
        // other passives ignore the augmented flag.
        if (ownedEffect == null || ownedEffect.type == null) return;
        int amp = ownedEffect.augmented ? 1 : 0;
        switch (ownedEffect.type) {
            case "strength" -> {} // combat only (no damage reduction)
            case "emerald" -> player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5926, 100, 19, false, false, true));
            // Zeroes field_6017 every second. tickPassives records PEAK_FALL before this runs, so
            // the Feather smash can still see the fall.
            case "feather" -> player.field_6017 = 0;
            case "fire" -> {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5918, 100, 0, false, false, true));
                // For fire, field_6017 is zeroed only while method_5771 is true.
                if (player.method_5771()) player.field_6017 = 0;
            }
            case "frost" -> {
                // Reads the block below the player's position. Any id containing "ice" or "snow"
                // qualifies, for example "packed_ice" or "snow_block".
                class_2248 b = player.method_51469().method_8320(player.method_24515().method_10074()).method_26204();
                String id = class_7923.field_41175.method_10221(b).method_12832();
                if (id.contains("ice") || id.contains("snow")) player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 100, 4, false, false, true));
            }
            case "haste" -> player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5917, 100, 1 + amp, false, false, true));
            case "heart" -> player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 100, 4 + amp, false, false, true));
            case "ocean" -> {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5923, 100, 0, false, false, true));
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5900, 100, 1, false, false, true));
                for (var e : player.method_51469().method_8335(player, player.method_5829().method_1014(4.0))) {
                    if (e instanceof net.minecraft.class_3222 other && other.method_5805() && !other.equals(player)) {
                        // Lowers each nearby living player's method_5669 value by 20 per second,
                        // but not below -20. The search box is the player's box grown by 4.
                        other.method_5855(Math.max(-20, other.method_5669() - 20));
                    }
                }
            }
            case "invisibility" -> player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5905, 100, 0, false, false, true));
            case "apophis" -> {
                // Recurses with the same augmented flag, so apophis acts like fire, emerald and
                // heart bound together.
                applyPassive(player, new OwnedEffect("fire", ownedEffect.augmented));
                applyPassive(player, new OwnedEffect("emerald", ownedEffect.augmented));
                applyPassive(player, new OwnedEffect("heart", ownedEffect.augmented));
            }
            case "speed" -> {
                int hits = HIT_COUNTERS.getOrDefault(player.method_5667(), 0);
                // Worked values: 0 hits, regular, gives 1; 2 hits, regular, gives 3; 2 hits,
                // augmented, gives 4. Anything higher is capped at 4.
                int speedAmp = Math.min(4, 1 + Math.min(4, hits) + amp);
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 100, speedAmp, false, false, true));
            }
            case "ender" -> {
                for (var e : player.method_51469().method_8335(player, player.method_5829().method_1014(16.0))) {
                    if (e instanceof net.minecraft.class_3222 other && !other.equals(player)) {
                        other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5912, 100, 0, false, false, true));
                    }
                }
            }
            // regeneration, thunder and thief have no passive and land here, as does a blank
            // placeholder type.
            default -> {
            }
        }
    }

    /**
     * Runs the immediate part of a spark; spark() handles the cooldown. Radii are fixed growths of
     * the player's box, except for Fire, which reads its range and burn time from the config.
     */
    private static void applySpark(net.minecraft.class_3222 player, OwnedEffect ownedEffect) {
        if (ownedEffect == null || ownedEffect.type == null) return;
        switch (ownedEffect.type) {
            case "strength" -> {
                // Auto critical hits for configured seconds (handled in onInfuseHit)
                long until = System.currentTimeMillis() + ProtectionConfig.strengthAutoCritSeconds() * 1000L;
                AUTO_CRIT.put(player.method_5667(), true);
                AUTO_CRIT_UNTIL.put(player.method_5667(), until);
                player.method_7353(class_2561.method_43470("Strength Spark: auto-crit " + "15s").method_27692(class_124.field_1061), true);
            }
            case "emerald" -> {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_18980, 2400, 24, false, false, true));
                // extra XP for the Emerald wearer
                player.method_7255(250);
                player.method_7353(class_2561.method_43470("Emerald Spark: Hero + XP").method_27692(class_124.field_1060), true);
            }
            case "feather" -> {
                // Adds 2.2 of upward velocity, sets field_64356 and clears field_6017. The Speed
                // dash sets the same flag after changing velocity.
                player.method_5762(0.0, 2.2, 0.0);
                player.field_64356 = true;
                player.field_6017 = 0;
                player.method_7353(class_2561.method_43470("Feather Spark: levitate").method_27692(class_124.field_1075), true);
            }
            case "fire" -> {
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(ProtectionConfig.fireSparkRange()))) {
                    if (entity instanceof net.minecraft.class_1309 le && le != player) {
                        le.method_5639(ProtectionConfig.fireSparkBurnSeconds());
                    }
                }
                player.method_7353(class_2561.method_43470("Fire Spark: burn 10 blocks / 30s").method_27692(class_124.field_1065), true);
            }
            case "frost" -> {
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(8.0))) {
                    if (entity instanceof net.minecraft.class_1309 le && le != player) {
                        // method_32317(280) sets the value that onInfuseHit's Frost branch reads
                        // through method_32312; the on-hit path caps it at 200.
                        le.method_32317(280);
                        le.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 100, 4, false, false, true));
                        le.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5901, 100, 2, false, false, true));
                    }
                }
                player.method_7353(class_2561.method_43470("Frost Spark: freeze nearby").method_27692(class_124.field_1075), true);
            }
            case "haste" -> {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5917, 600, 4, false, false, true));
                player.method_7353(class_2561.method_43470("Haste Spark: attack faster").method_27692(class_124.field_1054), true);
            }
            case "heart" -> {
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(8.0))) {
                    if (entity instanceof net.minecraft.class_3222 other) {
                        // Each player in range, and then the caster, has health set to the smaller
                        // of method_6063 and 20, and gets a 200-tick effect at amplifier 4.
                        other.method_6033(Math.min(other.method_6063(), 20.0f));
                        other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 200, 4, false, false, true));
                    }
                }
                player.method_6033(Math.min(player.method_6063(), 20.0f));
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5898, 200, 4, false, false, true));
                player.method_7353(class_2561.method_43470("Heart Spark: team heal").method_27692(class_124.field_1061), true);
            }
            case "ocean" -> {
                // WHIRLPOOL + PARTICLES
                if (player.method_51469() instanceof net.minecraft.class_3218 sw) {
                    // 36 points at 10-degree steps trace a circle of radius 3.5 around the player.
                    for (int i = 0; i < 36; i++) {
                        double ang = Math.toRadians(i * 10);
                        spawnParticles(sw, player.method_23317() + Math.cos(ang) * 3.5, player.method_23318() + 0.2, player.method_23321() + Math.sin(ang) * 3.5, "ocean");
                    }
                }
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(7.0))) {
                    if (entity instanceof net.minecraft.class_1309 le && le != player) {
                        // Pulls entities toward the caster. An entity 4 blocks east has dx = -4,
                        // so it gets x velocity -1.0, plus 0.25 upward.
                        double dx = player.method_23317() - le.method_23317();
                        double dz = player.method_23321() - le.method_23321();
                        le.method_5762(dx * 0.25, 0.25, dz * 0.25);
                        le.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 80, 2, false, false, true));
                    }
                }
                player.method_7353(class_2561.method_43470("Ocean Spark: whirlpool").method_27692(class_124.field_1078), true);
            }
            case "invisibility" -> {
                // Invisibility for the player, particle ring, blackout for nearby players
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5905, 200, 0, false, false, true));
                if (player.method_51469() instanceof net.minecraft.class_3218 sw) {
                    // Particles along the edge of a square around the player
                    for (int dx = -4; dx <= 4; dx++) {
                        for (int dz = -4; dz <= 4; dz++) {
                            if (Math.abs(dx) == 4 || Math.abs(dz) == 4) {
                                spawnParticles(sw, player.method_23317() + dx, player.method_23318() + 0.1, player.method_23321() + dz, "invis");
                            }
                        }
                    }
                }
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(8.0))) {
                    if (entity instanceof net.minecraft.class_3222 other && other != player) {
                        other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5919, 100, 0, false, false, true));
                    }
                }
                player.method_7353(class_2561.method_43470("Invis Spark: blackout").method_27692(class_124.field_1063), true);
            }
            case "speed" -> {
                net.minecraft.class_243 look = player.method_5720();
                // Horizontal dash along the look direction scaled by 2.8, with a fixed lift of
                // 0.35. The vertical part of the look vector is not used.
                player.method_5762(look.field_1352 * 2.8, 0.35, look.field_1350 * 2.8);
                player.field_64356 = true;
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5904, 80, 4, false, false, true));
                player.method_7353(class_2561.method_43470("Speed Spark: dash").method_27692(class_124.field_1075), true);
            }
            case "regeneration" -> {
                player.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, 200, 3, false, false, true));
                player.method_7353(class_2561.method_43470("Regen Spark").method_27692(class_124.field_1076), true);
            }
            case "thunder" -> {
                if (player.method_51469() instanceof net.minecraft.class_3218 sw) {
                    // Calls method_27910(0, 600, true, true) on the world, then spawns a bolt at
                    // each living entity within 12 blocks, skipping the caster.
                    sw.method_27910(0, 600, true, true);
                    for (var entity : sw.method_8335(player, player.method_5829().method_1014(12.0))) {
                        if (entity instanceof net.minecraft.class_1309 le && le != player) {
                            // When method_5883 returns null, no bolt is added for that entity.
                            net.minecraft.class_1538 bolt = net.minecraft.class_1299.field_6112.method_5883(sw, net.minecraft.class_3730.field_16461);
                            if (bolt != null) {
                                bolt.method_24203(le.method_23317(), le.method_23318(), le.method_23321());
                                sw.method_8649(bolt);
                            }
                        }
                    }
                }
                player.method_7353(class_2561.method_43470("Thunder Spark: storm").method_27692(class_124.field_1054), true);
            }
            case "ender" -> {
                net.minecraft.class_243 look = player.method_5720();
                // The target is 12 blocks along the full look vector, including its vertical part,
                // so looking straight up lands 12 blocks higher.
                double tx = player.method_23317() + look.field_1352 * 12.0;
                double ty = player.method_23318() + look.field_1351 * 12.0;
                double tz = player.method_23321() + look.field_1350 * 12.0;
                if (player.method_51469() instanceof net.minecraft.class_3218 sw) {
                    player.method_48105(sw, tx, ty, tz, java.util.Set.of(), player.method_36454(), player.method_36455(), false);
                    // The area is read after the teleport call, using a box grown by 3. class_1308
                    // mobs take 500 bonus damage through dealBonusDamage, and other players get a
                    // 100-tick effect.
                    for (var entity : sw.method_8335(player, player.method_5829().method_1014(3.0))) {
                        if (entity instanceof net.minecraft.class_1308 mob) {
                            dealBonusDamage(player, mob, 500.0f);
                        } else if (entity instanceof net.minecraft.class_3222 other && other != player) {
                            other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5920, 100, 1, false, false, true));
                        }
                    }
                }
                player.method_7353(class_2561.method_43470("Ender Spark: blink").method_27692(class_124.field_1064), true);
            }
            case "thief" -> {
                for (var entity : player.method_51469().method_8335(player, player.method_5829().method_1014(7.0))) {
                    if (entity instanceof net.minecraft.class_3222 other && other != player) {
                        // The victim's effect list is copied first because entries are removed
                        // from the victim inside the loop. Each effect whose type passes
                        // method_5573 goes to the caster for 300 ticks at its original amplifier.
                        for (net.minecraft.class_1293 se : new ArrayList<>(other.method_6026())) {
                            if (se.method_5579().comp_349().method_5573()) {
                                player.method_6092(new net.minecraft.class_1293(se.method_5579(), 300, se.method_5578(), false, false, true));
                                other.method_6016(se.method_5579());
                            }
                        }
                        other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5911, 300, 0, false, false, true));
                        other.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 300, 2, false, false, true));
                    }
                }
                player.method_7353(class_2561.method_43470("Thief Spark: stolen buffs").method_27692(class_124.field_1079), true);
            }
            case "apophis" -> {
                // Each of the three sparks sends its own message before the Apophis one.
                applySpark(player, new OwnedEffect("fire", ownedEffect.augmented));
                applySpark(player, new OwnedEffect("emerald", ownedEffect.augmented));
                applySpark(player, new OwnedEffect("heart", ownedEffect.augmented));
                player.method_7353(class_2561.method_43470("Apophis Spark").method_27692(class_124.field_1064), true);
            }
            default -> {
            }
        }
    }

    /**
     * Runs from AFTER_DAMAGE for player hits. Bonus hits from dealBonusDamage are ignored, and an
     * attacker without effects returns before the counter changes. Each real hit bumps
     * HIT_COUNTERS once, shared by both slots, and then each bound effect reacts in list order.
     */
    private static void onInfuseHit(net.minecraft.class_3222 attacker, net.minecraft.class_1309 target, float damage) {
        if (DAMAGE_GUARD.contains(target.method_5667())) return; // our bonus hits: no re-trigger
        PlayerInfuseData data = data(attacker.method_5667());
        if (data.effects.isEmpty()) return;
        // The count is shared, so with Fire (every 10th hit) and Thunder (every 4th hit) both
        // bound, hit 20 triggers both.
        int hits = HIT_COUNTERS.merge(attacker.method_5667(), 1, Integer::sum);
        long now = System.currentTimeMillis();
        // End auto-crit when duration elapses
        Long critUntil = AUTO_CRIT_UNTIL.get(attacker.method_5667());
        // Expired auto-crit is cleaned up lazily on the attacker's next hit, not by a timer.
        if (critUntil != null && now > critUntil) {
            AUTO_CRIT.remove(attacker.method_5667());
            AUTO_CRIT_UNTIL.remove(attacker.method_5667());
        }
        for (OwnedEffect effect : data.effects) {
            if (effect == null || effect.type == null) continue;
            switch (effect.type) {
                case "strength" -> {
                    // Mobs take the hit's damage a second time
                    if (ProtectionConfig.strengthMobDoubleDamage() && !(target instanceof net.minecraft.class_3222)) {
                        // For non-player targets, the original damage is dealt again as a separate
                        // hit when the config allows it.
                        dealBonusDamage(attacker, target, damage);
                    }
                    // Shield disable: when a Strength user hits a player, their shield is disabled
                    if (target instanceof net.minecraft.class_3222 tp) {
                        applyStrengthShieldDisable(tp);
                    }
                    // small chance of a short buff
                    if (attacker.method_59922().method_43057() < 0.1f) {
                        // 10% chance per hit: 120 ticks at amplifier 2.
                        attacker.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5910, 120, 2, false, false, true));
                    }
                    // auto-crit bonus from Spark while it lasts
                    if (Boolean.TRUE.equals(AUTO_CRIT.get(attacker.method_5667()))) {
                        // apply the configured crit bonus as a separate hit
                        Long until = AUTO_CRIT_UNTIL.get(attacker.method_5667());
                        if (until != null && now <= until) {
                            // Bonus = damage × configured multiplier. With 6 damage and a
                            // multiplier of 0.5, an extra 3 is dealt.
                            dealBonusDamage(attacker, target, damage * ProtectionConfig.strengthAutoCritBonus());
                        }
                    }
                }
                case "fire" -> {
                    // Every 10th counted hit sets the target on fire for the configured number of
                    // seconds.
                    if (hits % 10 == 0) target.method_5639(ProtectionConfig.fireBurnSeconds());
                }
                case "frost" -> {
                    // frostFreezeHits is the modulus here, so the configured value must not be
                    // zero. Each trigger raises the freeze value by 140, capped at 200.
                    if (hits % ProtectionConfig.frostFreezeHits() == 0) {
                        target.method_32317(Math.min(200, target.method_32312() + 140));
                        if (target instanceof net.minecraft.class_3222 tp) {
                            tp.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5909, 80, 4, false, false, true));
                        }
                    }
                }
                case "feather" -> {
                    // Wind charge every 10 hits
                    if (hits % 10 == 0 && attacker.method_51469() instanceof net.minecraft.class_3218 sw) {
                        net.minecraft.class_8956 wc = net.minecraft.class_1299.field_47243
                            .method_5883(sw, net.minecraft.class_3730.field_16461);
                        if (wc != null) {
                            wc.method_24203(attacker.method_23317(), attacker.method_23320(), attacker.method_23321());
                            sw.method_8649(wc);
                        }
                    }
                    // Feather Axe / axe-or-Mace smash: big damage after high fall
                    class_1799 main = attacker.method_6047();
                    // Item paths are matched by substring, so any id containing "axe" qualifies,
                    // including "pickaxe", as does any id containing "mace".
                    String path = class_7923.field_41178.method_10221(main.method_7909()).method_12832();
                    // When no peak was recorded, the live field_6017 is used.
                    float peak = PEAK_FALL.getOrDefault(attacker.method_5667(), (float) attacker.field_6017);
                    if ((path.contains("axe") || path.contains("mace")) && peak >= ProtectionConfig.featherSmashMinFall()) {
                        // Damage rises per block fallen, with each further block adding less
                        float base = ProtectionConfig.featherSmashBase();
                        float per = ProtectionConfig.featherSmashPerBlock();
                        float decay = ProtectionConfig.featherSmashDecay();
                        float smash = base;
                        int full = (int) peak;
                        // Each full block i adds per / (1 + decay × i), and the leftover fraction
                        // adds that share of the next block's value. Example with base 4, per 2,
                        // decay 0.5 and a peak of 3.5: 4 + 2 + 1.33 + 1 + 0.5 × 0.8 = 8.73.
                        for (int i = 0; i < full; i++) smash += per / (1.0f + decay * i);
                        float frac = peak - full;
                        if (frac > 0) smash += frac * (per / (1.0f + decay * (float) full));
                        dealBonusDamage(attacker, target, smash);
                        // VFX + sound at the target
                        if (attacker.method_51469() instanceof net.minecraft.class_3218 sw) {
                            sw.method_65096(net.minecraft.class_2398.field_11205,
                                target.method_23317(), target.method_23323(0.5), target.method_23321(), 40, 0.4, 0.5, 0.4, 0.25);
                            sw.method_65096(net.minecraft.class_2398.field_11236,
                                target.method_23317(), target.method_23318(), target.method_23321(), 3, 0.2, 0.2, 0.2, 0.0);
                            // If the first sound call throws, a second sound is tried, and a
                            // failure of that call is ignored.
                            try {
                                sw.method_60511(null, target.method_23317(), target.method_23318(), target.method_23321(),
                                    net.minecraft.class_3417.field_15152, net.minecraft.class_3419.field_15248, 1.2f, 0.9f);
                            } catch (Throwable t2) {
                                try {
                                    sw.method_43128(null, target.method_23317(), target.method_23318(), target.method_23321(),
                                        net.minecraft.class_3417.field_15016, net.minecraft.class_3419.field_15248, 1.0f, 1.0f);
                                } catch (Throwable ignored) {}
                            }
                        }
                        attacker.method_7353(class_2561.method_43470("Feather axe-smash: " + String.format("%.1f", smash) + " (fall " + String.format("%.1f", peak) + ")").method_27692(class_124.field_1075), true);
                        // The peak and the fall value are consumed, so the same fall cannot power
                        // another smash.
                        PEAK_FALL.remove(attacker.method_5667());
                        attacker.field_6017 = 0;
                    }
                }
                case "regeneration" -> {
                    // Every hit refreshes a 60-tick effect at amplifier 2 on the attacker.
                    attacker.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5924, 60, 2, false, false, true));
                }
                case "thunder" -> {
                    // Every 4th counted hit spawns a bolt at the target.
                    if (hits % 4 == 0 && attacker.method_51469() instanceof net.minecraft.class_3218 sw) {
                        net.minecraft.class_1538 bolt = net.minecraft.class_1299.field_6112.method_5883(sw, net.minecraft.class_3730.field_16461);
                        if (bolt != null) {
                            bolt.method_24203(target.method_23317(), target.method_23318(), target.method_23321());
                            sw.method_8649(bolt);
                        }
                    }
                }
                case "thief" -> {
                    Long cd = THIEF_STEAL_CD.get(attacker.method_5667());
                    // The 25% roll happens at most once per 10 s because both outcomes set the
                    // cooldown. The target's health is set to at least 1, but the attacker is
                    // healed by the full rolled amount either way.
                    if (cd == null || now >= cd) {
                        if (attacker.method_59922().method_43057() < 0.25f) {
                            float steal = 1.0f + attacker.method_59922().method_43048(4);
                            if (target instanceof net.minecraft.class_3222 tp) {
                                tp.method_6033(Math.max(1.0f, tp.method_6032() - steal));
                            } else {
                                target.method_6033(Math.max(1.0f, target.method_6032() - steal));
                            }
                            attacker.method_6025(steal);
                            THIEF_STEAL_CD.put(attacker.method_5667(), now + 10_000L);
                        } else {
                            THIEF_STEAL_CD.put(attacker.method_5667(), now + 10_000L);
                        }
                    }
                    // 10% chance per hit against players, separate from the steal cooldown. Only
                    // the first matching effect is split, and its duration halves with a minimum
                    // of 1: 600 ticks becomes 300 for each side.
                    if (attacker.method_59922().method_43057() < 0.10f && target instanceof net.minecraft.class_3222 tp) {
                        // Steal 50% of one beneficial effect; victim keeps half, thief gains half.
                        for (net.minecraft.class_1293 se : new ArrayList<>(tp.method_6026())) {
                            if (se.method_5579().comp_349().method_5573()) {
                                int half = Math.max(1, se.method_5584() / 2);
                                tp.method_6016(se.method_5579());
                                tp.method_6092(new net.minecraft.class_1293(se.method_5579(), half, se.method_5578(), false, false, true));
                                attacker.method_6092(new net.minecraft.class_1293(se.method_5579(), half, se.method_5578(), false, false, true));
                                break;
                            }
                        }
                    }
                }
                case "ender" -> {
                    if (target instanceof net.minecraft.class_3222 tp) {
                        tp.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5912, 100, 0, false, false, true));
                    }
                }
                case "apophis" -> {
                    // Short effect on player targets, and sets any target on fire
                    if (target instanceof net.minecraft.class_3222 tp) {
                        tp.method_6092(new net.minecraft.class_1293(net.minecraft.class_1294.field_5919, 40, 0, false, false, true));
                    }
                    // Sets every target on fire for 3.0 seconds, player or not.
                    target.method_5639(3.0f);
                }
                default -> {
                }
            }
        }
    }

    /** PUBLIC: create a bottled potion of an infuse effect (right-click to bind, max 2) */
    public static class_1799 createEffectBottlePublic(String effect, boolean augmented) {
        return createEffectBottle(effect, augmented);
    }

    /**
     * Builds a bottle with a name, lore lines and custom data. The name color and last lore line
     * depend on augmented. The lore's "half spark cooldown" matches the 30 s against 60 s in
     * spark().
     */
    private static class_1799 createEffectBottle(String effect, boolean augmented) {
        class_1799 stack = new class_1799(class_1802.field_8574);
        // Potion look for the item; the binding itself is the ProtectionInfuse NBT tag below.
        try {
            stack.method_57379(class_9334.field_49651, new class_1844(class_1847.field_8999));
        } catch (Throwable ignored) {}
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Infuse: " + effect + (augmented ? " (Augmented)" : ""))
            .method_27692(augmented ? class_124.field_1076 : class_124.field_1075));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
            class_2561.method_43470("Right-click to bind this Infuse effect.").method_27692(class_124.field_1080),
            class_2561.method_43470("Effect: " + effect).method_27692(class_124.field_1062),
            class_2561.method_43470(augmented ? "Augmented: half spark cooldown." : "Regular effect.").method_27692(class_124.field_1063)
        )));
        class_2487 root = new class_2487();
        // primary tag
        root.method_10582(DATA_KEY, effect);
        root.method_10556(AUGMENTED_KEY, augmented);
        // alias tag, also read by itemEffect
        root.method_10582("ProtectionInfuseEffect", effect);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(root));
        return stack;
    }

    /**
     * Returns the first tag value that normalizes to a known effect, checking DATA_KEY before the
     * alias. A missing component, an unknown name or any read failure gives "".
     */
    private static String itemEffect(class_1799 stack) {
        if (stack == null || stack.method_7960()) return "";

        // 1) Explicit / loose NBT tags (getString may return an Optional depending on version).
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data != null) {
                class_2487 nbt = data.method_57461();
                for (String key : new String[]{DATA_KEY, "ProtectionInfuseEffect"}) {
                    String v = readNbtStringLoose(nbt, key);
                    if (v == null || v.isBlank()) continue;
                    String n = normalizeEffect(v);
                    if (!n.isBlank()) return n;
                }
            }
        } catch (Throwable ignored) {
        }
        return "";
    }

    /**
     * Reads a string tag whether the API returns a String or an Optional. It tries getString by
     * reflection, then the raw element from method_10580 with asString, value and toString in
     * turn. "Optional[fire]" is unwrapped to "fire", "Optional.empty" gives "", and a quoted
     * element "\"fire\"" loses its quotes. Any other failure returns "".
     */
    private static String readNbtStringLoose(class_2487 nbt, String key) {
        if (nbt == null || key == null) return "";
        try {
            try {
                Object r = nbt.getClass().getMethod("getString", String.class).invoke(nbt, key);
                if (r instanceof java.util.Optional<?> opt) return opt.map(Object::toString).orElse("");
                if (r != null) {
                    String s = r.toString();
                    if (s.startsWith("Optional[")) {
                        if (s.equals("Optional.empty")) return "";
                        int start = s.indexOf('[') + 1;
                        int end = s.lastIndexOf(']');
                        if (start > 0 && end > start) return s.substring(start, end);
                    }
                    // A plain string from getString is used as it is, even when empty; itemEffect
                    // skips blank values.
                    return s;
                }
            } catch (Throwable ignored) {
            }
            Object el = null;
            try { el = nbt.method_10580(key); } catch (Throwable ignored) {}
            if (el == null) return "";
            if (el instanceof java.util.Optional<?> opt) return opt.map(Object::toString).orElse("");
            try {
                java.lang.reflect.Method m = el.getClass().getMethod("asString");
                Object r = m.invoke(el);
                if (r instanceof java.util.Optional<?> opt) return opt.map(Object::toString).orElse("");
                if (r != null) return r.toString();
            } catch (Throwable ignored) {}
            try {
                java.lang.reflect.Method m = el.getClass().getMethod("value");
                Object r = m.invoke(el);
                if (r != null) return r.toString();
            } catch (Throwable ignored) {}
            String s = el.toString();
            if (s.length() >= 2 && s.charAt(0) == '"' && s.charAt(s.length() - 1) == '"') {
                return s.substring(1, s.length() - 1);
            }
            return s;
        } catch (Throwable t) {
            return "";
        }
    }

    /**
     * Only the AUGMENTED_KEY tag counts; a bottle without it is regular.
     */
    private static boolean isAugmented(class_1799 stack) {
        if (stack == null || stack.method_7960()) return false;
        try {
            class_9279 data = stack.method_58694(class_9334.field_49628);
            if (data == null) return false;
            class_2487 nbt = data.method_57461();
            if (nbt.method_10545(AUGMENTED_KEY)) return nbtBoolean(nbt, AUGMENTED_KEY);
        } catch (Throwable ignored) {
        }
        return false;
    }

    /**
     * Case-insensitive exact match against EFFECTS: "FIRE" gives "fire", while "fire ", "flame"
     * and null give "".
     */
    private static String normalizeEffect(String raw) {
        String effect = raw == null ? "" : raw.toLowerCase(Locale.ROOT);
        for (String known : EFFECTS) {
            if (known.equals(effect)) return known;
        }
        return "";
    }

    /**
     * Returns "" when the key is absent, when getString cannot be called, or when it yields an
     * empty Optional or null.
     */
    private static String nbtString(class_2487 nbt, String key) {
        try {
            Object v = nbt.method_10580(key);
            if (v == null) return "";
            // Read via getString, which may return a String or an Optional.
            try {
                java.lang.reflect.Method m = nbt.getClass().getMethod("getString", String.class);
                Object r = m.invoke(nbt, key);
                if (r instanceof java.util.Optional<?> opt) return opt.map(Object::toString).orElse("");
                if (r == null) return "";
                return r.toString();
            } catch (Throwable ignored) {
                return "";
            }
        } catch (Throwable t) {
            return "";
        }
    }

    /** Reads a boolean by key; a missing or non-numeric value reads as false. */
    private static boolean nbtBoolean(class_2487 nbt, String key) {
        // A missing key or an unreadable value gives false through orElse, and any exception also
        // gives false.
        try {
            return nbt.method_10577(key).orElse(false);
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Capitalizes the first letter: ("fire", true) gives "Augmented Fire Effect". effect must not
     * be empty, because substring(0, 1) fails on "".
     */
    private static String display(String effect, boolean augmented) {
        return (augmented ? "Augmented " : "") + effect.substring(0, 1).toUpperCase(Locale.ROOT) + effect.substring(1) + " Effect";
    }

    // ===== Strength shield disable =====
    public static boolean isShieldDisabled(net.minecraft.class_3222 player) {
        // Strength shield-disable window
        Long until = SHIELD_DISABLE_UNTIL.get(player.method_5667());
        // True during a Strength window. Otherwise it is true when a stack in either hand matches
        // class_1802.field_8255 and is on item cooldown.
        if (until != null && System.currentTimeMillis() < until) return true;
        // A shield in either hand that is on item cooldown also counts as disabled
        try {
            net.minecraft.class_1799 off = player.method_6079();
            if (off.method_31574(net.minecraft.class_1802.field_8255)
                && player.method_7357().method_7904(off)) return true;
            net.minecraft.class_1799 main = player.method_6047();
            if (main.method_31574(net.minecraft.class_1802.field_8255)
                && player.method_7357().method_7904(main)) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Starts a disable window of the configured number of seconds and sets a 200-tick item
     * cooldown. The cooldown goes on a matching stack in either hand and also on a new stack of
     * that item, whatever the victim holds.
     */
    public static void applyStrengthShieldDisable(net.minecraft.class_3222 victim) {
        SHIELD_DISABLE_UNTIL.put(victim.method_5667(),
            System.currentTimeMillis() + ProtectionConfig.strengthShieldDisableSeconds() * 1000L);
        // Put shields in either hand on item cooldown.
        try {
            net.minecraft.class_1799 off = victim.method_6079();
            if (off.method_31574(net.minecraft.class_1802.field_8255)) victim.method_7357().method_62835(off, 200);
            net.minecraft.class_1799 main = victim.method_6047();
            if (main.method_31574(net.minecraft.class_1802.field_8255)) victim.method_7357().method_62835(main, 200);
            // Also put the shield item itself on cooldown.
            victim.method_7357().method_62835(new net.minecraft.class_1799(net.minecraft.class_1802.field_8255), 200);
        } catch (Throwable ignored) {}
        victim.method_7353(class_2561.method_43470("Shield disabled for 10s (Strength).").method_27692(class_124.field_1061), true);
    }

    /**
     * Always returns an empty string.
     */
    public static String actionBarEffects(net.minecraft.class_3222 player) {
        return "";
    }

    /**
     * Builds a short color-coded tag using § formatting codes. Unknown types fall back to gray
     * plus their first three letters in upper case, and augmented effects get "§d+" appended.
     */
    private static String effectGlyph(OwnedEffect e) {
        String tag = switch (e.type) {
            case "strength" -> "§c[STR]";
            case "speed" -> "§b[SPD]";
            case "fire" -> "§6[FIR]";
            case "frost" -> "§3[FRS]";
            case "haste" -> "§e[HST]";
            case "heart" -> "§c[HRT]";
            case "ocean" -> "§9[OCN]";
            case "invisibility" -> "§7[INV]";
            case "feather" -> "§f[FTH]";
            case "emerald" -> "§a[EMR]";
            case "thunder" -> "§e[THN]";
            case "ender" -> "§5[END]";
            case "thief" -> "§8[THF]";
            case "regeneration" -> "§d[RGN]";
            case "apophis" -> "§5[APH]";
            default -> "§7[" + e.type.substring(0, Math.min(3, e.type.length())).toUpperCase() + "]";
        };
        if (e.augmented) tag += "§d+";
        return tag;
    }

    /**
     * Exact, case-sensitive match on each bound type. Through data(), the lookup also creates an
     * empty record for a player not seen before.
     */
    public static boolean hasEffect(net.minecraft.class_3222 player, String type) {
        PlayerInfuseData data = data(player.method_5667());
        for (OwnedEffect e : data.effects) if (e.type.equals(type)) return true;
        return false;
    }

    /**
     * computeIfAbsent creates and keeps an empty record on a first lookup, so callers never get
     * null.
     */
    private static PlayerInfuseData data(UUID uuid) {
        return PLAYERS.computeIfAbsent(uuid, ignored -> new PlayerInfuseData());
    }

    /**
     * Sends the same text to every player in the server's player list.
     */
    private static void broadcast(net.minecraft.server.MinecraftServer server, class_2561 text) {
        for (net.minecraft.class_3222 player : server.method_3760().method_14571()) {
            player.method_7353(text, false);
        }
    }

    /**
     * Resolves protection/infuse_state.json under the Fabric config directory. A missing file is
     * created by saving the current maps. An existing file replaces the three saved collections,
     * and null or absent sections are tolerated. An IOException sets loadFailed.
     */
    private static void load() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("infuse_state.json");
        try {
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                // On the first start, save() writes whatever is in memory at that moment.
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                State state = GSON.fromJson(reader, State.class);
                // The collections are cleared before filling, so nothing from before the load
                // remains. A section missing from the file leaves its collection empty.
                PLAYERS.clear();
                CRAFTS.clear();
                RITUALS.clear();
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

    /**
     * Rewrites the whole file from the live collections on each call, and does nothing after a
     * failed load. An IOException is logged, and the state stays in memory.
     */
    private static void save() {
        if (loadFailed) return;
        if (path == null) path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("infuse_state.json");
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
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
     * JSON root object; the field names players, crafts and rituals become the top-level keys.
     */
    private static final class State {
        Map<UUID, PlayerInfuseData> players = new HashMap<>();
        Map<String, CraftCounts> crafts = new HashMap<>();
        List<Ritual> rituals = new ArrayList<>();
    }

    /**
     * Per-player record. effects holds at most two entries when bound through useItem, and
     * slotSparkCd holds epoch-millisecond expiries for slots 0 and 1.
     */
    private static final class PlayerInfuseData {
        List<OwnedEffect> effects = new ArrayList<>();
        /**
         * spark() writes the latest cooldown here and resetCooldown clears it, but spark() checks
         * slotSparkCd, not this field.
         */
        long sparkCooldownUntil;
        // per-slot spark cooldowns (parallel to effects slots 0,1)
        long[] slotSparkCd = new long[2];
    }

    /**
     * A bound effect. type is an EFFECTS name, or "" for the placeholder entries that
     * giveEffectMode adds and then drops.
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
     * Craft totals for one effect name across all players.
     */
    private static final class CraftCounts {
        int regular;
        int augmented;
    }

    /**
     * Scheduled augmented bottle. The player with this UUID receives it once finishAt, in epoch
     * milliseconds, has passed; playerName is stored alongside in the JSON.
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
