package com.meldavan.ocalendar.data;

import com.meldavan.ocalendar.AActivity;
import com.meldavan.ocalendar.log.Log;

import java.util.Date;

public class MidnightDate extends Date {
	
	/**
	 * Takes the same arguments as the Date constructor: year counts from 1900 and month from 0.
	 */
	public MidnightDate(int year, int month, int day, int hours, int minutes, int seconds) {
		super(year, month, day, hours, minutes, seconds);
	}

	// Drops the milliseconds, and resets hours, minutes and seconds to zero when the timestamp is
	// not at midnight.
	public MidnightDate(long time) {
		super(time - time % 1000);
		if (getHours() > 0 || getMinutes() > 0 || getSeconds() > 0) {
			if (AActivity.timeZone != null)
			Log.debug("Date", "date = " + this + ", TIMEZONE OFFSET=" + AActivity.timeZone.getRawOffset());
			// Keeps the calendar day and moves the time to the start of that day in the local
			// zone.
			this.setHours(0);
			this.setMinutes(0);
			this.setSeconds(0);
			Log.debug("Date", "result date = " + this);
		}
	}

}
