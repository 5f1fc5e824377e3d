// Stand-in for the game's chat text, rendered as a player reads it: translated, colored by terminal escapes.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Component {

	/** The loaded language: translation key to text with %s for each argument. */
	public static final Map<String, String> LANGUAGE = new HashMap<>();

	private final String text;
	private final Object[] args;
	private final List<Component> siblings = new ArrayList<>();
	private int color = -1;

	private Component(String text, Object[] args) {
		this.text = text;
		this.args = args;
	}

	public static Component literal(String text) {
		return new Component(text, null);
	}

	public static Component translatable(String key, Object... args) {
		return new Component(key, args);
	}

	public Component withColor(int rgb) {
		color = rgb;
		return this;
	}

	public Component append(Component sibling) {
		siblings.add(sibling);
		return this;
	}

	@Override
	public String toString() {
		// a key without text shows raw, as in the game
		StringBuilder shown = new StringBuilder(args == null ? text : String.format(LANGUAGE.getOrDefault(text, text), args));
		siblings.forEach(shown::append);
		if (color < 0) return shown.toString();
		// Renders terminal colors; the game's toString gives a structural dump instead.
		return String.format("\033[38;2;%d;%d;%dm%s\033[0m", color >> 16, color >> 8 & 255, color & 255, shown);
	}
}
