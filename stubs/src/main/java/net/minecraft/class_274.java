// Stand-in for Minecraft's ScoreboardCriterion (class_274): plain state, intermediary names only.
package net.minecraft;

/** What an objective counts; DUMMY is changed by commands and mods only. */
public class class_274 {
    public static final class_274 field_1468 = new class_274("dummy");  // DUMMY

    private final String hostName;

    private class_274(String name) {
        this.hostName = name;
    }

    /** How an objective's scores are drawn. */
    public static enum class_275 {  // RenderType
        field_1472;  // INTEGER
    }
}
