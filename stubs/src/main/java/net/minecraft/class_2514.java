// Stand-in for Minecraft's AbstractNbtNumber (class_2514): a number tag; each subclass names its number type.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

public abstract class class_2514 implements class_2520 {
    private final Number hostValue;
    private final String hostSuffix;

    protected class_2514(Number value, String suffix) {
        this.hostValue = value;
        this.hostSuffix = suffix;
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
        return o != null && o.getClass() == getClass() && hostValue.equals(((class_2514) o).hostValue);
    }

    @Override
    public int hashCode() {
        return hostValue.hashCode();
    }

    @Override
    public String toString() {
        return hostValue + hostSuffix;
    }
}
