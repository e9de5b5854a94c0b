// Stand-in for Minecraft's ItemStackArgumentType (class_2287): plain state, intermediary names only.
package net.minecraft;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

/**
 * An item argument: an item id, optionally followed by components in brackets,
 * "[id=value,...,!id]", each value in SNBT (e.g. custom_name="Sword",
 * enchantments={"minecraft:sharpness":5}); "!id" removes a component the item has by default.
 */
public class class_2287 implements ArgumentType<class_2290> {
    private class_2287() {
    }

    // The ids are looked up in the server's registries (class_7923), which a0 gives access to.
    public static class_2287 method_9776(class_7157 a0) {  // itemStack
        // a0 is ignored here, and ids are looked up in the global registries; the game's argument
        // resolves items and component types through this registry access.
        return new class_2287();
    }

    public static class_2290 method_9777(CommandContext<class_2168> a0, String a1) {  // getItemStackArgument
        return a0.getArgument(a1, class_2290.class);
    }

    public class_2290 method_9778(StringReader a0) throws CommandSyntaxException {  // parse
        int start = a0.getCursor();
        while (a0.canRead() && class_2232.hostIsIdChar(a0.peek())) {
            a0.skip();
        }
        String idText = a0.getString().substring(start, a0.getCursor());
        class_2960 id = class_2960.method_12829(idText);
        if (id == null) {
            a0.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Invalid ID")).createWithContext(a0);
        }
        class_1792 item = class_7923.field_41178.method_17966(id).orElse(null);
        if (item == null) {
            a0.setCursor(start);
            throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item '" + id + "'")).createWithContext(a0);
        }
        String components = "";
        if (a0.canRead() && a0.peek() == '[') {
            int open = a0.getCursor();
            hostSkipBracketed(a0);
            components = a0.getString().substring(open, a0.getCursor());
            hostApplyComponents(new class_1799(item, 1), components, a0, open);
        }
        return new class_2290(item, components);
    }

    @Override
    public class_2290 parse(StringReader reader) throws CommandSyntaxException {
        return method_9778(reader);
    }

    // Moves the reader past a bracketed part, brackets, braces and quotes kept balanced.
    private static void hostSkipBracketed(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int depth = 0;
        while (reader.canRead()) {
            char c = reader.read();
            if (c == '"' || c == '\'') {
                while (reader.canRead() && reader.peek() != c) {
                    if (reader.read() == '\\' && reader.canRead()) {
                        reader.skip();
                    }
                }
                if (!reader.canRead()) {
                    break;
                }
                reader.skip();
            } else if (c == '[' || c == '{') {
                depth++;
            } else if (c == ']' || c == '}') {
                depth--;
                if (depth == 0) {
                    return;
                }
            }
        }
        reader.setCursor(start);
        throw new SimpleCommandExceptionType(new LiteralMessage("Expected ']'")).createWithContext(reader);
    }

    // Sets the bracketed components on a stack; a component text that does not fit is an error.
    static void hostApplyComponents(class_1799 stack, String components) throws CommandSyntaxException {
        hostApplyComponents(stack, components, new StringReader(components), 0);
    }

    private static void hostApplyComponents(class_1799 stack, String components, StringReader context, int offset)
            throws CommandSyntaxException {
        if (components.isEmpty()) {
            return;
        }
        StringReader reader = new StringReader(components);
        reader.skip();
        reader.skipWhitespace();
        while (reader.canRead() && reader.peek() != ']') {
            boolean remove = reader.peek() == '!';
            if (remove) {
                reader.skip();
            }
            int idStart = reader.getCursor();
            while (reader.canRead() && class_2232.hostIsIdChar(reader.peek())) {
                reader.skip();
            }
            String idText = components.substring(idStart, reader.getCursor());
            class_9331<Object> type = hostComponentType(idText);
            if (type == null) {
                context.setCursor(offset + idStart);
                throw new SimpleCommandExceptionType(new LiteralMessage("Unknown item component '" + idText + "'"))
                        .createWithContext(context);
            }
            reader.skipWhitespace();
            // A component named twice is not refused in this stub, and its later value replaces
            // the earlier one; the game's item reader reports the component as repeated.
            if (remove) {
                stack.method_57381(type);
            } else {
                hostExpect(reader, '=', context, offset);
                reader.skipWhitespace();
                int valueStart = reader.getCursor();
                JsonElement json = hostReadSnbt(reader, context, offset);
                try {
                    stack.method_57379(type, type.hostDecode(json));
                } catch (RuntimeException e) {
                    context.setCursor(offset + valueStart);
                    throw new SimpleCommandExceptionType(new LiteralMessage("Malformed '" + idText + "' component: '"
                            + e.getMessage() + "'")).createWithContext(context);
                }
            }
            reader.skipWhitespace();
            if (reader.canRead() && reader.peek() == ',') {
                reader.skip();
                reader.skipWhitespace();
            } else {
                break;
            }
        }
        hostExpect(reader, ']', context, offset);
    }

