/*
 * Keeps player teams in memory and in a JSON file under the config directory, and exposes them
 * through one /pteam command tree. When the server starts, load() fills the team map, the
 * player-to-team index and the shared chests from disk. Each command that changes state calls
 * save(), and stopping the server saves once more. TEAMS maps a lowercase team name to its Team,
 * and PLAYER_TEAM maps each member's UUID back to that name; every command finds the caller's team
 * through that index, so the two maps must change together. Other code asks areTeammates,
 * shouldSkipCombatLog and friendlyFireEnabled, which read the same index, and home and warp
 * teleports are refused while ProtectionCombatLockSystems reports the player locked.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2172;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_747;
import net.minecraft.class_7924;

/**
 * Teams (/pteam ...): create, invite, homes, warps, shared ender chest,
 * skip PvP combat log vs teammates.
 */
public final class ProtectionTeamSystems {
    /**
     * Pretty printing makes teams.json indented. Gson reads and writes the fields of State, Team
     * and Loc by their field names, so renaming a field changes the file format, and a file
     * written before the rename no longer fills that field on load.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Set in register() before either lifecycle hook can fire; load() reads it, and save() creates
     * its parent folder before writing.
     */
    private static Path path;
    /**
     * Read from and written back to the file. Of the command handlers, only create() checks it, so
     * while it is false no new team can be made but existing teams keep working.
     */
    private static boolean enabled = true;

    /**
     * Keyed by the lowercase name create() stores. Team.name holds the same string, and load()
     * rebuilds PLAYER_TEAM from Team.name rather than from this key.
     */
    private static final Map<String, Team> TEAMS = new HashMap<>();
    /**
     * Reverse index from member UUID to team name. Because a UUID holds one entry, create() and
     * accept() use it to keep a player on at most one team. It is not written to disk; load()
     * derives it from each team's members list.
     */
    private static final Map<UUID, String> PLAYER_TEAM = new HashMap<>();
    /**
     * One shared inventory per team name. echest() creates an entry lazily, and leave() drops it
     * when the team is disbanded.
     */
    private static final Map<String, class_1277> ECHESTS = new HashMap<>();
    // The running server, whose registries the shared chests' items are saved and loaded with.
    private static net.minecraft.server.MinecraftServer server;
    /**
     * Pending team invites keyed by the invitee's UUID, with the inviting team's name as value. A
     * second invite to the same player replaces the first. These are not saved, so a restart drops
     * them.
     */
    private static final Map<UUID, String> INVITES = new HashMap<>();

    /**
     * Never instantiated; all state is static and shared by the command handlers.
     */
    private ProtectionTeamSystems() {
    }

