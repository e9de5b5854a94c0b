// Stand-in for Minecraft's CraftingResultInventory (class_1731): plain state, intermediary names only.
package net.minecraft;

// The one output slot of a crafting or forging screen; taking from it takes the whole stack.
public class class_1731 implements class_1263 {
    private class_1799 hostStack = class_1799.field_8037;

    @Override
    public int method_5439() { return 1; }  // size

    @Override
    public class_1799 method_5438(int a0) { return hostStack; }  // getStack

    @Override
    public class_1799 method_5434(int a0, int a1) {  // removeStack
        class_1799 taken = hostStack;
        hostStack = class_1799.field_8037;
        return taken;
    }

    @Override
    public void method_5447(int a0, class_1799 a1) { hostStack = a1; }  // setStack

    // Nothing listens to the output slot.
    @Override
    public void method_5431() { }  // markDirty
}
