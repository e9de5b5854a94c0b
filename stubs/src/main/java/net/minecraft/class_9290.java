// Stand-in for Minecraft's LoreComponent (class_9290): plain state, intermediary names only.
package net.minecraft;

import java.util.List;

/**
 * The lore lines shown under an item's name (at most 256).
 */
public final class class_9290 {
    private final List<class_2561> hostLines;

    public class_9290(List<class_2561> a0) {
        if (a0.size() > 256) throw new IllegalArgumentException("Got " + a0.size() + " lines, but maximum is 256");
        // Only the given lines are kept, while the game's lore component also keeps a styled copy
        // of each line (italic, dark purple) for the tooltip.
        this.hostLines = List.copyOf(a0);
    }

    public List<class_2561> comp_2400() { return hostLines; }  // lines

    com.google.gson.JsonElement hostToJson() {
        com.google.gson.JsonArray json = new com.google.gson.JsonArray();
        for (class_2561 line : hostLines) json.add(line.hostToJson());
        return json;
    }

    static class_9290 hostFromJson(com.google.gson.JsonElement json) {
        List<class_2561> lines = new java.util.ArrayList<>();
        for (com.google.gson.JsonElement line : json.getAsJsonArray()) lines.add(class_2561.hostFromJson(line));
        return new class_9290(lines);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9290 other && hostLines.equals(other.hostLines);
    }

    @Override
    public int hashCode() {
        return hostLines.hashCode();
    }

    @Override
    public String toString() {
        return "LoreComponent" + hostLines.stream().map(class_2561::getString).toList();
    }
}
