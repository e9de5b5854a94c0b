// Stand-in for Minecraft's NamedScreenHandlerFactory (class_3908): plain state, intermediary names only.
package net.minecraft;

// A screen factory with the title the screen is shown under.
public interface class_3908 extends class_1270 {
    class_2561 method_5476();  // getDisplayName
}
