// Stand-in for Minecraft's NbtByte (class_2481): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public final class class_2481 implements class_2520 {
    private final byte hostValue;

    public class_2481(byte value) {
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
        return o instanceof class_2481 other && Byte.compare(hostValue, other.hostValue) == 0;
    }

    @Override
    public int hashCode() {
        return Byte.hashCode(hostValue);
    }

    @Override
    public String toString() {
        return hostValue + "b";
    }
}
