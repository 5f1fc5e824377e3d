/*
 * Keeps a list of named keybinding profiles and lets the player switch between them with next and
 * previous keys, nine unbound direct keys or the /kit command. Setup loads the stored profiles and
 * registers the key mappings, a tick handler, a shutdown hook and the commands, all sharing one
 * static data object. Before any switch the live bindings are written into the active profile.
 * Then the target profile's bindings are applied to the game options and the whole set is saved.
 */
package de.belvevan.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientLifecycleEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import org.lwjgl.glfw.GLFW;

public class BelveVanClient implements ClientModInitializer {

	private static final String NEXT_KEY = "key.belvevan.switch_profile";
	private static final String PREV_KEY = "key.belvevan.previous_profile";
	/**
	 * The set is mutable because the direct-key names are added during setup; saveCurrentKeys
	 * skips every name in it, so profiles never store or overwrite the switching keys themselves.
	 */
	private static final Set<String> OWN_KEYS = new HashSet<>(Set.of(NEXT_KEY, PREV_KEY));

	// Direktkeys ohne Standard-Taste: nach Installation in den Controls zuweisen,
	// dann springen sie zu genau diesem Profil.
	private static final int DIRECT_KEY_COUNT = 9;
	/**
	 * Slot i jumps to the profile at list index i, so the key named profile_1 selects index 0.
	 */
	private static final KeyMapping[] directKeys = new KeyMapping[DIRECT_KEY_COUNT];

	// Feste Farbpalette
	private static final Map<String, Integer> COLORS = Map.ofEntries(
		Map.entry("red", 0xFF5555),
		Map.entry("orange", 0xFFAA00),
		Map.entry("yellow", 0xFFFF55),
		Map.entry("green", 0x55FF55),
		Map.entry("aqua", 0x55FFFF),
		Map.entry("blue", 0x5555FF),
		Map.entry("purple", 0xAA00AA),
		Map.entry("pink", 0xFF55FF),
		Map.entry("white", 0xFFFFFF),
		Map.entry("gray", 0xAAAAAA)
	);

	private static KeyMapping nextProfileKey;
	private static KeyMapping previousProfileKey;
	/**
	 * Loaded once at setup and shared by the tick handler, shutdown hook and commands; after load
	 * it holds at least one profile and a currentIndex inside the list.
	 */
	private static ProfileStorage.Data data;

