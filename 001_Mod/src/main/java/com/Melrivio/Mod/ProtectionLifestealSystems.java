/*
 * Keeps a lifesteal heart count per player UUID and turns it into each online player's attribute
 * value through applyHearts. Counts change through commands, the heart item's use callback and
 * deaths where one player is credited with killing another. A victim who reaches zero is banned by
 * a server command and gets a TEMP_BANS entry, which tickBans pardons once its time passes.
 * PLAYERS and TEMP_BANS are the shared state, written as one JSON file in the config directory by
 * save. Save runs on stop, every 100 server ticks and after each command or event that changes a
 * count, and load replaces the maps once the server has started.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1324;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5134;
import net.minecraft.class_9279;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

public final class ProtectionLifestealSystems {
    /**
     * Pretty printing writes the state file indented, so it can be read and edited by hand.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Key of the string written into an item's custom data; its value tells heart items and revive
     * beacons apart from plain stacks.
     */
    private static final String DATA_KEY = "ProtectionLifesteal";
    private static final String HEART_ITEM = "heart_item";
    private static final String REVIVE_BEACON = "revive_beacon";

    /**
     * Heart counts by player UUID; an entry is made with 10 hearts on its first read or write, and
     * the whole map is saved each time.
     */
    private static final Map<UUID, PlayerData> PLAYERS = new HashMap<>();
    /**
     * Pending pardons by banned player's UUID, each holding the epoch-millisecond time after which
     * tickBans issues a pardon command.
     */
    private static final Map<UUID, BanEntry> TEMP_BANS = new HashMap<>();

    /**
     * Location of the saved state; null until load or the first save resolves it.
     */
    private static Path path;
    /**
     * Counts server ticks so the periodic work in the tick callback runs on every 100th tick.
     */
    private static int ticks;

    private ProtectionLifestealSystems() {
    }

    /**
     * Hooks commands, lifecycle, tick, item use and death events; each call adds another set of
     * listeners, so it belongs in startup code that runs once.
     */
    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Player command with no permission check: amount only has to be at least 1, and
            // withdrawHearts clamps it further to the hearts the player can spare.
            dispatcher.register(class_2170.method_9247("withdrawhearts")
                    .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1))
                            .executes(ctx -> withdrawHearts(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))));

            // Admin-only management commands
            ProtectionCommands.registerAdminTree(dispatcher, class_2170.method_9247("protection")
                    .requires(source -> source.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9247("lifesteal")
                            .then(class_2170.method_9247("reset")
                                    .executes(ctx -> resetAll(ctx.getSource()))
                                    .then(class_2170.method_9244("player", class_2186.method_9305())
                                            .executes(ctx -> resetPlayer(ctx.getSource(), class_2186.method_9315(ctx, "player")))))
                            .then(class_2170.method_9247("sethearts")
                                    .then(class_2170.method_9244("player", class_2186.method_9305())
                                            .then(class_2170.method_9244("hearts", IntegerArgumentType.integer(1, 1024))
                                                    .executes(ctx -> setHearts(ctx.getSource(), class_2186.method_9315(ctx, "player"), IntegerArgumentType.getInteger(ctx, "hearts"))))))
                            .then(class_2170.method_9247("giveheart")
                                    .then(class_2170.method_9244("player", class_2186.method_9305())
                                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 2304))
                                                    .executes(ctx -> giveHearts(ctx.getSource(), class_2186.method_9315(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                            .then(class_2170.method_9247("giverevivebeacon")
                                    .then(class_2170.method_9244("player", class_2186.method_9305())
                                            .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 64))
                                                    .executes(ctx -> giveReviveBeacon(ctx.getSource(), class_2186.method_9315(ctx, "player"), IntegerArgumentType.getInteger(ctx, "amount"))))))
                            .then(class_2170.method_9247("revive")
                                    .then(class_2170.method_9244("name", StringArgumentType.word())
                                            .executes(ctx -> revive(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))));
        });

        // Saved state is loaded before it is applied, so players already online get their stored
        // counts rather than the default 10.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            load();
            for (class_3222 player : server.method_3760().method_14571()) {
                applyHearts(player);
            }
        });
        // Writes the maps one last time as the server stops.
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
        // On ticks 100, 200, 300 and so on, due pardons are issued first, then each online player
        // gets an entry and has it applied, then everything is saved.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            ticks++;
            if (ticks % 100 == 0) {
                tickBans(server);
                for (class_3222 player : server.method_3760().method_14571()) {
                    ensurePlayer(player);
                    applyHearts(player);
                }
                save();
            }
        });

        UseItemCallback.EVENT.register(ProtectionLifestealSystems::useItem);
        ServerLivingEntityEvents.AFTER_DEATH.register(ProtectionLifestealSystems::afterDeath);
    }

    /**
     * Consumes one heart item to add a heart. It only acts for a class_3222 user when lifesteal is
     * on and method_8608() is false; every other case returns field_5811, the same as a stack
     * without the heart tag.
     */
    private static class_1269 useItem(class_1657 player, class_1937 world, class_1268 hand) {
        if (world.method_8608() || !(player instanceof class_3222 serverPlayer) || !ProtectionConfig.lifestealEnabled()) {
            return class_1269.field_5811;
        }

        class_1799 stack = serverPlayer.method_5998(hand);
        String type = itemType(stack);
        if (!HEART_ITEM.equals(type)) {
            return class_1269.field_5811;
        }

        // The cap is 1024 with bypass on, otherwise the configured max; e.g. at 20 of 20 the
        // player gets a message, keeps the item, and field_5814 is returned.
        int current = hearts(serverPlayer.method_5667());
        int max = ProtectionConfig.lifestealBypassMaxHearts() ? 1024 : ProtectionConfig.lifestealMaxHearts();
        if (current >= max) {
            serverPlayer.method_7353(class_2561.method_43470("You are already at the max hearts.").method_27692(class_124.field_1061), false);
            return class_1269.field_5814;
        }

        // Below the cap the count rises by exactly one, e.g. 10 becomes 11, and one item is taken
        // from the stack.
        setHearts(serverPlayer.method_5667(), Math.min(max, current + 1));
        stack.method_7934(1);
        applyHearts(serverPlayer);
        serverPlayer.method_7353(class_2561.method_43470("Gained 1 heart.").method_27692(class_124.field_1060), false);
        save();
        return class_1269.field_5812;
    }

    /**
     * Moves one heart from a killed class_3222 to a different class_3222 that the damage source
     * credits; deaths from anything else, or credited to the victim itself, change nothing.
     */
    private static void afterDeath(class_1309 entity, class_1282 source) {
        if (!ProtectionConfig.lifestealEnabled() || ProtectionConfig.pvpDisableLifesteal() || !(entity instanceof class_3222 victim)) {
            return;
        }

        class_3222 killer = source.method_5529() instanceof class_3222 player ? player : null;
        if (killer == null || killer.method_5667().equals(victim.method_5667())) {
            return;
        }

        // The victim's count floors at 0 and the killer's is capped as in useItem. Only the killer
        // is applied here; the victim's new count reaches its attribute on a later applyHearts
        // call, such as the 100-tick pass.
        int victimHearts = Math.max(0, hearts(victim.method_5667()) - 1);
        setHearts(victim.method_5667(), victimHearts);

        int max = ProtectionConfig.lifestealBypassMaxHearts() ? 1024 : ProtectionConfig.lifestealMaxHearts();
        setHearts(killer.method_5667(), Math.min(max, hearts(killer.method_5667()) + 1));
        applyHearts(killer);

        // Eliminated players are banned until the configured time has passed
        if (victimHearts <= 0 && !ProtectionConfig.pvpDisableLifestealBan()) {
            // The unban time is now plus the configured hours in milliseconds, e.g. 24 hours adds
            // 86,400,000 ms. The name is stored so tickBans can pardon by name.
            long unbanAt = System.currentTimeMillis() + (ProtectionConfig.lifestealEliminationBanHours() * 3_600_000L);
            String victimName = victim.method_5477().getString();
            TEMP_BANS.put(victim.method_5667(), new BanEntry(unbanAt, victimName));
            executeServerCommand(victim.method_51469().method_8503(), "ban " + victimName + " Lifesteal elimination: 0 hearts");
            // The stored count goes back to 1, so the player returns with one heart once pardoned
            // instead of 0.
            setHearts(victim.method_5667(), 1);
        }

        save();
    }

    /**
     * Turns hearts into items while keeping at least one: withdraw = min(amount, current - 1).
     * With 5 hearts and amount 10 it withdraws 4; with 1 heart it is 0 and the command fails.
     * method_9207 is the call that can throw when the source is not a player.
     */
    private static int withdrawHearts(class_2168 source, int amount) throws CommandSyntaxException {
        if (!ProtectionConfig.lifestealEnabled()) {
            source.method_9213(class_2561.method_43470("Lifesteal is disabled."));
            return 0;
        }

        class_3222 player = source.method_9207();
        int current = hearts(player.method_5667());
        int withdraw = Math.min(amount, Math.max(0, current - 1));
        if (withdraw <= 0) {
            source.method_9213(class_2561.method_43470("You must keep at least 1 heart."));
            return 0;
        }

        setHearts(player.method_5667(), current - withdraw);
        applyHearts(player);
        giveHeartItems(player, withdraw);
        save();
        source.method_9226(() -> class_2561.method_43470("Withdrew " + withdraw + " heart(s).").method_27692(class_124.field_1060), false);
        return withdraw;
    }

    /**
     * Clears every count and pending pardon, then sets online players to 10 explicitly; offline
     * players fall back to 10 when next looked up. Bans already issued are not lifted, since only
     * the pardon schedule is dropped.
     */
    private static int resetAll(class_2168 source) {
        PLAYERS.clear();
        TEMP_BANS.clear();
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            setHearts(player.method_5667(), 10);
            applyHearts(player);
        }
        save();
        source.method_9226(() -> class_2561.method_43470("Reset all lifesteal hearts and temp bans.").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Drops this player's pending pardon without pardoning them, and sets 10 hearts.
     */
    private static int resetPlayer(class_2168 source, class_3222 player) {
        setHearts(player.method_5667(), 10);
        TEMP_BANS.remove(player.method_5667());
        applyHearts(player);
        save();
        source.method_9226(() -> class_2561.method_43470("Reset lifesteal for " + player.method_5477().getString() + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Admin overload: hearts arrives as 1..1024 from the command parser. A stored count above the
     * configured max is kept, but applyHearts only uses up to the max; the count is returned as
     * the command result.
     */
    private static int setHearts(class_2168 source, class_3222 player, int hearts) {
        setHearts(player.method_5667(), hearts);
        applyHearts(player);
        save();
        source.method_9226(() -> class_2561.method_43470("Set " + player.method_5477().getString() + " to " + hearts + " heart(s).").method_27692(class_124.field_1060), true);
        return hearts;
    }

    /**
     * Hands out items only; counts change when the receiver uses them, so nothing needs saving
     * here.
     */
    private static int giveHearts(class_2168 source, class_3222 player, int amount) {
        giveHeartItems(player, amount);
        source.method_9226(() -> class_2561.method_43470("Gave " + amount + " heart item(s).").method_27692(class_124.field_1060), true);
        return amount;
    }

    // Heart items stack to 64, so larger amounts are handed out as several stacks
    private static void giveHeartItems(class_3222 player, int amount) {
        // E.g. 150 gives stacks of 64, 64 and 22, the last pass taking min(64, remaining).
        for (int remaining = amount; remaining > 0; remaining -= 64) {
            player.method_64399(createHeartItem(Math.min(64, remaining)));
        }
    }

    /**
     * The amount, at most 64 from the command, is set on one stack and handed over.
     */
    private static int giveReviveBeacon(class_2168 source, class_3222 player, int amount) {
        class_1799 stack = createReviveBeacon();
        stack.method_7939(amount);
        player.method_64399(stack);
        source.method_9226(() -> class_2561.method_43470("Gave " + amount + " revive beacon(s).").method_27692(class_124.field_1060), true);
        return amount;
    }

    /**
     * Issues a pardon by name and reports an attempt whatever the outcome; any TEMP_BANS entry for
     * that player stays and pardons again when due.
     */
    private static int revive(class_2168 source, String name) {
        executeServerCommand(source.method_9211(), "pardon " + name);
        source.method_9226(() -> class_2561.method_43470("Revive attempted for " + name + ".").method_27692(class_124.field_1060), true);
        return 1;
    }

    /**
     * Removes each entry whose unbanAt is at or before now, pardoning by stored name; entries
     * without a name are dropped silently, and future entries stay.
     */
    private static void tickBans(MinecraftServer server) {
        long now = System.currentTimeMillis();
        TEMP_BANS.entrySet().removeIf(entry -> {
            if (entry.getValue().unbanAt > now) {
                return false;
            }
            if (entry.getValue().name != null) {
                executeServerCommand(server, "pardon " + entry.getValue().name);
            }
            return true;
        });
    }

    /**
     * Makes an entry so the next save includes every online player.
     */
    private static void ensurePlayer(class_3222 player) {
        PLAYERS.computeIfAbsent(player.method_5667(), ignored -> new PlayerData());
    }

    /**
     * Reading also creates a default entry of 10, so looking up an unknown UUID adds it to the
     * saved map.
     */
    private static int hearts(UUID uuid) {
        return PLAYERS.computeIfAbsent(uuid, ignored -> new PlayerData()).hearts;
    }

    /**
     * Negative input is stored as 0.
     */
    private static void setHearts(UUID uuid, int hearts) {
        PLAYERS.computeIfAbsent(uuid, ignored -> new PlayerData()).hearts = Math.max(0, hearts);
    }

    /**
     * Maps the stored count onto the attribute at two points per heart, capped at the heart
     * maximum and floored at 2.0. For example, 0 hearts gives 2.0, 15 hearts with max 20 gives
     * 30.0, and 30 hearts gives 40.0. Current health above the new value is cut down to it, and a
     * player without the attribute is skipped.
     */
    private static void applyHearts(class_3222 player) {
        class_1324 attribute = player.method_5996(class_5134.field_23716);
        if (attribute == null) {
            return;
        }
        int maxHearts = ProtectionConfig.lifestealBypassMaxHearts() ? 1024 : ProtectionConfig.lifestealMaxHearts();
        double maxHealth = Math.max(2.0D, Math.min(maxHearts, hearts(player.method_5667())) * 2.0D);
        attribute.method_6192(maxHealth);
        if (player.method_6032() > maxHealth) {
            player.method_6033((float) maxHealth);
        }
    }

    /**
     * Builds a heart stack with name, lore and the heart tag; the amount is clamped to 1..64, so 0
     * becomes 1 and 100 becomes 64.
     */
    public static class_1799 createHeartItem(int amount) {
        class_1799 stack = new class_1799(class_1802.field_8279, Math.max(1, Math.min(64, amount)));
        stack.method_57379(class_9334.field_54199, class_2960.method_60656("nether_star"));
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Heart").method_27692(class_124.field_1061));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Right-click to gain +1 heart.").method_27692(class_124.field_1080),
                class_2561.method_43470("No nutrition or saturation.").method_27692(class_124.field_1063)
        )));
        setItemType(stack, HEART_ITEM);
        return stack;
    }

    /**
     * Builds a single revive beacon with display name, lore and its own tag; callers set the count
     * afterwards.
     */
    public static class_1799 createReviveBeacon() {
        class_1799 stack = new class_1799(class_1802.field_8668);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Revive Beacon").method_27692(class_124.field_1075));
        stack.method_57379(class_9334.field_49632, new class_9290(List.of(
                class_2561.method_43470("Admin revive item for lifesteal eliminations.").method_27692(class_124.field_1080),
                class_2561.method_43470("Use /protection lifesteal revive <name>.").method_27692(class_124.field_1054)
        )));
        setItemType(stack, REVIVE_BEACON);
        return stack;
    }

    /**
     * Writes a fresh compound holding only DATA_KEY, replacing any custom data the stack already
     * had.
     */
    private static void setItemType(class_1799 stack, String type) {
        class_2487 nbt = new class_2487();
        nbt.method_10582(DATA_KEY, type);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
    }

    /**
     * Returns the tag string, or an empty string for a null or empty stack and for stacks without
     * custom data or without the key.
     */
    private static String itemType(class_1799 stack) {
        if (stack == null || stack.method_7960()) {
            return "";
        }
        class_9279 customData = stack.method_58694(class_9334.field_49628);
        return customData == null ? "" : customData.method_57461().method_68564(DATA_KEY, "");
    }

    /**
     * Runs the command with the server's own command source; a failure is only logged and never
     * reaches the caller.
     */
    private static void executeServerCommand(MinecraftServer server, String command) {
        try {
            server.method_3734().method_9235().execute(command, server.method_3739().method_9217());
        } catch (Exception exception) {
            Protectionmod.LOGGER.warn("Failed to execute lifesteal command '{}'", command, exception);
        }
    }

    /**
     * Resolves the state file and creates it from the current maps if missing; otherwise both maps
     * are replaced with its contents.
     */
    private static void load() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("lifesteal_state.json");
        try {
            Files.createDirectories(path.getParent());
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (Reader reader = Files.newBufferedReader(path)) {
                // Parsing happens before the maps are cleared, so a read or parse error leaves the
                // in-memory state as it was.
                State state = GSON.fromJson(reader, State.class);
                PLAYERS.clear();
                TEMP_BANS.clear();
                // An empty file yields null, and sections left out of the JSON yield null maps;
                // either way those maps stay empty.
                if (state != null) {
                    if (state.players != null) {
                        PLAYERS.putAll(state.players);
                    }
                    if (state.tempBans != null) {
                        TEMP_BANS.putAll(state.tempBans);
                    }
                }
            }
        } catch (IOException | JsonParseException exception) {
            Protectionmod.LOGGER.warn("Failed to load lifesteal state.", exception);
        }
    }

    /**
     * Resolves the path itself when called before load, then writes both maps in full over the
     * previous file.
     */
    private static void save() {
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("lifesteal_state.json");
        }
        try {
            Files.createDirectories(path.getParent());
            try (Writer writer = Files.newBufferedWriter(path)) {
                State state = new State();
                state.players = PLAYERS;
                state.tempBans = TEMP_BANS;
                GSON.toJson(state, writer);
            }
        } catch (IOException exception) {
            Protectionmod.LOGGER.warn("Failed to save lifesteal state.", exception);
        }
    }

    /**
     * JSON shape of the state file; the field names become the keys players and tempBans.
     */
    private static final class State {
        Map<UUID, PlayerData> players = new HashMap<>();
        Map<UUID, BanEntry> tempBans = new HashMap<>();
    }

    /**
     * New entries start at 10 hearts.
     */
    private static final class PlayerData {
        int hearts = 10;
    }

    private static final class BanEntry {
        long unbanAt;
        String name;

        /**
         * Empty constructor that lets Gson create entries when reading tempBans back.
         */
        BanEntry() {
        }

        BanEntry(long unbanAt, String name) {
            this.unbanAt = unbanAt;
            this.name = name;
        }
    }
}
