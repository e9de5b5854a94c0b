// Stand-in for Minecraft's FireworksComponent (class_9284): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * A firework rocket's flight duration (0..255) and its explosions (carried along, not modelled).
 */
public final class class_9284 {
    private final int hostFlight;
    private final List<?> hostExplosions;

    public class_9284(int a0, List<?> a1) {
        if (a1.size() > 256) throw new IllegalArgumentException("Got " + a1.size() + " explosions, but maximum is 256");
        this.hostFlight = a0;
        this.hostExplosions = List.copyOf(a1);
    }

    public int comp_2391() { return hostFlight; }  // flightDuration

    JsonElement hostToJson() {
        JsonObject json = new JsonObject();
        json.addProperty("flight_duration", hostFlight);
        // Explosions are always written as an empty array and read back as none, so a JSON round
        // trip keeps only the flight duration, unlike the game's codec, which keeps the
        // explosions.
        json.add("explosions", new com.google.gson.JsonArray());
        return json;
    }

    static class_9284 hostFromJson(JsonElement json) {
        JsonObject o = json.getAsJsonObject();
        return new class_9284(o.has("flight_duration") ? o.get("flight_duration").getAsInt() : 0, List.of());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_9284 other && hostFlight == other.hostFlight && hostExplosions.equals(other.hostExplosions);
    }

    @Override
    public int hashCode() {
        return 31 * hostFlight + hostExplosions.hashCode();
    }
}
