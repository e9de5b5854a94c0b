// Stand-in for Minecraft's FluidTags (class_3486): plain state, intermediary names only.
package net.minecraft;

public class class_3486 {
    private static final class_5321<class_2378<class_3611>> HOST_FLUID = class_5321.hostOfRegistry(class_2960.method_60656("fluid"));

    public static final class_6862<class_3611> field_15518 =  // LAVA 
            class_6862.method_40092(HOST_FLUID, class_2960.method_60656("lava")).hostAdd("lava", "flowing_lava");
}
