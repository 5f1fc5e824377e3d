// Small working replacement for brigadier's command tree: a builder is its own node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiFunction;
import java.util.function.ToIntFunction;

public class ArgumentBuilder<S> {

	/** Set on a literal node, which matches this one word. */
	public final String literal;
	/** Set on an argument node, which takes the rest of the line under this name. */
	public final String name;
	public final List<ArgumentBuilder<S>> children = new ArrayList<>();
	public ToIntFunction<CommandContext<S>> command;
	public BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<List<String>>> suggestions;

	public ArgumentBuilder(String literal, String name) {
		this.literal = literal;
		this.name = name;
	}

	public ArgumentBuilder<S> then(ArgumentBuilder<S> child) {
		children.add(child);
		return this;
	}

	public ArgumentBuilder<S> executes(ToIntFunction<CommandContext<S>> command) {
		this.command = command;
		return this;
	}

	/**
	 * Takes a list future; brigadier's SuggestionProvider returns a future of Suggestions.
	 */
	public ArgumentBuilder<S> suggests(BiFunction<CommandContext<S>, SuggestionsBuilder, CompletableFuture<List<String>>> provider) {
		suggestions = provider;
		return this;
	}
}
