/*
 * Describes one image to show: where it comes from, its caption and alternative texts, and, once
 * loaded, its decoded Bitmap. String fields start empty rather than null.
 */
package com.meldavan.ocalendar.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Icon implements Serializable {
	
	private String url = "";
	private String caption = "";
	private String path = "";
	private String description = "";
	private String alt = "";
	
	/**
	 * Stays null until a loaded image is attached through setBitmap.
	 */
	private Bitmap bitmap = null;
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public void setAlt(String alt) {
		this.alt = alt;
	}

	public String getAlt() {
		return alt;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getCaption() {
		return caption;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

}
