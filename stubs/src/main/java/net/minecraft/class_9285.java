// Stand-in for Minecraft's AttributeModifiersComponent (class_9285): plain state, intermediary names only.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/**
 * The attribute modifiers an item gives while equipped (e.g. a sword's attack damage).
 */
public record class_9285(List<class_9285.class_9287> comp_2393) {  // modifiers
    public static final class_9285 field_49326 = new class_9285(List.of());  // DEFAULT 

    public class_9285 {
        comp_2393 = List.copyOf(comp_2393);
    }

    // JSON form: [{"type": attribute, "id": ..., "amount": ..., "operation": ..., "slot": ...}, ...].
    com.google.gson.JsonElement hostToJson() {
        com.google.gson.JsonArray json = new com.google.gson.JsonArray();
        for (class_9287 entry : comp_2393) {
            com.google.gson.JsonObject e = new com.google.gson.JsonObject();
            e.addProperty("type", entry.comp_2395().method_55840());
            e.addProperty("id", entry.comp_2396().comp_2447().toString());
            e.addProperty("amount", entry.comp_2396().comp_2449());
            e.addProperty("operation", hostOperationId(entry.comp_2396().comp_2450()));
            e.addProperty("slot", entry.comp_2397().hostId());
            json.add(e);
        }
        return json;
    }

    static class_9285 hostFromJson(com.google.gson.JsonElement json) {
        class_9286 builder = method_57480();
        for (com.google.gson.JsonElement element : json.getAsJsonArray()) {
            com.google.gson.JsonObject e = element.getAsJsonObject();
            String type = e.get("type").getAsString();
            class_6880<class_1320> attribute = class_7923.field_41190.hostEntry(type);
            if (attribute == null) throw new IllegalArgumentException("Unknown attribute: " + type);
            class_1322 modifier = new class_1322(class_2960.hostParse(e.get("id").getAsString()), e.get("amount").getAsDouble(),
                    hostOperation(e.get("operation").getAsString()));
            builder.method_57487(attribute, modifier, class_9274.hostById(e.has("slot") ? e.get("slot").getAsString() : "any"));
        }
        return builder.method_57486();
    }

    private static String hostOperationId(class_1322.class_1323 operation) {
        if (operation == class_1322.class_1323.field_6328) return "add_value";
        if (operation == class_1322.class_1323.field_6331) return "add_multiplied_total";
        return "add_multiplied_base";
    }

    private static class_1322.class_1323 hostOperation(String id) {
        for (class_1322.class_1323 operation : class_1322.class_1323.values()) {
            if (hostOperationId(operation).equals(id)) return operation;
        }
        throw new IllegalArgumentException("Unknown operation: " + id);
    }

    public static class_9285.class_9286 method_57480() { return new class_9286(); }  // builder

    public static class class_9286 {
        private final List<class_9287> hostEntries = new ArrayList<>();

        class_9286() {
        }

        public class_9285 method_57486() { return new class_9285(hostEntries); }  // build

        public class_9285.class_9286 method_57487(class_6880<class_1320> a0, class_1322 a1, class_9274 a2) {  // add
            // This gives the default display. Minecraft also has hidden and override displays,
            // which are absent here.
            return method_70728(a0, a1, a2, class_11193.HOST_DEFAULT);
        }

        public class_9285.class_9286 method_70728(class_6880<class_1320> a0, class_1322 a1, class_9274 a2, class_11193 a3) {  // add
            hostEntries.add(new class_9287(a0, a1, a2, a3));
            return this;
        }
    }

    /**
     * One modifier: the attribute, the modifier, the slot group and how a tooltip shows it.
     */
    public record class_9287(class_6880<class_1320> comp_2395, class_1322 comp_2396, class_9274 comp_2397, class_11193 comp_4036) {  // attribute, modifier, slot, display
    }

    /**
     * How an item tooltip shows a modifier; the server only carries it along.
     */
    public interface class_11193 {
        // The default display (the modifier's own tooltip line).
        class_11193 HOST_DEFAULT = new class_11193() {
            @Override
            public String toString() {
                return "Display.Default";
            }
        };
    }
}
