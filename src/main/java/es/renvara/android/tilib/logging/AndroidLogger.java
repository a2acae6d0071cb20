package es.renvara.android.tilib.logging;

import android.util.Log;

/**
 * Writes the log lines to the Android log under a tag.
 */
public class AndroidLogger implements LoggingInterface {
	private final String tag;

	public AndroidLogger(String tag) {
		this.tag = tag;
	}

	@Override
	public void debug(String message) {
		Log.d(tag, message);
	}

	@Override
	public void error(String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
