package com.ixlefen.sdk.dao;

/**
 * A customer (content provider) with its LMS addresses (URL-encoded) and option (>0: LMS on).
 */
public class Customer {
	private String id;
	private String lms = "";
	private String megaLms = "";
	private int option = 0;

	public Customer(String id, String lms, String megaLms, int option) {
		this.id = id;
		this.lms = lms;
		this.megaLms = megaLms;
		this.option = option;
	}

	public String getId() { return id; }
	public String getLms() { return lms; }
	public String getMegaLms() { return megaLms; }
	public int getOption() { return option; }
}
