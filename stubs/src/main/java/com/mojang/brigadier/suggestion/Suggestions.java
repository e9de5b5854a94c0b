// Stand-in for Brigadier's Suggestions: the completions offered for one position, sorted and without duplicates.
package com.mojang.brigadier.suggestion;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

public class Suggestions {
    private static final Suggestions EMPTY = new Suggestions(List.of());

    private final List<Suggestion> suggestions;

    private Suggestions(List<Suggestion> suggestions) {
        this.suggestions = suggestions;
    }

    public List<Suggestion> getList() {
        return suggestions;
    }

    public static CompletableFuture<Suggestions> empty() {
        return CompletableFuture.completedFuture(EMPTY);
    }

    /**
     * Unlike Brigadier, merging keeps only texts, so suggestions differing just in range or
     * tooltip become one, and no shared range is computed.
     */
    public static Suggestions merge(Collection<Suggestions> input) {
        List<String> texts = new ArrayList<>();
        for (Suggestions suggestions : input) {
            for (Suggestion suggestion : suggestions.suggestions) {
                texts.add(suggestion.getText());
            }
        }
        return create(texts);
    }

    static Suggestions create(Collection<String> texts) {
        Set<String> unique = new LinkedHashSet<>(texts);
        List<String> sorted = new ArrayList<>(unique);
        sorted.sort(String.CASE_INSENSITIVE_ORDER);
        List<Suggestion> list = new ArrayList<>();
        for (String text : sorted) {
            list.add(new Suggestion(text));
        }
        return new Suggestions(list);
    }
}
