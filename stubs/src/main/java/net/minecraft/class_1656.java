// Stand-in for Minecraft's PlayerAbilities (class_1656): plain state, intermediary names only.
package net.minecraft;

public class class_1656 {
    public boolean field_7477;  // creativeMode 
    public boolean field_7479;  // flying 
    private boolean hostInvulnerable;
    private boolean hostAllowFlying;

    // Set by the game mode (GameMode.setAbilities): creative and spectator players fly and take no damage.
    void hostSet(boolean creative, boolean invulnerable, boolean allowFlying) {
        field_7477 = creative;
        hostInvulnerable = invulnerable;
        hostAllowFlying = allowFlying;
        if (!allowFlying) field_7479 = false;
    }

    boolean hostInvulnerable() {
        return hostInvulnerable;
    }
}
