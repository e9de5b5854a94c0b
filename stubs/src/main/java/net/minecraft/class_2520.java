// Stand-in for Minecraft's NbtElement (class_2520): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;

/**
 * An NBT value. toString gives its SNBT form, as on the server (strings in double quotes,
 * 1b / 1.5f / 2.0d suffixes, {key:value} compounds).
 */
public interface class_2520 {
    // A deep copy (the same object for the immutable values).
    class_2520 hostCopy();

    // The JSON form the item codec writes for this value.
    JsonElement hostToJson();

    // Reads a value from its JSON form: objects become compounds, arrays lists, whole numbers
    // ints (longs when too big), other numbers doubles, booleans bytes.
    static class_2520 hostFromJson(JsonElement json) {
        if (json == null || json.isJsonNull()) return null;
        if (json.isJsonObject()) {
            class_2487 compound = new class_2487();
            for (var e : json.getAsJsonObject().entrySet()) {
                class_2520 value = hostFromJson(e.getValue());
                if (value != null) compound.method_10566(e.getKey(), value);
            }
            return compound;
        }
        if (json.isJsonArray()) {
            class_2499 list = new class_2499();
            for (JsonElement e : json.getAsJsonArray()) {
                class_2520 value = hostFromJson(e);
                if (value != null) list.hostAdd(value);
            }
            return list;
        }
        var primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) return new class_2481((byte) (primitive.getAsBoolean() ? 1 : 0));
        if (primitive.isString()) return new class_2519(primitive.getAsString());
        java.math.BigDecimal number = primitive.getAsBigDecimal();
        if (number.stripTrailingZeros().scale() <= 0) {
            try {
                return new class_2497(number.intValueExact());
            } catch (ArithmeticException tooBig) {
                return new class_2503(number.longValue());
            }
        }
        return new class_2489(number.doubleValue());
    }

    // The numeric value of a number tag, or null for any other tag.
    default Number hostNumber() {
        return null;
    }
}
