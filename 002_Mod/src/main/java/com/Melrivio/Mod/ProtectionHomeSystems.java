/*
 * Keeps named teleport points for each player and serves them through four player commands.
 * register loads homes.json into HOMES and then registers the commands. Each command handler
 * lower-cases the name, works on the map homesOf returns, and after any change calls save, which
 * rewrites the whole file. That file holds the three admin switches and every player's homes. The
 * public setters change one switch and save at once. goHome checks the combat-lock rules before
 * teleporting through ProtectionTeamSystems.teleport. load throws away everything in memory and
 * rebuilds it from the defaults and then the file.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.Melrivio.Mod.ProtectionTeamSystems.Loc;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3532;

/**
 * Player homes: /sethome [name], /home [name], /delhome {@code <name>} and /homes. A player keeps
 * up to maxHomes named homes; a missing name means "home". The admin switches live under
 * /protection home, and they and every player's homes are stored in config/protection/homes.json.
 */
public final class ProtectionHomeSystems {
    /**
     * Pretty printing keeps homes.json readable for hand edits; load copes with keys an admin
     * removes.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Used when /sethome or /home is run without a name; /delhome has no bare form, so even this
     * home must be named there.
     */
    private static final String DEFAULT_NAME = "home";
    /**
     * Player UUID string to that player's homes, keyed by lower-case home name. The inner maps are
     * sorted so /homes lists names alphabetically.
     */
    private static final Map<String, Map<String, Loc>> HOMES = new HashMap<>();
    /**
     * Set in register, and also set on demand in load and save, so either can run before register
     * without a null path.
     */
    private static Path path;
    /**
     * These three defaults are repeated in load's reset and in State; a changed default must be
     * changed in all three places or an empty file and a missing key would disagree.
     */
    private static boolean enabled = true;
    private static int maxHomes = 3;
    private static boolean combatBlock = true;

    private ProtectionHomeSystems() {
    }

    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("homes.json");
        load();

