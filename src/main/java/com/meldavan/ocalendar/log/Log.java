/*
 * Static logging entry points by level, each taking a tag and a message; error also takes a
 * Throwable or an Exception.
 */
package com.meldavan.ocalendar.log;

// Logging calls produce no output.
public class Log {
	
	public static boolean enabled = true;
	
	public static void verbose(String tag, String msg) {
	}
	
	public static void debug(String tag, String msg) {
	}
	
	public static void info(String tag, String msg) {
	}
	
	public static void warning(String tag, String msg) {
	}
	
	public static void error(String tag, String msg, Throwable ex) {
	}
	
	public static void error(String tag, Exception e) {
	}

}
