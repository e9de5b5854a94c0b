// Stand-in for Brigadier's IntegerArgumentType: int arguments within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.LiteralMessage;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min) {
        return integer(min, Integer.MAX_VALUE);
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    // Out of bounds leaves the cursor at the start of the number, e.g. "Integer must not be more than 64, found 70".
    @Override
    public Integer parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        int result = reader.readInt();
        String problem = result < minimum ? "less than " + minimum : result > maximum ? "more than " + maximum : null;
        if (problem != null) {
            reader.setCursor(start);
            // The error type is new on every call here, unlike Brigadier, which throws its shared
            // built-in integerTooLow or integerTooBig types.
            throw new SimpleCommandExceptionType(new LiteralMessage("Integer must not be " + problem + ", found " + result))
                    .createWithContext(reader);
        }
        return result;
    }
}
