// Stand-in for Minecraft's NbtLong (class_2503): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class class_2503 implements class_2520 {
    private final long hostValue;

    public class_2503(long value) {
        this.hostValue = value;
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
    public Number hostNumber() {
        return hostValue;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2503 other && Long.compare(hostValue, other.hostValue) == 0;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(hostValue);
    }

    @Override
    public String toString() {
        return hostValue + "L";
    }
}
