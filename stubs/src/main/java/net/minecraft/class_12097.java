// Stand-in for Minecraft's PermissionSource (class_12097): plain state, intermediary names only.
package net.minecraft;

public interface class_12097 {
    class_12096 method_75037();  // getPermissions
}
