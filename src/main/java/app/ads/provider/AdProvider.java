/*
 * Immutable holder of a provider's tag, priority and limit, all fixed at construction; the tests
 * pass it to RemoteSettings lookups, which match entries by tag.
 */
package app.ads.provider;

public class AdProvider {
	private final String tag;
	private final int priority;
	private final int limit;

	public AdProvider(String tag, int priority, int limit) {
		this.tag = tag;
		this.priority = priority;
		this.limit = limit;
	}

	public String getTag() {
		return this.tag;
	}

	public int getPriority() {
		return this.priority;
	}

	public int getLimit() {
		return this.limit;
	}
}
