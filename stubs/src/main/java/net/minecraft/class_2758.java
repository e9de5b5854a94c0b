// Stand-in for Minecraft's IntProperty (class_2758): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class class_2758 extends class_2769<Integer> {
    private final List<Integer> hostValues;

    private class_2758(String name, int min, int max) {
        super(name);
        List<Integer> values = new ArrayList<>();
        for (int i = min; i <= max; i++) values.add(i);
        this.hostValues = Collections.unmodifiableList(values);
    }

    public static class_2758 method_11867(String a0, int a1, int a2) {  // of
        if (a1 < 0 || a2 <= a1) throw new IllegalArgumentException("Invalid range for " + a0 + ": " + a1 + ".." + a2);
        return new class_2758(a0, a1, a2);
    }

    @Override
    public List<Integer> method_11898() { return hostValues; }  // getValues
}
