// Stand-in for Minecraft's NbtDouble (class_2489): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class class_2489 implements class_2520 {
    private final double hostValue;

    public class_2489(double value) {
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
        return o instanceof class_2489 other && Double.compare(hostValue, other.hostValue) == 0;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(hostValue);
    }

    @Override
    public String toString() {
        return hostValue + "d";
    }
}
