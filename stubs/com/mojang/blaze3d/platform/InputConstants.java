// Stand-in for the game's input constants: keys by type and code, named in a plain form.
package com.mojang.blaze3d.platform;

public class InputConstants {

	public enum Type { KEYSYM }

	public record Key(Type type, int value) {
		public String getName() {
			// Names keys by their code, unlike the game, which uses key.keyboard.w.
			return "key.keyboard." + value;
		}
	}

	/** The inverse of {@link Key#getName()}. */
	public static Key getKey(String name) {
		return new Key(Type.KEYSYM, Integer.parseInt(name.substring(name.lastIndexOf('.') + 1)));
	}
}
