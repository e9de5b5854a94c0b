// Stand-in for Minecraft's Enchantment (class_1887): plain state, intermediary names only.
package net.minecraft;

/**
 * An enchantment of the server's minecraft:enchantment registry (class_1893 registers the vanilla
 * ones): its highest level.
 */
public final class class_1887 {
    private final int hostMaxLevel;

    class_1887(int maxLevel) {
        this.hostMaxLevel = maxLevel;
    }

    public int hostMaxLevel() {
        return hostMaxLevel;
    }
}
