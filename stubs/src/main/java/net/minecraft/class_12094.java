// Stand-in for Minecraft's PermissionLevel (class_12094): plain state, intermediary names only.
package net.minecraft;

/** A named operator permission level; ADMINS is level 3. */
public enum class_12094 {
    field_63199(3);  // ADMINS

    private final int hostLevel;

    class_12094(int level) {
        this.hostLevel = level;
    }

    // The numeric operator level (0 all, 1 moderators, 2 gamemasters, 3 admins, 4 owners).
    public int hostLevel() {
        return hostLevel;
    }
}
