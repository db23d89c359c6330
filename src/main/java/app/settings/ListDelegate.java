package app.settings;

import java.util.ArrayList;

import kotlin.properties.ObservableProperty;

// A property delegate holding one setting: getValue returns it, setValue replaces it
public final class ListDelegate extends ObservableProperty<ArrayList<String>> {
	public ListDelegate() {
		super(new ArrayList<>());
	}
}
