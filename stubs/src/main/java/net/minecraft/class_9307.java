// Stand-in for Minecraft's BannerPatternsComponent (class_9307): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The pattern layers of a banner or shield, bottom first: each a banner pattern id and a color.
 */
public final class class_9307 {
    private final List<String> hostPatterns;
    private final List<class_1767> hostColors;

    private class_9307(List<String> patterns, List<class_1767> colors) {
        this.hostPatterns = List.copyOf(patterns);
        this.hostColors = List.copyOf(colors);
    }

    // No layers.
    public static class_9307 hostEmpty() {
        return new class_9307(List.of(), List.of());
    }

    // These layers with one more on top, e.g. hostWith("minecraft:stripe_top", red).
    public class_9307 hostWith(String patternId, class_1767 color) {
        List<String> patterns = new ArrayList<>(hostPatterns);
        List<class_1767> colors = new ArrayList<>(hostColors);
        // Any well-formed id is taken and nothing checks that it names a registered banner
        // pattern, whereas the game's component holds registry entries for its patterns.
        patterns.add(class_2960.hostParse(patternId).toString());
        colors.add(color);
        return new class_9307(patterns, colors);
    }

    public int hostSize() {
        return hostPatterns.size();
    }

    JsonElement hostToJson() {
        JsonArray json = new JsonArray();
        for (int i = 0; i < hostPatterns.size(); i++) {
            JsonObject layer = new JsonObject();
            layer.addProperty("pattern", hostPatterns.get(i));
            layer.addProperty("color", hostColors.get(i).toString());
            json.add(layer);
        }
        return json;
    }

    static class_9307 hostFromJson(JsonElement json) {
        class_9307 result = hostEmpty();
        for (JsonElement element : json.getAsJsonArray()) {
            JsonObject layer = element.getAsJsonObject();
            class_1767 color = class_1767.hostById(layer.get("color").getAsString());
            if (color == null) throw new IllegalArgumentException("Unknown color: " + layer.get("color"));
            result = result.hostWith(layer.get("pattern").getAsString(), color);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9307 other && hostPatterns.equals(other.hostPatterns) && hostColors.equals(other.hostColors);
    }

    @Override
    public int hashCode() {
        return 31 * hostPatterns.hashCode() + hostColors.hashCode();
    }
}
