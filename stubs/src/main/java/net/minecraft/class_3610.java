// Stand-in for Minecraft's FluidState (class_3610): plain state, intermediary names only.
package net.minecraft;

/**
 * The fluid in a block: none, or a fluid named by its registry id (e.g. minecraft:lava). Fluid
 * tags are asked through the tag's own member list.
 */
public final class class_3610 {
    static final class_3610 HOST_EMPTY = new class_3610(null);

    private final class_2960 hostFluid;

    class_3610(class_2960 fluid) {
        this.hostFluid = fluid;
    }

    public boolean method_15767(class_6862<class_3611> a0) {  // isIn
        return hostFluid != null && a0.hostContains(hostFluid);
    }

    public boolean method_15769() { return hostFluid == null; }  // isEmpty

    @Override
    public String toString() {
        return hostFluid == null ? "FluidState{empty}" : "FluidState{" + hostFluid + "}";
    }
}
