// Small working replacement for brigadier's dispatcher: runs a typed command line and lists suggestions.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CommandDispatcher<S> {

	private final ArgumentBuilder<S> root = new ArgumentBuilder<>(null, null);

	public void register(ArgumentBuilder<S> command) {
		root.then(command);
	}

	/** Runs the command that the input reaches; an unknown or incomplete one throws. */
	public int execute(String input, S source) {
		return walk(input, source, null);
	}

	/** The suggestions of the argument being typed. */
	public List<String> getCompletionSuggestions(String input, S source) {
		// Returns plain strings at once; brigadier's gives a future of Suggestions.
		List<String> hints = new ArrayList<>();
		walk(input, source, hints);
		return hints;
	}

	private int walk(String input, S source, List<String> hints) {
		CommandContext<S> context = new CommandContext<>(source, new HashMap<>());
		ArgumentBuilder<S> node = root;
		String rest = input;
		while (!rest.isEmpty()) {
			int space = rest.indexOf(' ');
			String word = space < 0 ? rest : rest.substring(0, space);
			ArgumentBuilder<S> next = null;
			for (ArgumentBuilder<S> child : node.children) {
				if (word.equals(child.literal)) {
					rest = space < 0 ? "" : rest.substring(space + 1);
				} else if (child.literal == null && hints == null) {
					// an argument takes the rest; when suggesting, it is what is being typed
					context.arguments().put(child.name, rest);
					rest = "";
				} else continue;
				next = child;
				break;
			}
			if (next == null) break;
			node = next;
		}
		if (hints != null) {
			for (ArgumentBuilder<S> child : node.children) {
				if (child.suggestions != null) hints.addAll(child.suggestions.apply(context, new SuggestionsBuilder()).join());
			}
			return hints.size();
		}
		// Throws IllegalArgumentException, where brigadier throws CommandSyntaxException.
		if (!rest.isEmpty() || node.command == null) throw new IllegalArgumentException("Unknown or incomplete command: /" + input);
		return node.command.applyAsInt(context);
	}
}