    /**
     * Fixes the file path, hooks server start and stop, and adds the /pteam command tree. The path
     * must be set here because the start hook's load() reads it.
     */
    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("teams.json");
        ServerLifecycleEvents.SERVER_STARTED.register(s -> {
            // The server is stored before load() runs, because decoding chest items in load() and
            // encoding them in save() both pass it to ProtectionEconomyState.
            server = s;
            load();
        });
        // A last save on stop records chest contents. Items moved in the team chest change the
        // inventory directly, and no command calls save() for them.
        ServerLifecycleEvents.SERVER_STOPPING.register(s -> save());

        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> {
            // Every subcommand below passes ctx.getSource().method_9207() to its handler as the
            // acting player. The root only runs when the source passes method_43737.
            LiteralArgumentBuilder<class_2168> team = class_2170.<class_2168>method_9247("pteam")
                .requires(s -> s.method_43737());
            // StringArgumentType.word() allows a single word. create() lowercases it, so "Red" and
            // "red" name the same team.
            team.then(class_2170.<class_2168>method_9247("create")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .executes(ctx -> create(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            team.then(class_2170.<class_2168>method_9247("leave")
                .executes(ctx -> leave(ctx.getSource().method_9207())));
            // class_2186.method_9315 resolves the argument into the second player handed to
            // invite(). Whether that player is already on a team is checked later, in accept().
            team.then(class_2170.<class_2168>method_9247("invite")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> invite(
                        ctx.getSource().method_9207(),
                        class_2186.method_9315(ctx, "player")))));
            team.then(class_2170.<class_2168>method_9247("accept")
                .executes(ctx -> accept(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("info")
                .executes(ctx -> info(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("list")
                .executes(ctx -> list(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("echest")
                .executes(ctx -> echest(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("sethome")
                .executes(ctx -> setHome(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("home")
                .executes(ctx -> goHome(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("setwarp")
                .then(class_2170.method_9244("name", StringArgumentType.word())
                    .executes(ctx -> setWarp(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            // Suggestions list only the caller's own team's warp names. Any Throwable during the
            // lookup is swallowed, and the builder's empty future is returned, so tab completion
            // never fails.
            team.then(class_2170.<class_2168>method_9247("warp")
                .then(class_2170.method_9244("name", StringArgumentType.word()).suggests((ctx, builder) -> {
                    try {
                        net.minecraft.class_3222 pl = ctx.getSource().method_9207();
                        Team tm = teamOf(pl);
                        if (tm != null && tm.warps != null) {
                            return class_2172.method_9265(tm.warps.keySet(), builder);
                        }
                    } catch (Throwable ignored) {
                    }
                    return builder.buildFuture();
                })
                .executes(ctx -> warp(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "name")))));
            team.then(class_2170.<class_2168>method_9247("warps")
                .executes(ctx -> warps(ctx.getSource().method_9207())));
            team.then(class_2170.<class_2168>method_9247("members")
                .executes(ctx -> members(ctx.getSource().method_9207())));
            // With no further word, settings prints the current values. Each child literal calls a
            // setter with a fixed key: "name" and "displayname" both write the display name, and
            // both take a greedy string, so the value may contain spaces.
            team.then(class_2170.<class_2168>method_9247("settings")
                .executes(ctx -> settingsHelp(ctx.getSource().method_9207()))
                .then(class_2170.<class_2168>method_9247("showteam")
                    .then(class_2170.method_9244("mode", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(List.of("off", "tag", "name"), b))
                        .executes(ctx -> setShowTeam(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "mode")))))
                .then(class_2170.<class_2168>method_9247("showinchat")
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(List.of("on", "off"), b))
                        .executes(ctx -> setBoolSetting(
                            ctx.getSource().method_9207(), "showinchat", StringArgumentType.getString(ctx, "value")))))
                .then(class_2170.<class_2168>method_9247("friendlyfire")
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(List.of("on", "off"), b))
                        .executes(ctx -> setBoolSetting(
                            ctx.getSource().method_9207(), "friendlyfire", StringArgumentType.getString(ctx, "value")))))
                .then(class_2170.<class_2168>method_9247("color")
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(
                            List.of("white", "black", "red", "green", "blue", "yellow", "gold", "aqua",
                                "dark_red", "dark_green", "dark_blue", "gray", "dark_gray", "light_purple", "dark_purple"), b))
                        .executes(ctx -> setStringSetting(
                            ctx.getSource().method_9207(), "color", StringArgumentType.getString(ctx, "value")))))
                .then(class_2170.<class_2168>method_9247("name")
                    .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                        .executes(ctx -> setStringSetting(
                            ctx.getSource().method_9207(), "displayname", StringArgumentType.getString(ctx, "value")))))
                .then(class_2170.<class_2168>method_9247("tag")
                    .then(class_2170.method_9244("value", StringArgumentType.word())
                        .executes(ctx -> setStringSetting(
                            ctx.getSource().method_9207(), "tag", StringArgumentType.getString(ctx, "value")))))
                .then(class_2170.<class_2168>method_9247("displayname")
                    .then(class_2170.method_9244("value", StringArgumentType.greedyString())
                        .executes(ctx -> setStringSetting(
                            ctx.getSource().method_9207(), "displayname", StringArgumentType.getString(ctx, "value"))))));

            // promote and demote move the target one step in RANK_ORDER and then call setRank(),
            // so they share its permission and membership checks.
            team.then(class_2170.<class_2168>method_9247("promote")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> promote(ctx.getSource().method_9207(), class_2186.method_9315(ctx, "player")))));
            team.then(class_2170.<class_2168>method_9247("demote")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .executes(ctx -> demote(ctx.getSource().method_9207(), class_2186.method_9315(ctx, "player")))));
            team.then(class_2170.<class_2168>method_9247("setrank")
                .then(class_2170.method_9244("player", class_2186.method_9305())
                    .then(class_2170.method_9244("rank", StringArgumentType.word())
                        .suggests((c, b) -> class_2172.method_9265(
                            List.of("owner", "coowner", "captain", "member", "recruit"), b))
                        .executes(ctx -> setRank(
                            ctx.getSource().method_9207(),
                            class_2186.method_9315(ctx, "player"),
                            StringArgumentType.getString(ctx, "rank"))))));

            // Allies are single players recorded by UUID in Team.allies, apart from membership. An
            // ally keeps their own team and gets no PLAYER_TEAM entry for this one.
            team.then(class_2170.<class_2168>method_9247("ally")
                .then(class_2170.<class_2168>method_9247("invite")
                    .then(class_2170.method_9244("player", class_2186.method_9305())
                        .executes(ctx -> allyInvite(ctx.getSource().method_9207(), class_2186.method_9315(ctx, "player")))))
                .then(class_2170.<class_2168>method_9247("accept")
                    .executes(ctx -> allyAccept(ctx.getSource().method_9207())))
                .then(class_2170.<class_2168>method_9247("leave")
                    .then(class_2170.method_9244("team", StringArgumentType.word())
                        .executes(ctx -> allyLeave(ctx.getSource().method_9207(), StringArgumentType.getString(ctx, "team")))))
                .then(class_2170.<class_2168>method_9247("list")
                    .executes(ctx -> allyList(ctx.getSource().method_9207()))));

            // All the branches are attached to the same root builder before this one register
            // call, so the whole tree is added at once.
            dispatcher.register(team);
        });
    }

    /**
     * Checks run in a fixed order: a taken name is reported before the caller's membership is
     * checked. On success the creator becomes owner, sole member and rank "owner", and both maps
     * are updated before save().
     */
    private static int create(net.minecraft.class_3222 player, String name) {
        if (!enabled) return 0;
        name = name.toLowerCase();
        if (TEAMS.containsKey(name)) {
            player.method_7353(class_2561.method_43470("Team exists.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (PLAYER_TEAM.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43470("Leave your team first.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = new Team();
        t.name = name;
        t.owner = player.method_5667().toString();
        t.members.add(player.method_5667().toString());
        t.ranks.put(player.method_5667().toString(), "owner");
        TEAMS.put(name, t);
        PLAYER_TEAM.put(player.method_5667(), name);
        save();
        player.method_7353(class_2561.method_43470("Team '" + name + "' created.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int leave(net.minecraft.class_3222 player) {
        // Removing the entry both tests membership and unlinks the caller in one step. A null
        // result means the caller had no team.
        String tn = PLAYER_TEAM.remove(player.method_5667());
        if (tn == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = TEAMS.get(tn);
        if (t != null) {
            t.members.remove(player.method_5667().toString());
            // The team is disbanded when it becomes empty or when the leaver was its owner.
            // Example: owner A leaves a team of A, B and C; A is removed from members, the loop
            // unlinks B and C, and the team and its chest are dropped.
            if (t.members.isEmpty() || t.owner.equals(player.method_5667().toString())) {
                for (String m : new ArrayList<>(t.members)) PLAYER_TEAM.remove(UUID.fromString(m));
                TEAMS.remove(tn);
                ECHESTS.remove(tn);
            }
        }
        // Saved in every branch past the membership check, including when the index named a team
        // missing from TEAMS.
        save();
        player.method_7353(class_2561.method_43470("Left team.").method_27692(class_124.field_1054), false);
        return 1;
    }

    private static int invite(net.minecraft.class_3222 player, net.minecraft.class_3222 target) {
        String tn = PLAYER_TEAM.get(player.method_5667());
        if (tn == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = TEAMS.get(tn);
        // Only the exact owner UUID may invite; coowners cannot. A null team covers an index entry
        // that names no stored team.
        if (t == null || !t.owner.equals(player.method_5667().toString())) {
            player.method_7353(class_2561.method_43470("Only owner can invite.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // No check is made here that the target is teamless or already a member; accept() tests
        // the target's membership.
        INVITES.put(target.method_5667(), tn);
        target.method_7353(class_2561.method_43470(player.method_5477().getString() + " invited you to team '" + tn + "'. /pteam accept").method_27692(class_124.field_1075), false);
        player.method_7353(class_2561.method_43470("Invite sent.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int accept(net.minecraft.class_3222 player) {
        // The invite is consumed here, so a failed accept still uses it up, for example when the
        // player is already on a team.
        String tn = INVITES.remove(player.method_5667());
        // An invite to a team that has since been disbanded counts as no invite.
        if (tn == null || !TEAMS.containsKey(tn)) {
            player.method_7353(class_2561.method_43470("No invite.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (PLAYER_TEAM.containsKey(player.method_5667())) {
            player.method_7353(class_2561.method_43470("Leave current team first.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = TEAMS.get(tn);
        t.members.add(player.method_5667().toString());
        // Guards against a ranks map that is null, for example one read as null from the file.
        if (t.ranks == null) t.ranks = new HashMap<>();
        // New members always start at "member", not "recruit".
        t.ranks.put(player.method_5667().toString(), "member");
        PLAYER_TEAM.put(player.method_5667(), tn);
        save();
        player.method_7353(class_2561.method_43470("Joined '" + tn + "'.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int info(net.minecraft.class_3222 player) {
        String tn = PLAYER_TEAM.get(player.method_5667());
        if (tn == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1080), false);
            return 0;
        }
        Team t = TEAMS.get(tn);
        // The warp set prints in Set form, for example "[base, farm]". The names come out in
        // HashMap order.
        player.method_7353(class_2561.method_43470("Team: " + tn + " | members: " + t.members.size() + " | warps: " + t.warps.keySet()).method_27692(class_124.field_1075), false);
        return 1;
    }

    private static int list(net.minecraft.class_3222 player) {
        if (TEAMS.isEmpty()) {
            player.method_7353(class_2561.method_43470("No teams.").method_27692(class_124.field_1080), false);
            return 0;
        }
        // Names come out in HashMap order, not sorted.
        player.method_7353(class_2561.method_43470("Teams: " + String.join(", ", TEAMS.keySet())).method_27692(class_124.field_1075), false);
        return 1;
    }

    private static int echest(net.minecraft.class_3222 player) {
        String tn = PLAYER_TEAM.get(player.method_5667());
        if (tn == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // The shared chest lives in ECHESTS, which save() writes and load() reads with the teams.
        // It is created on first open with 54 slots, which is six rows of nine.
        class_1277 inv = ECHESTS.computeIfAbsent(tn, n -> new class_1277(54));
        // Every member opening the chest gets a handler from class_1707.method_19247 around this
        // same inventory object. Two players with it open at once therefore share its contents.
        player.method_17355(new class_747((id, playerInventory, p) -> class_1707.method_19247(id, playerInventory, inv),
            class_2561.method_43470("Team Ender Chest [" + tn + "]").method_27692(class_124.field_1064)));
        return 1;
    }

    private static int setHome(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        // A teamless caller gets no message here, unlike in goHome().
        if (t == null) return 0;
        // Only the owner UUID may set the home, so coowners and captains are refused.
        if (!t.owner.equals(player.method_5667().toString())) {
            player.method_7353(class_2561.method_43470("Only owner can set team home.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Loc.from copies the caller's world id, position and facing. A later call replaces the
        // single home.
        t.home = Loc.from(player);
        save();
        player.method_7353(class_2561.method_43470("Team home set.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int goHome(net.minecraft.class_3222 player) {
        // The combat lock is checked before the team lookup, so a locked player gets that message
        // even without a team.
        if (ProtectionCombatLockSystems.isLocked(player)) {
            player.method_7353(class_2561.method_43470("Cannot teleport in combat.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = teamOf(player);
        // Covers both a teamless player and a team whose home was never set.
        if (t == null || t.home == null) {
            player.method_7353(class_2561.method_43470("No team home.").method_27692(class_124.field_1061), false);
            return 0;
        }
        teleport(player, t.home);
        player.method_7353(class_2561.method_43470("Team home.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int setWarp(net.minecraft.class_3222 player, String name) {
        Team t = teamOf(player);
        if (t == null) return 0;
        if (!t.owner.equals(player.method_5667().toString())) {
            player.method_7353(class_2561.method_43470("Only owner can set warps.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Stored under a lowercase key, so setting "Farm" then "farm" overwrites the same warp.
        // The confirmation echoes the name as typed.
        t.warps.put(name.toLowerCase(), Loc.from(player));
        save();
        player.method_7353(class_2561.method_43470("Warp '" + name + "' set.").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int warp(net.minecraft.class_3222 player, String name) {
        if (ProtectionCombatLockSystems.isLocked(player)) {
            player.method_7353(class_2561.method_43470("Cannot teleport in combat.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = teamOf(player);
        // warp() lowercases the same way, so "/pteam warp Farm" finds the key "farm".
        if (t == null || !t.warps.containsKey(name.toLowerCase())) {
            player.method_7353(class_2561.method_43470("Warp not found.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // No chat message follows a successful warp, unlike goHome().
        teleport(player, t.warps.get(name.toLowerCase()));
        return 1;
    }

    private static int warps(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        if (t == null) return 0;
        // Warp names come out in HashMap order; with no warps the line reads "Warps: ".
        player.method_7353(class_2561.method_43470("Warps: " + String.join(", ", t.warps.keySet())).method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Returns null both when the player has no index entry and when the entry names a team missing
     * from TEAMS.
     */
    private static Team teamOf(net.minecraft.class_3222 player) {
        String tn = PLAYER_TEAM.get(player.method_5667());
        if (tn == null) return null;
        return TEAMS.get(tn);
    }

    /**
     * Package-private so other classes in the package can reuse it. The saved world id is parsed
     * with class_2960.method_12829; if the server has no world for that key, the world from
     * method_30002 is used instead. Position and facing come straight from the Loc.
     */
    static void teleport(net.minecraft.class_3222 player, Loc loc) {
        net.minecraft.server.MinecraftServer server = player.method_51469().method_8503();
        class_5321<class_1937> key = class_5321.method_29179(
            class_7924.field_41223,
            class_2960.method_12829(loc.world));
        class_3218 world = server.method_3847(key);
        if (world == null) world = server.method_30002();
        player.method_48105(world, loc.x, loc.y, loc.z, Set.of(), loc.yaw, loc.pitch, false);
    }

    private static void load() {
        try {
            // With no file, the maps keep whatever they hold, which on first start is nothing.
            if (!Files.exists(path)) return;
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                // Gson returns null for an empty file; in that case nothing is replaced.
                if (s == null) return;
                enabled = s.enabled;
                // Both maps are cleared only after the file parsed, so a read failure before this
                // point leaves the previous state in place.
                TEAMS.clear();
                PLAYER_TEAM.clear();
                if (s.teams != null) {
                    TEAMS.putAll(s.teams);
                    // Each member's UUID string is parsed. A malformed one is skipped, so that
                    // member stays in the list but has no PLAYER_TEAM entry and cannot use team
                    // commands.
                    for (Team t : TEAMS.values()) {
                        for (String m : t.members) {
                            try {
                                // The index value comes from t.name. The lookup in TEAMS uses the
                                // map key, so the two must match for teamOf() to work.
                                PLAYER_TEAM.put(UUID.fromString(m), t.name);
                            } catch (Exception ignored) {
                            }
                        }
                    }
                }
                // Chests are replaced wholesale, even when the file holds no echests section.
                ECHESTS.clear();
                if (s.echests != null) {
                    for (Map.Entry<String, List<JsonElement>> e : s.echests.entrySet()) {
                        class_1277 inv = new class_1277(54);
                        // Each stored slot is decoded in order, up to 54. Example: a list of 10
                        // entries fills slots 0 to 9 and leaves the rest empty; a list of 60 keeps
                        // only the first 54.
                        for (int i = 0; i < Math.min(54, e.getValue().size()); i++) {
                            inv.method_5447(i, ProtectionEconomyState.decodeStackPublic(server, e.getValue().get(i)));
                        }
                        ECHESTS.put(e.getKey(), inv);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, from reading to parsing or decoding, is logged. Maps already cleared or
            // partly filled stay that way.
            Protectionmod.LOGGER.warn("Failed to load teams.", e);
        }
    }

    /**
     * Rewrites the whole file on each call. Every state-changing command calls it, and so does the
     * stop hook.
     */
    private static void save() {
        try {
            Files.createDirectories(path.getParent());
            State s = new State();
            s.enabled = enabled;
            // The live teams map is serialized as it stands. Chests are converted below, one JSON
            // element per slot.
            s.teams = TEAMS;
            for (Map.Entry<String, class_1277> e : ECHESTS.entrySet()) {
                List<JsonElement> slots = new ArrayList<>();
                // Loops to the inventory size from method_5439, which is 54 for chests made in
                // this class, so slot positions survive the round trip.
                for (int i = 0; i < e.getValue().method_5439(); i++) {
                    class_1799 stack = e.getValue().method_5438(i);
                    // A slot that tests empty with method_7960 is written as null and is not
                    // encoded.
                    slots.add(stack.method_7960() ? null : ProtectionEconomyState.encodeStackPublic(server, stack));
                }
                s.echests.put(e.getKey(), slots);
            }
            // Files.newBufferedWriter by default creates the file or truncates an existing one
            // before writing.
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            // Failures are only logged; the in-memory state stays as it was, so a later save can
            // still write it.
            Protectionmod.LOGGER.warn("Failed to save teams.", e);
        }
    }

    /**
     * Plain data that Gson writes into the file. The owner, members, ranks and allies all hold
     * player UUID strings.
     */
    private static final class Team {
        String name;
        String owner;
        /**
         * Includes the owner; leave() disbands the team once this list is empty.
         */
        List<String> members = new ArrayList<>();
        /**
         * A member with no entry reads as "member" through rankOf(). The owner is reported as
         * "owner" whatever this map says.
         */
        Map<String, String> ranks = new HashMap<>();
        /**
         * Player UUIDs added by allyAccept(), not team names.
         */
        List<String> allies = new ArrayList<>();
        Loc home;
        /**
         * Keys are lowercase because setWarp() lowercases them.
         */
        Map<String, Loc> warps = new HashMap<>();
        // Settings
        String showTeam = "tag"; // off | tag | name
        boolean showInChat = true;
        /**
         * Read by friendlyFireEnabled(); false by default, so teams start with friendly fire off.
         */
        boolean friendlyFire = false;
        /**
         * setStringSetting() lowercases the value but does not compare it with the suggested
         * names, so any single word is stored.
         */
        String color = "white";
        String displayName = "";
        /** Short tag, at most 16 chars. */
        String tag = "";
    }

    /**
     * Teammates means both players are indexed to the same team name. A teamless player is never a
     * teammate, even of another teamless player, because ta must be non-null; allies do not count.
     */
    public static boolean areTeammates(net.minecraft.class_3222 a, net.minecraft.class_3222 b) {
        if (a == null || b == null) return false;
        String ta = PLAYER_TEAM.get(a.method_5667());
        String tb = PLAYER_TEAM.get(b.method_5667());
        return ta != null && ta.equals(tb);
    }

    /**
     * Teammates skip the combat log; allies of a team get no exemption here.
     */
    public static boolean shouldSkipCombatLog(net.minecraft.class_3222 a, net.minecraft.class_3222 b) {
        return areTeammates(a, b);
    }

    /**
     * False for a teamless player, and otherwise the team's stored flag.
     */
    public static boolean friendlyFireEnabled(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        return t != null && t.friendlyFire;
    }

    /**
     * A rank's index is its level: recruit 0, member 1, captain 2, coowner 3, owner 4. All
     * permission checks compare these levels.
     */
    private static final List<String> RANK_ORDER = List.of("recruit", "member", "captain", "coowner", "owner");

    /**
     * Matching ignores case, for example "Captain" gives 2. A null or unknown rank gives 1, the
     * same level as "member".
     */
    private static int rankLevel(String rank) {
        if (rank == null) return 1;
        int i = RANK_ORDER.indexOf(rank.toLowerCase(java.util.Locale.ROOT));
        return i < 0 ? 1 : i;
    }

    /**
     * The owner check comes first, so the owner is always "owner" even if ranks holds another
     * value. A UUID missing from ranks reads as "member". A null ranks map is replaced here as a
     * side effect.
     */
    private static String rankOf(Team t, String uuid) {
        if (t.ranks == null) t.ranks = new HashMap<>();
        if (uuid != null && uuid.equals(t.owner)) return "owner";
        return t.ranks.getOrDefault(uuid, "member");
    }

    /**
     * Lists every member with their rank, then the team's allies, naming anyone who is online.
     */
    private static int members(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        if (t == null) {
            player.method_7353(class_2561.method_43470("You are not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (t.ranks == null) t.ranks = new HashMap<>();
        player.method_7353(class_2561.method_43470("Team " + display(t) + " members:").method_27692(class_124.field_1075), false);
        for (String mid : t.members) {
            String rank = rankOf(t, mid);
            String name = mid;
            try {
                // Each stored UUID is looked up among online players through
                // method_3760().method_14602. An offline player, a malformed UUID or any Throwable
                // leaves the raw UUID string as the shown name.
                net.minecraft.class_3222 online = player.method_51469().method_8503().method_3760().method_14602(UUID.fromString(mid));
                if (online != null) name = online.method_5477().getString() + " (online)";
            } catch (Throwable ignored) {
            }
            player.method_7353(class_2561.method_43470(" - " + name + " [" + rank + "]").method_27692(class_124.field_1080), false);
        }
        // Allies are listed with a fixed "[ally]" tag, since they have no rank in this team.
        if (t.allies != null && !t.allies.isEmpty()) {
            player.method_7353(class_2561.method_43470("Allies:").method_27692(class_124.field_1062), false);
            for (String aid : t.allies) {
                String name = aid;
                try {
                    net.minecraft.class_3222 online = player.method_51469().method_8503().method_3760().method_14602(UUID.fromString(aid));
                    if (online != null) name = online.method_5477().getString() + " (online)";
                } catch (Throwable ignored) {
                }
                player.method_7353(class_2561.method_43470(" - " + name + " [ally]").method_27692(class_124.field_1063), false);
            }
        }
        return 1;
    }

    /**
     * A null or blank display name falls back to the lowercase team name.
     */
    private static String display(Team t) {
        if (t.displayName != null && !t.displayName.isBlank()) return t.displayName;
        return t.name;
    }

    private static int settingsHelp(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        if (t == null) {
            player.method_7353(class_2561.method_43470("You are not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        player.method_7353(class_2561.method_43470("Team settings for " + display(t) + ":").method_27692(class_124.field_1065), false);
        player.method_7353(class_2561.method_43470(" showteam=" + t.showTeam + " (off/tag/name)").method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470(" showinchat=" + t.showInChat).method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470(" friendlyfire=" + t.friendlyFire).method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470(" color=" + t.color).method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470(" tag=" + (t.tag == null || t.tag.isBlank() ? "(none)" : t.tag)).method_27692(class_124.field_1080), false);
        player.method_7353(class_2561.method_43470(" name=" + display(t)).method_27692(class_124.field_1080), false);
        // The order shown here matches RANK_ORDER read from highest to lowest.
        player.method_7353(class_2561.method_43470("Ranks: owner > coowner > captain > member > recruit | ally (separate)").method_27692(class_124.field_1063), false);
        return 1;
    }

    private static int setShowTeam(net.minecraft.class_3222 player, String mode) {
        Team t = teamOf(player);
        if (t == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // canManageSettings() requires captain or above, so recruits and members are refused.
        if (!canManageSettings(player, t)) {
            player.method_7353(class_2561.method_43470("Need captain+.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Lowercased before validation, so "TAG" is stored as "tag".
        mode = mode.toLowerCase(java.util.Locale.ROOT);
        if (!List.of("off", "tag", "name").contains(mode)) {
            player.method_7353(class_2561.method_43470("Use off, tag, or name.").method_27692(class_124.field_1061), false);
            return 0;
        }
        t.showTeam = mode;
        save();
        player.method_7353(class_2561.method_43470("showteam=" + mode).method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int setBoolSetting(net.minecraft.class_3222 player, String key, String raw) {
        Team t = teamOf(player);
        if (t == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (!canManageSettings(player, t)) {
            player.method_7353(class_2561.method_43470("Need captain+.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Only "on" or "true" in any case, or "1", mean true; any other word, for example "yes",
        // sets false rather than being rejected.
        boolean v = raw.equalsIgnoreCase("on") || raw.equalsIgnoreCase("true") || raw.equals("1");
        if ("showinchat".equals(key)) {
            t.showInChat = v;
        } else if ("friendlyfire".equals(key)) {
            t.friendlyFire = v;
        } else {
            player.method_7353(class_2561.method_43470("Unknown setting.").method_27692(class_124.field_1061), false);
            return 0;
        }
        save();
        player.method_7353(class_2561.method_43470(key + "=" + v).method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int setStringSetting(net.minecraft.class_3222 player, String key, String value) {
        Team t = teamOf(player);
        if (t == null) {
            player.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (!canManageSettings(player, t)) {
            player.method_7353(class_2561.method_43470("Need captain+.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Guards a null value so the length checks and toLowerCase below never see null.
        if (value == null) value = "";
        if ("color".equals(key)) {
            t.color = value.toLowerCase(java.util.Locale.ROOT);
        } else if ("tag".equals(key)) {
            // The limit counts Java chars, so a 17-char tag is refused and nothing changes.
            if (value.length() > 16) {
                player.method_7353(class_2561.method_43470("Tag max 16 chars.").method_27692(class_124.field_1061), false);
                return 0;
            }
            t.tag = value;
        } else if ("displayname".equals(key) || "name".equals(key)) {
            if (value.length() > 32) {
                player.method_7353(class_2561.method_43470("Display name max 32 chars.").method_27692(class_124.field_1061), false);
                return 0;
            }
            t.displayName = value;
        } else {
            player.method_7353(class_2561.method_43470("Unknown setting.").method_27692(class_124.field_1061), false);
            return 0;
        }
        save();
        player.method_7353(class_2561.method_43470(key + "=" + value).method_27692(class_124.field_1060), false);
        return 1;
    }

    /**
     * Compares the caller's level with captain's level of 2. Example: a recruit (0) or member (1)
     * is refused, while a captain (2), coowner (3) or the owner (4) passes.
     */
    private static boolean canManageSettings(net.minecraft.class_3222 player, Team t) {
        return rankLevel(rankOf(t, player.method_5667().toString())) >= rankLevel("captain");
    }

    /**
     * Raises the target one step; only recruit, member and captain can be promoted this way.
     * Example: member (1) becomes captain (2). Whether the target is on the team, and whether the
     * actor may set ranks, is checked in setRank().
     */
    private static int promote(net.minecraft.class_3222 actor, net.minecraft.class_3222 target) {
        Team t = teamOf(actor);
        if (t == null) {
            actor.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Compares the target's UUID with the team's ally list; allies have no rank to change.
        if (t.allies != null && t.allies.contains(target.method_5667().toString())) {
            actor.method_7353(class_2561.method_43470("Allies cannot be promoted.").method_27692(class_124.field_1061), false);
            return 0;
        }
        String cur = rankOf(t, target.method_5667().toString());
        int lvl = rankLevel(cur);
        // A coowner or owner target is refused, so promote never produces "owner"; ownership moves
        // only through setrank.
        if (lvl >= rankLevel("coowner")) {
            actor.method_7353(class_2561.method_43470("Already high rank (use setrank for owner).").method_27692(class_124.field_1061), false);
            return 0;
        }
        String next = RANK_ORDER.get(lvl + 1);
        return setRank(actor, target, next);
    }

    /**
     * Lowers the target one step. Example: captain (2) becomes member (1). For an owner target
     * this would ask for coowner, but setRank() refuses any change to the owner.
     */
    private static int demote(net.minecraft.class_3222 actor, net.minecraft.class_3222 target) {
        Team t = teamOf(actor);
        if (t == null) {
            actor.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (t.allies != null && t.allies.contains(target.method_5667().toString())) {
            actor.method_7353(class_2561.method_43470("Allies cannot be demoted that way — use /pteam ally leave.").method_27692(class_124.field_1061), false);
            return 0;
        }
        String cur = rankOf(t, target.method_5667().toString());
        int lvl = rankLevel(cur);
        // Recruit is level 0, so nothing lies below it.
        if (lvl <= 0) {
            actor.method_7353(class_2561.method_43470("Already lowest rank.").method_27692(class_124.field_1061), false);
            return 0;
        }
        String next = RANK_ORDER.get(lvl - 1);
        return setRank(actor, target, next);
    }

    /**
     * Checks run in order: the actor's team, the actor's authority, whether the target is an ally,
     * whether the target is a member, and whether the target is the owner. Only then is the rank
     * name validated.
     */
    private static int setRank(net.minecraft.class_3222 actor, net.minecraft.class_3222 target, String rank) {
        Team t = teamOf(actor);
        if (t == null) {
            actor.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // The actor passes by being the owner UUID or by having coowner level (3) or above.
        if (!actor.method_5667().toString().equals(t.owner)
            && rankLevel(rankOf(t, actor.method_5667().toString())) < rankLevel("coowner")) {
            actor.method_7353(class_2561.method_43470("Only owner/coowner can set ranks.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (t.allies != null && t.allies.contains(target.method_5667().toString())) {
            actor.method_7353(class_2561.method_43470("Allies cannot be ranked — they stay ally.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Membership is checked against the actor's own team, so a player from another team cannot
        // be ranked.
        if (!t.members.contains(target.method_5667().toString())) {
            actor.method_7353(class_2561.method_43470("Not on your team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // The owner's rank is always owner; it moves only with a transfer to another member.
        if (target.method_5667().toString().equals(t.owner)) {
            actor.method_7353(class_2561.method_43470("The owner's rank changes only by transferring ownership.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Lowercases and strips hyphens and underscores. Example: "Co_Owner" and "CO-OWNER" both
        // become "coowner".
        rank = rank.toLowerCase(java.util.Locale.ROOT).replace("-", "").replace("_", "");
        if (rank.equals("co-owner")) rank = "coowner";
        if (rank.equals("ally")) {
            actor.method_7353(class_2561.method_43470("Use /pteam ally invite for allies.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // After normalizing, only the five RANK_ORDER names pass.
        if (!RANK_ORDER.contains(rank)) {
            actor.method_7353(class_2561.method_43470("Ranks: owner, coowner, captain, member, recruit.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // A coowner can assign ranks up to coowner but cannot hand out ownership.
        if (rank.equals("owner") && !actor.method_5667().toString().equals(t.owner)) {
            actor.method_7353(class_2561.method_43470("Only the owner can transfer ownership.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (t.ranks == null) t.ranks = new HashMap<>();
        // A transfer makes the target the owner and sets the former owner's rank to coowner. The
        // target's own entry is written just below, so both ranks stay consistent.
        if (rank.equals("owner")) {
            t.owner = target.method_5667().toString();
            t.ranks.put(actor.method_5667().toString(), "coowner");
        }
        t.ranks.put(target.method_5667().toString(), rank);
        save();
        // Both players are told, using the normalized rank name.
        actor.method_7353(class_2561.method_43470(target.method_5477().getString() + " → " + rank).method_27692(class_124.field_1060), false);
        target.method_7353(class_2561.method_43470("Your team rank is now " + rank + ".").method_27692(class_124.field_1075), false);
        return 1;
    }

    /**
     * Pending ally invites keyed by the invitee's UUID, with the inviting team's name as value.
     * Each player holds one at a time, a new one replaces it, and none are saved.
     */
    private static final Map<UUID, String> ALLY_INVITES = new HashMap<>();

    private static int allyInvite(net.minecraft.class_3222 actor, net.minecraft.class_3222 target) {
        Team t = teamOf(actor);
        if (t == null) {
            actor.method_7353(class_2561.method_43470("Not in a team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Captain level or above may invite allies; the owner always qualifies through rankOf().
        if (rankLevel(rankOf(t, actor.method_5667().toString())) < rankLevel("captain")) {
            actor.method_7353(class_2561.method_43470("Need captain+ to invite allies.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // Only members of the actor's own team are refused; a member of another team may become an
        // ally.
        if (areTeammates(actor, target)) {
            actor.method_7353(class_2561.method_43470("They are already on your team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        if (t.allies != null && t.allies.contains(target.method_5667().toString())) {
            actor.method_7353(class_2561.method_43470("Already an ally.").method_27692(class_124.field_1061), false);
            return 0;
        }
        // The team name is stored, not the Team object, so allyAccept() can detect a team
        // disbanded in the meantime.
        ALLY_INVITES.put(target.method_5667(), t.name);
        actor.method_7353(class_2561.method_43470("Ally invite sent to " + target.method_5477().getString()).method_27692(class_124.field_1060), false);
        target.method_7353(class_2561.method_43470(actor.method_5477().getString() + " invited you as ally of team '" + t.name + "'. /pteam ally accept").method_27692(class_124.field_1075), false);
        return 1;
    }

    private static int allyAccept(net.minecraft.class_3222 player) {
        // The invite is consumed even when the team no longer exists.
        String tn = ALLY_INVITES.remove(player.method_5667());
        if (tn == null || !TEAMS.containsKey(tn)) {
            player.method_7353(class_2561.method_43470("No ally invite.").method_27692(class_124.field_1061), false);
            return 0;
        }
        Team t = TEAMS.get(tn);
        if (t.allies == null) t.allies = new ArrayList<>();
        String id = player.method_5667().toString();
        // Accepting twice adds no duplicate entry.
        if (!t.allies.contains(id)) t.allies.add(id);
        save();
        player.method_7353(class_2561.method_43470("You are now an ally of '" + tn + "' (not a full member).").method_27692(class_124.field_1060), false);
        return 1;
    }

    private static int allyLeave(net.minecraft.class_3222 player, String teamName) {
        // Lowercased to match the lowercase keys of TEAMS.
        teamName = teamName.toLowerCase(java.util.Locale.ROOT);
        Team t = TEAMS.get(teamName);
        if (t == null || t.allies == null || !t.allies.contains(player.method_5667().toString())) {
            player.method_7353(class_2561.method_43470("You are not an ally of that team.").method_27692(class_124.field_1061), false);
            return 0;
        }
        t.allies.remove(player.method_5667().toString());
        save();
        player.method_7353(class_2561.method_43470("Left ally of '" + teamName + "'.").method_27692(class_124.field_1054), false);
        return 1;
    }

    /**
     * Prints the caller's own team, then every team that lists the caller as an ally (found by
     * scanning all teams), then how many allies the caller's team has.
     */
    private static int allyList(net.minecraft.class_3222 player) {
        Team t = teamOf(player);
        player.method_7353(class_2561.method_43470("Your primary team: " + (t == null ? "(none)" : display(t))).method_27692(class_124.field_1075), false);
        List<String> asAlly = new ArrayList<>();
        for (Team tm : TEAMS.values()) {
            if (tm.allies != null && tm.allies.contains(player.method_5667().toString())) {
                asAlly.add(tm.name);
            }
        }
        player.method_7353(class_2561.method_43470("Ally of: " + (asAlly.isEmpty() ? "(none)" : String.join(", ", asAlly))).method_27692(class_124.field_1080), false);
        if (t != null && t.allies != null) {
            player.method_7353(class_2561.method_43470("Your team's allies: " + t.allies.size()).method_27692(class_124.field_1062), false);
        }
        return 1;
    }

    /**
     * A saved position that Gson writes as plain fields; Team uses it for the home and the warps.
     */
    static final class Loc {
        String world;
        double x, y, z;
        float yaw, pitch;

        static Loc from(net.minecraft.class_3222 p) {
            Loc l = new Loc();
            // Stored as the world key's identifier string, which teleport() parses back into a
            // key.
            l.world = p.method_51469().method_27983().method_29177().toString();
            l.x = p.method_23317();
            l.y = p.method_23318();
            l.z = p.method_23321();
            l.yaw = p.method_36454();
            l.pitch = p.method_36455();
            return l;
        }
    }

    /**
     * Root object of teams.json. The teams map is written as it is; chests are stored as per-slot
     * JSON from ProtectionEconomyState.
     */
    private static final class State {
        boolean enabled = true;
        Map<String, Team> teams = new HashMap<>();
        // Each team's shared chest, slot by slot; an empty slot is null.
        Map<String, List<JsonElement>> echests = new HashMap<>();
    }
}
