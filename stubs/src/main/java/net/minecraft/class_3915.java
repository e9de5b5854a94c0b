// Stand-in for Minecraft's Property (class_3915): plain state, intermediary names only.
package net.minecraft;

// A number a screen shows (a level cost, an enchanting power, ...).
public abstract class class_3915 {
    public abstract int method_17407();  // get

    public abstract void method_17404(int a0);  // set

    public static class_3915 method_17403() {  // create
        return new class_3915() {
            private int hostValue;

            @Override
            public int method_17407() { return hostValue; }

            @Override
            public void method_17404(int a0) { hostValue = a0; }
        };
    }
}
