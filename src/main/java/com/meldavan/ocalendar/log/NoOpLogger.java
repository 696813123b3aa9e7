/*
 * Its static log method has an empty body, so calls have no effect.
 */
package com.meldavan.ocalendar.log;

public class NoOpLogger {

	public final static void log(String name, String str) {
		
	}

}
