package app.settings;

import java.util.HashMap;

import kotlin.properties.ObservableProperty;

// A property delegate holding one setting: getValue returns it, setValue replaces it
public final class MapDelegate extends ObservableProperty<HashMap<String, Integer>> {
	public MapDelegate() {
		super(new HashMap<>());
	}
}
