// Stand-in for Minecraft's NbtFloat (class_2494): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class class_2494 implements class_2520 {
    private final float hostValue;

    public class_2494(float value) {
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
        return o instanceof class_2494 other && Float.compare(hostValue, other.hostValue) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(hostValue);
    }

    @Override
    public String toString() {
        return hostValue + "f";
    }
}
