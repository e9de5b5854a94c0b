package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_3222;

/**
 * Per-player hack allowance, set with /protection hack {@code <targets>} on|off. Allowed players
 * are skipped by the anticheat's brand, reach and movement checks. The allowed UUIDs are stored
 * in config/protection/hack.json.
 */
public final class ProtectionHackSystems {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Set<UUID> ALLOWED = new HashSet<>();
    private static Path path;

    private ProtectionHackSystems() {
    }

    public static void register() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("hack.json");
        load();
    }

    public static void set(class_3222 player, boolean enabled) {
        // Saves only when the set actually changes.
        boolean changed = enabled ? ALLOWED.add(player.method_5667()) : ALLOWED.remove(player.method_5667());
        if (changed) save();
    }

    public static boolean isAllowed(class_3222 player) {
        // A null player is never allowed.
        return player != null && ALLOWED.contains(player.method_5667());
    }

    private static void load() {
        // The set is cleared before reading, so a missing or unreadable file leaves nobody
        // allowed.
        ALLOWED.clear();
        try {
            // Unlike the grace and home files, a missing hack.json is not created here; the first
            // change writes it.
            if (!Files.exists(path)) return;
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                // An empty file, or one without an allowed list, keeps the set empty.
                if (s == null || s.allowed == null) return;
                // Entries that are not valid UUIDs are skipped.
                for (String id : s.allowed) {
                    try {
                        ALLOWED.add(UUID.fromString(id));
                    } catch (Exception ignored) {
                    }
                }
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load hack allowances.", e);
        }
    }

    private static void save() {
        // Guards a save that is reached before register has set the path.
        if (path == null) {
            path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("hack.json");
        }
        try {
            Files.createDirectories(path.getParent());
            State s = new State();
            for (UUID id : ALLOWED) s.allowed.add(id.toString());
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save hack allowances.", e);
        }
    }

    /**
     * The on-disk shape of hack.json: the allowed players' UUID strings.
     */
    private static final class State {
        List<String> allowed = new ArrayList<>();
    }
}
