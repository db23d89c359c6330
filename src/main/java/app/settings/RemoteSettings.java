/*
 * Holds remote-tunable settings, each kept in a typed property delegate with a built-in default,
 * plus cached entry lists and lookup maps used to pick per-category values, limits and random
 * choices. Loader.fromJson builds an instance from a JSON document, overriding defaults key by
 * key, then calls rebuildMaps. rebuildMaps pulls grouped entries, refetched from FlurryConfig at
 * most every ten minutes, and flattens them into three composite-key maps. getEventValue,
 * getEventLimit and getChoice read those maps and fall back to the provider's own numbers, so
 * rebuildMaps must run before they can return remote values. toString and logState dump the whole
 * state for logging.
 */
package app.settings;

import app.AdLog;
import app.AppConfig;
import app.Strings;
import app.ads.provider.AdProvider;
import app.data.CacheEntry;

import androidx.annotation.RawRes;

import com.flurry.android.FlurryConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.io.TextStreamsKt;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.random.Random;
import kotlin.reflect.KProperty;
import kotlin.text.Charsets;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RemoteSettings {
	/**
	 * Each constructor argument is the default a getter returns until Loader.fromJson overrides
	 * it. The n-th delegate field pairs with delegates[n], from retryCount at 0 to eventPriorities
	 * at 31, and each getter and setter call must pass that same index.
	 */
	public final IntDelegate retryCount = new IntDelegate(5);
	public final StringDelegate serverUrl = new StringDelegate(Strings.decode(""));
	public final StringDelegate fallbackUrl = new StringDelegate(Strings.decode(""));
	public final BooleanDelegate debugEnabled = new BooleanDelegate(false);
	public final BooleanDelegate tracingEnabled = new BooleanDelegate(false);
	public final BooleanDelegate crashReporting = new BooleanDelegate(false);
	public final IntDelegate connectTimeout = new IntDelegate(2);
	public final IntDelegate readTimeout = new IntDelegate(2);
	public final IntDelegate batchSize = new IntDelegate(2);
	public final IntDelegate flushInterval = new IntDelegate(2);
	public final IntDelegate maxEvents = new IntDelegate(100);
	public final BooleanDelegate sessionTracking = new BooleanDelegate(false);
	public final BooleanDelegate locationEnabled = new BooleanDelegate(false);
	public final BooleanDelegate adsEnabled = new BooleanDelegate(false);
	public final BooleanDelegate analyticsEnabled = new BooleanDelegate(true);
	public final BooleanDelegate sendLogs = new BooleanDelegate(false);
	public final BooleanDelegate preloadEnabled = new BooleanDelegate(false);
	public final StringDelegate region = new StringDelegate(Strings.decode(""));
	public final IntDelegate maxSessions = new IntDelegate(5);
	public final IntDelegate sampleRate = new IntDelegate(5);
	public final IntDelegate maxRetriesPerHour = new IntDelegate(20);
	public final StringDelegate userAgent = new StringDelegate(Strings.decode(""));
	public final StringDelegate configVersion = new StringDelegate(Strings.decode(""));
	public final StringDelegate proxyHost = new StringDelegate(Strings.decode(""));
	/**
	 * List and map delegates take no default argument; fromJson appends to the lists through their
	 * getters and replaces the maps wholesale.
	 */
	public final ListDelegate blockedEvents = new ListDelegate();
	public final ListDelegate allowedKeys = new ListDelegate();
	public final ListDelegate enabledModules = new ListDelegate();
	public final ListDelegate disabledModules = new ListDelegate();
	public final ListDelegate betaFeatures = new ListDelegate();
	public final MapDelegate eventLimits = new MapDelegate();
	public final MapDelegate eventWeights = new MapDelegate();
	public final MapDelegate eventPriorities = new MapDelegate();
	/**
	 * fromJson assigns a freshly parsed list here. loadEvents later empties and refills whatever
	 * list this field then holds, in place.
	 */
	public List<CacheEntry> cachedEvents = new ArrayList<>();
	/**
	 * Group name mapped to its entries; this is the only source rebuildMaps flattens. fromJson may
	 * assign a parsed map, and refreshGroups may then clear and refill it from remote config.
	 */
	public HashMap<String, ArrayList<CacheEntry>> cachedGroups = new HashMap<>();
	/**
	 * Zero on a new instance, so the first refreshGroups call always passes the ten-minute check
	 * and fetches.
	 */
	public long lastFetchTime;
	/**
	 * These three are filled only by rebuildMaps, keyed by group name joined with entry name. The
	 * lookup methods build keys in the same form from a category and a tag or name.
	 */
	public final HashMap<String, Integer> valueByKey = new HashMap<>();
	public final HashMap<String, Integer> limitByKey = new HashMap<>();
	public final HashMap<String, List<String>> choicesByKey = new HashMap<>();
	/**
	 * Shared by every log call in this class and by Loader through getLogTag; it is assigned in
	 * the static block after the delegate references.
	 */
	public static String logTag;
	// Property references handed to the delegates, indexed like the getters below
	public static final KProperty[] delegates;
	/**
	 * A single shared Loader; its factory methods are static, so this instance carries no state.
	 */
	public static final Loader loader;

	static {
		// Thirty-two references, one per delegate field in declaration order. A getter or Loader
		// call that uses the wrong index hands a delegate another property's reference.
		delegates = new KProperty[]{
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode(""))),
				Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteSettings.class), Strings.decode(""), Strings.decode("")))};
		loader = new Loader();
		logTag = Strings.decode("");
	}

	/**
	 * Each getter reads its delegate with a hand-written index into delegates. A new setting needs
	 * a new field, a new reference at the matching position, and that index in both its getter and
	 * fromJson.
	 */
	public final int getRetryCount() {
		return this.retryCount.getValue(this, delegates[0]);
	}

	public final String getServerUrl() {
		return this.serverUrl.getValue(this, delegates[1]);
	}

	public final String getFallbackUrl() {
		return this.fallbackUrl.getValue(this, delegates[2]);
	}

	public final boolean isDebugEnabled() {
		return this.debugEnabled.getValue(this, delegates[3]);
	}

	public final boolean isTracingEnabled() {
		return this.tracingEnabled.getValue(this, delegates[4]);
	}

	public final boolean isCrashReporting() {
		return this.crashReporting.getValue(this, delegates[5]);
	}

	public final int getConnectTimeout() {
		return this.connectTimeout.getValue(this, delegates[6]);
	}

	public final int getReadTimeout() {
		return this.readTimeout.getValue(this, delegates[7]);
	}

	public final int getBatchSize() {
		return this.batchSize.getValue(this, delegates[8]);
	}

	public final int getFlushInterval() {
		return this.flushInterval.getValue(this, delegates[9]);
	}

	public final int getMaxEvents() {
		return this.maxEvents.getValue(this, delegates[10]);
	}

	public final boolean isSessionTracking() {
		return this.sessionTracking.getValue(this, delegates[11]);
	}

	public final boolean isLocationEnabled() {
		return this.locationEnabled.getValue(this, delegates[12]);
	}

	public final boolean isAdsEnabled() {
		return this.adsEnabled.getValue(this, delegates[13]);
	}

	public final boolean isAnalyticsEnabled() {
		return this.analyticsEnabled.getValue(this, delegates[14]);
	}

	public final boolean isSendLogs() {
		return this.sendLogs.getValue(this, delegates[15]);
	}

	public final boolean isPreloadEnabled() {
		return this.preloadEnabled.getValue(this, delegates[16]);
	}

	public final String getRegion() {
		return this.region.getValue(this, delegates[17]);
	}

	public final int getMaxSessions() {
		return this.maxSessions.getValue(this, delegates[18]);
	}

	public final int getSampleRate() {
		return this.sampleRate.getValue(this, delegates[19]);
	}

	public final int getMaxRetriesPerHour() {
		return this.maxRetriesPerHour.getValue(this, delegates[20]);
	}

	public final String getUserAgent() {
		return this.userAgent.getValue(this, delegates[21]);
	}

	public final String getConfigVersion() {
		return this.configVersion.getValue(this, delegates[22]);
	}

	public final String getProxyHost() {
		return this.proxyHost.getValue(this, delegates[23]);
	}

	/**
	 * fromJson adds parsed strings to the lists these getters return, so the added items show up
	 * only if the delegate hands back its stored list.
	 */
	public final ArrayList<String> getBlockedEvents() {
		return this.blockedEvents.getValue(this, delegates[24]);
	}

	public final ArrayList<String> getAllowedKeys() {
		return this.allowedKeys.getValue(this, delegates[25]);
	}

	public final ArrayList<String> getEnabledModules() {
		return this.enabledModules.getValue(this, delegates[26]);
	}

	public final ArrayList<String> getDisabledModules() {
		return this.disabledModules.getValue(this, delegates[27]);
	}

	public final ArrayList<String> getBetaFeatures() {
		return this.betaFeatures.getValue(this, delegates[28]);
	}

	/**
	 * These maps are replaced by fromJson from nested JSON objects. eventPriorities alone gets
	 * three fallback entries when its object is missing or fails to parse.
	 */
	public final HashMap<String, Integer> getEventLimits() {
		return this.eventLimits.getValue(this, delegates[29]);
	}

	public final HashMap<String, Integer> getEventWeights() {
		return this.eventWeights.getValue(this, delegates[30]);
	}

	public final HashMap<String, Integer> getEventPriorities() {
		return this.eventPriorities.getValue(this, delegates[31]);
	}

	/**
	 * Reads one remote config string and, when present, parses it with Gson as a list of
	 * CacheEntry. The list is swapped into cachedEvents by clear then addAll, so holders of the
	 * list see the change. A missing string or any thrown error leaves cachedEvents as it was.
	 */
	public final List<CacheEntry> loadEvents() {
		try {
			String s = FlurryConfig.getInstance().getString(Strings.decode(""), null);
			if (s != null) {
				// The anonymous TypeToken subclass keeps the generic element type at runtime;
				// without it Gson would not build CacheEntry objects for the elements.
				ArrayList<CacheEntry> list = new Gson().fromJson(s, new TypeToken<ArrayList<CacheEntry>>() {}.getType());
				this.cachedEvents.clear();
				this.cachedEvents.addAll(list);
			}
		} catch (Throwable ignored) {
		}

		return this.cachedEvents;
	}

	/**
	 * Returns cachedGroups, refreshed from remote config when the interval has passed. For
	 * example, after a fetch at time t, a call at t+599999 ms returns the cached map and a call at
	 * t+600001 ms fetches again.
	 */
	private HashMap<String, ArrayList<CacheEntry>> refreshGroups() {
		// Re-read the grouped config at most once every ten minutes
		if (System.currentTimeMillis() - this.lastFetchTime > 600000L) {
			try {
				String s = FlurryConfig.getInstance().getString(Strings.decode(""), null);
				if (s != null) {
					HashMap<String, ArrayList<CacheEntry>> map = new Gson().fromJson(s, new TypeToken<HashMap<String, ArrayList<CacheEntry>>>() {}.getType());
					this.cachedGroups.clear();
					this.cachedGroups.putAll(map);
				}

				// Runs after a missing string too, so a null result also waits ten minutes. A
				// parse error throws before this line, and the next call tries again.
				this.lastFetchTime = System.currentTimeMillis();
			} catch (Throwable ignored) {
			}
		}

		return this.cachedGroups;
	}

	/**
	 * Clearing all three maps first means entries that vanished from the remote groups do not
	 * linger. Keys are rebuilt from the current groups and then topped up with fixed defaults.
	 */
	public final void rebuildMaps() {
		this.valueByKey.clear();
		this.limitByKey.clear();
		this.choicesByKey.clear();
		// Calling refreshGroups here may replace cachedGroups from remote config first. On a new
		// instance from fromJson this fetch always happens, so a non-null remote string overrides
		// groups parsed from the document.
		for (Map.Entry<String, ArrayList<CacheEntry>> entry : this.refreshGroups().entrySet()) {
			String k = entry.getKey();
			for (CacheEntry ce : entry.getValue()) {
				// When two entries give the same composite key, from one group or from two whose
				// names join to the same text, the later one in iteration order wins in all three
				// maps.
				this.valueByKey.put(k + "" + ce.name, ce.value);
				this.limitByKey.put(k + "" + ce.name, ce.limit);
				this.choicesByKey.put(k + "" + ce.name, ce.getChoices());
			}
		}

		// Built-in limits for entries the remote groups do not define
		if (!this.limitByKey.containsKey(Strings.decode(""))) {
			AdLog.warn(logTag, Strings.decode(""));
			this.limitByKey.put(Strings.decode(""), 30);
		}

		if (!this.limitByKey.containsKey(Strings.decode(""))) {
			AdLog.warn(logTag, Strings.decode(""));
			this.limitByKey.put(Strings.decode(""), 5);
		}

		if (!this.limitByKey.containsKey(Strings.decode(""))) {
			AdLog.warn(logTag, Strings.decode(""));
			this.limitByKey.put(Strings.decode(""), 15);
		}
	}

	/**
	 * Returns the remote value for the category and provider tag, or the provider's own priority
	 * when the key has no value. A key that is present but mapped to null also falls back to the
	 * priority.
	 */
	public final int getEventValue(String category, AdProvider event) {
		String key = category + "" + event.getTag();
		Integer boxedValue = this.valueByKey.get(key);
		if (boxedValue == null) {
			boxedValue = event.getPriority();
		}

		int value = boxedValue;
		// Logs only when the key exists in the map. The containsKey check is separate from the
		// null check above, so a key mapped to null is logged with the fallback number.
		if (this.valueByKey.containsKey(key)) {
			AdLog.info(logTag, key + Strings.decode("") + value);
		}

		return value;
	}

	/**
	 * Works like getEventValue but reads limitByKey, whose three defaults from rebuildMaps always
	 * exist. The fallback is the provider's own limit.
	 */
	public final int getEventLimit(String category, AdProvider event) {
		String key = category + "" + event.getTag();
		Integer boxedLimit = this.limitByKey.get(key);
		if (boxedLimit == null) {
			boxedLimit = event.getLimit();
		}

		int limit = boxedLimit;
		if (this.limitByKey.containsKey(key)) {
			AdLog.info(logTag, key + Strings.decode("") + limit);
		}

		return limit;
	}

	/**
	 * Picks one option at random from the entry's choices, so repeated calls with the same
	 * arguments can return different strings. It returns null when the key is absent or its list
	 * is empty.
	 */
	public final String getChoice(String category, String name) {
		String key = category + "" + name;
		Collection<String> choiceList = this.choicesByKey.get(key);
		String value;
		if ((choiceList != null) && !choiceList.isEmpty()) {
			value = CollectionsKt.random(choiceList, Random.Default);
		} else {
			value = null;
		}

		// An existing key with an empty list is still logged, with a null result.
		if (this.choicesByKey.containsKey(key)) {
			AdLog.info(logTag, key + Strings.decode("") + value);
		}

		return value;
	}

	@Override
	public final String toString() {
		// Builds one labelled line per setting. Calling loadEvents here means producing the string
		// also re-reads the remote config and may replace the contents of cachedEvents.
		return Strings.decode("") + this.isSessionTracking() + "\n" + Strings.decode("") + this.getMaxSessions() + "\n" + Strings.decode("") + this.isLocationEnabled() + "\n" + Strings.decode("") + this.isAdsEnabled() + "\n" + Strings.decode("") + this.getMaxEvents() + "\n" + Strings.decode("") + this.getEventPriorities() + "\n" + Strings.decode("") + this.isAnalyticsEnabled() + "\n" + Strings.decode("") + this.isSendLogs() + "\n" + Strings.decode("") + this.isPreloadEnabled() + "\n" + Strings.decode("") + this.getRegion() + Strings.decode("") + Strings.decode("") + this.getSampleRate() + "\n" + Strings.decode("") + this.getMaxRetriesPerHour() + "\n" + Strings.decode("") + this.getUserAgent() + Strings.decode("") + Strings.decode("") + this.getConfigVersion() + Strings.decode("") + Strings.decode("") + this.getProxyHost() + Strings.decode("") + Strings.decode("") + this.getBlockedEvents() + "\n" + Strings.decode("") + this.getAllowedKeys() + "\n" + Strings.decode("") + this.getEnabledModules() + "\n" + Strings.decode("") + this.getDisabledModules() + "\n" + Strings.decode("") + this.getBetaFeatures() + "\n" + Strings.decode("") + this.getEventLimits() + "\n" + Strings.decode("") + this.getEventWeights() + "\n" + Strings.decode("") + this.loadEvents() + "\n" + Strings.decode("") + this.valueByKey + "\n" + Strings.decode("") + this.limitByKey + "\n" + Strings.decode("") + this.choicesByKey + "\n";
	}

	/**
	 * Does nothing unless AdLog.enabled is set, so toString and its remote read are skipped when
	 * logging is off.
	 */
	public final void logState() throws Throwable {
		if (AdLog.enabled) {
			// Logged line by line
			TextStreamsKt.forEachLine(new StringReader(this.toString()), line -> {
				AdLog.info(logTag, line);
				return Unit.INSTANCE;
			});
		}
	}

	public static final String getLogTag() {
		return logTag;
	}

	public static final class Loader {
		/**
		 * Starts from a fresh instance with all defaults, so a key missing from the document keeps
		 * its default. Any error thrown by the outer try stops parsing at that point and leaves
		 * later settings at their defaults. rebuildMaps still runs after any error, so the
		 * returned instance always has its lookup maps built.
		 */
		public static RemoteSettings fromJson(String jsonString) {
			RemoteSettings settings = new RemoteSettings();
			try {
				// A string that is not a JSON object throws here and skips every override, giving
				// a defaults-only instance.
				JSONObject root = new JSONObject(jsonString);
				// Each opt call passes the setting's current default as the fallback. A missing or
				// mistyped key therefore rewrites the same value rather than failing.
				boolean sessionTracking = root.optBoolean(Strings.decode(""), settings.isSessionTracking());
				settings.sessionTracking.setValue(settings, delegates[11], sessionTracking);
				int maxSessions = root.optInt(Strings.decode(""), settings.getMaxSessions());
				settings.maxSessions.setValue(settings, delegates[18], maxSessions);
				int sampleRate = root.optInt(Strings.decode(""), settings.getSampleRate());
				settings.sampleRate.setValue(settings, delegates[19], sampleRate);
				boolean locationEnabled = root.optBoolean(Strings.decode(""), settings.isLocationEnabled());
				settings.locationEnabled.setValue(settings, delegates[12], locationEnabled);
				boolean adsEnabled = root.optBoolean(Strings.decode(""), settings.isAdsEnabled());
				settings.adsEnabled.setValue(settings, delegates[13], adsEnabled);
				boolean analyticsEnabled = root.optBoolean(Strings.decode(""), settings.isAnalyticsEnabled());
				settings.analyticsEnabled.setValue(settings, delegates[14], analyticsEnabled);
				boolean sendLogs = root.optBoolean(Strings.decode(""), settings.isSendLogs());
				settings.sendLogs.setValue(settings, delegates[15], sendLogs);
				boolean preloadEnabled = root.optBoolean(Strings.decode(""), settings.isPreloadEnabled());
				settings.preloadEnabled.setValue(settings, delegates[16], preloadEnabled);
				String region = root.optString(Strings.decode(""), settings.getRegion());
				settings.region.setValue(settings, delegates[17], region);
				int maxRetriesPerHour = root.optInt(Strings.decode(""), settings.getMaxRetriesPerHour());
				settings.maxRetriesPerHour.setValue(settings, delegates[20], maxRetriesPerHour);
				// These three fall back to a fixed literal instead of the getter's value, so a
				// missing key replaces the field default.
				String userAgent = root.optString(Strings.decode(""), "");
				settings.userAgent.setValue(settings, delegates[21], userAgent);
				String configVersion = root.optString(Strings.decode(""), "");
				settings.configVersion.setValue(settings, delegates[22], configVersion);
				String proxyHost = root.optString(Strings.decode(""), "");
				settings.proxyHost.setValue(settings, delegates[23], proxyHost);
				// Elements are appended, not swapped in, so items already in the list stay.
				// getString throws for a bad element, and that abandons all parsing after this
				// point.
				JSONArray blockedEvents = root.optJSONArray(Strings.decode(""));
				if (blockedEvents != null) {
					int size = blockedEvents.length();
					for (int i = 0; i < size; ++i) {
						settings.getBlockedEvents().add(blockedEvents.getString(i));
					}
				}

				JSONArray allowedKeys = root.optJSONArray(Strings.decode(""));
				if (allowedKeys != null) {
					int size = allowedKeys.length();
					for (int i = 0; i < size; ++i) {
						settings.getAllowedKeys().add(allowedKeys.getString(i));
					}
				}

				JSONArray enabledModules = root.optJSONArray(Strings.decode(""));
				if (enabledModules != null) {
					int size = enabledModules.length();
					for (int i = 0; i < size; ++i) {
						settings.getEnabledModules().add(enabledModules.getString(i));
					}
				}

				JSONArray disabledModules = root.optJSONArray(Strings.decode(""));
				if (disabledModules != null) {
					int size = disabledModules.length();
					for (int i = 0; i < size; ++i) {
						settings.getDisabledModules().add(disabledModules.getString(i));
					}
				}

				JSONArray betaFeatures = root.optJSONArray(Strings.decode(""));
				if (betaFeatures != null) {
					int size = betaFeatures.length();
					for (int i = 0; i < size; ++i) {
						settings.getBetaFeatures().add(betaFeatures.getString(i));
					}
				}

				// One Gson instance and one map type serve all three maps. Each sits in its own
				// try, so a bad or missing object logs an error and leaves only that map
				// unchanged.
				Gson gson = new Gson();
				Type type = new TypeToken<HashMap<String, Integer>>() {}.getType();
				try {
					// getJSONObject throws when the key is missing. The object is re-serialised so
					// Gson can read it as a String-to-Integer map.
					settings.eventLimits.setValue(settings, delegates[29], gson.fromJson(root.getJSONObject(Strings.decode("")).toString(), type));
				} catch (Throwable e) {
					AdLog.error(RemoteSettings.getLogTag(), Strings.decode(""));
				}

				try {
					settings.eventWeights.setValue(settings, delegates[30], gson.fromJson(root.getJSONObject(Strings.decode("")).toString(), type));
				} catch (Throwable e) {
					AdLog.error(RemoteSettings.getLogTag(), Strings.decode(""));
				}

				try {
					settings.eventPriorities.setValue(settings, delegates[31], gson.fromJson(root.getJSONObject(Strings.decode("")).toString(), type));
				} catch (Throwable e) {
					AdLog.error(RemoteSettings.getLogTag(), Strings.decode(""));
					// These three fixed priorities apply only when the document's object is absent
					// or unreadable; the map otherwise keeps whatever it held.
					settings.getEventPriorities().put(Strings.decode(""), 9);
					settings.getEventPriorities().put(Strings.decode(""), 8);
					settings.getEventPriorities().put(Strings.decode(""), 1);
				}

				try {
					String eventsJson = root.getJSONArray(Strings.decode("")).toString();
					// Assigning the parsed list replaces the field's empty default list. If this
					// fails, the empty list remains for loadEvents to fill.
					settings.cachedEvents = gson.fromJson(eventsJson, new TypeToken<ArrayList<CacheEntry>>() {}.getType());
				} catch (Throwable e) {
					AdLog.error(RemoteSettings.getLogTag(), Strings.decode(""));
				}

				try {
					String groupsJson = root.getJSONObject(Strings.decode("")).toString();
					// These groups last only until rebuildMaps at the end, which may replace them
					// with a remote version.
					settings.cachedGroups = gson.fromJson(groupsJson, new TypeToken<HashMap<String, ArrayList<CacheEntry>>>() {}.getType());
				} catch (Throwable e) {
					AdLog.error(RemoteSettings.getLogTag(), Strings.decode(""));
				}

				// These settings are read after the map blocks. An error escaping into the outer
				// catch before here leaves all of them at their defaults.
				int maxEvents = root.optInt(Strings.decode(""), settings.getMaxEvents());
				settings.maxEvents.setValue(settings, delegates[10], maxEvents);
				boolean tracingEnabled = root.optBoolean(Strings.decode(""), settings.isTracingEnabled());
				settings.tracingEnabled.setValue(settings, delegates[4], tracingEnabled);
				int connectTimeout = root.optInt(Strings.decode(""), settings.getConnectTimeout());
				settings.connectTimeout.setValue(settings, delegates[6], connectTimeout);
				int batchSize = root.optInt(Strings.decode(""), settings.getBatchSize());
				settings.batchSize.setValue(settings, delegates[8], batchSize);
				boolean crashReporting = root.optBoolean(Strings.decode(""), settings.isCrashReporting());
				settings.crashReporting.setValue(settings, delegates[5], crashReporting);
				int readTimeout = root.optInt(Strings.decode(""), settings.getReadTimeout());
				settings.readTimeout.setValue(settings, delegates[7], readTimeout);
				int flushInterval = root.optInt(Strings.decode(""), settings.getFlushInterval());
				settings.flushInterval.setValue(settings, delegates[9], flushInterval);
				String serverUrl = root.optString(Strings.decode(""), settings.getServerUrl());
				settings.serverUrl.setValue(settings, delegates[1], serverUrl);
				String fallbackUrl = root.optString(Strings.decode(""), settings.getFallbackUrl());
				settings.fallbackUrl.setValue(settings, delegates[2], fallbackUrl);
				boolean debugEnabled = root.optBoolean(Strings.decode(""), settings.isDebugEnabled());
				settings.debugEnabled.setValue(settings, delegates[3], debugEnabled);
				int retryCount = root.optInt(Strings.decode(""), settings.getRetryCount());
				settings.retryCount.setValue(settings, delegates[0], retryCount);
			} catch (Throwable e) {
				// Reports the error through the shared tag, and the partly filled instance is
				// still returned.
				AdLog.exception(RemoteSettings.getLogTag(), e);
			}

			// Must follow all parsing so the lookup maps reflect the final cachedGroups and the
			// three default limits are present.
			settings.rebuildMaps();
			return settings;
		}

		public Loader() {
		}

		/**
		 * Loads a bundled JSON resource as UTF-8 text and hands it to fromJson. Reading failures
		 * are only printed, so fromJson receives the initial value assigned below and still yields
		 * a usable instance.
		 */
		public static RemoteSettings fromRawResource(@RawRes int resId) {
			String jsonString = Strings.decode("");
			try {
				InputStream stream = AppConfig.getContext().getResources().openRawResource(resId);
				// The try-with-resources closes the reader, and with it the resource stream, even
				// when reading throws.
				try (InputStreamReader reader = new InputStreamReader(stream, Charsets.UTF_8)) {
					jsonString = TextStreamsKt.readText(reader);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}

			return fromJson(jsonString);
		}
	}
}
