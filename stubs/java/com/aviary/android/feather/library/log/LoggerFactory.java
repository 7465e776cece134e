// Stand-in for the Aviary SDK class com.aviary.android.feather.library.log.LoggerFactory, written
// from its callers (EffectsPluginUtils): a console logger writes to android.util.Log under its tag.
package com.aviary.android.feather.library.log;

public class LoggerFactory {

	public enum LoggerType {
		ConsoleLoggerType
	}

	public static Logger getLogger(String tag, LoggerType type) {
		return new Logger(tag);
	}

	public static class Logger {

		private final String tag;

		Logger(String tag) {
			this.tag = tag;
		}

		public void info(String message) {
			android.util.Log.i(tag, message);
		}

		public void log(String message) {
			android.util.Log.d(tag, message);
		}

		public void error(String message) {
			android.util.Log.e(tag, String.valueOf(message));
		}
	}
}
