package com.Melrivio.Mod;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_10707;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Every server tick, rewrites the blocks-attacks component of each player's main-hand and
 * off-hand item with its block delay set to zero, so shields block instantly.
 */
public final class ProtectionInstantShieldSystems {

    /**
     * Public and mutable, so it can be switched at runtime; apply checks it too, so direct calls
     * obey it as well.
     */
    public static boolean enabled = true;

    private ProtectionInstantShieldSystems() {}

    public static void register() {
        // Runs at the end of every tick for both hands, so freshly picked-up or swapped items are
        // rewritten within one tick.
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            if (!enabled) return;
            try {
                for (class_3222 p : server.method_3760().method_14571()) {
                    apply(p.method_6047());
                    apply(p.method_6079());
                }
            } catch (Throwable ignored) {}
        });
    }

    public static void apply(class_1799 stack) {
        if (!enabled || stack == null || stack.method_7960()) return;
        try {
            class_10707 old = stack.method_58694(class_9334.field_56396);
            if (old == null) return;
            // delay already zero, nothing to do
            if (old.comp_3586() <= 0) return;
            // same component with the block delay zeroed
            class_10707 next = new class_10707(
                    0.0F,
                    old.comp_3587(),
                    old.comp_3588(),
                    old.comp_3589(),
                    old.comp_3637(),
                    old.comp_3590(),
                    old.comp_3591());
            // Only the first field changes; every other field is carried over in order, so a
            // change to the component's constructor must keep that order.
            stack.method_57379(class_9334.field_56396, next);
        } catch (Throwable ignored) {}
    }
}
