// Stand-in for Minecraft's MutableText (class_5250): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

/**
 * A literal text with a style and appended siblings; its plain string is the literal followed by
 * each sibling's plain string.
 */
public class class_5250 implements class_2561 {
    /**
     * Holds only literal text content; Minecraft's MutableText can also carry translatable,
     * keybind, score, selector and other content, which this stub has no way to represent.
     */
    private final String hostLiteral;
    private class_2583 hostStyle = class_2583.hostEmpty();
    private final List<class_2561> hostSiblings = new ArrayList<>();

    class_5250(String literal) {
        this.hostLiteral = literal == null ? "" : literal;
    }

    public class_5250 method_10852(class_2561 a0) {  // append
        hostSiblings.add(a0);
        return this;
    }

    public class_5250 method_27692(class_124 a0) {  // formatted
        hostStyle = hostStyle.hostWithFormatting(a0);
        return this;
    }

    public class_5250 method_27694(UnaryOperator<class_2583> a0) {  // styled
        hostStyle = a0.apply(hostStyle);
        return this;
    }

    public class_5250 method_27695(class_124... a0) {  // formatted
        for (class_124 formatting : a0) {
            hostStyle = hostStyle.hostWithFormatting(formatting);
        }
        return this;
    }

    public class_2583 hostStyle() {
        return hostStyle;
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(hostLiteral);
        for (class_2561 sibling : hostSiblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    @Override
    public JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        json.addProperty("text", hostLiteral);
        hostStyle.hostWrite(json);
        if (!hostSiblings.isEmpty()) {
            JsonArray extra = new JsonArray();
            for (class_2561 sibling : hostSiblings) {
                extra.add(sibling.hostToJson());
            }
            json.add("extra", extra);
        }
        if (json.size() == 1) {
            return new JsonPrimitive(hostLiteral);
        }
        return json;
    }

    // Reads what hostToJson writes; a JSON array is a text whose first element carries the rest.
    static class_5250 hostRead(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            throw new IllegalArgumentException("Text is null");
        }
        if (json.isJsonPrimitive()) {
            return new class_5250(json.getAsString());
        }
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.isEmpty()) {
                throw new IllegalArgumentException("Text array is empty");
            }
            class_5250 first = hostRead(array.get(0));
            for (int i = 1; i < array.size(); i++) {
                first.method_10852(hostRead(array.get(i)));
            }
            return first;
        }
        JsonObject object = json.getAsJsonObject();
        // An object with no "text" key, such as one with only "translate", is rejected here,
        // whereas Minecraft's text codec reads those non-literal kinds.
        if (!object.has("text")) {
            throw new IllegalArgumentException("Text has no \"text\": " + json);
        }
        class_5250 text = new class_5250(object.get("text").getAsString());
        text.hostStyle = class_2583.hostRead(object);
        if (object.has("extra")) {
            for (JsonElement sibling : object.getAsJsonArray("extra")) {
                text.method_10852(hostRead(sibling));
            }
        }
        return text;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof class_5250 text)) {
            return false;
        }
        return hostLiteral.equals(text.hostLiteral) && hostStyle.equals(text.hostStyle)
                && hostSiblings.equals(text.hostSiblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(hostLiteral, hostStyle, hostSiblings);
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("literal{").append(hostLiteral).append('}');
        boolean styled = !hostStyle.equals(class_2583.hostEmpty());
        if (styled || !hostSiblings.isEmpty()) {
            out.append('[');
            if (styled) {
                out.append("style=").append(hostStyle);
            }
            if (styled && !hostSiblings.isEmpty()) {
                out.append(", ");
            }
            if (!hostSiblings.isEmpty()) {
                out.append("siblings=").append(hostSiblings);
            }
            out.append(']');
        }
        return out.toString();
    }
}
