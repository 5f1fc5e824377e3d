/*
 * Reads and writes the shared profile data as pretty-printed JSON in belvevan.json in the loader's
 * config directory. load never returns null: a missing, unreadable or empty file yields two
 * default profiles, and an index outside the list is reset to 0. Failures in either direction are
 * only printed to stderr.
 */
package de.belvevan.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.fabricmc.loader.api.FabricLoader;

public class ProfileStorage {

	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("belvevan.json");

	public static class Data {
		public int currentIndex = 0;
		public List<Profile> profiles = new ArrayList<>();
	}

	public static Data load() {
		Data data = null;
		if (Files.exists(FILE)) {
			try {
				data = GSON.fromJson(Files.readString(FILE), Data.class);
			} catch (Exception e) {
				System.err.println("[BelveVan] Profile konnten nicht geladen werden: " + e);
			}
		}
		// This also covers a JSON file whose profiles field is missing or null.
		if (data == null || data.profiles == null || data.profiles.isEmpty()) {
			data = new Data();
			// Standard-Profile ohne gespeicherte Keys: übernehmen beim ersten Wechsel
			// die aktuellen Bindings als Startpunkt.
			data.profiles.add(new Profile("Mace PvP", new HashMap<>()));
			data.profiles.add(new Profile("Crystal PvP", new HashMap<>()));
		}
		// Guards against a stale or edited index, e.g. 5 with two profiles becomes 0.
		if (data.currentIndex < 0 || data.currentIndex >= data.profiles.size()) {
			data.currentIndex = 0;
		}
		return data;
	}

	public static void save(Data data) {
		try {
			Files.writeString(FILE, GSON.toJson(data));
		} catch (IOException e) {
			System.err.println("[BelveVan] Profile konnten nicht gespeichert werden: " + e);
		}
	}
}
