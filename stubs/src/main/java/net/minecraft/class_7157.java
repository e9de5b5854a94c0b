// Stand-in for Minecraft's CommandRegistryAccess (class_7157): plain state, intermediary names only.
package net.minecraft;

/** The registries command arguments look their ids up in. */
public class class_7157 {
    private final class_7225.class_7874 hostRegistries;

    class_7157(class_7225.class_7874 registries) {
        this.hostRegistries = registries;
    }

    public class_7225.class_7874 hostRegistries() {
        return hostRegistries;
    }
}
