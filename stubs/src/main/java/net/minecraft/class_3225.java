// Stand-in for Minecraft's ServerPlayerInteractionManager (class_3225): plain state, intermediary names only.
package net.minecraft;

public class class_3225 {
    private final class_3222 hostPlayer;
    private class_1934 hostGameMode = class_1934.field_9215;

    public class_3225(class_3222 player) {
        this.hostPlayer = player;
    }

    public class_1934 method_14257() { return hostGameMode; }  // getGameMode

    /** Changes the player's game mode (what /gamemode does), with the abilities it gives. */
    public void hostSetGameMode(class_1934 mode) {
        hostGameMode = mode;
        mode.hostSetAbilities(hostPlayer.method_31549());
    }
}
