// Stand-in for Fabric API's living entity damage and death events (net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents).
package net.fabricmc.fabric.api.entity.event.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;

public final class ServerLivingEntityEvents {
    private ServerLivingEntityEvents() {
    }

    /**
     * Fired before a living entity takes damage; the damage is cancelled as soon as one listener
     * returns false, and later listeners are not asked.
     */
    public static final Event<AllowDamage> ALLOW_DAMAGE = EventFactory.createArrayBacked(AllowDamage.class,
            callbacks -> (entity, source, amount) -> {
                for (AllowDamage callback : callbacks) {
                    if (!callback.allowDamage(entity, source, amount)) {
                        return false;
                    }
                }
                return true;
            });

    /**
     * Fired after a living entity was damaged: {@code baseDamageTaken} before armor and other
     * reductions, {@code damageTaken} what the health lost, {@code blocked} whether a shield took
     * the hit.
     */
    public static final Event<AfterDamage> AFTER_DAMAGE = EventFactory.createArrayBacked(AfterDamage.class,
            callbacks -> (entity, source, baseDamageTaken, damageTaken, blocked) -> {
                for (AfterDamage callback : callbacks) {
                    callback.afterDamage(entity, source, baseDamageTaken, damageTaken, blocked);
                }
            });

    /** Fired after a living entity has died. */
    public static final Event<AfterDeath> AFTER_DEATH = EventFactory.createArrayBacked(AfterDeath.class,
            callbacks -> (entity, damageSource) -> {
                for (AfterDeath callback : callbacks) {
                    callback.afterDeath(entity, damageSource);
                }
            });

    @FunctionalInterface
    public interface AllowDamage {
        boolean allowDamage(class_1309 entity, class_1282 source, float amount);
    }

    @FunctionalInterface
    public interface AfterDamage {
        void afterDamage(class_1309 entity, class_1282 source, float baseDamageTaken, float damageTaken, boolean blocked);
    }

    @FunctionalInterface
    public interface AfterDeath {
        void afterDeath(class_1309 entity, class_1282 damageSource);
    }
}
