// Stand-in for Minecraft's CommandSource (class_2172): plain state, intermediary names only.
package net.minecraft;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface class_2172 {
    static CompletableFuture<Suggestions> method_9253(String[] a0, SuggestionsBuilder a1) {  // suggestMatching
        return method_9265(Arrays.asList(a0), a1);
    }

    // Offers each candidate that starts with what is typed, case ignored, or whose part after a
    // '.' or '_' does.
    static CompletableFuture<Suggestions> method_9265(Iterable<String> a0, SuggestionsBuilder a1) {  // suggestMatching
        String remaining = a1.getRemaining().toLowerCase(Locale.ROOT);
        for (String candidate : a0) {
            if (hostShouldSuggest(remaining, candidate.toLowerCase(Locale.ROOT))) {
                a1.suggest(candidate);
            }
        }
        return a1.buildFuture();
    }

    class_5455 method_30497();  // getRegistryManager

    private static boolean hostShouldSuggest(String remaining, String candidate) {
        for (int i = 0; !candidate.startsWith(remaining, i); i++) {
            int dot = candidate.indexOf('.', i);
            int underscore = candidate.indexOf('_', i);
            if (Math.max(dot, underscore) < 0) {
                return false;
            }
            i = dot >= 0 && underscore >= 0 ? Math.min(dot, underscore) : Math.max(dot, underscore);
        }
        return true;
    }
}
