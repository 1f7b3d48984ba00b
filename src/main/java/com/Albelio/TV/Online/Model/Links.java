package com.Albelio.TV.Online.Model;

/**
 * One named link of a channel: a name and its link string.
 */
public class Links {
	private String name;
	private String link;

	public Links(String name, String link) {
		this.name = name;
		this.link = link;
	}

	public String getName() {
		return name;
	}

	public String getLink() {
		return link;
	}
}
