// Stand-in for Minecraft's BlockState (class_2680, with the members of AbstractBlock.AbstractBlockState and State): plain state, intermediary names only.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class class_2680 {
    private final class_2248 hostBlock;
    private final Map<class_2769<?>, Comparable<?>> hostValues;

    class_2680(class_2248 block, Map<class_2769<?>, Comparable<?>> values) {
        this.hostBlock = block;
        this.hostValues = values;
    }

    public <T extends Comparable<T>> T method_11654(class_2769<T> a0) {  // get
        Comparable<?> value = hostValues.get(a0);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + a0 + " as it does not exist in " + hostBlock);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return typed;
    }

    public <T extends Comparable<T>, V extends T> class_2680 method_11657(class_2769<T> a0, V a1) {  // with
        if (!hostValues.containsKey(a0)) {
            throw new IllegalArgumentException("Cannot set property " + a0 + " as it does not exist in " + hostBlock);
        }
        if (!a0.method_11898().contains(a1)) {
            throw new IllegalArgumentException("Cannot set property " + a0 + " to " + a1 + " on " + hostBlock + ", it is not an allowed value");
        }
        Map<class_2769<?>, Comparable<?>> values = new LinkedHashMap<>(hostValues);
        values.put(a0, a1);
        return hostBlock.hostState(values);
    }

    public class_2248 method_26204() { return hostBlock; }  // getBlock

    /**
     * Ignores the world and position and answers from the block's kind alone; Minecraft asks the
     * block's solid-block predicate at that position.
     */
    public boolean method_26212(class_1937 a0, class_2338 a1) {  // isSolidBlock
        return hostBlock.hostKind == class_2248.HOST_FULL;
    }

    public boolean method_26215() { return hostBlock.hostKind == class_2248.HOST_AIR; }  // isAir

    /**
     * Gives the one solid shape for both full and partial blocks, where Minecraft gives the
     * block's real shape, such as a half-height slab.
     */
    public class_265 method_26220(class_1937 a0, class_2338 a1) {  // getCollisionShape
        return hostCollides() ? class_265.HOST_SOLID : class_265.HOST_EMPTY;
    }

    /**
     * Only lava gives a fluid here; in Minecraft, water and waterlogged states give water.
     */
    public class_3610 method_26227() {  // getFluidState
        return hostBlock.hostKind == class_2248.HOST_LAVA ? class_2246.HOST_LAVA_FLUID : class_3610.HOST_EMPTY;
    }

    public boolean method_26228(class_1937 a0, class_2338 a1) {  // shouldSuffocate
        return hostBlock.hostKind == class_2248.HOST_FULL;
    }

    public boolean method_27852(class_2248 a0) { return hostBlock == a0; }  // isOf

    boolean hostCollides() {
        return hostBlock.hostKind == class_2248.HOST_FULL || hostBlock.hostKind == class_2248.HOST_PARTIAL;
    }

    @Override
    public String toString() {
        if (hostValues.isEmpty()) return hostBlock.toString();
        StringBuilder text = new StringBuilder(hostBlock.toString()).append('[');
        boolean first = true;
        for (Map.Entry<class_2769<?>, Comparable<?>> entry : hostValues.entrySet()) {
            if (!first) text.append(',');
            text.append(entry.getKey().method_11899()).append('=').append(entry.getValue());
            first = false;
        }
        return text.append(']').toString();
    }
}
