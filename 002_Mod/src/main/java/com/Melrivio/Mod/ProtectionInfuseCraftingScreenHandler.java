package com.Melrivio.Mod;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_124;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1661;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

/**
 * The Infuse 3x3 crafting screen: a 27-slot chest window with the grid in columns 1 to 3 of its
 * three rows and the result in row 2, column 6. Every other slot is a filler pane.
 */
public final class ProtectionInfuseCraftingScreenHandler extends class_1707 {
    /** Container slots of the grid cells, row by row, in the cell order of the PATTERNS arrays. */
    private static final int[] GRID = {1, 2, 3, 10, 11, 12, 19, 20, 21};
    /**
     * A slot number is row * 9 + column, both counted from 0. So the grid cells are 1-3, 10-12 and
     * 19-21, and the result is 1 * 9 + 6 = 15.
     */
    private static final int RESULT = 15;
    /** Grid inventories of open screens; the same live object the screen edits, so it is never stale. */
    private static final Map<UUID, class_1277> STASH = new ConcurrentHashMap<>();

    private final class_3222 owner;
    private final class_1277 inv;

    public ProtectionInfuseCraftingScreenHandler(int syncId, class_1661 playerInventory, class_3222 player) {
        this(syncId, playerInventory, player, null);
    }

    private ProtectionInfuseCraftingScreenHandler(int syncId, class_1661 playerInventory,
                                                  class_3222 player, class_1792[] pattern) {
        // Three rows of nine give container slots 0 to 26; the player's own inventory follows from
        // slot 27.
        super(class_3917.field_17326, syncId, playerInventory, new class_1277(27), 3);
        this.owner = player;
        // This is the container passed to super, kept with its type so grid cells can be set
        // directly.
        this.inv = (class_1277) this.method_7629();
        // A grid left over from a screen whose close never arrived goes back before a new one is
        // stashed, so one player never has two grids held.
        restoreIfStashed(player);
        // Every slot gets a filler pane first, then the grid cells are emptied. Only the nine
        // cells and the result end up differing from filler.
        for (int i = 0; i < 27; i++) inv.method_5447(i, pane(class_1802.field_8871, " "));
        for (int slot : GRID) inv.method_5447(slot, class_1799.field_8037);
        if (pattern != null) {
            // Only the 36 main inventory slots are searched, so worn armour and the offhand are
            // never pulled into the grid; one stack may fill several cells.
            class_1661 pinv = player.method_31548();
            // Cells are filled in order. Each one takes one item from the first matching
            // main-inventory stack, and it stays empty when no stack matches.
            for (int cell = 0; cell < 9; cell++) {
                for (int i = 0; i < 36; i++) {
                    class_1799 st = pinv.method_5438(i);
                    if (st.method_7960() || !cellMatches(pattern[cell], st)) continue;
                    inv.method_5447(GRID[cell], st.method_46651(1));
                    st.method_7934(1);
                    break;
                }
            }
            pinv.method_5431();
        }
        // Stashed only after filling, so a screen whose close never arrives still returns exactly
        // the items moved in.
        STASH.put(player.method_5667(), inv);
        refresh();
    }

    /** Opens the screen with one of each of the recipe's items moved in from the player's inventory. */
    public static void openForRecipe(class_3222 player, String effect) {
        class_1792[] pattern = ProtectionInfuseRecipes.PATTERNS.get(effect);
        // An unknown effect still opens the screen, just with an empty grid.
        player.method_17355(new class_747(
                (syncId, playerInventory, ignored) ->
                        new ProtectionInfuseCraftingScreenHandler(syncId, playerInventory, player, pattern),
                class_2561.method_43470("Infuse Crafting")));
        // Checked after opening, when the new screen holds the filled grid. A partial fill stays
        // in the grid for the player to finish.
        if (pattern != null && player.field_7512 instanceof ProtectionInfuseCraftingScreenHandler h
                && ProtectionInfuseRecipes.match(h.grid()) == null) {
            player.method_7353(class_2561.method_43470("You are missing items for " + effect + "; fill the empty cells.")
                    .method_27692(class_124.field_1054), false);
        }
    }

    /** Gives any stashed grid contents back to the player; does nothing when none are held. */
    public static void restoreIfStashed(class_3222 player) {
        class_1277 grid = STASH.remove(player.method_5667());
        if (grid != null) giveBack(player, grid);
    }

