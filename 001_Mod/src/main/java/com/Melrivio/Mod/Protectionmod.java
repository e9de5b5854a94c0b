/*
 * Server-only entry point that loads ProtectionConfig, then registers each protection, economy and
 * gameplay system in a fixed order and logs once at the end. MOD_ID names the logger and, in the
 * shop stock system, the config subdirectory.
 */
package com.Melrivio.Mod;

import net.fabricmc.api.DedicatedServerModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class Protectionmod implements DedicatedServerModInitializer {
    public static final String MOD_ID = "protection";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitializeServer() {
        ProtectionConfig.load();
        ProtectionCommands.register();
        ProtectionEconomySystems.register();
        // Only attaches event handlers; the shop stock system reads its files when the server
        // starts, not here.
        ProtectionShopStockSystems.register();
        FarLandsSystems.register();
        ProtectionDarknessSystems.register();
        ProtectionPerformanceSystems.register();
        ProtectionHackSystems.register();
        ProtectionRulesSystems.register();
        ProtectionLifestealSystems.register();
        ProtectionInfuseSystems.register();
        ProtectionAntiGhostSystems.register();
        ProtectionCombatLogSystems.register();
        ProtectionSpawnProtectionSystems.register();
        ProtectionBlockDisplayCollisionSystems.register();
        ProtectionRtpSystems.register();
        LOGGER.info("Loaded Better Protection server-side enchantment and economy overhaul.");
    }
}
