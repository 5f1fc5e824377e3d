// Stand-in for the game's key mapping: a named binding that counts its presses until consumed.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

public class KeyMapping {

	public record Category(Identifier id) {
		public static Category register(Identifier id) {
			return new Category(id);
		}
	}

	// by name: a new start replaces the last one's mappings
	private static final Map<String, KeyMapping> ALL = new HashMap<>();
	// how a key press reaches its mapping
	private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

	private final String name;
	private InputConstants.Key key;
	private int clickCount;

	public KeyMapping(String name, InputConstants.Type type, int keyCode, Category category) {
		this.name = name;
		key = new InputConstants.Key(type, keyCode);
		ALL.put(name, this);
		resetMapping();
	}

	public static void click(InputConstants.Key key) {
		KeyMapping mapping = MAP.get(key);
		if (mapping != null) mapping.clickCount++;
	}

	public static void resetMapping() {
		MAP.clear();
		for (KeyMapping mapping : ALL.values()) MAP.put(mapping.key, mapping);
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public String getName() {
		return name;
	}

	public String saveString() {
		return key.getName();
	}

	public void setKey(InputConstants.Key key) {
		this.key = key;
	}
}
