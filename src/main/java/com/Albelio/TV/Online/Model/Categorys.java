/*
 * A category as read from the server: id, image, the two names name_th and name_en, and its
 * channels.
 */
package com.Albelio.TV.Online.Model;

import java.util.ArrayList;

public class Categorys {
	private String id;
	private String image;
	private String name_th;
	private String name_en;
	private ArrayList<Channels> channels;

	public Categorys(String id, String image, String name_th, String name_en, ArrayList<Channels> channels) {
		this.id = id;
		this.image = image;
		this.name_th = name_th;
		this.name_en = name_en;
		// The list is stored as passed in, so later changes by the caller show here.
		this.channels = channels;
	}

	public String getImage() {
		return image;
	}

	public String getName_th() {
		return name_th;
	}

	public String getName_en() {
		return name_en;
	}

	public ArrayList<Channels> getChannels() {
		return channels;
	}
}
