/*
 * Registers three permission-gated commands that let the sender open another player's inventory or
 * ender inventory as a menu. /invsee and /invview run the same openInv, which copies the target's
 * 41 slots into a 54-slot mirror and opens it. A listener on the mirror then writes each changed
 * slot back to the target. /endersee passes the target's ender inventory straight to a three-row
 * menu. Each command takes one player argument and needs a player source (method_9207), since that
 * player becomes the viewer.
 */
package com.Melrivio.Mod;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.minecraft.class_12087;
import net.minecraft.class_12094;
import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2186;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;

/**
 * /invsee and /invview (an editable copy of a player's inventory whose changes are written
 * back) and /endersee. All require a permission check.
 */
public final class ProtectionInvViewSystems {
    private ProtectionInvViewSystems() {}

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
            dispatcher.register(class_2170.method_9247("invsee")
                    .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx ->
                            openInv(ctx.getSource().method_9207(),
                                    class_2186.method_9315(ctx, "player")))));
            dispatcher.register(class_2170.method_9247("invview")
                    .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx ->
                            openInv(ctx.getSource().method_9207(),
                                    class_2186.method_9315(ctx, "player")))));
            dispatcher.register(class_2170.method_9247("endersee")
                    .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                    .then(class_2170.method_9244("player", class_2186.method_9305()).executes(ctx ->
                            openEnder(ctx.getSource().method_9207(),
                                    class_2186.method_9315(ctx, "player")))));
        });
    }

    /**
     * Returns 1 as the command result. Mirror slots 0 to 40 follow the target's slot numbering, so
     * slot n in the menu edits slot n of the target, while slots 41 to 53 have no counterpart.
     */
    private static int openInv(class_3222 viewer, class_3222 target) {
        class_1277 mirror = new class_1277(54);
        class_1661 inv = target.method_31548();
        // copy main + hotbar + armor + offhand
        for (int i = 0; i < 36; i++) mirror.method_5447(i, inv.method_5438(i).method_7972());
        for (int i = 0; i < 4; i++) mirror.method_5447(36 + i, inv.method_5438(36 + i).method_7972());
        mirror.method_5447(40, inv.method_5438(40).method_7972());
        // synced keeps a separate copy of each slot as it was last written back, so the listener
        // can tell which mirror slots changed since then.
        class_1799[] synced = new class_1799[41];
        for (int i = 0; i < 41; i++) synced[i] = mirror.method_5438(i).method_7972();
        // any change in the mirror → copy back into the target's inventory.
        mirror.method_5489(sender -> {
            // Anything placed in a slot without a target counterpart is cleared from the mirror
            // and given to the viewer through method_7398, so it does not stay in the mirror.
            for (int slot = 41; slot < mirror.method_5439(); slot++) {
                if (mirror.method_5438(slot).method_7960()) continue;
                class_1799 extra = mirror.method_5438(slot);
                mirror.method_5447(slot, class_1799.field_8037);
                viewer.method_31548().method_7398(extra);
            }
            for (int slot = 0; slot < 41 && slot < mirror.method_5439(); slot++) {
                // method_7973 compares the current slot with its snapshot, and equal slots are
                // skipped, so only edited slots overwrite the target.
                if (class_1799.method_7973(mirror.method_5438(slot), synced[slot])) continue;
                synced[slot] = mirror.method_5438(slot).method_7972();
                // The target gets its own copy, so the target's inventory and the snapshot never
                // hold the same stack object.
                inv.method_5447(slot, synced[slot].method_7972());
            }
        });
        viewer.method_17355(new class_747((id, playerInventory, screenPlayer) ->
                class_1707.method_19247(id, playerInventory, mirror),
                class_2561.method_43470("Inventory: " + target.method_5477().getString())
                        .method_27692(class_124.field_1054)));
        return 1;
    }

    /**
     * Unlike openInv, there is no mirror or listener here: the object returned by method_7274 is
     * passed to the menu as is. Returns 1.
     */
    private static int openEnder(class_3222 viewer, class_3222 target) {
        viewer.method_17355(new class_747((id, playerInventory, screenPlayer) ->
                class_1707.method_19245(id, playerInventory, target.method_7274()),
                class_2561.method_43470("Ender: " + target.method_5477().getString())
                        .method_27692(class_124.field_1064)));
        return 1;
    }
}
