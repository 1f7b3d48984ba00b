/*
 * A channel read from the server: id, name, icon and its list of Links, which getLink returns.
 */
package com.Albelio.TV.Online.Model;

import java.util.ArrayList;

public class Channels {
	private String id;
	private String name;
	private String icon;
	private ArrayList<Links> links;

	public Channels(String id, String name, String icon, ArrayList<Links> links) {
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.links = links;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public ArrayList<Links> getLink() {
		return links;
	}
}
