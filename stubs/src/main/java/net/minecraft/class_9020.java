// Stand-in for Minecraft's BlankNumberFormat (class_9020): plain state, intermediary names only.
package net.minecraft;

/** Shows no number at all. */
public class class_9020 implements class_9022 {
    public static final class_9020 field_47557 = new class_9020();  // INSTANCE

    private class_9020() {
    }
}
