// Stand-in for Minecraft's NbtCompound (class_2487): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A map of keys to NBT values (kept in insertion order). The typed getters answer with an
 * Optional, as on the server since 1.21.5: numbers convert between number types (a boolean is a
 * byte), a string only comes from a string value.
 */
public final class class_2487 implements class_2520 {
    /**
     * Minecraft backs a compound with a HashMap, so only this stub keeps insertion order, which
     * toString and the JSON form follow.
     */
    private final Map<String, class_2520> hostEntries = new LinkedHashMap<>();

    public boolean method_10545(String a0) { return hostEntries.containsKey(a0); }  // contains

    public void method_10548(String a0, float a1) { hostEntries.put(a0, new class_2494(a1)); }  // putFloat

    public Optional<Integer> method_10550(String a0) {  // getInt
        return hostNumber(a0).map(Number::intValue);
    }

    public void method_10551(String a0) { hostEntries.remove(a0); }  // remove

    public class_2487 method_10553() {  // copy
        class_2487 copy = new class_2487();
        for (Map.Entry<String, class_2520> e : hostEntries.entrySet()) copy.hostEntries.put(e.getKey(), e.getValue().hostCopy());
        return copy;
    }

    public void method_10556(String a0, boolean a1) { hostEntries.put(a0, new class_2481((byte) (a1 ? 1 : 0))); }  // putBoolean

    public Optional<String> method_10558(String a0) {  // getString
        return hostEntries.get(a0) instanceof class_2519 s ? Optional.of(s.hostValue()) : Optional.empty();
    }

    public class_2520 method_10566(String a0, class_2520 a1) {  // put
        if (a1 == null) throw new IllegalArgumentException("Invalid null NBT value with key " + a0);
        return hostEntries.put(a0, a1);
    }

    public void method_10569(String a0, int a1) { hostEntries.put(a0, new class_2497(a1)); }  // putInt

    public Optional<Boolean> method_10577(String a0) {  // getBoolean
        return hostNumber(a0).map(n -> n.byteValue() != 0);
    }

    public class_2520 method_10580(String a0) { return hostEntries.get(a0); }  // get

    public void method_10582(String a0, String a1) { hostEntries.put(a0, new class_2519(a1)); }  // putString

    public Optional<Float> method_10583(String a0) {  // getFloat
        return hostNumber(a0).map(Number::floatValue);
    }

    public boolean method_33133() { return hostEntries.isEmpty(); }  // isEmpty

    public int method_68083(String a0, int a1) { return method_10550(a0).orElse(a1); }  // getInt

    public String method_68564(String a0, String a1) { return method_10558(a0).orElse(a1); }  // getString

    public class_2487 method_68568(String a0) {  // getCompoundOrEmpty
        return hostEntries.get(a0) instanceof class_2487 c ? c : new class_2487();
    }

    private Optional<Number> hostNumber(String key) {
        class_2520 value = hostEntries.get(key);
        return value == null ? Optional.empty() : Optional.ofNullable(value.hostNumber());
    }

    @Override
    public class_2520 hostCopy() {
        return method_10553();
    }

    @Override
    public JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, class_2520> e : hostEntries.entrySet()) json.add(e.getKey(), e.getValue().hostToJson());
        return json;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2487 other && hostEntries.equals(other.hostEntries);
    }

    @Override
    public int hashCode() {
        return hostEntries.hashCode();
    }

    // SNBT: {key:value,...}; a key that is not plain [A-Za-z0-9._+-] is quoted.
    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("{");
        for (Map.Entry<String, class_2520> e : hostEntries.entrySet()) {
            if (out.length() > 1) out.append(',');
            String key = e.getKey();
            out.append(key.matches("[A-Za-z0-9._+-]+") ? key : class_2519.hostQuote(key)).append(':').append(e.getValue());
        }
        return out.append('}').toString();
    }
}
