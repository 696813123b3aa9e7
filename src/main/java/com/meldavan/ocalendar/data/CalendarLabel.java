/*
 * Pairs a name with a Calendar; both are set in the constructor and only exposed through getters.
 */
package com.meldavan.ocalendar.data;

import java.util.Calendar;

public class CalendarLabel {
	private String name;
	private Calendar calendar;
	
	public CalendarLabel(String name, Calendar calendar) {
		this.name = name;
		this.calendar = calendar;
	}
	public Calendar getCalendar() {
		return calendar;
	}
	public String getName() {
		return name;
	}
}
