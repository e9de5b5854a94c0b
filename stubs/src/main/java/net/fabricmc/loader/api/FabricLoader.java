// Stand-in for Fabric Loader's loader access (net.fabricmc.loader.api.FabricLoader).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader as the mod sees it: where config files live and which mods are loaded.
 *
 * <p>The stand-in server is the host: it sets the config directory (or leaves it to the
 * {@code protection.configDir} system property, else {@code run/config}) and registers every mod
 * it loaded from a fabric.mod.json.
 */
public final class FabricLoader {
    /** System property read when no config directory was set. */
    public static final String CONFIG_DIR_PROPERTY = "protection.configDir";
    private static final String DEFAULT_CONFIG_DIR = "run/config";
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile Path configDir;
    // Keyed by id, in load order; registering an id again replaces it.
    private final Map<String, ModContainer> mods = new LinkedHashMap<>();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    /**
     * The directory that holds the config files of every mod, created if missing, as the real
     * loader does. Without a set directory, the {@code protection.configDir} system property is
     * read now, on each call, so a test can point it elsewhere between boots.
     */
    public Path getConfigDir() {
        Path dir = configDir;
        if (dir == null) {
            // Fabric Loader uses the config folder of the game directory instead.
            dir = Path.of(System.getProperty(CONFIG_DIR_PROPERTY, DEFAULT_CONFIG_DIR));
        }
        dir = dir.toAbsolutePath().normalize();
        if (!Files.isDirectory(dir)) {
            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                throw new UncheckedIOException("Creating the config directory " + dir + " failed", e);
            }
        }
        return dir;
    }

    /**
     * Sets the config directory the host uses; null goes back to the system property or the
     * default.
     */
    public void setConfigDir(Path dir) {
        configDir = dir;
    }

    /** Every loaded mod, in the order the host registered them. */
    public Collection<ModContainer> getAllMods() {
        synchronized (mods) {
            return List.copyOf(mods.values());
        }
    }

    /**
     * Registers a mod the host loaded. A null or blank name falls back to the id, as the real
     * loader's metadata does.
     */
    public void addMod(String id, String version, String name) {
        if (id == null || id.isBlank()) {
            throw new IllegalArgumentException("A mod needs an id");
        }
        String shownName = name == null || name.isBlank() ? id : name;
        String versionText = version == null ? "" : version;
        // Fabric Loader parses a version as semantic where it can; this stub keeps only the text.
        ModContainer container = new LoadedMod(new Metadata(id, new DeclaredVersion(versionText), shownName));
        synchronized (mods) {
            mods.put(id, container);
        }
    }

    private record DeclaredVersion(String text) implements Version {
        @Override
        public String getFriendlyString() {
            return text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    private record Metadata(String id, Version version, String name) implements ModMetadata {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public Version getVersion() {
            return version;
        }

        @Override
        public String getName() {
            return name;
        }
    }

    private record LoadedMod(ModMetadata metadata) implements ModContainer {
        @Override
        public ModMetadata getMetadata() {
            return metadata;
        }
    }
}
