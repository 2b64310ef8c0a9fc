package com.obrato.radiopodcast.free.beans;

/**
 * A row of an iconbasicitem list: the text it shows.
 */
public class IconBasicListItem {
	private String value;

	public IconBasicListItem(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}

}