    // The component type with an id ("minecraft:" may be left out), or null.
    @SuppressWarnings("unchecked")
    private static class_9331<Object> hostComponentType(String id) {
        return (class_9331<Object>) class_9334.hostType(id);
    }

    private static void hostExpect(StringReader reader, char expected, StringReader context, int offset)
            throws CommandSyntaxException {
        if (!reader.canRead() || reader.peek() != expected) {
            context.setCursor(offset + reader.getCursor());
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected '" + expected + "'")).createWithContext(context);
        }
        reader.skip();
    }

    /**
     * Reads one SNBT value as JSON: compounds {k:v} as objects, lists [a,b] and typed arrays
     * [I;1,2] as arrays, quoted and bare words as strings, true/false as booleans and numbers
     * (with an optional b, s, l, f or d suffix) as numbers.
     */
    private static JsonElement hostReadSnbt(StringReader reader, StringReader context, int offset) throws CommandSyntaxException {
        reader.skipWhitespace();
        if (!reader.canRead()) {
            context.setCursor(offset + reader.getCursor());
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected value")).createWithContext(context);
        }
        char c = reader.peek();
        if (c == '{') {
            reader.skip();
            JsonObject object = new JsonObject();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != '}') {
                String key = reader.readString();
                reader.skipWhitespace();
                hostExpect(reader, ':', context, offset);
                object.add(key, hostReadSnbt(reader, context, offset));
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else {
                    break;
                }
            }
            hostExpect(reader, '}', context, offset);
            return object;
        }
        if (c == '[') {
            reader.skip();
            // The B;, I; or L; marker is skipped and only the elements are kept, so the array's
            // element type is lost, unlike Minecraft's SNBT, which builds a byte, int or long
            // array.
            if (reader.canRead(2) && "BIL".indexOf(reader.peek()) >= 0 && reader.getString().charAt(reader.getCursor() + 1) == ';') {
                reader.setCursor(reader.getCursor() + 2);
            }
            JsonArray array = new JsonArray();
            reader.skipWhitespace();
            while (reader.canRead() && reader.peek() != ']') {
                array.add(hostReadSnbt(reader, context, offset));
                reader.skipWhitespace();
                if (reader.canRead() && reader.peek() == ',') {
                    reader.skip();
                    reader.skipWhitespace();
                } else {
                    break;
                }
            }
            hostExpect(reader, ']', context, offset);
            return array;
        }
        if (c == '"' || c == '\'') {
            return new JsonPrimitive(reader.readQuotedString());
        }
        String word = reader.readUnquotedString();
        if (word.isEmpty()) {
            context.setCursor(offset + reader.getCursor());
            throw new SimpleCommandExceptionType(new LiteralMessage("Expected value")).createWithContext(context);
        }
        // Minecraft's SNBT turns true and false into the bytes 1 and 0, but here they stay
        // booleans.
        if (word.equalsIgnoreCase("true") || word.equalsIgnoreCase("false")) {
            return new JsonPrimitive(Boolean.parseBoolean(word));
        }
        String number = word;
        char suffix = Character.toLowerCase(word.charAt(word.length() - 1));
        if ("bslfd".indexOf(suffix) >= 0 && word.length() > 1) {
            number = word.substring(0, word.length() - 1);
        }
        try {
            // Only integer versus floating point survives: 3b, 3s and 3L all become the same long,
            // and 3f becomes the same double as 3d, where SNBT keeps each numeric type apart.
            if (number.contains(".") || suffix == 'f' || suffix == 'd') {
                return new JsonPrimitive(Double.parseDouble(number));
            }
            return new JsonPrimitive(Long.parseLong(number));
        } catch (NumberFormatException notNumber) {
            return new JsonPrimitive(word);
        }
    }
}
