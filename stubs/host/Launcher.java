// Stand-in for the game's host part: starts the client and the mod that fabric.mod.json names, then drives them from typed lines.
package host;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class Launcher {

	private static final String USAGE = "Type: join | /kit ... | press <key> | bind <mapping> <key> | tab <command> | quit";

	private final Minecraft client = new Minecraft();
	private final CommandDispatcher<FabricClientCommandSource> dispatcher = new CommandDispatcher<>();
	private final FabricClientCommandSource source = new FabricClientCommandSource();

	public Launcher() throws Exception {
		// a new start begins with no listeners, as a new game process would
		ClientCommandRegistrationCallback.EVENT.listeners.clear();
		ClientTickEvents.END_CLIENT_TICK.listeners.clear();
		ClientLifecycleEvents.CLIENT_STOPPING.listeners.clear();
		JsonObject mod = JsonParser.parseString(resource("fabric.mod.json")).getAsJsonObject();
		String entrypoint = mod.getAsJsonObject("entrypoints").getAsJsonArray("client").get(0).getAsString();
		((ClientModInitializer) Class.forName(entrypoint).getConstructor().newInstance()).onInitializeClient();
		client.options.load();
		JsonObject lang = JsonParser.parseString(resource("assets/" + mod.get("id").getAsString() + "/lang/en_us.json")).getAsJsonObject();
		lang.entrySet().forEach(entry -> Component.LANGUAGE.put(entry.getKey(), entry.getValue().getAsString()));
		// Passes null where Fabric API gives listeners the game's CommandBuildContext.
		ClientCommandRegistrationCallback.EVENT.listeners.forEach(listener -> listener.register(dispatcher, null));
	}

	private static String resource(String name) throws IOException {
		try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Runs one typed line. */
	public void line(String line) {
		String[] words = line.split(" ", 3);
		try {
			switch (words[0]) {
				case "join" -> {
					// A bare Object fills the player slot, where the game holds a LocalPlayer.
					client.player = new Object();
					tick();
				}
				case "press" -> {
					KeyMapping.click(InputConstants.getKey(words[1]));
					tick();
				}
				case "bind" -> {
					// as the controls screen does it
					for (KeyMapping mapping : client.options.keyMappings) {
						if (mapping.getName().equals(words[1])) mapping.setKey(InputConstants.getKey(words[2]));
					}
					KeyMapping.resetMapping();
					client.options.save();
				}
				case "tab" -> System.out.println(String.join(" ", dispatcher.getCompletionSuggestions(line.substring(5), source)));
				default -> {
					if (line.startsWith("/")) dispatcher.execute(line.substring(1), source);
					else System.out.println(USAGE);
				}
			}
		} catch (IllegalArgumentException e) {
			System.out.println(e.getMessage());
		} catch (IndexOutOfBoundsException e) {
			System.out.println(USAGE);
		}
	}

	/** Quits the game, as closing its window does. */
	public void quit() {
		ClientLifecycleEvents.CLIENT_STOPPING.listeners.forEach(listener -> listener.accept(client));
	}

	private void tick() {
		// Ticks only after join and press, where the game ticks twenty times a second.
		ClientTickEvents.END_CLIENT_TICK.listeners.forEach(listener -> listener.accept(client));
	}

	public static void main(String[] args) throws Exception {
		Launcher game = new Launcher();
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.equals("quit"); ) game.line(line);
		game.quit();
	}
}
