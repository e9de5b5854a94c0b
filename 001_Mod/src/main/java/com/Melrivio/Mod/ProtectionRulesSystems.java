/*
 * Shows a server rules list in chat through a "rules" command that has no arguments. The rules
 * live in a text file at protection/rules.txt under the loader's config directory. That file is
 * created with the built-in default text if it is absent, both at registration and before every
 * read. Each run of the command reads the file again, so edits show up on the next use. If reading
 * fails, the same default text is split into lines and shown instead.
 */
package com.Melrivio.Mod;

import com.mojang.brigadier.context.CommandContext;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

public final class ProtectionRulesSystems {
	/**
	 * Built-in rules text, joined with the platform line separator. It is written to disk when the
	 * file is missing and is also the fallback when reading fails, where it is split on any line
	 * break, so the separator used here makes no difference.
	 */
	private static final String DEFAULT_RULES = String.join(System.lineSeparator(),
			"No Cheating or Unfair Advantages",
			"Using hacks, modified clients, or exploits that give unfair advantages is strictly forbidden. This includes X-ray, kill aura, *dupes, and bug abuse.",
			"",
			"*string dupers are allowed",
			"",
			"Respect Other Players",
			"No harassment, bullying, or excessive toxicity. PvP is allowed, but personal attacks and targeted harassment are not.",
			"",
			"Especially respect admins",
			"",
			"No Spawn Killing or Targeting New Players",
			"Do not camp spawn or repeatedly kill new players. Everyone deserves a fair start.",
			"",
			"No Lag Machines or Server Abuse",
			"Do not build or use machines, farms, or systems that intentionally cause lag or harm server performance.",
			"",
			"No Bug or Glitch Abuse",
			"If you find a bug, report it to staff. Using glitches for advantage is not allowed.",
			"",
			"No Combat Logging",
			"Leaving the game during combat to avoid death or consequences is not allowed.",
			"",
			"Base Interaction & Stealing Rules",
			"You are not allowed to kill villagers or destroy bases completely.",
			"Stealing from bases is allowed, but limited to reasonable amounts. No total base wipe unless allowed by war/raid context or staff rules.",
			"Destroying is allowed but still limited unless it is allowed by war/raid context.",
			"Excessive destruction or wiping out everything in a base is not allowed.",
			"",
			"Keep Chat Appropriate",
			"No spam, hate speech, or inappropriate content in Minecraft chat.",
			"",
			"Respect Staff Decisions",
			"Follow staff instructions at all times. Staff decisions are final.",
			"",
			"No Impersonation",
			"Do not pretend to be staff or other players.",
			"",
			"Trade Fairness Rule",
			"Up to 20% imbalance: allowed",
			"Up to 50% imbalance: warning may be issued",
			"Up to 100% imbalance: all items from the trade will be removed",
			"Above 100% imbalance: inventory and ender chest will be cleared",
			"Abusing small imbalances repeatedly for profit is not allowed. If staff detect intentional farming of small unfair trades, punishments may escalate.",
			"",
			"Alt Account Rule",
			"Alt accounts will be permanently banned.",
			"All associated accounts will have inventories cleared.",
			"",
			"PvP Fairness Rule",
			"You are not allowed to attack players with no armor, unless they are clearly using it as a PvP advantage and proof is available.",
			"You are not allowed to attack players with armor weaker than full iron unless they explicitly agree.",
			"If agreement is given, you must have proof in case of disputes or baiting.",
			"",
			"No Scamming",
			"No tricking players in trades, fake agreements, or misleading deals.",
			"",
			"Use Common Sense",
			"If something feels unfair, abusive, or exploitative, don't do it.",
			"",
			"18. Minimaps are allowed, limited, do not abuse them to find structures.",
			"19. HP bars are allowed.",
			"20. Armor HUDs are allowed.",
			"21. Fullbright is allowed.");

	/**
	 * Private constructor, because only the static members are used.
	 */
	private ProtectionRulesSystems() {
	}

	/**
	 * Creates the file up front, before any command can run, then hooks the registration event so
	 * that "rules" is added to each dispatcher the event supplies.
	 */
	public static void register() {
		ensureRulesFile();
		CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) -> dispatcher.register(class_2170.method_9247("rules")
				.executes(ProtectionRulesSystems::showRules)));
	}

	/**
	 * A title line is sent first, then one message per file line. The command's result is the
	 * number of file lines, blank ones included and the title not counted.
	 */
	private static int showRules(CommandContext<class_2168> context) {
		List<String> lines = readRules();
		context.getSource().method_9226(() -> class_2561.method_43470("Server Rules").method_27695(class_124.field_1065, class_124.field_1067), false);
		for (String line : lines) {
			// Whitespace-only lines become empty messages, which keeps the paragraph gaps without
			// adding styling.
			if (line.isBlank()) {
				context.getSource().method_9226(() -> class_2561.method_43470(""), false);
				continue;
			}
			context.getSource().method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1080), false);
		}
		return lines.size();
	}

	/**
	 * Calling ensureRulesFile here recreates a file deleted while the server runs. If creation
	 * fails, it only logs, so readAllLines then throws and the fallback below is used.
	 */
	private static List<String> readRules() {
		try {
			ensureRulesFile();
			return Files.readAllLines(path());
		} catch (IOException exception) {
			Protectionmod.LOGGER.warn("Failed to read rules file.", exception);
			return List.of(DEFAULT_RULES.split("\\R"));
		}
	}

	/**
	 * Directories are created on every call, which does nothing when they already exist. An
	 * existing file is never overwritten, so edits are kept. Failures are logged rather than
	 * thrown, so registration still goes on.
	 */
	private static void ensureRulesFile() {
		try {
			Path path = path();
			Files.createDirectories(path.getParent());
			if (!Files.exists(path)) {
				Files.writeString(path, DEFAULT_RULES);
			}
		} catch (IOException exception) {
			Protectionmod.LOGGER.warn("Failed to create default rules file.", exception);
		}
	}

	/**
	 * The path is resolved fresh on each call rather than cached.
	 */
	private static Path path() {
		return FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("rules.txt");
	}
}