	@Override
	public void onInitializeClient() {
		data = ProfileStorage.load();

		KeyMapping.Category category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath("belvevan", "main"));
		nextProfileKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			NEXT_KEY, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UP, category
		));
		previousProfileKey = KeyMappingHelper.registerKeyMapping(new KeyMapping(
			PREV_KEY, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_DOWN, category
		));

		for (int i = 0; i < DIRECT_KEY_COUNT; i++) {
			String keyName = "key.belvevan.profile_" + (i + 1);
			OWN_KEYS.add(keyName);
			directKeys[i] = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				keyName, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_UNKNOWN, category
			));
		}

		// Each while loop drains every press queued since the last tick, so two quick presses of
		// the up key advance two profiles.
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// Returning before any click is consumed leaves them all queued until a player exists.
			if (client.player == null) return;
			while (nextProfileKey.consumeClick()) {
				switchProfile(client, 1);
			}
			while (previousProfileKey.consumeClick()) {
				switchProfile(client, -1);
			}
			for (int i = 0; i < DIRECT_KEY_COUNT; i++) {
				while (directKeys[i].consumeClick()) {
					// Presses for slots without a profile are consumed and ignored; with two
					// profiles, profile_3 does nothing.
					if (i < data.profiles.size()) {
						switchTo(client, i);
					}
				}
			}
		});

		// Aktuelle Belegung ins Profil übernehmen, damit Änderungen vor dem Beenden nicht verloren gehen
		ClientLifecycleEvents.CLIENT_STOPPING.register(client -> {
			// The live bindings are written into the active profile before saving, so rebinding in
			// the controls screen and quitting without switching still reaches the file.
			saveCurrentKeys(client, data.profiles.get(data.currentIndex));
			ProfileStorage.save(data);
		});

		registerCommands();
	}

	private static void switchProfile(Minecraft client, int direction) {
		int size = data.profiles.size();
		// Adding size before the modulo keeps the result non-negative: with three profiles at
		// index 0, direction -1 gives (0 - 1 + 3) % 3 = 2, wrapping to the last profile.
		switchTo(client, (data.currentIndex + direction + size) % size);
	}

	private static void switchTo(Minecraft client, int target) {
		// The current bindings must be saved before currentIndex changes, otherwise they would be
		// stored into the target profile; selecting the already active profile skips all of this
		// and only shows the message.
		if (target != data.currentIndex) {
			saveCurrentKeys(client, data.profiles.get(data.currentIndex));

			data.currentIndex = target;
			applyKeys(client, data.profiles.get(target));
			ProfileStorage.save(data);
		}
		client.gui.hud.setOverlayMessage(Component.translatable("belvevan.profile_active",
			coloredName(data.profiles.get(target))), false);
	}

	private static void registerCommands() {
		ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
			registerSubcommands(dispatcher, "new", "rename", "delete", "list", "color", COLOR_HINTS_EN));
	}

	/**
	 * Registriert den Befehl /kit mit seinen Unterbefehlen.
	 */
	private static void registerSubcommands(CommandDispatcher<FabricClientCommandSource> dispatcher,
			String newName, String renameName, String deleteName, String listName, String colorName,
			List<String> colorHints) {
		// The name and color arguments use greedyString, so they may contain spaces; each executor
		// returns 1 on success and 0 when the request is refused.
		dispatcher.register(ClientCommands.literal("kit")
			.then(ClientCommands.literal(newName)
				.then(ClientCommands.argument("name", StringArgumentType.greedyString())
					.executes(ctx -> {
						String name = StringArgumentType.getString(ctx, "name");
						createProfile(Minecraft.getInstance(), name);
						ctx.getSource().sendFeedback(Component.translatable("belvevan.created", coloredName(activeProfile())));
						return 1;
					})))
			.then(ClientCommands.literal(renameName)
				.then(ClientCommands.argument("name", StringArgumentType.greedyString())
					.executes(ctx -> {
						String name = StringArgumentType.getString(ctx, "name");
						renameActiveProfile(name);
						ctx.getSource().sendFeedback(Component.translatable("belvevan.renamed", coloredName(activeProfile())));
						return 1;
					})))
			.then(ClientCommands.literal(deleteName)
				.executes(ctx -> {
					// deleteActiveProfile needs another profile to fall back to, so removing the
					// last one is refused here.
					if (data.profiles.size() <= 1) {
						ctx.getSource().sendFeedback(Component.translatable("belvevan.cannot_delete"));
						return 0;
					}
					String deleted = deleteActiveProfile(Minecraft.getInstance());
					ctx.getSource().sendFeedback(Component.translatable("belvevan.deleted", deleted, coloredName(activeProfile())));
					return 1;
				}))
			.then(ClientCommands.literal(listName)
				.executes(ctx -> {
					ctx.getSource().sendFeedback(Component.translatable("belvevan.list_header"));
					for (int i = 0; i < data.profiles.size(); i++) {
						// Entries are numbered from 1 like the direct keys, and the active one is
						// marked, e.g. index 0 shows as "  -> 1. " when active.
						String marker = i == data.currentIndex ? "  -> " : "     ";
						ctx.getSource().sendFeedback(Component.literal(marker + (i + 1) + ". ").append(coloredName(data.profiles.get(i))));
					}
					return 1;
				}))
			.then(ClientCommands.literal(colorName)
				.then(ClientCommands.argument("color", StringArgumentType.greedyString())
					.suggests((ctx, builder) -> {
						for (String hint : colorHints) builder.suggest(hint);
						return builder.buildFuture();
					})
					.executes(ctx -> {
						String input = StringArgumentType.getString(ctx, "color");
						int rgb = parseColor(input);
						if (rgb < 0) {
							ctx.getSource().sendFeedback(Component.translatable("belvevan.color_invalid"));
							return 0;
						}
						setActiveColor(rgb);
						ctx.getSource().sendFeedback(Component.translatable("belvevan.color_set", coloredName(activeProfile())));
						return 1;
					}))));
	}

	// --- Profil- und Farblogik ---

	private static Profile activeProfile() {
		return data.profiles.get(data.currentIndex);
	}

	/** Profilname in seiner eigenen Farbe. */
	private static Component coloredName(Profile profile) {
		return Component.literal(profile.name()).withColor(colorOf(profile));
	}

	private static int colorOf(Profile profile) {
		String hex = profile.color();
		// Stored colors need a leading '#' and valid hex digits, otherwise white is used:
		// "#FF5555" yields 0xFF5555, but "FF5555" yields white.
		if (hex == null || !hex.startsWith("#")) return 0xFFFFFF;
		try {
			return Integer.parseInt(hex.substring(1), 16);
		} catch (NumberFormatException e) {
			return 0xFFFFFF;
		}
	}

	// Englische Farbnamen für die Tab-Vervollständigung
	private static final List<String> COLOR_HINTS_EN =
		List.of("red", "orange", "yellow", "green", "aqua", "blue", "purple", "pink", "white", "gray");

	/** Löst einen englischen Farbnamen oder #RRGGBB in einen Wert auf; sonst -1. */
	private static int parseColor(String text) {
		// Trimming and lower-casing first lets " Red " match the "red" entry, and "#1A2B3C" ends
		// up as "1a2b3c" once the '#' is stripped below, which parses to 0x1A2B3C.
		String t = text.trim().toLowerCase();

		// Benannte Farben: englischer Name, entspricht den Tab-Vorschlägen
		Integer named = COLORS.get(t);
		if (named != null) return named;

		// Hex: #RRGGBB oder RRGGBB
		if (t.startsWith("#")) t = t.substring(1);
		// Only exactly six hex digits are accepted, so the result stays in 0..0xFFFFFF and -1 is
		// never a valid color; parseInt alone would also take a leading '+'.
		if (t.length() == 6 && t.charAt(0) != '+') {
			try {
				return Integer.parseInt(t, 16);
			} catch (NumberFormatException ignored) {
			}
		}
		return -1;
	}

	/** Setzt die Farbe des aktiven Profils und speichert sie. */
	private static void setActiveColor(int rgb) {
		Profile current = activeProfile();
		// %06X pads to six upper-case digits, so 0x00AA00 is stored as "#00AA00", the form colorOf
		// expects.
		String hex = String.format("#%06X", rgb);
		data.profiles.set(data.currentIndex, new Profile(current.name(), current.keys(), hex));
		ProfileStorage.save(data);
	}

	/** Legt ein neues Profil an, übernimmt die aktuelle Belegung und wechselt dorthin. */
	private static void createProfile(Minecraft client, String name) {
		Profile current = activeProfile();
		saveCurrentKeys(client, current);

		// The key map is copied because saveCurrentKeys clears and refills a profile's map in
		// place, and a shared map would make both profiles change together. The new profile
		// inherits the color and becomes active without applyKeys, since its bindings already
		// equal the live ones.
		data.profiles.add(new Profile(name, new HashMap<>(current.keys()), current.color()));
		data.currentIndex = data.profiles.size() - 1;
		ProfileStorage.save(data);
	}

	private static void renameActiveProfile(String newName) {
		Profile current = activeProfile();
		// Profile is a record, so the renamed entry is a new instance that keeps the same keys map
		// and color.
		data.profiles.set(data.currentIndex, new Profile(newName, current.keys(), current.color()));
		ProfileStorage.save(data);
	}

	/** Löscht das aktive Profil und wechselt zum vorherigen. Das letzte Profil bleibt erhalten. */
	private static String deleteActiveProfile(Minecraft client) {
		Profile removed = data.profiles.remove(data.currentIndex);
		// Moves to the previous profile, or stays at 0 when the first is removed: deleting index 2
		// selects 1, and deleting index 0 selects the new index 0.
		data.currentIndex = Math.max(0, data.currentIndex - 1);
		applyKeys(client, data.profiles.get(data.currentIndex));
		ProfileStorage.save(data);
		return removed.name();
	}

	// --- Bindings übernehmen/einspielen ---

	private static void saveCurrentKeys(Minecraft client, Profile profile) {
		// Clearing first keeps bindings that are no longer in the options from lingering in the
		// profile.
		profile.keys().clear();
		for (KeyMapping mapping : client.options.keyMappings) {
			if (!OWN_KEYS.contains(mapping.getName())) {
				profile.keys().put(mapping.getName(), mapping.saveString());
			}
		}
	}

	private static void applyKeys(Minecraft client, Profile profile) {
		// A profile with no stored keys leaves the game bindings untouched; the next
		// saveCurrentKeys then fills it from them.
		if (profile.keys().isEmpty()) {
			// Neu angelegt: übernimmt die bestehenden Bindings als Startpunkt
			return;
		}
		for (KeyMapping mapping : client.options.keyMappings) {
			String saved = profile.keys().get(mapping.getName());
			// Mappings the profile has no entry for keep their current key.
			if (saved != null) {
				mapping.setKey(InputConstants.getKey(saved));
			}
		}
		// Rebuilds the key lookup after the setKey calls, then writes the options so the applied
		// profile is also the game's saved set of bindings.
		KeyMapping.resetMapping();
		client.options.save();
	}
}
