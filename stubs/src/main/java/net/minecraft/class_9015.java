// Stand-in for Minecraft's ScoreHolder (class_9015): plain state, intermediary names only.
package net.minecraft;

/** Whoever holds scores, known to the scoreboard by name. */
public interface class_9015 {
    static class_9015 method_55422(String a0) {  // fromName
        return () -> a0;
    }

    String hostScoreName();
}
