// Stand-in for Brigadier's ParseResults: how far a command line got through the tree.
package com.mojang.brigadier;

import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.List;

public class ParseResults<S> {
    final CommandContextBuilder<S> context;
    final StringReader reader;
    // Errors of the children tried at the point where parsing stopped.
    final List<CommandSyntaxException> exceptions;

    ParseResults(CommandContextBuilder<S> context, StringReader reader, List<CommandSyntaxException> exceptions) {
        this.context = context;
        this.reader = reader;
        this.exceptions = exceptions;
    }
}
