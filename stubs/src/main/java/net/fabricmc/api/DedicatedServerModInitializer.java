// Stand-in for Fabric Loader's server entrypoint interface (net.fabricmc.api.DedicatedServerModInitializer).
package net.fabricmc.api;

/**
 * The {@code server} entrypoint of a mod: the host creates the class named in fabric.mod.json and
 * calls {@link #onInitializeServer()} once, before the server starts.
 */
@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
