package app;

public final class Strings {
	// The app's strings are hidden from a reader; they are handed back as written
	public static String decode(String s) {
		return s;
	}
}
