/*
 * Keeps one process-wide debug flag that gates log output, and stores it as pretty-printed JSON in
 * the loader's config directory. load should run first: it reads the file, or writes the default
 * when the file is absent. setEnabled writes each change back through save, which resolves the
 * path itself if load never ran. Read and write failures are only logged as warnings.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Global, config-persisted debug toggle.
 *
 * <p>Stored as {@code protection/debug.json} in the config directory. When
 * enabled, {@link #log(String, String)} writes its messages to the mod logger.
 */
public final class ProtectionDebug {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private static boolean enabled = false;
    private static Path path;

    private ProtectionDebug() {}

    public static void load() {
        path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("debug.json");
        try {
            if (!Files.exists(path)) { save(); return; }
            try (Reader r = Files.newBufferedReader(path)) {
                State s = GSON.fromJson(r, State.class);
                // A file with empty content or a bare JSON null parses to null, so the current
                // value is kept instead of being dereferenced.
                if (s != null) enabled = s.enabled;
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to load debug config.", e);
        }
    }

    public static void save() {
        try {
            if (path == null) {
                path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("debug.json");
            }
            // Creates the protection folder on first save; on a fresh config directory the writer
            // would fail without it.
            Files.createDirectories(path.getParent());
            State s = new State();
            s.enabled = enabled;
            try (Writer w = Files.newBufferedWriter(path)) {
                GSON.toJson(s, w);
            }
        } catch (Exception e) {
            Protectionmod.LOGGER.warn("Failed to save debug config.", e);
        }
    }

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) {
        enabled = value;
        // Saving here makes each toggle survive a restart without a separate save call.
        save();
        Protectionmod.LOGGER.info("Protection debug {}", value ? "ENABLED" : "DISABLED");
    }

    /** Emits a log line if and only if debug is enabled. */
    public static void log(String channel, String message) {
        if (!enabled) return;
        Protectionmod.LOGGER.info("[ProtectionDebug/{}] {}", channel, message);
    }

    /**
     * The field initializer means a JSON object without the key reads as disabled.
     */
    private static final class State {
        boolean enabled = false;
    }
}
