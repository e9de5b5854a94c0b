/*
 * Reports every mod container the Fabric loader knows of, with its id and readable version, to
 * whoever runs /mods, under a header with the count.
 */
package com.Melrivio.Mod;

import java.util.List;

import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_124;
import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;

/**
 * /mods: lists the loaded mods, one "id version" line each, sorted by id. Open to every player
 * and to the console.
 */
public final class ProtectionModsCommand {
    private ProtectionModsCommand() {
    }

    public static void register() {
        CommandRegistrationCallback.EVENT.register((dispatcher, registryAccess, environment) ->
            dispatcher.register(class_2170.<class_2168>method_9247("mods")
                .executes(ctx -> list(ctx.getSource()))));
    }

    private static int list(class_2168 source) {
        // Sorting the whole "id version" string orders lines by id first, because the id comes
        // before the space.
        List<String> lines = FabricLoader.getInstance().getAllMods().stream()
            .map(container -> container.getMetadata().getId() + " " + container.getMetadata().getVersion().getFriendlyString())
            .sorted()
            .toList();
        source.method_9226(() -> class_2561.method_43470("Loaded mods (" + lines.size() + "):").method_27692(class_124.field_1065), false);
        for (String line : lines) {
            // Each message gets its own line variable, which is effectively final in the loop so
            // the lambda can capture it.
            source.method_9226(() -> class_2561.method_43470(line).method_27692(class_124.field_1080), false);
        }
        // The count becomes the command's result, so a command block or another command can read
        // it.
        return lines.size();
    }
}
