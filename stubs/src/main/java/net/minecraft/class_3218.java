// Stand-in for Minecraft's ServerWorld (class_3218): plain state, intermediary names only.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public class class_3218 extends class_1937 {
    public class_3218(MinecraftServer server, class_5321<class_1937> key) {
        super(server, key);
    }

    public List<class_3222> method_18766(Predicate<? super class_3222> a0) {  // getPlayers
        List<class_3222> players = new ArrayList<>();
        for (class_3222 player : method_18456()) {
            if (a0.test(player)) players.add(player);
        }
        return players;
    }

    public Iterable<class_1297> method_27909() {  // iterateEntities
        return hostAllEntities();
    }

    // Clear weather for a0 ticks, or rain (and thunder) for a1 ticks.
    public void method_27910(int a0, int a1, boolean a2, boolean a3) {  // setWeather
        // One counter serves all weather here and thunder needs rain; Minecraft's ServerWorld
        // keeps separate clear, rain and thunder timers.
        hostRaining = a2;
        hostThundering = a2 && a3;
        hostWeatherTicks = a2 ? a1 : a0;
        hostEvent("weather " + (hostThundering ? "thunder" : hostRaining ? "rain" : "clear") + " for " + hostWeatherTicks + " ticks");
    }

    // The particles go to the players within 32 blocks; returns how many got them.
    public int method_65096(class_2394 a0, double a1, double a2, double a3, int a4, double a5, double a6, double a7, double a8) {  // spawnParticles
        int players = 0;
        for (class_3222 player : method_18456()) {
            double dx = player.method_23317() - a1, dy = player.method_23318() - a2, dz = player.method_23321() - a3;
            if (dx * dx + dy * dy + dz * dz <= 32.0 * 32.0) players++;
        }
        hostEvent("particles " + a0 + " x" + a4 + " at " + String.format(java.util.Locale.ROOT, "%.2f, %.2f, %.2f", a1, a2, a3));
        return players;
    }

    /**
     * One world tick: time and the time of day go on, the weather runs out, and every entity of
     * the world (players included) ticks once.
     */
    public void hostTick() {
        hostTime++;
        hostTimeOfDay++;
        if (hostWeatherTicks > 0 && --hostWeatherTicks == 0) {
            hostRaining = false;
            hostThundering = false;
        }
        for (class_1297 entity : hostAllEntities()) {
            if (entity.method_73183() == this && !entity.hostIsRemoved()) {
                entity.method_5773();
            }
        }
    }
}
