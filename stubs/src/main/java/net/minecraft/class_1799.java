// Stand-in for Minecraft's ItemStack (class_1799): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

/**
 * An item, a count and components. The components are the item's defaults merged with this
 * stack's changes, as on the server: setting a value equal to the default drops the change,
 * removing a default component records its removal (so it reads as absent until set again).
 * toString gives "COUNT ITEM_ID".
 */
public final class class_1799 {
    public static final class_1799 field_8037 = new class_1799(null, 0);  // EMPTY 
    // JSON {"id": ..., "count": ..., "components": {...}}; an empty stack cannot be written.
    public static final Codec<class_1799> field_24671 = Codec.hostOfJson(class_1799::hostToJsonNonEmpty, class_1799::hostFromJsonNonEmpty);  // CODEC 
    // As field_24671, but an empty stack is written as {} and read back from it.
    public static final Codec<class_1799> field_49266 = Codec.hostOfJson(class_1799::hostToJson, class_1799::hostFromJson);  // OPTIONAL_CODEC 

    private final class_1792 hostItem;
    private int hostCount;
    // Changes against the item's default components: a value, or empty for a removed default.
    private final Map<class_9331<?>, Optional<?>> hostChanges = new LinkedHashMap<>();

    public class_1799(class_1792 a0) {
        this(a0, 1);
    }

    public class_1799(class_1792 a0, int a1) {
        this.hostItem = a0;
        this.hostCount = a1;
    }

    public class_1792 method_7909() { return method_7960() ? class_1802.field_8162 : hostItem; }  // getItem

    /**
     * The max count comes from the item alone here, so a max stack size component set on the stack
     * has no effect; the server reads the max count from that component.
     */
    public int method_7914() { return this == field_8037 ? 1 : hostItem.hostMaxCount(); }  // getMaxCount

    public int method_7919() {  // getDamage
        return Math.max(0, Math.min(method_7936(), method_58695(class_9334.field_49629, 0)));
    }

    public void method_7934(int a0) { method_7933(-a0); }  // decrement

    public void method_7933(int a0) { method_7939(method_7947() + a0); }  // increment

    public int method_7936() { return method_58695(class_9334.field_50072, 0); }  // getMaxDamage

    public void method_7939(int a0) {  // setCount
        if (this != field_8037) hostCount = a0;
    }

    public int method_7947() { return method_7960() ? 0 : hostCount; }  // getCount

    public boolean method_7960() {  // isEmpty
        return this == field_8037 || hostItem == null || hostItem == class_1802.field_8162 || hostCount <= 0;
    }

    public boolean method_7963() {  // isDamageable
        return method_57826(class_9334.field_50072) && method_57826(class_9334.field_49629);
    }

    /**
     * Without a custom name, this builds an English name from the item id and potion contents. The
     * server instead gives the item name component's text, which this stub never reads.
     */
    public class_2561 method_7964() {  // getName
        class_2561 custom = method_58694(class_9334.field_49631);
        if (custom != null) return custom;
        return class_2561.method_43470(hostItemName());
    }

    // Wears the stack down by amount (after unbreaking, class_1890.method_60117) unless the
    // entity is a player in creative mode; at its max damage the stack breaks (loses one item).
    public void method_7970(int a0, class_1309 a1, class_1304 a2) {  // damage
        if (!(a1.method_73183() instanceof class_3218 world) || !method_7963()) return;
        if (a1 instanceof class_1657 player && player.method_68878()) return;
        int amount = a0 > 0 ? class_1890.method_60117(world, this, a0) : a0;
        if (amount == 0) return;
        method_7974(method_7919() + amount);
        if (method_7963() && method_7919() >= method_7936()) method_7934(1);
    }

    public class_1799 method_7971(int a0) {  // split
        int taken = Math.min(a0, method_7947());
        class_1799 split = method_46651(taken);
        method_7934(taken);
        return split;
    }

    public class_1799 method_7972() {  // copy
        if (method_7960()) return field_8037;
        return method_46651(hostCount);
    }

    public void method_7974(int a0) {  // setDamage
        method_57379(class_9334.field_49629, Math.max(0, Math.min(a0, method_7936())));
    }

    public boolean method_7986() { return method_7963() && method_7919() > 0; }  // isDamaged

    public boolean method_31574(class_1792 a0) { return method_7909() == a0; }  // isOf

    public class_1799 method_46651(int a0) {  // copyWithCount
        if (method_7960()) return field_8037;
        class_1799 copy = new class_1799(hostItem, a0);
        copy.hostChanges.putAll(hostChanges);
        return copy;
    }

    public <T> T method_57379(class_9331<T> a0, T a1) {  // set
        if (this == field_8037) return null;
        T base = hostDefault(a0);
        Optional<?> previous;
        if (Objects.equals(a1, base)) {
            previous = hostChanges.remove(a0);
        } else {
            previous = hostChanges.put(a0, Optional.ofNullable(a1));
        }
        return hostValue(previous, base);
    }

    public <T> T method_57381(class_9331<? extends T> a0) {  // remove
        if (this == field_8037) return null;
        T base = hostDefault(a0);
        Optional<?> previous = base != null ? hostChanges.put(a0, Optional.empty()) : hostChanges.remove(a0);
        return hostValue(previous, base);
    }

    public class_9304 method_58657() { return method_58695(class_9334.field_49633, class_9304.field_49385); }  // getEnchantments

    public boolean method_57826(class_9331<?> a0) { return method_58694(a0) != null; }  // contains

    @SuppressWarnings("unchecked")
    public <T> T method_58694(class_9331<? extends T> a0) {  // get
        Optional<?> change = hostChanges.get(a0);
        if (change != null) return (T) change.orElse(null);
        return hostDefault(a0);
    }

