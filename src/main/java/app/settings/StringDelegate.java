package app.settings;

import kotlin.properties.ObservableProperty;

// A property delegate holding one setting: getValue returns it, setValue replaces it
public final class StringDelegate extends ObservableProperty<String> {
	public StringDelegate(String value) {
		super(value);
	}
}
