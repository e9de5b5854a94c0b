// Stand-in for Minecraft's ItemEnchantmentsComponent (class_9304): plain state, intermediary names only.
package net.minecraft;

import it.unimi.dsi.fastutil.objects.Object2IntMap;
import it.unimi.dsi.fastutil.objects.Object2IntOpenHashMap;

import java.util.Set;

/**
 * Enchantments and their levels (1..255) on an item, or stored in an enchanted book.
 */
public final class class_9304 {
    public static final class_9304 field_49385 = new class_9304(new Object2IntOpenHashMap<>());  // DEFAULT 

    private final Object2IntOpenHashMap<class_6880<class_1887>> hostLevels;

    private class_9304(Object2IntOpenHashMap<class_6880<class_1887>> levels) {
        this.hostLevels = levels;
    }

    public int method_57536(class_6880<class_1887> a0) { return hostLevels.getInt(a0); }  // getLevel

    public Set<Object2IntMap.Entry<class_6880<class_1887>>> method_57539() {  // getEnchantmentEntries
        return java.util.Collections.unmodifiableSet(hostLevels.object2IntEntrySet());
    }

    public boolean method_57543() { return hostLevels.isEmpty(); }  // isEmpty

    // JSON form: {"minecraft:sharpness": 5, ...}.
    com.google.gson.JsonElement hostToJson() {
        com.google.gson.JsonObject json = new com.google.gson.JsonObject();
        for (Object2IntMap.Entry<class_6880<class_1887>> e : hostLevels.object2IntEntrySet()) {
            json.addProperty(e.getKey().method_55840(), e.getIntValue());
        }
        return json;
    }

    static class_9304 hostFromJson(com.google.gson.JsonElement json) {
        class_2378<class_1887> registry = class_7923.hostRegistry(class_7924.field_41265);
        class_9305 builder = new class_9305(field_49385);
        for (var e : json.getAsJsonObject().entrySet()) {
            class_6880<class_1887> enchantment = registry.method_10223(class_2960.hostParse(e.getKey()))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown enchantment: " + e.getKey()));
            builder.method_57547(enchantment, e.getValue().getAsInt());
        }
        return builder.method_57549();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9304 other && hostLevels.equals(other.hostLevels);
    }

    @Override
    public int hashCode() {
        return hostLevels.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("ItemEnchantments{");
        for (Object2IntMap.Entry<class_6880<class_1887>> e : hostLevels.object2IntEntrySet()) {
            if (out.length() > 17) out.append(", ");
            out.append(e.getKey().method_55840()).append('=').append(e.getIntValue());
        }
        return out.append('}').toString();
    }

    public static class class_9305 {
        private final Object2IntOpenHashMap<class_6880<class_1887>> hostLevels;

        public class_9305(class_9304 a0) {
            this.hostLevels = new Object2IntOpenHashMap<>(a0.hostLevels);
        }

        public void method_57547(class_6880<class_1887> a0, int a1) {  // set
            if (a1 <= 0) hostLevels.removeInt(a0);
            else hostLevels.put(a0, Math.min(a1, 255));
        }

        public class_9304 method_57549() { return new class_9304(new Object2IntOpenHashMap<>(hostLevels)); }  // build
    }
}
