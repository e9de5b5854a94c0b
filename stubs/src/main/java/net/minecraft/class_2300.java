// Stand-in for Minecraft's EntitySelector (class_2300): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * A parsed player argument: a name, a UUID or one of @a, @p, @r, @s. It is resolved against the
 * online players when the command runs.
 */
public final class class_2300 {
    private static final SimpleCommandExceptionType HOST_NOT_ALLOWED =
            new SimpleCommandExceptionType(new LiteralMessage("Selector not allowed"));
    private static final Random HOST_RANDOM = new Random();

    // The selector letter ('a', 'p', 'r', 's'), or 0 for a name or UUID.
    private final char hostKind;
    private final String hostName;
    private final UUID hostUuid;

    class_2300(char kind, String name, UUID uuid) {
        this.hostKind = kind;
        this.hostName = name;
        this.hostUuid = uuid;
    }

    // The players this selector stands for, as the source sees them; selectors need operator
    // level 2, as on the server.
    List<class_3222> hostPlayers(class_2168 source) throws CommandSyntaxException {
        if (hostKind != 0 && source.hostPermissionLevel() < 2) {
            throw HOST_NOT_ALLOWED.create();
        }
        class_3324 manager = source.method_9211().method_3760();
        List<class_3222> result = new ArrayList<>();
        switch (hostKind) {
            case 0 -> {
                class_3222 player = hostUuid != null ? manager.method_14602(hostUuid) : manager.method_14566(hostName);
                if (player != null) {
                    result.add(player);
                }
            }
            case 's' -> {
                if (source.method_9228() instanceof class_3222 player) {
                    result.add(player);
                }
            }
            case 'a' -> result.addAll(manager.method_14571());
            case 'p' -> {
                class_243 pos = source.method_9222();
                manager.method_14571().stream()
                        .min(Comparator.comparingDouble(player -> hostSquaredDistance(player, pos)))
                        .ifPresent(result::add);
            }
            case 'r' -> {
                List<class_3222> players = manager.method_14571();
                if (!players.isEmpty()) {
                    result.add(players.get(HOST_RANDOM.nextInt(players.size())));
                }
            }
            default -> throw new IllegalStateException("Unknown selector @" + hostKind);
        }
        return result;
    }

    private static double hostSquaredDistance(class_3222 player, class_243 pos) {
        double dx = player.method_23317() - pos.field_1352;
        double dy = player.method_23318() - pos.field_1351;
        double dz = player.method_23321() - pos.field_1350;
        return dx * dx + dy * dy + dz * dz;
    }
}
