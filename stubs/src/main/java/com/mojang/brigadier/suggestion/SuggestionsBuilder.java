// Stand-in for Brigadier's SuggestionsBuilder: what a suggestion provider fills; nothing asks for suggestions here (no tab completion).
package com.mojang.brigadier.suggestion;

import java.util.concurrent.CompletableFuture;

public class SuggestionsBuilder {
    public SuggestionsBuilder suggest(String text) { return this; }

    public CompletableFuture<Suggestions> buildFuture() { return CompletableFuture.completedFuture(new Suggestions()); }
}
