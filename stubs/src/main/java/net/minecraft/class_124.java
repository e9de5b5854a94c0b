// Stand-in for Minecraft's Formatting (class_124): plain state, intermediary names only.
package net.minecraft;

public enum class_124 {
    field_1054("yellow", true),  // YELLOW
    field_1060("green", true),  // GREEN
    field_1061("red", true),  // RED
    field_1062("dark_aqua", true),  // DARK_AQUA
    field_1063("dark_gray", true),  // DARK_GRAY
    field_1064("dark_purple", true),  // DARK_PURPLE
    field_1065("gold", true),  // GOLD
    field_1067("bold", false),  // BOLD
    field_1068("white", true),  // WHITE
    field_1075("aqua", true),  // AQUA
    field_1076("light_purple", true),  // LIGHT_PURPLE
    field_1077("dark_green", true),  // DARK_GREEN
    field_1078("blue", true),  // BLUE
    field_1079("dark_red", true),  // DARK_RED
    field_1080("gray", true);  // GRAY

    private final String hostName;
    private final boolean hostColor;

    class_124(String name, boolean color) {
        this.hostName = name;
        this.hostColor = color;
    }

    // The lower-case name text JSON uses ("red", "bold").
    public String hostName() {
        return hostName;
    }

    // True for the colours, false for the modifiers (bold).
    public boolean hostIsColor() {
        return hostColor;
    }

    public static class_124 hostByName(String name) {
        for (class_124 formatting : values()) {
            // Names must match exactly, so "RED" or "Dark_Red" gives null; Minecraft ignores case
            // and non-letters.
            if (formatting.hostName.equals(name)) {
                return formatting;
            }
        }
        return null;
    }
}
