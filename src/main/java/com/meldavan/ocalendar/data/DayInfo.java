package com.meldavan.ocalendar.data;

import java.io.Serializable;

public class DayInfo extends DayInfoBase implements Serializable {
	
	private MidnightDate calendarDate;
	
	public DayInfo() {
		
	}
	
	/**
	 * calendarDate is kept apart from the inherited date and is read through getCalendarDate().
	 */
	public DayInfo(MidnightDate date) {
		calendarDate = date;
	}
	
	/**
	 * Fields are copied by reference, so notes, sections and icons share their lists with d. A null
	 * d keeps the defaults.
	 */
	public DayInfo(MidnightDate date, DayInfoBase d) {
		calendarDate = date;
		if (d != null) {
			this.date = d.getDate();
			this.title = d.getTitle();
			this.textSet = d.isTextSet();
			this.text = d.getText();
			this.hasSummary = d.hasSummary();
			this.summary = d.getSummary();
			this.hasSubtitle = d.hasSubtitle();
			this.subtitle = d.getSubtitle();
			this.comment = d.getComment();
			this.priority = d.getPriority();
			this.notes = d.getNotes();
			this.icons = d.getIcons();
			this.footer = d.getFooter();
			this.sections = d.getSections();
			this.notice = d.getNotice();
		}
	}
	
	public void setCalendarDate(MidnightDate date) {
		calendarDate = date;
	}
	
	public MidnightDate getCalendarDate() {
		return calendarDate;
	}

}
