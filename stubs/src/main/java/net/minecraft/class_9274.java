// Stand-in for Minecraft's AttributeModifierSlot (class_9274): plain state, intermediary names only.
package net.minecraft;

/**
 * The equipment slots an attribute modifier of an item applies in.
 */
public enum class_9274 {
    field_49216("any"),  // ANY
    field_49217("mainhand"),  // MAINHAND
    field_49218("offhand"),  // OFFHAND
    field_49220("feet"),  // FEET
    field_49221("legs"),  // LEGS
    field_49222("chest"),  // CHEST
    field_49223("head");  // HEAD

    private final String hostId;

    class_9274(String id) {
        this.hostId = id;
    }

    public static class_9274 method_59524(class_1304 a0) {  // forEquipmentSlot
        if (a0 == class_1304.field_6173) return field_49217;
        if (a0 == class_1304.field_6171) return field_49218;
        if (a0 == class_1304.field_6166) return field_49220;
        if (a0 == class_1304.field_6172) return field_49221;
        if (a0 == class_1304.field_6174) return field_49222;
        if (a0 == class_1304.field_6169) return field_49223;
        // Every other slot falls to the any group here; Minecraft gives the body slot its own
        // group.
        return field_49216;
    }

    // Whether a modifier for this slot group applies while the item is in the given slot.
    public boolean hostMatches(class_1304 slot) {
        return this == field_49216 || this == method_59524(slot);
    }

    public String hostId() {
        return hostId;
    }

    public static class_9274 hostById(String id) {
        for (class_9274 slot : values()) if (slot.hostId.equals(id)) return slot;
        return field_49216;
    }
}
