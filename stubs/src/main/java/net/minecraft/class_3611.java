// Stand-in for Minecraft's Fluid (class_3611): plain state, intermediary names only.
package net.minecraft;

public class class_3611 {
}
