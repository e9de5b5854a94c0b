// Stand-in for Minecraft's ContainerComponent (class_9288): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stacks inside a container item (a shulker box): up to 256 slots, copies of the stacks it was
 * made from, trailing empty slots left out.
 */
public final class class_9288 {
    private final List<class_1799> hostStacks;

    private class_9288(List<class_1799> stacks) {
        this.hostStacks = stacks;
    }

    public static class_9288 method_57493(List<class_1799> a0) {  // fromStacks
        int last = a0.size() - 1;
        while (last >= 0 && a0.get(last).method_7960()) last--;
        if (last + 1 > 256) throw new IllegalArgumentException("Got " + (last + 1) + " items, but maximum is 256");
        List<class_1799> stacks = new ArrayList<>();
        for (int i = 0; i <= last; i++) stacks.add(a0.get(i).method_7972());
        return new class_9288(stacks);
    }

    public Iterable<class_1799> method_59714() {  // iterateNonEmpty
        return () -> hostStacks.stream().filter(s -> !s.method_7960()).iterator();
    }

    public Iterable<class_1799> method_59715() {  // iterateNonEmptyCopy
        return () -> hostStacks.stream().filter(s -> !s.method_7960()).map(class_1799::method_7972).iterator();
    }

    // JSON form: [{"slot": 0, "item": {...}}, ...] for the non-empty slots.
    JsonElement hostToJson() {
        JsonArray json = new JsonArray();
        for (int i = 0; i < hostStacks.size(); i++) {
            if (hostStacks.get(i).method_7960()) continue;
            JsonObject slot = new JsonObject();
            slot.addProperty("slot", i);
            slot.add("item", class_1799.hostToJson(hostStacks.get(i)));
            json.add(slot);
        }
        return json;
    }

    static class_9288 hostFromJson(JsonElement json) {
        List<class_1799> stacks = new ArrayList<>();
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject slot = element.getAsJsonObject();
            int index = slot.get("slot").getAsInt();
            if (index < 0 || index >= 256) throw new IllegalArgumentException("Invalid slot " + index);
            while (stacks.size() <= index) stacks.add(class_1799.field_8037);
            stacks.set(index, class_1799.hostFromJson(slot.get("item")));
        }
        return method_57493(stacks);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof class_9288 other) || other.hostStacks.size() != hostStacks.size()) return false;
        for (int i = 0; i < hostStacks.size(); i++) {
            if (!class_1799.hostStacksEqual(hostStacks.get(i), other.hostStacks.get(i))) return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 0;
        for (class_1799 stack : hostStacks) hash = 31 * hash + stack.method_7947() + 17 * System.identityHashCode(stack.method_7909());
        return hash;
    }
}
