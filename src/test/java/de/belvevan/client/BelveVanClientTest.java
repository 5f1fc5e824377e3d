/*
 * End-to-end tests that drive the mod through the stub Launcher with the lines a player would
 * type, then check the printed text, the profile file and options.txt. Every test but
 * loadFallsBackToDefaultsAndResetsTheIndex calls start first, which sets or removes the profile
 * file, removes options.txt and builds a new Launcher; that one test calls ProfileStorage.load
 * directly. type captures stdout while the lines run, and the color helpers build expected text
 * through the same Component stub. The default profiles are Mace PvP then Crystal PvP, and keys
 * 265 and 264 are bound to switch_profile and previous_profile.
 */
package de.belvevan.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;
import host.Launcher;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import net.minecraft.network.chat.Component;
import org.junit.jupiter.api.Test;

/** Plays the mod as a player does, through the launcher; the game folder is target/run. */
class BelveVanClientTest {

	/**
	 * Relative to the working directory: the run folder that the FabricLoader and options stubs
	 * use.
	 */
	private static final Path CONFIG = Path.of("run/config/belvevan.json");
	private static final Path OPTIONS = Path.of("run/options.txt");
	// C is active; B's and C's stored colors are unreadable
	private static final String THREE = """
		{"currentIndex": 2, "profiles": [{"name": "A", "keys": {"key.forward": "key.keyboard.73"}},
		{"name": "B", "keys": {"key.forward": "key.keyboard.74"}, "color": "#zzzzzz"},
		{"name": "C", "keys": {}, "color": "red"}]}""";

	private Launcher game;

	/** Starts the game anew on this profile file, or on none. */
	private void start(String config) throws Exception {
		// Set before the Launcher is built, since its constructor runs the mod's entrypoint and
		// reads options.txt; with that file gone, the keys stay at their defaults.
		write(config);
		Files.deleteIfExists(OPTIONS);
		game = new Launcher();
	}

	private static void write(String config) throws Exception {
		Files.createDirectories(CONFIG.getParent());
		if (config == null) Files.deleteIfExists(CONFIG);
		else Files.writeString(CONFIG, config);
	}

	/** What the player reads after typing these lines. */
	private String type(String... lines) {
		ByteArrayOutputStream shown = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// The stubs print feedback and the overlay, so stdout is buffered; finally restores it
		// even if a line throws.
		System.setOut(new PrintStream(shown, true));
		try {
			for (String line : lines) game.line(line);
		} finally {
			System.setOut(out);
		}
		return shown.toString();
	}

	private static ProfileStorage.Data saved() throws Exception {
		return new Gson().fromJson(Files.readString(CONFIG), ProfileStorage.Data.class);
	}

	private static String colored(int rgb, String name) {
		// Same Component stub, same escapes: 0xFF5555 wraps the name in \033[38;2;255;85;85m and
		// \033[0m.
		return Component.literal(name).withColor(rgb).toString();
	}

	private static String white(String name) {
		return colored(0xFFFFFF, name);
	}

	private static String active(String name) {
		return "[overlay] Profile " + white(name) + " active\n";
	}

	@Test
	void startLoadsDefaultsAndRegistersKeys() throws Exception {
		start(null);
		// The bind saves options.txt, which start deleted and the next check reads.
		assertTrue(type("/kit list", "bind key.jump key.keyboard.32").contains("  -> 1. " + white("Mace PvP")));
		assertTrue(Files.readString(OPTIONS).contains("key.belvevan.switch_profile:key.keyboard.265\n"
			+ "key.belvevan.previous_profile:key.keyboard.264\nkey.belvevan.profile_1:key.keyboard.-1\n"));
	}

	@Test
	void nextProfileSnapshotsAppliesAndWraps() throws Exception {
		start(null);
		// Crystal PvP has no keys yet, so it keeps the live ones
		assertEquals(active("Crystal PvP"), type("join", "bind key.forward key.keyboard.73", "press key.keyboard.265"));
		// The second press wraps to 0, forward becomes 74, and the third press returns to 1;
		// leaving a profile stores the live keys and entering applies its own, hence 74, 73, 73.
		type("press key.keyboard.265", "bind key.forward key.keyboard.74", "press key.keyboard.265");
		ProfileStorage.Data data = saved();
		assertEquals(1, data.currentIndex);
		assertEquals("key.keyboard.74", data.profiles.get(0).keys().get("key.forward"));
		assertEquals("key.keyboard.73", data.profiles.get(1).keys().get("key.forward"));
		assertTrue(Files.readString(OPTIONS).contains("key.forward:key.keyboard.73"));
		// The mod's own mappings are kept out of profiles.
		assertEquals(-1, Files.readString(CONFIG).indexOf("key.belvevan."));
	}

	@Test
	void previousProfileWrapsToTheLast() throws Exception {
		start(null);
		assertEquals(active("Crystal PvP"), type("join", "press key.keyboard.264"));
		assertEquals(1, saved().currentIndex);
	}

