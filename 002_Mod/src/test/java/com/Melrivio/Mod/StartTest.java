/*
 * Boots a fresh console and checks that it writes config.json in its config directory and that
 * /protection version and /mods both report the VERSION constant.
 */
package com.Melrivio.Mod;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class StartTest {
	@Test
	void bootsFromMetadataAndAnswersVersionAndMods() throws Exception {
		Console console = new Console();
		assertTrue(Files.exists(console.file("config.json")), "config written under the config directory");
		String out = console.text("join Alice", "Alice /protection version", "Alice /mods");
		assertTrue(out.contains("[to Alice] Protection Overhaul v" + Protectionmod.VERSION + " (server-side)"), out);
		assertTrue(out.contains("[to Alice] protection " + Protectionmod.VERSION), out);
	}
}
