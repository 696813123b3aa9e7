/*
 * Holds the content of one calendar day: date, strings, priority, and lists of notes, sections and
 * icons. Text, summary and subtitle each pair with a boolean. The AndFlag setters store the value
 * and raise that boolean together. The plain setters change only one of the two.
 */
package com.meldavan.ocalendar.data;

import java.util.ArrayList;

public class DayInfoBase {
	
	/**
	 * The flags are kept apart from the strings they describe, so a string can be set while its
	 * flag stays false, or the reverse.
	 */
	protected boolean textSet = false;
	protected boolean hasSummary = false;
	protected boolean hasSubtitle = false;
	protected MidnightDate date;
	protected String title;
	protected String text;
	protected String summary;
	protected String subtitle;
	/**
	 * comment, footer and notice start as empty strings, while title, text, summary and subtitle
	 * start null.
	 */
	protected String comment = "";
	protected int priority;
	/**
	 * The lists start empty, not null, and getters and add methods work on these same instances,
	 * so changing a returned list changes this object.
	 */
	protected ArrayList<Note> notes = new ArrayList<Note>();
	protected ArrayList<Section> sections = new ArrayList<Section>();
	protected ArrayList<Icon> icons = new ArrayList<Icon>();
	protected String footer = "";
	protected String notice = "";

	public int getPriority() {
		return priority;
	}

	public void setDate(com.meldavan.ocalendar.data.MidnightDate date) {
		this.date = date;
	}

	public void addIcon(Icon icon) {
		icons.add(icon);
	}

	public void addNote(Note note) {
		notes.add(note);
	}

	/**
	 * Sets the subtitle and marks it present in one call; setSubtitle alone leaves hasSubtitle as
	 * it was.
	 */
	public void setSubtitleAndFlag(String subtitle) {
		hasSubtitle = true;
		this.subtitle = subtitle;
	}

	public void setHasSubtitle(boolean hasSubtitle) {
		this.hasSubtitle = hasSubtitle;
	}

	public String getComment() {
		return comment;
	}

	public void setSummaryAndFlag(String summary) {
		hasSummary = true;
		this.summary = summary;
	}

	public void setHasSummary(boolean hasSummary) {
		this.hasSummary = hasSummary;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setTextSet(boolean textSet) {
		this.textSet = textSet;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public ArrayList<Icon> getIcons() {
		return icons;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getTitle() {
		return title;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public String getNotice() {
		return notice;
	}

	public void setText(String text) {
		this.text = text;
	}

	public com.meldavan.ocalendar.data.MidnightDate getDate() {
		return date;
	}

	public void setTextAndFlag(String text) {
		textSet = true;
		this.text = text;
	}

	public ArrayList<Note> getNotes() {
		return notes;
	}

	public String getFooter() {
		return footer;
	}

	public String getText() {
		return text;
	}

	public boolean hasSubtitle() {
		return hasSubtitle;
	}

	public boolean hasSummary() {
		return hasSummary;
	}

	public boolean isTextSet() {
		return textSet;
	}

}
