// Stand-in for Minecraft's IdentifierArgumentType (class_2232): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/** An identifier argument, "namespace:path" or a bare path in the minecraft namespace. */
public class class_2232 implements ArgumentType<class_2960> {
    private static final SimpleCommandExceptionType HOST_INVALID =
            new SimpleCommandExceptionType(new LiteralMessage("Invalid ID"));

    public static class_2232 method_9441() {  // identifier
        return new class_2232();
    }

    public static class_2960 method_9443(CommandContext<class_2168> a0, String a1) {  // getIdentifier
        return a0.getArgument(a1, class_2960.class);
    }

    // Reads the characters an identifier may hold, then checks the namespace and path.
    @Override
    public class_2960 parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && hostIsIdChar(reader.peek())) {
            reader.skip();
        }
        class_2960 id = class_2960.method_12829(reader.getString().substring(start, reader.getCursor()));
        if (id == null) {
            reader.setCursor(start);
            throw HOST_INVALID.createWithContext(reader);
        }
        return id;
    }

    static boolean hostIsIdChar(char c) {
        return c >= '0' && c <= '9' || c >= 'a' && c <= 'z' || c == '_' || c == ':' || c == '/' || c == '.' || c == '-';
    }
}
