// Stand-in for Fabric API's item use event (net.fabricmc.fabric.api.event.player.UseItemCallback).
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;

/**
 * Fired when a player uses (right-clicks) the item in a hand, before the item's own use. The
 * first result other than PASS ({@code class_1269.field_5811}) ends the event and is the outcome;
 * PASS lets the item's own use run.
 */
@FunctionalInterface
public interface UseItemCallback {
    Event<UseItemCallback> EVENT = EventFactory.createArrayBacked(UseItemCallback.class,
            listeners -> (player, world, hand) -> {
                for (UseItemCallback listener : listeners) {
                    class_1269 result = listener.interact(player, world, hand);
                    if (result != class_1269.field_5811) {
                        return result;
                    }
                }
                return class_1269.field_5811;
            });

    class_1269 interact(class_1657 player, class_1937 world, class_1268 hand);
}
