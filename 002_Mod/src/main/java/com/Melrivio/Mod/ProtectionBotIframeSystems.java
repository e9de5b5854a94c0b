package com.Melrivio.Mod;

import com.Melrivio.Mod.mixin.EntityAccessor;
import com.Melrivio.Mod.mixin.LivingEntityDamageAccessor;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_1309;

/**
 * Configurable invulnerability window for bot entities, driven by ProtectionConfig.iframeTicks().
 *
 * Strategy:
 *  - ALLOW:  while the bot's timeUntilRegen is above 10, reject hits that are not bigger
 *            than the last damage taken, as vanilla does during invulnerability.
 *  - AFTER:  set timeUntilRegen / hurt time from the configured tick count.
 */
public final class ProtectionBotIframeSystems {

    private ProtectionBotIframeSystems() {
    }

    /**
     * Matches by substring of the runtime class name, so any class whose name contains one of
     * these strings counts.
     */
    public static boolean isBot(net.minecraft.class_1297 entity) {
        if (entity == null) return false;
        String name = entity.getClass().getName();
        // bots are recognised by their class name
        return name.contains("vexbot") || name.contains("BotPlayer") || name.contains("fakeplayer");
    }

    public static int iframeTimer() {
        int ticks = Math.max(0, ProtectionConfig.iframeTicks());
        // Otherwise the timer is offset by 10, since isInIframe treats 10 and below as outside the
        // window. For example 5 configured ticks gives 15.
        if (ticks == 0) return 0; // feature off
        // values above 10 keep the entity invulnerable for the configured number of ticks
        return 10 + ticks;
    }

    public static void register() {
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) -> {
            if (!isBot(entity)) return true;
            return !isInIframe(entity, amount);
        });

        ServerLivingEntityEvents.AFTER_DAMAGE.register((entity, source, base, taken, blocked) -> {
            if (!isBot(entity) || blocked) return;
            applyIframe(entity);
        });
    }

    public static boolean isInIframe(class_1309 entity, float incoming) {
        try {
            EntityAccessor acc = (EntityAccessor) entity;
            int regen = acc.protection$getTimeUntilRegen();
            if (regen <= 10) return false; // outside our configurable window
            float last = 0.0F;
            try {
                last = ((LivingEntityDamageAccessor) entity).protection$getLastDamageTaken();
            } catch (Throwable ignored) {}
            // A hit inside the window goes through only if it is larger than the last damage
            // taken; if that cannot be read, the last damage counts as 0.
            return incoming <= last;
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void applyIframe(class_1309 entity) {
        int timer = iframeTimer();
        try {
            ((EntityAccessor) entity).protection$setTimeUntilRegen(timer);
        } catch (Throwable ignored) {}
        try {
            int invul = Math.max(0, ProtectionConfig.iframeTicks());
            // Lowers the two timers to the configured tick count, so they can shorten but never
            // lengthen.
            entity.field_6235 = Math.min(entity.field_6235, invul);
            entity.field_6254 = Math.min(entity.field_6254, invul);
        } catch (Throwable ignored) {}
    }
}
