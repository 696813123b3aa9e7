/*
 * Holds a heading, a body and a link; each starts as an empty string, so getters return null only
 * after a setter stores null.
 */
package com.meldavan.ocalendar.data;

import java.io.Serializable;

public class Note implements Serializable {
	
	private String heading = "";
	private String body = "";
	private String link = "";

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getHeading() {
		return heading;
	}

	public void setHeading(String heading) {
		this.heading = heading;
	}


}
