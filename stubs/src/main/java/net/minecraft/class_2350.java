// Stand-in for Minecraft's Direction (class_2350): plain state, intermediary names only.
package net.minecraft;

public enum class_2350 {
    field_11033("down", 0, -1, 0),  // DOWN
    field_11036("up", 0, 1, 0),  // UP
    field_11043("north", 0, 0, -1),  // NORTH
    field_11035("south", 0, 0, 1),  // SOUTH
    field_11039("west", -1, 0, 0),  // WEST
    field_11034("east", 1, 0, 0);  // EAST

    private final String hostName;
    final int hostDx;
    final int hostDy;
    final int hostDz;

    class_2350(String name, int dx, int dy, int dz) {
        this.hostName = name;
        this.hostDx = dx;
        this.hostDy = dy;
        this.hostDz = dz;
    }

    @Override
    public String toString() {
        return hostName;
    }
}
