/*
 * Robolectric tests for RemoteSettings: its Loader turns a JSON document or raw resource into
 * lists, events, strings and maps, and lookups answer event values, limits and choices from cached
 * groups. Fixtures are built in code, and ShadowLog captures android.util.Log output so tests can
 * count error entries and compare logged lines with toString. AdLog.enabled is static, so the
 * logging test restores it in a finally block.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.AdLog;
import app.ads.provider.AdProvider;
import app.data.CacheEntry;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {
	// Every key the loader reads is "" (Strings.decode hands it back as written)
	private static final String ENTRY = "{\"name\":\"banner\",\"value\":4,\"limit\":6,\"choices\":[\"a\"]}";
	/**
	 * Puts ENTRY in a one-element array under the empty key, so every list and string the loader
	 * reads sees this same array.
	 */
	private static final String DOCUMENT = "{\"\": [" + ENTRY + "]}";

	/**
	 * Loads DOCUMENT, then swaps in one group "top" whose banner entry has value 7, limit 3 and
	 * choices x and y; rebuildMaps is called after the assignment so lookups read the new group.
	 */
	private static RemoteSettings withGroups() {
		RemoteSettings settings = RemoteSettings.Loader.fromJson(DOCUMENT);
		// The TypeToken carries the generic map type, so Gson builds CacheEntry objects instead of
		// plain maps.
		settings.cachedGroups = new Gson().fromJson("{\"top\": [{\"name\": \"banner\", \"value\": 7, \"limit\": 3, \"choices\": [\"x\", \"y\"]}]}",
				new TypeToken<HashMap<String, ArrayList<CacheEntry>>>() {}.getType());
		settings.rebuildMaps();
		return settings;
	}

	private static List<ShadowLog.LogItem> errors() {
		List<ShadowLog.LogItem> errors = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type == android.util.Log.ERROR) {
				errors.add(item);
			}
		}
		return errors;
	}

	@Test
	public void fromJsonFillsListsEventsAndGetters() {
		RemoteSettings settings = RemoteSettings.Loader.fromJson(DOCUMENT);
		// Each list reader gets the array's elements as raw JSON text, so the single element
		// equals ENTRY unchanged.
		assertEquals(Collections.singletonList(ENTRY), settings.getBlockedEvents());
		assertEquals(Collections.singletonList(ENTRY), settings.getBetaFeatures());
		assertEquals(1, settings.cachedEvents.size());
		assertEquals("banner", settings.cachedEvents.get(0).name);
		// String settings receive the whole array text, brackets included.
		assertEquals("[" + ENTRY + "]", settings.getRegion());
		assertEquals("[" + ENTRY + "]", settings.getServerUrl());
		// The array under the key gives no retry count, so it stays 5, the same value unparsable
		// text yields.
		assertEquals(5, settings.getRetryCount());
		// The document has no priority map: the built-in priorities stand, all under the key ""
		assertEquals(Collections.singletonMap("", 1), settings.getEventPriorities());
		assertTrue(settings.getEventLimits().isEmpty());

		// An object under "" holds none of the lists: the groups and later settings still load
		RemoteSettings groups = RemoteSettings.Loader.fromJson("{\"\": {\"top\": [" + ENTRY + "]}}");
		assertTrue(groups.getBlockedEvents().isEmpty());
		// Group "top" holds ENTRY, so banner's value is 4 from the group, not the provider's
		// priority of 1.
		assertEquals(4, groups.getEventValue("top", new AdProvider("banner", 1, 2)));
		assertEquals(Collections.singletonMap("", 1), groups.getEventPriorities());
	}

	@Test
	public void fromJsonOfTextThatIsNotJsonGivesDefaults() {
		// The loader logs exactly one error carrying a throwable, and every setting keeps its
		// default: retry 5, analytics on, and empty region, lists and maps.
		RemoteSettings settings = RemoteSettings.Loader.fromJson("not json");
		assertEquals(5, settings.getRetryCount());
		assertTrue(settings.isAnalyticsEnabled());
		assertEquals("", settings.getRegion());
		assertTrue(settings.getBlockedEvents().isEmpty());
		assertTrue(settings.getEventPriorities().isEmpty());
		List<ShadowLog.LogItem> errors = errors();
		assertEquals(1, errors.size());
		assertNotNull(errors.get(0).throwable);
	}

	@Test
	public void loadEventsKeepsTheDocumentsEventsWithoutRemoteConfig() {
		List<CacheEntry> events = RemoteSettings.Loader.fromJson(DOCUMENT).loadEvents();
		assertEquals(1, events.size());
		// The event keeps the limit of 6 written in ENTRY.
		assertEquals(6, events.get(0).limit);
	}

	@Test
	public void groupEntriesWinOverTheProvidersOwnValues() {
		RemoteSettings settings = withGroups();
		// The group's banner entry overrides the provider: value 7 instead of priority 1, limit 3
		// instead of 2.
		assertEquals(7, settings.getEventValue("top", new AdProvider("banner", 1, 2)));
		assertEquals(3, settings.getEventLimit("top", new AdProvider("banner", 1, 2)));
		// "top" has no video entry, so the value falls back to the provider's priority, 1.
		assertEquals(1, settings.getEventValue("top", new AdProvider("video", 1, 2)));
		// Group "other" does not exist, so the limit falls back to the provider's limit, 2.
		assertEquals(2, settings.getEventLimit("other", new AdProvider("banner", 1, 2)));
		// No group defines the key "": the built-in limit answers
		assertEquals(30, settings.getEventLimit("", new AdProvider("", 1, 2)));
	}

	@Test
	public void getChoicePicksOneOfTheEntrysChoices() {
		RemoteSettings settings = withGroups();
		// Only membership in x and y is asserted, so the test passes whichever choice is returned.
		assertTrue(Arrays.asList("x", "y").contains(settings.getChoice("top", "banner")));
		// An entry missing from the group yields null.
		assertNull(settings.getChoice("top", "video"));
	}

	@Test
	public void logStateWritesTheDumpLineByLineOnlyWhenEnabled() throws Throwable {
		RemoteSettings settings = RemoteSettings.Loader.fromJson(DOCUMENT);
		// Clears the loader's log output so only logState's entries are counted.
		ShadowLog.clear();
		AdLog.enabled = false;
		settings.logState();
		assertTrue(ShadowLog.getLogs().isEmpty());

		AdLog.enabled = true;
		try {
			settings.logState();
		} finally {
			AdLog.enabled = false;
		}
		// The logged entries under tag "" must match toString split on newlines, one entry per
		// line and in the same order.
		String[] lines = settings.toString().split("\n");
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("");
		assertEquals(lines.length, logs.size());
		assertEquals(lines[0], logs.get(0).msg);
		assertFalse(logs.get(0).msg.contains("\n"));
	}

	@Test
	public void fromRawResourceReadsTheShippedDefaults() {
		// The shipped file holds an empty array under "": it loads without the loader's exception
		RemoteSettings settings = RemoteSettings.Loader.fromRawResource(R.raw.default_settings);
		assertTrue(errors().stream().noneMatch(item -> item.throwable != null));
		// The shipped empty array reaches string settings as its text "[]".
		assertEquals("[]", settings.getRegion());
		assertTrue(settings.getBlockedEvents().isEmpty());
		assertTrue(settings.cachedEvents.isEmpty());

		// An id expected to match no resource gives the same defaults as unparsable text: empty
		// region and empty priorities.
		RemoteSettings missing = RemoteSettings.Loader.fromRawResource(0x7f0fffff);
		assertEquals("", missing.getRegion());
		assertTrue(missing.getEventPriorities().isEmpty());
	}
}
