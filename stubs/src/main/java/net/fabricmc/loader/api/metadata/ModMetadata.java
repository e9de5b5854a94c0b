// Stand-in for Fabric Loader's mod metadata (net.fabricmc.loader.api.metadata.ModMetadata).
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

/**
 * What a loaded mod declares about itself in fabric.mod.json.
 */
public interface ModMetadata {
    String getId();

    Version getVersion();

    /** The display name; the id when the mod declares none. */
    String getName();
}
