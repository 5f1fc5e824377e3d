// Stand-in for the game client, not a game: the player slot, the overlay line and the key options.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public class Minecraft {

	private static Minecraft instance;

	/** Null until the player joins a world. */
	public Object player;
	public final Gui gui = new Gui();
	public final Options options = new Options();

	public Minecraft() {
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public static class Gui {
		public final Hud hud = new Hud();
	}

	public static class Hud {
		public void setOverlayMessage(Component message, boolean animate) {
			System.out.println("[overlay] " + message);
		}
	}

	public static class Options {
		private static final Path FILE = FabricLoader.getInstance().getGameDir().resolve("options.txt");

		// a few of the game's own bindings; the loader adds the mods' after them
		public final List<KeyMapping> keyMappings = new ArrayList<>(List.of(
			new KeyMapping("key.forward", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_W, null),
			new KeyMapping("key.jump", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_SPACE, null)));

		/** Reads back what save() wrote, as the game does at start. */
		public void load() throws IOException {
			if (!Files.exists(FILE)) return;
			for (String line : Files.readAllLines(FILE)) {
				int colon = line.indexOf(':');
				for (KeyMapping mapping : keyMappings) {
					if (mapping.getName().equals(line.substring(0, colon))) {
						mapping.setKey(InputConstants.getKey(line.substring(colon + 1)));
					}
				}
			}
			KeyMapping.resetMapping();
		}

		public void save() {
			StringBuilder text = new StringBuilder();
			for (KeyMapping mapping : keyMappings) {
				// Writes name:key; the game's options.txt prefixes each binding with key_.
				text.append(mapping.getName()).append(':').append(mapping.saveString()).append('\n');
			}
			try {
				Files.writeString(FILE, text);
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
	}
}
