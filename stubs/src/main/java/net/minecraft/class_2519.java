// Stand-in for Minecraft's NbtString (class_2519): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class class_2519 implements class_2520 {
    private final String hostValue;

    public class_2519(String value) {
        // A null string becomes empty here; Minecraft's NbtString rejects null with a
        // NullPointerException.
        this.hostValue = value == null ? "" : value;
    }

    public String hostValue() {
        return hostValue;
    }

    @Override
    public class_2520 hostCopy() {
        return this;
    }

    @Override
    public JsonElement hostToJson() {
        return new JsonPrimitive(hostValue);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2519 other && hostValue.equals(other.hostValue);
    }

    @Override
    public int hashCode() {
        return hostValue.hashCode();
    }

    // SNBT: double quotes, or single quotes when the text holds a double quote; backslashes and
    // the chosen quote are escaped.
    @Override
    public String toString() {
        return hostQuote(hostValue);
    }

    static String hostQuote(String s) {
        char quote = s.indexOf('"') >= 0 && s.indexOf('\'') < 0 ? '\'' : '"';
        StringBuilder out = new StringBuilder().append(quote);
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' || c == quote) out.append('\\');
            out.append(c);
        }
        return out.append(quote).toString();
    }
}
