/*
 * Keeps one nickname per player UUID in a static map that is filled from nicknames.json when the
 * server starts, written back after every change and again when the server stops. The /nick and
 * /nickname commands both pass their greedy argument to setNick. setNick either removes the entry
 * or stores a name cut to 16 characters and applies it to the player as styled text. The join
 * listener reapplies a stored name each time the player connects, and getNick exposes the map to
 * other code by UUID.
 */
package com.Melrivio.Mod;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

/**
 * /nick and /nickname &lt;name&gt;: stores a display name per player, applies it as the
 * player's custom name and reapplies it on join. "off", "clear" or "reset" removes it.
 */
public final class ProtectionNicknameSystems {
	private ProtectionNicknameSystems() {
	}

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	/**
	 * Values are the name as stored after truncation. The JSON form uses UUID strings as keys, so
	 * load and save convert in each direction.
	 */
	private static final Map<UUID, String> NICKS = new HashMap<>();
	private static Path path;

	private static boolean enabled = true;

	public static void register() {
		// path is only set here, so load and save depend on register having run first.
		path = FabricLoader.getInstance().getConfigDir().resolve("protection").resolve("nicknames.json");
		ServerLifecycleEvents.SERVER_STARTED.register(server -> load());
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			String n = NICKS.get(handler.field_14140.method_5667());
			// A missing or blank entry leaves the joining player's name untouched.
			if (n != null && !n.isBlank()) {
				handler.field_14140.method_5665(class_2561.method_43470(n).method_27692(class_124.field_1075));
				handler.field_14140.method_5880(true);
			}
		});
		ServerLifecycleEvents.SERVER_STOPPING.register(server -> save());
		CommandRegistrationCallback.EVENT.register((dispatcher, access, env) -> {
			dispatcher.register(class_2170.method_9247("nick")
					.requires(s -> s.method_43737())
					.then(class_2170.method_9244("name", StringArgumentType.greedyString())
							.executes(ctx -> setNick(ctx.getSource().method_9207(),
									StringArgumentType.getString(ctx, "name")))));
			// Both literals share the same requirement and handler, so /nickname behaves exactly
			// like /nick.
			dispatcher.register(class_2170.method_9247("nickname")
					.requires(s -> s.method_43737())
					.then(class_2170.method_9244("name", StringArgumentType.greedyString())
							.executes(ctx -> setNick(ctx.getSource().method_9207(),
									StringArgumentType.getString(ctx, "name")))));
		});
	}

	/**
	 * Returns 1 when the nickname is cleared or set and 0 when the feature is switched off, and
	 * that value becomes the command result.
	 */
	private static int setNick(class_3222 player, String name) {
		if (!enabled) {
			return 0;
		}
		// The clear words match case-insensitively, so "OFF" or "Reset" also clear, and a nickname
		// equal to one of them can never be stored.
		if (name.equalsIgnoreCase("off") || name.equalsIgnoreCase("clear") || name.equalsIgnoreCase("reset")) {
			NICKS.remove(player.method_5667());
			player.method_5665(null);
			player.method_5880(false);
			save();
			player.method_7353(class_2561.method_43470("Nickname cleared.").method_27692(class_124.field_1054), false);
			return 1;
		}
		// Longer input keeps only its first 16 characters; for example, a 20-character name keeps
		// characters 0 to 15. Cutting before the put keeps the file, the applied text and the
		// confirmation message in agreement.
		if (name.length() > 16) {
			name = name.substring(0, 16);
		}
		NICKS.put(player.method_5667(), name);
		class_2561 nickText = class_2561.method_43470(name).method_27692(class_124.field_1075);
		player.method_5665(nickText);
		player.method_5880(true);
		// Saving on every change keeps the file current even if the stopping hook never runs.
		save();
		player.method_7353(class_2561.method_43470("Nickname set to " + name).method_27692(class_124.field_1060), false);
		return 1;
	}

	public static String getNick(UUID uuid) {
		return NICKS.get(uuid);
	}

	private static void load() {
		try {
			if (!Files.exists(path)) {
				return;
			}
			try (Reader r = Files.newBufferedReader(path)) {
				State s = GSON.fromJson(r, State.class);
				// A file without a nicks object leaves the in-memory map as it was instead of
				// emptying it.
				if (s != null && s.nicks != null) {
					NICKS.clear();
					s.nicks.forEach((k, v) -> NICKS.put(UUID.fromString(k), v));
				}
			}
		} catch (Exception e) {
			Protectionmod.LOGGER.warn("Failed to load nicknames.", e);
		}
	}

	private static void save() {
		try {
			Files.createDirectories(path.getParent());
			State s = new State();
			s.nicks = new HashMap<>();
			// UUIDs become strings because JSON object keys are strings; load reverses this with
			// UUID.fromString.
			NICKS.forEach((k, v) -> s.nicks.put(k.toString(), v));
			try (Writer w = Files.newBufferedWriter(path)) {
				GSON.toJson(s, w);
			}
		} catch (Exception e) {
			Protectionmod.LOGGER.warn("Failed to save nicknames.", e);
		}
	}

	private static final class State {
		Map<String, String> nicks = new HashMap<>();
	}
}
