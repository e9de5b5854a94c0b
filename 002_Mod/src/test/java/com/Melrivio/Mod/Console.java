package com.Melrivio.Mod;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_3222;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

/**
 * Boots the program as the stand-in console does (same start code, a temporary config directory)
 * and drives it with console lines, collecting what the console and the players receive.
 * Each test class runs in its own JVM (see the surefire settings), since the mod keeps static state.
 */
final class Console {
	final Path configDir;
	final MinecraftServer server;
	private final List<String> out = new ArrayList<>();

	Console() throws Exception {
		configDir = Files.createTempDirectory("protection-test");
		MinecraftServer.hostOutput = out::add;
		server = Main.boot(configDir);
	}

	/** Runs console lines and returns every line printed while they ran. */
	List<String> run(String... lines) {
		int from = out.size();
		for (String line : lines) Main.handle(server, line);
		return new ArrayList<>(out.subList(from, out.size()));
	}

	/** Runs console lines and returns what was printed, joined by newlines. */
	String text(String... lines) {
		return String.join("\n", run(lines));
	}

	/** The online player of that name, or null. */
	class_3222 player(String name) {
		return server.method_3760().method_14566(name);
	}

	/** The host's stop and start events, as a restart fires them: the mod saves its files and loads them again. */
	void restart() {
		ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
		ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
	}

	Path file(String name) {
		return configDir.resolve("protection").resolve(name);
	}
}