	@Test
	void directKeysJumpToTheirProfileOnly() throws Exception {
		start(null);
		type("join", "bind key.belvevan.profile_2 key.keyboard.50", "bind key.belvevan.profile_3 key.keyboard.51");
		// No third profile, so nothing shows.
		assertEquals("", type("press key.keyboard.51"));
		assertEquals(active("Crystal PvP"), type("press key.keyboard.50"));
		// Pressing again shows the overlay again but stays on the profile.
		assertEquals(active("Crystal PvP"), type("press key.keyboard.50"));
		assertEquals(1, saved().currentIndex);
	}

	@Test
	void pressWithoutPlayerWaitsForOne() throws Exception {
		start(null);
		assertEquals("", type("press key.keyboard.265"));
		// The press stays pending until join's tick.
		assertEquals(active("Crystal PvP"), type("join"));
	}

	@Test
	void newProfileCopiesLiveKeysAndColor() throws Exception {
		start(null);
		type("/kit color red", "bind key.forward key.keyboard.73");
		assertEquals("Created profile " + colored(0xFF5555, "My Kit") + "\n", type("/kit new My Kit"));
		ProfileStorage.Data data = saved();
		assertEquals(2, data.currentIndex);
		assertEquals("#FF5555", data.profiles.get(2).color());
		assertEquals("key.keyboard.73", data.profiles.get(2).keys().get("key.forward"));
		// Creating a profile first stores the live keys in the one being left.
		assertEquals("key.keyboard.73", data.profiles.get(0).keys().get("key.forward"));
	}

	@Test
	void renameNamesTheActiveProfile() throws Exception {
		start(null);
		assertEquals("Renamed profile to " + white("Sword Fight") + "\n", type("/kit rename Sword Fight"));
		assertEquals("Sword Fight", saved().profiles.get(0).name());
	}

	@Test
	void deleteActivatesTheOneBeforeAndKeepsTheLast() throws Exception {
		start(THREE);
		// B at index 1 takes over and its forward key 74 is applied; its unreadable color shows
		// white.
		assertEquals("Deleted profile C, now active: " + white("B") + "\n", type("/kit delete"));
		assertTrue(Files.readString(OPTIONS).contains("key.forward:key.keyboard.74"));
		type("/kit delete");
		assertEquals("Cannot delete the last profile\n", type("/kit delete"));
		assertEquals("A", saved().profiles.get(0).name());
	}

	@Test
	void deletingTheFirstActivatesTheNewFirst() throws Exception {
		start(THREE.replace("\"currentIndex\": 2", "\"currentIndex\": 0"));
		// There is no profile before A, so B becomes index 0.
		assertEquals("Deleted profile A, now active: " + white("B") + "\n", type("/kit delete"));
		assertEquals(0, saved().currentIndex);
	}

	@Test
	void listMarksTheActiveAndShowsUnreadableColorsWhite() throws Exception {
		start(THREE);
		// The marker and the blank prefix are both five characters wide.
		assertEquals("Profiles:\n     1. " + white("A") + "\n     2. " + white("B") + "\n  -> 3. " + white("C") + "\n", type("/kit list"));
	}

	@Test
	void colorSetsANamedColorAndSuggestsTheNames() throws Exception {
		start(null);
		// Trimmed, case-insensitive, stored as #RRGGBB.
		assertEquals("Color set for " + colored(0xFF5555, "Mace PvP") + "\n", type("/kit color  RED "));
		assertEquals("#FF5555", saved().profiles.get(0).color());
		// Hints for the color argument, joined by single spaces.
		assertEquals("red orange yellow green aqua blue purple pink white gray\n", type("tab /kit color "));
	}

	@Test
	void colorsParseFromHexAndRefuseAnythingElse() throws Exception {
		start(null);
		for (String hex : List.of("#55ff55", "55FF55")) {
			// Reset to white first so that a leftover value cannot pass.
			type("/kit color white", "/kit color " + hex);
			assertEquals("#55FF55", saved().profiles.get(0).color());
		}
		// +12345 is six characters that Integer.parseInt in radix 16 would accept.
		for (String bad : List.of("blurple", "#12345", "GGGGGG", "+12345")) {
			assertEquals("Invalid color: use a name or #RRGGBB\n", type("/kit color " + bad));
			assertEquals("#55FF55", saved().profiles.get(0).color());
		}
	}

	@Test
	void quittingKeepsLiveKeysInTheActiveProfile() throws Exception {
		start(null);
		type("bind key.forward key.keyboard.73");
		// No switch happened, so the stored key comes from the stopping event that quit fires.
		game.quit();
		assertEquals("key.keyboard.73", saved().profiles.get(0).keys().get("key.forward"));
	}

	@Test
	void loadFallsBackToDefaultsAndResetsTheIndex() throws Exception {
		// No file, empty text, broken JSON and an empty profile list each give the defaults.
		for (String config : new String[] {null, "", "{not json", "{\"profiles\": []}"}) {
			write(config);
			assertEquals(List.of("Mace PvP", "Crystal PvP"), ProfileStorage.load().profiles.stream().map(Profile::name).toList());
		}
		// Index 5 is past the three profiles.
		write(THREE.replace("\"currentIndex\": 2", "\"currentIndex\": 5"));
		assertEquals(0, ProfileStorage.load().currentIndex);
	}
}