    private static void giveBack(class_3222 player, class_1277 grid) {
        for (int slot : GRID) {
            class_1799 st = grid.method_5438(slot);
            if (st.method_7960()) continue;
            // The cell is emptied before the stack is handed out, so a later return finds nothing
            // to give a second time.
            grid.method_5447(slot, class_1799.field_8037);
            player.method_31548().method_7398(st);
        }
        player.method_31548().method_5431();
    }

    /**
     * The same rules as ProtectionInfuseRecipes.itemMatches, which is private there: the exact
     * item, any of the three potion kinds for a potion cell, any head or skull for a head cell.
     */
    private static boolean cellMatches(class_1792 need, class_1799 st) {
        if (st.method_7909() == need) return true;
        if (need == class_1802.field_8574) {
            return st.method_31574(class_1802.field_8436) || st.method_31574(class_1802.field_8150);
        }
        if (need == class_1802.field_8575) {
            String p = class_7923.field_41178.method_10221(st.method_7909()).method_12832();
            return p.contains("head") || p.contains("skull");
        }
        return false;
    }

    private static class_1799 pane(class_1792 item, String name) {
        class_1799 stack = new class_1799(item);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(name).method_27692(class_124.field_1080));
        return stack;
    }

    private class_1799[] grid() {
        class_1799[] cells = new class_1799[9];
        for (int i = 0; i < 9; i++) cells[i] = inv.method_5438(GRID[i]);
        return cells;
    }

    /** Shows the bottle the grid would craft, or a barrier while it matches nothing. */
    private void refresh() {
        String effect = ProtectionInfuseRecipes.match(grid());
        inv.method_5447(RESULT, effect != null
                ? ProtectionInfuseSystems.createEffectBottlePublic(effect, false)
                : pane(class_1802.field_8077, "No matching Infuse recipe"));
    }

    private void craft(class_3222 player) {
        String effect = ProtectionInfuseRecipes.match(grid());
        // A grid that matches nothing crafts nothing and consumes nothing.
        if (effect == null) return;
        if (!ProtectionConfig.infuseEnabled() || ProtectionConfig.pvpDisableInfuse()) {
            player.method_7353(class_2561.method_43470("Infuse is disabled.").method_27692(class_124.field_1061), false);
            return;
        }
        // craftEffectFor hands over the bottle itself, so the ingredients are only taken here and
        // no second bottle is given.
        if (!ProtectionInfuseSystems.craftEffectFor(player, effect)) {
            player.method_7353(class_2561.method_43470("That effect reached its craft limit.")
                    .method_27692(class_124.field_1061), false);
            return;
        }
        // One item leaves each cell per craft, so several items in every cell allow repeated
        // crafts.
        for (int slot : GRID) inv.method_5438(slot).method_7934(1);
        inv.method_5431();
        refresh();
    }

    @Override
    public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
        // Double-click collecting would pull filler panes and the preview bottle to the cursor.
        if (actionType == class_1713.field_7793) return;
        boolean grid = false;
        // Records whether the clicked slot is one of the nine cells.
        for (int slot : GRID) grid |= slot == slotIndex;
        // Filler and result slots take no normal clicks. Grid cells, the player's own slots and
        // indexes outside the container fall through to the default handling.
        if (slotIndex >= 0 && slotIndex < 27 && !grid) {
            // An empty cursor keeps a drag across the result from counting as a craft; every other
            // container slot ignores clicks.
            if (slotIndex == RESULT && player == owner && this.method_34255().method_7960()) craft(owner);
            return;
        }
        super.method_7593(slotIndex, button, actionType, player);
        // The preview is refreshed after every change to the grid.
        refresh();
    }

    @Override
    public class_1799 method_7601(class_1657 player, int slot) {
        // Shift-clicking a grid cell puts as much of it as fits back into the player's inventory;
        // shift-clicks anywhere else move nothing.
        for (int cell : GRID) {
            if (cell == slot) {
                player.method_31548().method_7394(inv.method_5438(cell));
                inv.method_5431();
                break;
            }
        }
        return class_1799.field_8037;
    }

    @Override
    public void method_7595(class_1657 player) {
        // Only this screen's own grid is returned; a newer screen's stash is left for that screen.
        if (player instanceof class_3222 sp && STASH.remove(sp.method_5667(), inv)) giveBack(sp, inv);
        super.method_7595(player);
    }
}
