package de.belvevan.client;

import java.util.Map;

/** Profil mit Namen, originalen Tastenbelegungen (saveString) und optionaler Farbe (#RRGGBB). */
public record Profile(String name, Map<String, String> keys, String color) {
	/** Konvenienz für Profile ohne Farbe. */
	public Profile(String name, Map<String, String> keys) {
		// A null color renders as white in coloredName.
		this(name, keys, null);
	}
}
