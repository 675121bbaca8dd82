package com.common.android.f;

public class Logger {
	// Logging is disabled; messages are discarded.
	public static void log(String tag, String msg) {
	}
}
