/*
 * Builds a menu of the Infuse recipes and sends a click on an icon to
 * ProtectionInfuseCraftingScreenHandler.openForRecipe. open fills a 27-slot inventory in the
 * iteration order of ProtectionInfuseRecipes.PATTERNS, one icon per effect, with the 3x3 pattern
 * written as three lore lines. It then opens that inventory through BrowserHandler, which rebuilds
 * the same key list, so slot i and effects.get(i) name the same effect only while PATTERNS keeps
 * its order between the two reads. The owning player's clicks on the browser rows are consumed,
 * and clicks in that player's own inventory rows get the default handling.
 */
package com.Melrivio.Mod;

import java.util.ArrayList;
import java.util.List;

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
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/**
 * Opens a 27-slot virtual browser listing every infuse effect with its 3x3 pattern in the lore.
 * Clicking an entry opens the {@link ProtectionInfuseCraftingScreenHandler} for that recipe.
 */
public final class ProtectionInfuseRecipeBrowser {

    private ProtectionInfuseRecipeBrowser() {}

    /**
     * The player passed here also becomes BrowserHandler's owner, so only this player's clicks
     * open the crafting screen.
     */
    public static void open(class_3222 player) {
        class_1277 inv = new class_1277(27);
        List<String> effects = new ArrayList<>(ProtectionInfuseRecipes.PATTERNS.keySet());
        // Stops at 27 because the inventory has 27 slots; the 14 registered effects fill slots 0
        // to 13 and leave 14 to 26 empty.
        for (int i = 0; i < effects.size() && i < 27; i++) {
            String effect = effects.get(i);
            class_1792[] grid = ProtectionInfuseRecipes.PATTERNS.get(effect);
            // iconFor picks the display item, and any effect name without a case falls back to
            // field_8574.
            class_1799 icon = new class_1799(iconFor(effect));
            icon.method_57379(class_9334.field_49631,
                    class_2561.method_43470(effect).method_27692(class_124.field_1075));
            List<class_2561> lore = new ArrayList<>();
            lore.add(class_2561.method_43470("Click to craft this Infuse effect")
                    .method_27692(class_124.field_1080));
            lore.add(class_2561.method_43470("Pattern (3x3):")
                    .method_27692(class_124.field_1054));
            if (grid != null) {
                for (int row = 0; row < 3; row++) {
                    StringBuilder sb = new StringBuilder();
                    for (int col = 0; col < 3; col++) {
                        if (col > 0) sb.append(" | ");
                        // The flat pattern is read row by row: row 1, col 2 reads grid[1 * 3 + 2]
                        // = grid[5]. Each cell shows the path of the item's registry id, three per
                        // lore line, separated by " | ".
                        sb.append(class_7923.field_41178.method_10221(grid[row * 3 + col]).method_12832());
                    }
                    lore.add(class_2561.method_43470(sb.toString())
                            .method_27692(class_124.field_1062));
                }
            }
            icon.method_57379(class_9334.field_49632, new class_9290(lore));
            inv.method_5447(i, icon);
        }
        // The factory lambda ignores its own player argument and passes the captured player as
        // owner.
        player.method_17355(new class_747(
                (syncId, playerInventory, screenPlayer) ->
                        new BrowserHandler(syncId, playerInventory, inv, player),
                class_2561.method_43470("Infuse Recipes — click an effect")));
    }

    private static class_1792 iconFor(String effect) {
        return switch (effect) {
            case "strength" -> net.minecraft.class_1802.field_8802;
            case "speed" -> net.minecraft.class_1802.field_8285;
            case "fire" -> net.minecraft.class_1802.field_8814;
            case "frost" -> net.minecraft.class_1802.field_8426;
            case "haste" -> net.minecraft.class_1802.field_8377;
            case "heart" -> net.minecraft.class_1802.field_8288;
            case "ocean" -> net.minecraft.class_1802.field_8207;
            case "invisibility" -> net.minecraft.class_1802.field_8449;
            case "feather" -> net.minecraft.class_1802.field_8153;
            case "emerald" -> net.minecraft.class_1802.field_8687;
            case "thunder" -> net.minecraft.class_1802.field_27051;
            case "ender" -> net.minecraft.class_1802.field_8634;
            case "thief" -> net.minecraft.class_1802.field_8695;
            case "regeneration" -> net.minecraft.class_1802.field_8070;
            default -> net.minecraft.class_1802.field_8574;
        };
    }

    /**
     * Three-row menu over the filled inventory that turns the owner's click on an icon into the
     * crafting screen for that effect, and keeps the icons from being taken or moved.
     */
    private static final class BrowserHandler extends class_1707 {
        private final class_3222 owner;
        private final List<String> effects;

        private BrowserHandler(int syncId, class_1661 playerInventory,
                               class_1277 inv, class_3222 owner) {
            super(class_3917.field_17326, syncId, playerInventory, inv, 3);
            this.owner = owner;
            // Built from the same key order that open used, so index i here matches the icon
            // placed at slot i.
            this.effects = new ArrayList<>(ProtectionInfuseRecipes.PATTERNS.keySet());
        }

        @Override
        public void method_7593(int slotIndex, int button, class_1713 actionType, class_1657 player) {
            if (!(player instanceof class_3222 sp) || sp != owner) {
                super.method_7593(slotIndex, button, actionType, player);
                return;
            }
            // Slots 0 to effects.size() - 1 hold icons; with 14 effects, a click on slot 5 opens
            // the sixth registered effect.
            if (slotIndex >= 0 && slotIndex < effects.size()) {
                String effect = effects.get(slotIndex);
                sp.method_7346(); // close the browser
                // open the infuse crafting screen as a separate server task, after the close
                net.minecraft.server.MinecraftServer server = sp.method_51469().method_8503();
                // If no server is found, the browser stays closed and nothing else opens.
                if (server != null) {
                    server.execute(() -> ProtectionInfuseCraftingScreenHandler
                            .openForRecipe(sp, effect));
                }
                return;
            }
            // block every other click on the browser slots (and outside them)
            if (slotIndex < 27) {
                return;
            }
            super.method_7593(slotIndex, button, actionType, player);
        }

        @Override
        public class_1799 method_7601(class_1657 player, int slot) {
            // Returning the empty stack turns shift-click moves into no-ops in both directions.
            return class_1799.field_8037;
        }
    }
}
