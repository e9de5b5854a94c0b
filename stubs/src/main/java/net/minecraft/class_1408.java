// Stand-in for Minecraft's EntityNavigation (class_1408): plain state, intermediary names only.
package net.minecraft;

public class class_1408 {
    public void method_6340() { }  // stop: no mob follows a path in this host, so there is none to drop
}
