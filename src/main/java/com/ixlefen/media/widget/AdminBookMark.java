package com.ixlefen.media.widget;

/**
 * A bookmark's position, title and whether the provider (admin) set it.
 */
public class AdminBookMark {
	private Double position;
	private String title = "";
	private boolean admin;

	public void setBookMark(Double position, String title, boolean admin) {
		this.position = position;
		this.title = title;
		this.admin = admin;
	}

	public Double getPosition() { return position; }
	public String getTtitle() { return title; }
	public boolean isAdmin() { return admin; }
}
