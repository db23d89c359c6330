/*
 * Static wrappers that pass a tag and message straight to android.util.Log at info, warning or
 * error level, or log a throwable with its stack trace.
 */
package app;

import android.util.Log;

public final class AdLog {
	public static boolean enabled;

	public static void info(String tag, String message) {
		Log.i(tag, message);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void exception(String tag, Throwable e) {
		Log.e(tag, String.valueOf(e), e);
	}
}
