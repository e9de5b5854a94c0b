// Stand-in for Minecraft's ArmorTrim (class_8053): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The trim on a piece of armor: its material and pattern.
 */
public final class class_8053 {
    private final class_6880<class_8054> hostMaterial;
    private final class_6880<class_8056> hostPattern;

    public class_8053(class_6880<class_8054> a0, class_6880<class_8056> a1) {
        this.hostMaterial = a0;
        this.hostPattern = a1;
    }

    public class_6880<class_8054> comp_3179() { return hostMaterial; }  // material

    public class_6880<class_8056> hostPattern() {
        return hostPattern;
    }

    // A trim from registry ids, e.g. hostOf("diamond", "sentry").
    public static class_8053 hostOf(String material, String pattern) {
        class_6880<class_8054> m = class_7923.<class_8054>hostRegistry("minecraft:trim_material").hostEntry(material);
        class_6880<class_8056> p = class_7923.<class_8056>hostRegistry("minecraft:trim_pattern").hostEntry(pattern);
        if (m == null || p == null) throw new IllegalArgumentException("Unknown trim " + material + " / " + pattern);
        return new class_8053(m, p);
    }

    JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        json.addProperty("material", hostMaterial.method_55840());
        json.addProperty("pattern", hostPattern.method_55840());
        return json;
    }

    static class_8053 hostFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        return hostOf(o.get("material").getAsString(), o.get("pattern").getAsString());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_8053 other && hostMaterial == other.hostMaterial && hostPattern == other.hostPattern;
    }

    @Override
    public int hashCode() {
        return 31 * System.identityHashCode(hostMaterial) + System.identityHashCode(hostPattern);
    }
}
