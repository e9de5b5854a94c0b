// Stand-in for the dedicated server's launcher and console: loads the mod from fabric.mod.json and reads console lines.
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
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
 * host's own commands ({@code ban}, {@code pardon}) and then the mods' through
 * {@link CommandRegistrationCallback}, fires the lifecycle events, then turns console lines into the
 * host's own actions. Every message the console or a player receives is printed.
 */
public final class Main {
    // What a client that has not joined yet will name itself, by player name (see the brand line).
    private static final java.util.Map<String, String> CLIENTS = new java.util.HashMap<>();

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
        registerHostCommands(server.method_3734().method_9235());
        // The separate bot mod's command (a stand-in), as if that mod were installed next to this one.
        HostVexbot.hostRegister(server.method_3734().method_9235());
        CommandRegistrationCallback.EVENT.invoker().register(server.method_3734().method_9235(),
                class_2170.method_46732(server.method_30611()), class_2170.class_5364.field_25419);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        return server;
    }

    /**
     * The host's own commands that the mod runs, registered before the mods' as the host does:
     * {@code ban <name> [reason]} and {@code pardon <name>} (operators only) keep the player
     * manager's ban list.
     */
    private static void registerHostCommands(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("ban")
                .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .executes(ctx -> ban(ctx.getSource(), StringArgumentType.getString(ctx, "targets"), "Banned by an operator."))
                        .then(class_2170.method_9244("reason", StringArgumentType.greedyString())
                                .executes(ctx -> ban(ctx.getSource(), StringArgumentType.getString(ctx, "targets"),
                                        StringArgumentType.getString(ctx, "reason"))))));
        dispatcher.register(class_2170.method_9247("pardon")
                .requires(s -> s.method_75037().hasPermission(new class_12087.class_12089(class_12094.field_63199)))
                .then(class_2170.method_9244("targets", StringArgumentType.word())
                        .executes(ctx -> {
                            String name = StringArgumentType.getString(ctx, "targets");
                            if (!ctx.getSource().method_9211().method_3760().hostPardon(name)) {
                                throw new SimpleCommandExceptionType(new LiteralMessage("Nothing changed. The player isn't banned")).create();
                            }
                            ctx.getSource().method_9226(() -> class_2561.method_43470("Unbanned " + name), true);
                            return 1;
                        })));
    }

    private static int ban(class_2168 source, String name, String reason) throws CommandSyntaxException {
        if (!source.method_9211().method_3760().hostBan(name, reason)) {
            throw new SimpleCommandExceptionType(new LiteralMessage("Nothing changed. The player is already banned")).create();
        }
        source.method_9226(() -> class_2561.method_43470("Banned " + name + ": " + reason), true);
        return 1;
    }

    /** Fires the stopping event, then disconnects every player, as the host does when it shuts down. */
    public static void stop(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server);
        for (class_3222 player : new java.util.ArrayList<>(server.method_3760().method_14571())) {
            server.method_3760().hostLeave(player);
        }
    }

    /**
     * Carries out one console line; returns false on {@code stop}. The lines are the host's own actions:
     * {@code join NAME}, {@code leave NAME}, {@code op NAME}, {@code NAME /command}, {@code /command},
     * {@code tick [N]}, {@code give NAME ITEM [COUNT]}, {@code look NAME}, {@code click NAME SLOT [BUTTON]},
     * {@code close NAME} (the player closes the open screen), {@code inv NAME} (the player's inventory, slot by slot),
     * {@code sidebar} (the scoreboard sidebar every player sees),
     * {@code use NAME} (the held item: a shield is raised, a fishing rod casts or reels in), {@code attack NAME TARGET}
     * (a player, or the nearest entity of that name, {@code _} for a space), {@code hurt NAME AMOUNT [ATTACKER]},
     * {@code tp NAME X Y Z [WORLD]}, {@code chat NAME text}, {@code setblock X Y Z BLOCK [WORLD]} (as the host's
     * /setblock), {@code useblock NAME X Y Z} (the player right-clicks the top of that block; a held end crystal is set on
     * obsidian or bedrock),
     * {@code ping NAME MS} (the player's connection latency), {@code brand NAME CLIENT} (the client the player
     * connects with names itself so, before or after the join), {@code break NAME X Y Z} (the player breaks that
     * block), {@code block X Y Z [WORLD]} (prints the block there), {@code summon TYPE X Y Z [WORLD]},
     * {@code entities [WORLD]} (prints every entity: where it is, its health, head item and effects), {@code respawn NAME} (a dead player
     * presses Respawn), {@code stop}.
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
                    String client = CLIENTS.remove(w[1]);
                    if (client != null) player.field_13987.hostSetClientName(client);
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
                case "close": {
                    class_3222 player = player(server, w[1]);
                    server.hostRunTask(player::method_7346);
                    return true;
                }
                case "inv": {
                    class_3222 player = player(server, w[1]);
                    StringBuilder text = new StringBuilder(w[1] + " inventory");
                    for (int i = 0; i < player.method_31548().method_5439(); i++) {
                        class_1799 stack = player.method_31548().method_5438(i);
                        if (!stack.method_7960()) text.append('\n').append(i).append(": ").append(stack.hostDescribe());
                    }
                    say(server, text.toString());
                    return true;
                }
                case "sidebar": {
                    java.util.List<String> lines = new java.util.ArrayList<>(server.method_3845().hostSidebar());
                    lines.add(0, "Sidebar");
                    say(server, String.join("\n", lines));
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
                        // A fishing rod casts its bobber, or reels in the one it has out.
                        if (result == class_1269.field_5811 && player.method_6047().method_31574(class_1802.field_8378)) {
                            if (player.field_7513 != null) player.field_7513.method_31472();
                            else player.method_51469().method_8649(new class_1536(player, player.method_51469()));
                        }
                    });
                    return true;
                }
                case "attack": {
                    class_3222 player = player(server, w[1]);
                    class_3218 world = player.method_51469();
                    // TARGET is a player, or else the nearest entity of that name (as "entities" prints it,
                    // spaces written as underscores).
                    class_1297 target = server.method_3760().method_14566(w[2]);
                    if (target == null) {
                        double best = Double.MAX_VALUE;
                        for (class_1297 each : world.method_8333(player, player.method_5829().method_1014(64.0), e -> e.method_5477().getString().replace(' ', '_').equalsIgnoreCase(w[2]))) {
                            if (each.method_5858(player) < best) {
                                best = each.method_5858(player);
                                target = each;
                            }
                        }
                    }
                    if (target == null) throw new IllegalArgumentException("No entity named " + w[2]);
                    class_1297 attacked = target;
                    server.hostRunTask(() -> {
                        class_1269 result = net.fabricmc.fabric.api.event.player.AttackEntityCallback.EVENT.invoker()
                                .interact(player, world, class_1268.field_5808, attacked, null);
                        if (result == class_1269.field_5811) player.hostAttack(attacked);
                    });
                    if (target instanceof class_1309 living) say(server, w[2] + " health " + living.method_6032());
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
                case "setblock": {
                    class_3218 world = server.method_30002();
                    if (w.length > 5) {
                        for (class_3218 each : server.method_3738()) {
                            if (each.method_27983().method_29177().toString().endsWith(w[5])) world = each;
                        }
                    }
                    class_2338 pos = new class_2338(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                    world.method_8501(pos, class_7923.field_41175.method_63535(class_2960.method_60654(w[4])).method_9564());
                    say(server, "Placed " + w[4] + " at " + w[1] + " " + w[2] + " " + w[3]);
                    return true;
                }
                case "useblock": {
                    class_3222 player = player(server, w[1]);
                    class_2338 pos = new class_2338(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    class_3965 hit = new class_3965(new class_243(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5),
                            class_2350.field_11036, pos, false);
                    server.hostRunTask(() -> {
                        class_1269 result = net.fabricmc.fabric.api.event.player.UseBlockCallback.EVENT.invoker()
                                .interact(player, player.method_51469(), class_1268.field_5808, hit);
                        // The held item's own use on the block when nothing took it: an end crystal is set on obsidian or bedrock.
                        class_1799 held = player.method_6047();
                        String block = String.valueOf(class_7923.field_41175.method_10221(player.method_51469().method_8320(pos).method_26204()));
                        if (result == class_1269.field_5811 && held.method_31574(class_1802.field_8301)
                                && (block.equals("minecraft:obsidian") || block.equals("minecraft:bedrock"))
                                && player.method_51469().method_8320(pos.method_10084()).method_26215()) {
                            class_1297 crystal = class_1299.hostGet("end_crystal").method_5883(player.method_51469(), null);
                            crystal.method_5808(pos.method_10263() + 0.5, pos.method_10264() + 1.0, pos.method_10260() + 0.5, 0.0F, 0.0F);
                            player.method_51469().method_8649(crystal);
                            held.method_7934(1);
                        }
                    });
                    return true;
                }
                case "brand": {
                    // The client names itself when it connects; before a join it is kept for that join.
                    String client = line.substring(line.indexOf(w[1]) + w[1].length()).strip();
                    class_3222 online = server.method_3760().method_14566(w[1]);
                    if (online != null) online.field_13987.hostSetClientName(client);
                    else CLIENTS.put(w[1], client);
                    return true;
                }
                case "break": {
                    class_3222 player = player(server, w[1]);
                    class_3218 world = player.method_51469();
                    class_2338 pos = new class_2338(Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                    server.hostRunTask(() -> {
                        class_2680 state = world.method_8320(pos);
                        class_2586 blockEntity = world.method_8321(pos);
                        if (!net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.BEFORE.invoker()
                                .beforeBlockBreak(world, player, pos, state, blockEntity)) return;
                        world.method_8501(pos, class_2246.field_10124.method_9564());
                        net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents.AFTER.invoker()
                                .afterBlockBreak(world, player, pos, state, blockEntity);
                        say(server, w[1] + " broke " + state + " at " + w[2] + " " + w[3] + " " + w[4]);
                    });
                    return true;
                }
                case "block": {
                    class_3218 world = world(server, w.length > 4 ? w[4] : null);
                    say(server, w[1] + " " + w[2] + " " + w[3] + ": " + world.method_8320(new class_2338(Integer.parseInt(w[1]),
                            Integer.parseInt(w[2]), Integer.parseInt(w[3]))));
                    return true;
                }
                case "summon": {
                    class_3218 world = world(server, w.length > 5 ? w[5] : null);
                    class_1297 entity = class_1299.hostGet(w[1]).method_5883(world, class_3730.field_16462);
                    entity.method_5808(Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]), 0, 0);
                    server.hostRunTask(() -> world.method_8649(entity));
                    say(server, "Summoned " + w[1]);
                    return true;
                }
                case "entities": {
                    class_3218 world = world(server, w.length > 1 ? w[1] : null);
                    for (class_1297 entity : world.method_8333(null, new class_238(-3.0E7, -3.0E7, -3.0E7, 3.0E7, 3.0E7, 3.0E7),
                            entity -> true)) {
                        StringBuilder text = new StringBuilder(entity.method_5477().getString())
                                .append(String.format(java.util.Locale.ROOT, " at %.1f %.1f %.1f", entity.method_23317(), entity.method_23318(), entity.method_23321()));
                        if (entity instanceof class_1309 living) {
                            text.append(" health ").append(living.method_6032()).append('/').append(living.method_6063());
                            if (!living.method_6118(class_1304.field_6169).method_7960()) text.append(" head ").append(living.method_6118(class_1304.field_6169));
                            for (class_1293 effect : living.method_6026()) text.append(" [").append(effect).append(']');
                        }
                        if (entity instanceof class_1308 mob && mob.method_5987()) text.append(" no-ai");
                        say(server, text.toString());
                    }
                    return true;
                }
                case "respawn": {
                    class_3222 player = player(server, w[1]);
                    if (player.hostIsDead()) server.hostRunTask(() -> player.hostRespawn(false));
                    return true;
                }
                case "ping":
                    // The latency the connection measures from keep-alives.
                    player(server, w[1]).field_13987.hostSetLatency(Integer.parseInt(w[2]));
                    return true;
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

    // The world whose id ends with the given name (the overworld when none is given).
    private static class_3218 world(MinecraftServer server, String name) {
        class_3218 world = server.method_30002();
        for (class_3218 each : server.method_3738()) {
            if (name != null && each.method_27983().method_29177().toString().endsWith(name)) world = each;
        }
        return world;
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
