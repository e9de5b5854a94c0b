// Stand-in for Minecraft's ItemCooldownManager (class_1796): plain state, intermediary names only.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_1796 {
    // Items on cooldown and the tick their cooldown ends, counted in this manager's own ticks.
    private final Map<class_1792, Integer> hostEnds = new HashMap<>();
    private int hostTick;

    public boolean method_7904(class_1799 a0) {  // isCoolingDown
        Integer end = hostEnds.get(a0.method_7909());
        return end != null && end > hostTick;
    }
    /**
     * Keyed by item, ignoring cooldown groups.
     */
    public void method_62835(class_1799 a0, int a1) { hostEnds.put(a0.method_7909(), hostTick + a1); }  // set

    // update: one tick passes; ended cooldowns are dropped.
    void hostTick() {
        hostTick++;
        hostEnds.values().removeIf(end -> end <= hostTick);
    }
}
