// Stand-in for Minecraft's EntityHitResult (class_3966): plain state, intermediary names only.
package net.minecraft;

public class class_3966 extends class_239 {
    private final class_1297 hostEntity;

    public class_3966(class_1297 entity) {
        this.hostEntity = entity;
    }

    @Override
    public String toString() {
        return "EntityHitResult{" + hostEntity + "}";
    }
}
