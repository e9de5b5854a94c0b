// Stand-in for Minecraft's NbtList (class_2499): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public final class class_2499 implements class_2520 {
    private final List<class_2520> hostValues = new ArrayList<>();

    public void hostAdd(class_2520 value) {
        hostValues.add(value);
    }

    @Override
    public class_2520 hostCopy() {
        class_2499 copy = new class_2499();
        for (class_2520 value : hostValues) copy.hostAdd(value.hostCopy());
        return copy;
    }

    @Override
    public JsonElement hostToJson() {
        JsonArray array = new JsonArray();
        for (class_2520 value : hostValues) array.add(value.hostToJson());
        return array;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2499 other && hostValues.equals(other.hostValues);
    }

    @Override
    public int hashCode() {
        return hostValues.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < hostValues.size(); i++) {
            if (i > 0) out.append(',');
            out.append(hostValues.get(i));
        }
        return out.append(']').toString();
    }
}
