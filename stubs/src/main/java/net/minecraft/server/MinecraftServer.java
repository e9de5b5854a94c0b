// Stand-in for Minecraft's MinecraftServer: plain state, intermediary names only.
package net.minecraft.server;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.*;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.Consumer;

/**
 * The server: three worlds (overworld, nether, end), the command manager, the player manager,
 * the scoreboard and the tick counter. It runs on one thread; hostTick is one server tick.
 *
 * Tasks given to execute run at once, unless the server is already running a task (a player's
 * packet, such as a command or a click); then they wait until that work is done, as on the
 * server.
 */
public class MinecraftServer implements Executor {
    /** Every line the console or a player receives goes through here. */
    public static Consumer<String> hostOutput = System.out::println;

    private final Map<class_5321<class_1937>, class_3218> hostWorlds = new LinkedHashMap<>();
    private final class_2170 hostCommandManager = new class_2170();
    private final class_3324 hostPlayerManager = new class_3324(this);
    private final class_2995 hostScoreboard = new class_2995();
    private final class_1863 hostRecipeManager = new class_1863();
    private final class_5455.class_6890 hostRegistries = new class_5455.class_6890() {
    };
    private final Queue<Runnable> hostTasks = new ArrayDeque<>();
    private final List<class_3222> hostDisconnecting = new ArrayList<>();
    private int hostRunningTasks;
    private int hostTicks;

    @SuppressWarnings("unchecked")
    public MinecraftServer() {
        for (class_5321<class_1937> key : new class_5321[] {class_1937.field_25179, class_1937.field_25180, class_1937.field_25181}) {
            hostWorlds.put(key, new class_3218(this, key));
        }
    }

    public class_2170 method_3734() {  // getCommandManager
        return hostCommandManager;
    }

    public Iterable<class_3218> method_3738() {  // getWorlds
        return Collections.unmodifiableCollection(hostWorlds.values());
    }

    // The console's own source, at operator level 4.
    public class_2168 method_3739() {  // getCommandSource
        return new class_2168(this, null, 4, "Server");
    }

    public class_3324 method_3760() {  // getPlayerManager
        return hostPlayerManager;
    }

    public class_1863 method_3772() {  // getRecipeManager
        return hostRecipeManager;
    }

    public int method_3780() {  // getTicks
        return hostTicks;
    }

    public class_2995 method_3845() {  // getScoreboard
        return hostScoreboard;
    }

    public class_3218 method_3847(class_5321<class_1937> a0) {  // getWorld
        return hostWorlds.get(a0);
    }

    public class_3218 method_30002() {  // getOverworld
        return hostWorlds.get(class_1937.field_25179);
    }

    public class_5455.class_6890 method_30611() {  // getRegistryManager
        return hostRegistries;
    }

    public int method_3788() {  // getCurrentPlayerCount
        return hostPlayerManager.method_14571().size();
    }

    public void method_43496(class_2561 a0) {  // sendMessage
        // The real server only writes the text to its log; this stub hands it to hostOutput with a
        // "[console] " prefix instead.
        hostOutput.accept("[console] " + a0.getString());
    }

    @Override
    public void execute(Runnable task) {
        if (hostRunningTasks > 0) {
            hostTasks.add(task);
        } else {
            task.run();
        }
    }

    /**
     * One server tick: START_SERVER_TICK, the tick counter goes up, each world ticks and fires
     * END_WORLD_TICK, then END_SERVER_TICK; then the tasks and disconnects left waiting are done.
     */
    public void hostTick() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        hostTicks++;
        for (class_3218 world : new ArrayList<>(hostWorlds.values())) {
            world.hostTick();
            ServerTickEvents.END_WORLD_TICK.invoker().onEndTick(world);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
        hostRunTasks();
    }

    /**
     * Runs one command line (without the leading slash) as the source, the way a player's chat
     * command or a console line is handled: as a task, after which the tasks it queued run.
     * Errors go to the source in red. Returns the command's result, 0 when it failed.
     */
    public int hostRun(class_2168 source, String command) {
        int[] result = new int[1];
        hostRunTask(() -> result[0] = hostCommandManager.hostExecute(source, command));
        return result[0];
    }

    /**
     * Does one of a player's actions (a packet: a click, a use, an attack) as the server does:
     * as a task, so that what it hands to execute waits until it is done; then runs the waiting
     * tasks.
     */
    public void hostRunTask(Runnable action) {
        hostRunningTasks++;
        try {
            action.run();
        } finally {
            hostRunningTasks--;
        }
        hostRunTasks();
    }

    // A closed connection: the player leaves once the current action or tick is done.
    public void hostDisconnectLater(class_3222 player) {
        if (!hostDisconnecting.contains(player)) {
            hostDisconnecting.add(player);
        }
    }

    // Runs waiting tasks, including those they queue, then lets disconnected players go.
    private void hostRunTasks() {
        if (hostRunningTasks > 0) {
            return;
        }
        Runnable task;
        while ((task = hostTasks.poll()) != null) {
            hostRunningTasks++;
            try {
                task.run();
            } catch (RuntimeException e) {
                System.err.println("Error executing task");
                e.printStackTrace();
            } finally {
                hostRunningTasks--;
            }
        }
        while (!hostDisconnecting.isEmpty()) {
            hostPlayerManager.hostLeave(hostDisconnecting.remove(0));
        }
    }
}
