package app.settings;

import kotlin.properties.ObservableProperty;

// A property delegate holding one setting: getValue returns it, setValue replaces it
public final class BooleanDelegate extends ObservableProperty<Boolean> {
	public BooleanDelegate(boolean value) {
		super(value);
	}
}