    public <T> T method_58695(class_9331<? extends T> a0, T a1) {  // getOrDefault
        T value = method_58694(a0);
        return value != null ? value : a1;
    }

    // Same item and the same components (counts may differ): such stacks merge.
    public static boolean method_31577(class_1799 a0, class_1799 a1) {  // areItemsAndComponentsEqual
        if (!a0.method_31574(a1.method_7909())) return false;
        if (a0.method_7960() && a1.method_7960()) return true;
        return a0.hostChanges.equals(a1.hostChanges);
    }

    // Same item, count and components.
    public static boolean method_7973(class_1799 a0, class_1799 a1) {  // areEqual
        return a0 == a1 || a0.method_7947() == a1.method_7947() && method_31577(a0, a1);
    }

    static boolean hostStacksEqual(class_1799 a, class_1799 b) {
        return method_7973(a, b);
    }

    // "minecraft:diamond_sword x1", with the custom name in quotes when there is one; "empty"
    // for an empty stack.
    public String hostDescribe() {
        if (method_7960()) return "empty";
        String text = class_7923.field_41178.method_10221(method_7909()) + " x" + method_7947();
        class_2561 custom = method_58694(class_9334.field_49631);
        return custom != null ? text + " \"" + custom.getString() + "\"" : text;
    }

    @SuppressWarnings("unchecked")
    private <T> T hostDefault(class_9331<? extends T> type) {
        return method_7960() && this == field_8037 || hostItem == null ? null : (T) hostItem.hostComponents().get(type);
    }

    @SuppressWarnings("unchecked")
    private static <T> T hostValue(Optional<?> previous, T base) {
        return previous != null ? (T) previous.orElse(null) : base;
    }

    private String hostItemName() {
        class_1792 item = method_7909();
        class_1844 contents = method_58694(class_9334.field_49651);
        if (contents != null && (item == class_1802.field_8574 || item == class_1802.field_8436 || item == class_1802.field_8150 || item == class_1802.field_8087)) {
            String suffix = contents.hostNameSuffix();
            String kind = item == class_1802.field_8574 ? "Potion" : item == class_1802.field_8436 ? "Splash Potion"
                    : item == class_1802.field_8150 ? "Lingering Potion" : "Arrow";
            switch (suffix) {
                case "water": return item == class_1802.field_8087 ? "Arrow of Splashing" : kind.replace("Potion", "Water Bottle");
                case "mundane", "thick", "awkward": return Character.toUpperCase(suffix.charAt(0)) + suffix.substring(1) + " " + kind;
                case "empty": return item == class_1802.field_8087 ? "Tipped Arrow" : "Uncraftable " + kind;
                default:
                    String effect = suffix.equals("turtle_master") ? "the Turtle Master" : hostTitle(suffix);
                    return kind + " of " + effect;
            }
        }
        return item.hostName();
    }

    private static String hostTitle(String id) {
        StringBuilder out = new StringBuilder();
        for (String word : id.split("_")) {
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return out.toString();
    }

    // The JSON form written by field_49266 ({} for an empty stack).
    static JsonElement hostToJson(class_1799 stack) {
        return stack.method_7960() ? new JsonObject() : hostToJsonNonEmpty(stack);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static JsonElement hostToJsonNonEmpty(class_1799 stack) {
        if (stack.method_7960()) throw new IllegalArgumentException("Item must not be minecraft:air");
        if (stack.method_7947() > 99) throw new IllegalArgumentException("Value must be within range [1;99]: " + stack.method_7947());
        JsonObject json = new JsonObject();
        json.addProperty("id", class_7923.field_41178.method_10221(stack.method_7909()).toString());
        json.addProperty("count", stack.method_7947());
        if (!stack.hostChanges.isEmpty()) {
            JsonObject components = new JsonObject();
            for (Map.Entry<class_9331<?>, Optional<?>> e : stack.hostChanges.entrySet()) {
                class_9331 type = e.getKey();
                if (e.getValue().isPresent()) components.add(type.hostId().toString(), type.hostEncode(e.getValue().get()));
                else components.add("!" + type.hostId(), new JsonObject());
            }
            json.add("components", components);
        }
        return json;
    }

    static class_1799 hostFromJson(JsonElement json) {
        if (json.isJsonObject() && json.getAsJsonObject().size() == 0) return field_8037;
        return hostFromJsonNonEmpty(json);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static class_1799 hostFromJsonNonEmpty(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        if (!o.has("id")) throw new IllegalArgumentException("No key id in " + json);
        class_2960 id = class_2960.method_12829(o.get("id").getAsString());
        class_1792 item = id == null ? null : class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) throw new IllegalArgumentException("Unknown item: " + o.get("id"));
        if (item == class_1802.field_8162) throw new IllegalArgumentException("Item must not be minecraft:air");
        int count = o.has("count") ? o.get("count").getAsInt() : 1;
        if (count < 1 || count > 99) throw new IllegalArgumentException("Value must be within range [1;99]: " + count);
        class_1799 stack = new class_1799(item, count);
        if (o.has("components")) {
            for (Map.Entry<String, JsonElement> e : o.getAsJsonObject("components").entrySet()) {
                boolean removal = e.getKey().startsWith("!");
                class_2960 typeId = class_2960.hostParse(removal ? e.getKey().substring(1) : e.getKey());
                class_9331 type = class_9334.hostType(typeId.toString());
                if (type == null) throw new IllegalArgumentException("No component with type: " + typeId);
                if (removal) stack.method_57381(type);
                else stack.method_57379(type, type.hostDecode(e.getValue()));
            }
        }
        return stack;
    }

    @Override
    public String toString() {
        return method_7947() + " " + method_7909();
    }
}
