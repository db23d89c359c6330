package app.settings;

import kotlin.properties.ObservableProperty;

// A property delegate holding one setting: getValue returns it, setValue replaces it
public final class IntDelegate extends ObservableProperty<Integer> {
	public IntDelegate(int value) {
		super(value);
	}
}
