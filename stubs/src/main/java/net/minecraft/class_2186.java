// Stand-in for Minecraft's EntityArgumentType (class_2186): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

/**
 * A player argument: an online player's name or UUID, or @a, @p, @r, @s; for the single-player
 * form @a is refused while parsing. The players are looked up when the command asks for them.
 */
public class class_2186 implements ArgumentType<class_2300> {
    private static final SimpleCommandExceptionType HOST_TOO_MANY_PLAYERS = new SimpleCommandExceptionType(
            new LiteralMessage("Only one player is allowed, but the provided selector allows more than one"));
    private static final SimpleCommandExceptionType HOST_ONLY_PLAYERS = new SimpleCommandExceptionType(
            new LiteralMessage("Only players may be affected by this command, but the provided selector includes entities"));
    private static final SimpleCommandExceptionType HOST_PLAYER_NOT_FOUND =
            new SimpleCommandExceptionType(new LiteralMessage("No player was found"));
    private static final SimpleCommandExceptionType HOST_MISSING_SELECTOR =
            new SimpleCommandExceptionType(new LiteralMessage("Missing selector type"));
    private static final SimpleCommandExceptionType HOST_INVALID_NAME =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid name or UUID"));

    private final boolean hostSingle;

    private class_2186(boolean single) {
        this.hostSingle = single;
    }

    public static class_2186 method_9305() {  // player
        return new class_2186(true);
    }

    public static class_2186 method_9308() {  // players
        return new class_2186(false);
    }

    public static java.util.Collection<class_3222> method_9312(CommandContext<class_2168> a0, String a1) throws CommandSyntaxException {  // getPlayers
        List<class_3222> players = a0.getArgument(a1, class_2300.class).hostPlayers(a0.getSource());
        if (players.isEmpty()) {
            throw HOST_PLAYER_NOT_FOUND.create();
        }
        return players;
    }

    public static class_3222 method_9315(CommandContext<class_2168> a0, String a1) throws CommandSyntaxException {  // getPlayer
        List<class_3222> players = a0.getArgument(a1, class_2300.class).hostPlayers(a0.getSource());
        if (players.size() != 1) {
            throw HOST_PLAYER_NOT_FOUND.create();
        }
        return players.get(0);
    }

    @Override
    public class_2300 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        // Only the one letter after '@' is read, so bracketed options such as @a[limit=1] or
        // @e[type=player] are not parsed in this stub, and @a for one player or @e limited to
        // players is refused; the game's selector reader accepts both.
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            if (!reader.canRead()) {
                throw HOST_MISSING_SELECTOR.createWithContext(reader);
            }
            char kind = reader.read();
            switch (kind) {
                case 'a' -> {
                    if (hostSingle) {
                        reader.setCursor(start);
                        throw HOST_TOO_MANY_PLAYERS.createWithContext(reader);
                    }
                }
                case 'p', 'r', 's' -> {
                }
                case 'e', 'n' -> {
                    reader.setCursor(start);
                    throw HOST_ONLY_PLAYERS.createWithContext(reader);
                }
                default -> {
                    reader.setCursor(reader.getCursor() - 1);
                    throw new SimpleCommandExceptionType(new LiteralMessage("Unknown selector type '@" + kind + "'"))
                            .createWithContext(reader);
                }
            }
            return new class_2300(kind, null, null);
        }
        String name = reader.readString();
        try {
            return new class_2300((char) 0, null, UUID.fromString(name));
        } catch (IllegalArgumentException notUuid) {
            if (name.isEmpty() || name.length() > 16) {
                reader.setCursor(start);
                throw HOST_INVALID_NAME.createWithContext(reader);
            }
            return new class_2300((char) 0, name, null);
        }
    }

    // The online players' names, and the selectors when the source may use them.
    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        // A source other than the server's gets no suggestions in this stub, while the game's
        // argument also suggests player names to other command sources.
        if (!(context.getSource() instanceof class_2168 source)) {
            return Suggestions.empty();
        }
        Collection<String> candidates = new ArrayList<>();
        for (class_3222 player : source.method_9211().method_3760().method_14571()) {
            candidates.add(player.method_5477().getString());
        }
        if (source.hostPermissionLevel() >= 2) {
            candidates.addAll(hostSingle ? List.of("@p", "@r", "@s") : List.of("@a", "@p", "@r", "@s"));
        }
        return class_2172.method_9265(candidates, builder);
    }
}
