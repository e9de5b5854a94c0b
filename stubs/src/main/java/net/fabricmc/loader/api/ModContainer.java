// Stand-in for Fabric Loader's loaded-mod handle (net.fabricmc.loader.api.ModContainer).
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * One mod the loader has loaded.
 */
public interface ModContainer {
    ModMetadata getMetadata();
}
