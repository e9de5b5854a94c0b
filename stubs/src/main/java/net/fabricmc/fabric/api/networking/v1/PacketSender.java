// Stand-in for Fabric API's packet sender (net.fabricmc.fabric.api.networking.v1.PacketSender).
package net.fabricmc.fabric.api.networking.v1;

/**
 * Sends packets to the joining player's client. The mod sends none, so the stand-in has no
 * members; the host passes one with every {@link ServerPlayConnectionEvents#JOIN}.
 */
public interface PacketSender {
}
