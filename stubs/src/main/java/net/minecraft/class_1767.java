// Stand-in for Minecraft's DyeColor (class_1767): plain state, intermediary names only.
package net.minecraft;

/**
 * The sixteen dye colors; toString gives the color's id ("light_blue"), as on the server.
 */
public enum class_1767 {
    field_7952("white"),  // WHITE
    field_7946("orange"),  // ORANGE
    field_7958("magenta"),  // MAGENTA
    field_7951("light_blue"),  // LIGHT_BLUE
    field_7947("yellow"),  // YELLOW
    field_7961("lime"),  // LIME
    field_7954("pink"),  // PINK
    field_7944("gray"),  // GRAY
    field_7967("light_gray"),  // LIGHT_GRAY
    field_7955("cyan"),  // CYAN
    field_7945("purple"),  // PURPLE
    field_7966("blue"),  // BLUE
    field_7957("brown"),  // BROWN
    field_7942("green"),  // GREEN
    field_7964("red"),  // RED
    field_7963("black");  // BLACK

    private final String hostId;

    class_1767(String id) {
        this.hostId = id;
    }

    // The color with an id such as "red", or null.
    public static class_1767 hostById(String id) {
        for (class_1767 color : values()) if (color.hostId.equals(id)) return color;
        return null;
    }

    @Override
    public String toString() {
        return hostId;
    }
}
