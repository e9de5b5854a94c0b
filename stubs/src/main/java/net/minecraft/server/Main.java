// Stand-in for the dedicated server's launcher and console: loads the mod from fabric.mod.json and reads console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.fabricmc.api.DedicatedServerModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Enumeration;

/**
 * Does the host's part and no more: reads each {@code fabric.mod.json} on the class path, creates its
 * {@code server} entrypoints and calls {@code onInitializeServer()}, creates the server, registers the
 * commands through {@link CommandRegistrationCallback}, fires the lifecycle events, then turns console
 * lines into the host's own actions. Every message the console or a player receives is printed.
 */
public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        Path configDir = Path.of(args.length > 0 ? args[0] : System.getProperty("protection.configDir", "run/config"));
        MinecraftServer server = boot(configDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (!handle(server, line)) break;
        }
        stop(server);
    }

    /** Loads the mods, creates the server and builds the command tree, as the host does at start. */
    public static MinecraftServer boot(Path configDir) throws Exception {
        FabricLoader.getInstance().setConfigDir(configDir);
        FabricLoader.getInstance().addMod("minecraft", "1.21.11", "Minecraft");
        FabricLoader.getInstance().addMod("java", System.getProperty("java.specification.version"), "Java");
        Enumeration<URL> metas = Main.class.getClassLoader().getResources("fabric.mod.json");
        java.util.List<DedicatedServerModInitializer> entrypoints = new java.util.ArrayList<>();
        while (metas.hasMoreElements()) {
            JsonObject meta;
            try (Reader r = new InputStreamReader(metas.nextElement().openStream(), StandardCharsets.UTF_8)) {
                meta = JsonParser.parseReader(r).getAsJsonObject();
            }
            FabricLoader.getInstance().addMod(meta.get("id").getAsString(), meta.get("version").getAsString(),
                    meta.has("name") ? meta.get("name").getAsString() : null);
            JsonObject points = meta.has("entrypoints") ? meta.getAsJsonObject("entrypoints") : new JsonObject();
            if (points.has("server")) {
                for (JsonElement e : points.getAsJsonArray("server")) {
                    Class<?> type = Class.forName(e.getAsString());
                    entrypoints.add((DedicatedServerModInitializer) type.getDeclaredConstructor().newInstance());
                }
            }
        }
        for (DedicatedServerModInitializer entrypoint : entrypoints) entrypoint.onInitializeServer();
        MinecraftServer server = new MinecraftServer();
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(),
                class_2170.method_46732(server.method_30611()), class_2170.class_5364.field_25419);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /** Fires the stopping event, as the host does when it shuts down. */
    public static void stop(MinecraftServer server) {
        for (class_3222 player : new java.util.ArrayList<>(server.method_3760().method_14571())) {
            server.method_3760().hostLeave(player);
        }
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
    }

    /**
     * Carries out one console line; returns false on {@code stop}. The lines are the host's own actions:
     * {@code join NAME}, {@code leave NAME}, {@code op NAME}, {@code NAME /command}, {@code /command},
     * {@code tick [N]}, {@code give NAME ITEM [COUNT]}, {@code look NAME}, {@code click NAME SLOT [BUTTON]},
     * {@code use NAME}, {@code attack NAME TARGET}, {@code hurt NAME AMOUNT [ATTACKER]},
     * {@code tp NAME X Y Z [WORLD]}, {@code chat NAME text}, {@code stop}.
     */
    public static boolean handle(MinecraftServer server, String line) {
        line = line.strip();
        if (line.isEmpty() || line.startsWith("#")) return true;
        String[] w = line.split("\\s+");
        try {
            if (line.startsWith("/")) {
                server.hostRun(server.method_3739(), line.substring(1));
                return true;
            }
            switch (w[0]) {
                case "stop":
                    return false;
                case "join": {
                    class_3222 player = new class_3222(server, server.method_30002(), w[1]);
                    server.hostRunTask(() -> server.method_3760().hostJoin(player));
                    return true;
                }
                case "leave":
                    class_3222 leaving = player(server, w[1]);
                    server.hostRunTask(() -> server.method_3760().hostLeave(leaving));
                    return true;
                case "op":
                    server.method_3760().hostOp(player(server, w[1]).method_5667());
                    say(server, "Made " + w[1] + " a server operator");
                    return true;
                case "tick": {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) server.hostTick();
                    return true;
                }
                case "give": {
                    class_3222 player = player(server, w[1]);
                    class_1792 item = class_7923.field_41178.method_63535(class_2960.method_60654(w[2]));
                    class_1799 stack = new class_1799(item, w.length > 3 ? Integer.parseInt(w[3]) : 1);
                    player.method_7270(stack);
                    say(server, "Gave " + w[1] + " " + w[2]);
                    return true;
                }
                case "look": {
                    class_3222 player = player(server, w[1]);
                    if (player.field_7512 == null) {
                        say(server, w[1] + " has no screen open");
                    } else {
                        say(server, player.hostScreenTitle().getString() + "\n" + player.field_7512.hostDescribe());
                    }
                    return true;
                }
                case "click": {
                    class_3222 player = player(server, w[1]);
                    int button = w.length > 3 ? Integer.parseInt(w[3]) : 0;
                    server.hostRunTask(() -> player.field_7512.method_7593(Integer.parseInt(w[2]), button, class_1713.field_7790, player));
                    return true;
                }
                case "use": {
                    class_3222 player = player(server, w[1]);
                    server.hostRunTask(() -> {
                        class_1269 result = net.fabricmc.fabric.api.event.player.UseItemCallback.EVENT.invoker()
                                .interact(player, player.method_51469(), class_1268.field_5808);
                        // An item that blocks attacks (a shield) is raised when nothing took the use.
                        if (result == class_1269.field_5811 && player.method_6047().method_57826(class_9334.field_56396)) {
                            player.method_6019(class_1268.field_5808);
                        }
                    });
                    return true;
                }
                case "attack": {
                    class_3222 player = player(server, w[1]);
                    class_3222 target = player(server, w[2]);
                    class_3218 world = player.method_51469();
                    server.hostRunTask(() -> {
                        class_1269 result = net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker()
                                .interact(player, world, class_1268.field_5808, target, null);
                        if (result == class_1269.field_5811) player.hostAttack(target);
                    });
                    say(server, w[2] + " health " + target.method_6032());
                    return true;
                }
                case "hurt": {
                    class_3222 player = player(server, w[1]);
                    class_3218 world = player.method_51469();
                    class_1282 source = w.length > 3
                            ? world.method_48963().method_48802(player(server, w[3]))
                            : world.method_48963().method_48830();
                    server.hostRunTask(() -> player.method_64397(world, source, Float.parseFloat(w[2])));
                    say(server, w[1] + " health " + player.method_6032());
                    return true;
                }
                case "tp": {
                    class_3222 player = player(server, w[1]);
                    class_3218 world = server.method_30002();
                    if (w.length > 5) {
                        for (class_3218 each : server.method_3738()) {
                            if (each.method_27983().method_29177().toString().endsWith(w[5])) world = each;
                        }
                    }
                    player.method_48105(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                            java.util.Set.of(), player.method_36454(), player.method_36455(), true);
                    return true;
                }
                case "chat": {
                    class_3222 player = player(server, w[1]);
                    String text = line.substring(line.indexOf(w[1]) + w[1].length()).strip();
                    server.method_3760().method_43514(class_2561.method_43470("<" + w[1] + "> " + text), false);
                    return true;
                }
                default:
                    if (w.length > 1 && w[1].startsWith("/")) {
                        class_3222 player = player(server, w[0]);
                        server.hostRun(player.method_64396(), line.substring(line.indexOf('/') + 1));
                        return true;
                    }
                    say(server, "Unknown console line: " + line);
                    return true;
            }
        } catch (RuntimeException e) {
            say(server, "Console line failed: " + e);
            return true;
        }
    }

    private static class_3222 player(MinecraftServer server, String name) {
        class_3222 player = server.method_3760().method_14566(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name);
        return player;
    }

    private static void say(MinecraftServer server, String text) {
        MinecraftServer.hostOutput.accept(text);
    }
}
