// Stand-in for Fabric Loader's mod version (net.fabricmc.loader.api.Version).
package net.fabricmc.loader.api;

/**
 * A mod's version as written in its fabric.mod.json.
 */
public interface Version {
    /** The version text as the mod declared it, e.g. {@code 1.9.3}. */
    String getFriendlyString();
}