        // StringArgumentType.word takes one unquoted token, so home names cannot contain spaces.
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            dispatcher.register(class_2170.<class_2168>method_9247("sethome")
                .requires(s -> s.method_43737())
                .executes(ctx -> setHome(ctx.getSource().method_9207(), DEFAULT_NAME))
                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .executes(ctx -> setHome(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            dispatcher.register(class_2170.<class_2168>method_9247("home")
                .requires(s -> s.method_43737())
                .executes(ctx -> goHome(ctx.getSource().method_9207(), DEFAULT_NAME))
                .then(class_2170.method_9244("name", StringArgumentType.word()).suggests((ctx, builder) -> {
                    // Any failure while looking up the caller's homes falls back to an empty
                    // suggestion list, so tab completion never breaks the command.
                    try {
                        return class_2172.method_9265(homesOf(ctx.getSource().method_9207()).keySet(), builder);
                    } catch (Throwable ignored) {
                    }
                    return builder.buildFuture();
                })
                    .executes(ctx -> goHome(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            // Only the argument node has executes, so a bare /delhome is a syntax error rather
            // than deleting "home".
            dispatcher.register(class_2170.<class_2168>method_9247("delhome")
                .requires(s -> s.method_43737())
                .then(class_2170.method_9244("name", StringArgumentType.word()).suggests((ctx, builder) -> {
                    try {
                        return class_2172.method_9265(homesOf(ctx.getSource().method_9207()).keySet(), builder);
                    } catch (Throwable ignored) {
                    }
                    return builder.buildFuture();
                })
                    .executes(ctx -> delHome(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            // The command result is the number of homes, from listHomes.
            dispatcher.register(class_2170.<class_2168>method_9247("homes")
                .requires(s -> s.method_43737())
                .executes(ctx -> listHomes(ctx.getSource().method_9207())));
        });
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Each setter persists straight away; a failed write is only logged, and the new value still
     * holds in memory.
     */
    public static void setEnabled(boolean value) {
        enabled = value;
        save();
    }

    public static int getMaxHomes() {
        return maxHomes;
    }

    public static void setMaxHomes(int value) {
        // Lowering the limit keeps homes a player already has; it only stops new names being set.
        maxHomes = class_3532.method_15340(value, 1, 64);
        save();
    }

    public static boolean isCombatBlock() {
        return combatBlock;
    }

    /**
     * This switch alone does not block teleports: goHome also needs
     * ProtectionCombatLockSystems.blockHome and an active combat lock.
     */
    public static void setCombatBlock(boolean value) {
        combatBlock = value;
        save();
    }

    /**
     * Returns 1 on success and 0 on refusal, which Brigadier reports as the command's result.
     */
    private static int setHome(class_3222 player, String rawName) {
        if (!enabled) {
            player.method_7353(class_2561.method_43470("Homes are disabled.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Lower-casing makes "Base" and "base" the same home; the lower-case form is what messages
        // show and what is stored.
        String name = rawName.toLowerCase(Locale.ROOT);
        Map<String, Loc> homes = homesOf(player);
        // Moving an existing home is always allowed; only a new name counts against the limit.
        if (!homes.containsKey(name) && homes.size() >= maxHomes) {
            // Example with maxHomes 3 and homes a, b, c: /sethome d lands here, while /sethome a
            // falls through and moves a.
            player.method_7353(class_2561.method_43470("You already have " + homes.size() + " of " + maxHomes
                + " homes. Use /delhome <name> or reuse a name.").method_27692(class_124.field_1061), false);
            return 0;
        }
        homes.put(name, Loc.from(player));
        // homesOf may hand back a new map that HOMES does not hold yet, so it has to be put here;
        // for an existing player this just puts the same map back.
        HOMES.put(player.method_5667().toString(), homes);
        save();
        player.method_7353(class_2561.method_43470("Home '" + name + "' set.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int goHome(class_3222 player, String rawName) {
        if (!enabled) {
            player.method_7353(class_2561.method_43470("Homes are disabled.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // The disabled check comes first, so a player with homes switched off never sees the
        // combat message.
        if (combatBlock && ProtectionCombatLockSystems.blockHome() && ProtectionCombatLockSystems.isLocked(player)) {
            player.method_7353(class_2561.method_43470("Cannot teleport in combat.").method_27692(class_124.field_1061), false);
            return 0;
        }
        String name = rawName.toLowerCase(Locale.ROOT);
        Map<String, Loc> homes = homesOf(player);
        Loc loc = homes.get(name);
        if (loc == null) {
            // When the name is wrong, the player's existing names are listed in sorted order,
            // since the map is a TreeMap.
            player.method_7353(class_2561.method_43470("No home named '" + name + "'."
                + (homes.isEmpty() ? " Use /sethome first." : " Your homes: " + String.join(", ", homes.keySet())))
                .method_27692(class_124.field_1061), false);
            return 0;
        }
        // The stored Loc is used exactly as saved, including its world; load drops any entry whose
        // world is null, so this never receives one from the file.
        ProtectionTeamSystems.teleport(player, loc);
        player.method_7353(class_2561.method_43470("Teleported to home '" + name + "'.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int delHome(class_3222 player, String rawName) {
        String name = rawName.toLowerCase(Locale.ROOT);
        Map<String, Loc> homes = homesOf(player);
        // For a player with no homes, homesOf gives a new empty map, so remove returns null and
        // the player gets the not-found message.
        if (homes.remove(name) == null) {
            player.method_7353(class_2561.method_43470("No home named '" + name + "'.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // A player left with no homes is dropped from the file entirely.
        if (homes.isEmpty()) HOMES.remove(player.method_5667().toString());
        save();
        player.method_7353(class_2561.method_43470("Home '" + name + "' deleted.").method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Returns the home count, so an empty list gives a result of 0.
     */
    private static int listHomes(class_3222 player) {
        Map<String, Loc> homes = homesOf(player);
        if (homes.isEmpty()) {
            player.method_7353(class_2561.method_43470("No homes set. Use /sethome [name].").method_27692(class_124.field_1080), false);
            return 0;
        }
        player.method_7353(class_2561.method_43470("Homes (" + homes.size() + "/" + maxHomes + "): "
            + String.join(", ", homes.keySet())).method_27692(class_124.field_1075), false);
        return homes.size();
    }

    /**
     * Returns the player's own map, or a fresh empty one that is only stored once a home is set.
     */
    private static Map<String, Loc> homesOf(class_3222 player) {
        // Keyed by the UUID string, which matches the keys in homes.json as written and read.
        Map<String, Loc> homes = HOMES.get(player.method_5667().toString());
        return homes != null ? homes : new TreeMap<>();
    }

    /**
     * Rereads homes.json, starting from the defaults, so /protection reset home drops anything
     * changed only in memory. A missing file is created from the defaults.
     */
    public static void load() {
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("homes.json");
        }
        // The defaults are reset before reading, so an empty or unparsable file leaves defaults
        // rather than the old in-memory values. A failure partway through keeps only what was
        // applied before it.
        enabled = true;
        maxHomes = 3;
        combatBlock = true;
        HOMES.clear();
        try {
            // A first start writes a file with the defaults and no homes, which gives admins
            // something to edit.
            if (!Files.exists(path)) {
                save();
                return;
            }
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                // An empty file makes Gson return null, which keeps the defaults.
                if (s == null) return;
                enabled = s.enabled;
                // Values from the file are bounded as setMaxHomes bounds them: for example, 0
                // becomes 1 and 100 becomes 64.
                maxHomes = class_3532.method_15340(s.maxHomes, 1, 64);
                combatBlock = s.combatBlock;
                if (s.homes != null) {
                    s.homes.forEach((uuid, homes) -> {
                        // Players with a null or empty map are not loaded, so the next save leaves
                        // them out of the file.
                        if (homes == null || homes.isEmpty()) return;
                        Map<String, Loc> copy = new TreeMap<>();
                        homes.forEach((name, loc) -> {
                            // Names are lower-cased here too, so hand-written keys still match
                            // commands. If two keys differ only by case, the one met later in the
                            // map's iteration wins.
                            if (name != null && loc != null && loc.world != null) copy.put(name.toLowerCase(Locale.ROOT), loc);
                        });
                        // A player whose entries were all dropped gets no entry at all, which
                        // keeps the rule that every stored map has at least one home.
                        if (!copy.isEmpty()) HOMES.put(uuid, copy);
                    });
                }
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load homes.", e);
        }
    }

    /**
     * Writes every switch and every home on each call, so the file always matches memory after a
     * successful change.
     */
    private static void save() {
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("homes.json");
        }
        try {
            Files.createDirectories(path.getParent());
            State s = new State();
            s.enabled = enabled;
            s.maxHomes = maxHomes;
            s.combatBlock = combatBlock;
            // HOMES is serialized directly, so save must run on the thread that changes the map.
            s.homes = HOMES;
            // Files.newBufferedWriter truncates the existing file first; if writing fails partway,
            // a partial file can be left behind.
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save homes.", e);
        }
    }

    /**
     * The on-disk shape of homes.json. Keys absent from the file keep these defaults.
     */
    private static final class State {
        boolean enabled = true;
        int maxHomes = 3;
        boolean combatBlock = true;
        /**
         * A file with "homes": null sets this to null, which load's null check then skips.
         */
        Map<String, Map<String, Loc>> homes = new HashMap<>();
    }
}
