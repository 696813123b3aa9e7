/*
 * Groups a list of items under a title; items can be replaced through setItems, while title has no
 * setter.
 */
package com.meldavan.ocalendar.data;

import java.io.Serializable;
import java.util.List;

public class Section implements Serializable {
	
	String title;
	List<Item> items;
	
	public List<Item> getItems() {
		return items;
	}

	public void setItems(List<Item> items) {
		this.items = items;
	}

	public String getTitle() {
		return title;
	}

}
