/*
 * Holds a name and a value as plain strings; both start null until their setters run.
 */
package com.meldavan.ocalendar.data;

import java.io.Serializable;

public class Item implements Serializable {
	
	String value;
	String name;
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

}
