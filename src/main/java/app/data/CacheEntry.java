package app.data;

import java.util.List;

// One remote config entry, read by Gson
public class CacheEntry {
	public String name;
	public int value;
	public int limit;
	private List<String> choices;

	public List<String> getChoices() {
		return this.choices;
	}
}
