// Stand-in for Minecraft's Property (class_2769): plain state, intermediary names only.
package net.minecraft;

import java.util.List;

/**
 * A named block-state property with its allowed values; the first value is the block's default.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String hostName;

    protected class_2769(String name) {
        this.hostName = name;
    }

    public String method_11899() { return hostName; }  // getName

    public abstract List<T> method_11898();  // getValues

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{name=" + hostName + ", values=" + method_11898() + "}";
    }
}
