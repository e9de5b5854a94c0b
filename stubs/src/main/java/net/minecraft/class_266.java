// Stand-in for Minecraft's ScoreboardObjective (class_266): plain state, intermediary names only.
package net.minecraft;

/** A named objective with its criterion, title, render type and number format. */
public class class_266 {
    private final String hostName;
    private final class_274 hostCriterion;
    private final class_2561 hostDisplayName;
    private final class_274.class_275 hostRenderType;
    private final class_9022 hostNumberFormat;

    class_266(String name, class_274 criterion, class_2561 displayName, class_274.class_275 renderType, class_9022 numberFormat) {
        this.hostName = name;
        this.hostCriterion = criterion;
        this.hostDisplayName = displayName;
        this.hostRenderType = renderType;
        this.hostNumberFormat = numberFormat;
    }

    public class_2561 hostDisplayName() {
        return hostDisplayName;
    }

    public class_9022 hostNumberFormat() {
        return hostNumberFormat;
    }
}
