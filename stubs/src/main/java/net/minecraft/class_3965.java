// Stand-in for Minecraft's BlockHitResult (class_3965): plain state, intermediary names only.
package net.minecraft;

public class class_3965 extends class_239 {
    private final class_243 hostPos;
    private final class_2350 hostSide;
    private final class_2338 hostBlockPos;
    /**
     * Readable only through toString here, whereas Minecraft's BlockHitResult exposes it through
     * isInsideBlock.
     */
    private final boolean hostInside;

    public class_3965(class_243 pos, class_2350 side, class_2338 blockPos, boolean insideBlock) {
        this.hostPos = pos;
        this.hostSide = side;
        this.hostBlockPos = blockPos;
        this.hostInside = insideBlock;
    }

    public class_2338 method_17777() { return hostBlockPos; }  // getBlockPos
    public class_2350 method_17780() { return hostSide; }  // getSide

    @Override
    public String toString() {
        return "BlockHitResult{" + hostBlockPos.method_23854() + " " + hostSide + " at " + hostPos + (hostInside ? ", inside" : "") + "}";
    }
}
