/*
 * Server entrypoint that loads the configuration and debug settings, then registers each
 * subsystem's commands and event hooks in a fixed sequence, and logs one line when done.
 * ProtectionConfig.load() and ProtectionDebug.load() run before any register() call.
 */
package com.Melrivio.Mod;

import net.fabricmc.api.DedicatedServerModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Server-side entrypoint.
 */
public final class Protectionmod implements DedicatedServerModInitializer {
	public static final String MOD_ID = "protection";
	public static final String VERSION = "1.9.3";

	/**
	 * Shared logger named after MOD_ID, used here for the startup message.
	 */
	public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

	@Override
	public void onInitializeServer() {
		ProtectionConfig.load();
		ProtectionDebug.load();
		ProtectionCommands.register();
		ProtectionExtraConfigCommands.register();
		ProtectionEconomySystems.register();
		ProtectionShopStockSystems.register();
		ProtectionSellGui.registerCommands();
		FarLandsSystems.register();
		ProtectionDarknessSystems.register();
		ProtectionPerformanceSystems.register();
		ProtectionHackSystems.register();
		ProtectionAntiCheatSystems.register();
		ProtectionAntiPingSystems.register();
		ProtectionCrystalSystems.register();
		ProtectionBotIframeSystems.register();
		ProtectionPupgSystems.register();
		ProtectionFakePingSystems.register();
		ProtectionQuickShopSystems.register();
		ProtectionOrderSystems.register();
		ProtectionEnvironmentDamageSystems.register();
		ProtectionTimeStopSystems.register();
		ProtectionRulesSystems.register();
		ProtectionLifestealSystems.register();
		ProtectionInfuseSystems.register();
		ProtectionPotionSystems.register();
		ProtectionAntiGhostSystems.register();
		ProtectionCombatLogSystems.register();
		ProtectionShieldDrainSystems.register();
		ProtectionInstantShieldSystems.register();
		ProtectionSpawnProtectionSystems.register();
		ProtectionBlockDisplayCollisionSystems.register();
		ProtectionRtpSystems.register();
		// The TPA system calls ProtectionCombatLockSystems.isLocked() only inside its command
		// handlers, which run after this method returns, so it can be registered before the
		// combat-lock system.
		ProtectionTpaSystems.register();
		ProtectionCombatLockSystems.register();
		ProtectionGraceSystems.register();
		ProtectionModsCommand.register();
		ProtectionEnderChestSystems.register();
		ProtectionHomeSystems.register();
		ProtectionTeamSystems.register();
		// Wires bone-meal sugar cane, XP orb clumping and the join and disconnect hooks that
		// maintain the invisibility opt-in set.
		ProtectionUtilitySystems.register();
		ProtectionInvViewSystems.register();
		ProtectionNicknameSystems.register();
		ProtectionQoLSystems.register();
		ProtectionPlayerTradeSystems.register();
		ProtectionOrbitalSystems.register();
		LOGGER.info("Loaded Better Protection server-side enchantment and economy overhaul.");
	}
}
