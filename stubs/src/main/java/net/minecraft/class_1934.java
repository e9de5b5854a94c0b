// Stand-in for Minecraft's GameMode (class_1934): plain state, intermediary names only.
package net.minecraft;

public enum class_1934 {
    field_9215,  // SURVIVAL
    field_9220,  // CREATIVE
    field_9216,  // ADVENTURE
    field_9219;  // SPECTATOR

    public boolean method_8386() { return this == field_9220; }  // isCreative

    // setAbilities: what the mode lets the player do.
    void hostSetAbilities(class_1656 abilities) {
        boolean flies = this == field_9220 || this == field_9219;
        abilities.hostSet(this == field_9220, flies, flies);
    }
}
