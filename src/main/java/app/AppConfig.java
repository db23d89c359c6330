package app;

import android.app.Application;
import android.content.Context;

// The app's Application: Android creates it from the manifest and it keeps the context
public class AppConfig extends Application {
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
	}

	public static Context getContext() {
		return context;
	}
}
