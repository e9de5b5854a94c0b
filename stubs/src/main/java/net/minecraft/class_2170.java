// Stand-in for Minecraft's CommandManager (class_2170): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.Message;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

/**
 * Holds the server's command dispatcher. The host registers no commands of its own: the tree
 * holds what the mods register through CommandRegistrationCallback.
 */
public class class_2170 {
    private final CommandDispatcher<class_2168> hostDispatcher = new CommandDispatcher<>();

    public CommandDispatcher<class_2168> method_9235() {  // getDispatcher
        return hostDispatcher;
    }

    public static <T> RequiredArgumentBuilder<class_2168, T> method_9244(String a0, ArgumentType<T> a1) {  // argument
        return RequiredArgumentBuilder.argument(a0, a1);
    }

    public static LiteralArgumentBuilder<class_2168> method_9247(String a0) {  // literal
        return LiteralArgumentBuilder.literal(a0);
    }

    public static class_7157 method_46732(class_7225.class_7874 a0) {  // createRegistryAccess
        // The registries passed in are ignored; Minecraft builds the access over them.
        return new class_7157();
    }

    /**
     * Runs one command line (a leading slash is dropped) as the source and returns its result, 0
     * when it failed. As the server does, a syntax error is sent to the source in red with the
     * input up to where it went wrong, and any other exception as "An unexpected error occurred
     * trying to execute that command".
     */
    public int hostExecute(class_2168 source, String command) {
        String line = command.startsWith("/") ? command.substring(1) : command;
        try {
            return hostDispatcher.execute(line, source);
        } catch (CommandSyntaxException e) {
            Message message = e.getRawMessage();
            source.method_9213(message instanceof class_2561 text ? text : class_2561.method_43470(message.getString()));
            if (e.getInput() != null && e.getCursor() >= 0) {
                int cursor = Math.min(e.getInput().length(), e.getCursor());
                // Minecraft also lets a click on this line suggest the command again.
                class_5250 context = class_2561.method_43473().method_27692(class_124.field_1080);
                if (cursor > 10) {
                    context.method_10852(class_2561.method_43470("..."));
                }
                context.method_10852(class_2561.method_43470(e.getInput().substring(Math.max(0, cursor - 10), cursor)));
                if (cursor < e.getInput().length()) {
                    context.method_10852(class_2561.method_43470(e.getInput().substring(cursor))
                            .method_27694(style -> style.method_10977(class_124.field_1061).method_30938(true)));
                }
                // Minecraft also sets this marker in italics.
                context.method_10852(class_2561.method_43470("<--[HERE]").method_27692(class_124.field_1061));
                source.method_9213(context);
            }
            return 0;
        } catch (RuntimeException e) {
            System.err.println("Command exception: /" + line);
            e.printStackTrace();
            source.method_9213(class_2561.method_43470("An unexpected error occurred trying to execute that command"));
            return 0;
        }
    }

    /** The kind of server the commands are registered for. */
    public static enum class_5364 {  // RegistrationEnvironment
        field_25419;  // ALL
    }
}
