// Stand-in for Minecraft's MobEntity (class_1308): plain state, intermediary names only.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

public class class_1308 extends class_1309 {
    private final class_1408 hostNavigation = new class_1408();
    private final Map<class_1304, Float> hostDropChances = new EnumMap<>(class_1304.class);
    private boolean hostAiDisabled;
    private class_1309 hostTarget;

    public class_1308(class_1299<? extends class_1308> type, class_1937 world) {
        super(type, world);
    }

    public class_1408 method_5942() { return hostNavigation; }  // getNavigation
    public void method_5977(boolean a0) { hostAiDisabled = a0; }  // setAiDisabled
    public void method_5980(class_1309 a0) { hostTarget = a0; }  // setTarget
    public boolean method_5987() { return hostAiDisabled; }  // isAiDisabled
    public boolean method_17326() { return false; }  // isPersistent: nothing marks a mob persistent in this host
    public void method_5946(class_1304 a0, float a1) { hostDropChances.put(a0, a1); }  // setEquipmentDropChance

    // dropEquipment: each worn item drops with its slot's chance (8.5 % unless set) when a player
    // made the kill, and always when the chance is above 1.
    @Override
    protected void hostDrop(class_3218 world, class_1282 source) {
        boolean byPlayer = source.method_5529() instanceof class_1657;
        for (class_1304 slot : class_1304.values()) {
            class_1799 stack = method_6118(slot);
            float chance = hostDropChances.getOrDefault(slot, 0.085F);
            // Unlike the game, Curse of Vanishing blocks no drop and dropped items get no random
            // wear.
            if (stack.method_7960() || !(byPlayer || chance > 1.0F) || method_59922().method_43057() >= chance) continue;
            method_5673(slot, class_1799.field_8037);
            hostDropStack(stack);
        }
    }
}
