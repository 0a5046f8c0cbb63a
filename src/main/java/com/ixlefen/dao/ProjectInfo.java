package com.ixlefen.dao;

import java.util.HashMap;

/**
 * A playlist project row (id, name) with the number of its entries.
 */
public class ProjectInfo {
	private int id;
	private String name;
	private int subContentSize;

	public ProjectInfo(HashMap<String, Object> map) {
		Object v = map.get("_id");
		id = v == null ? 0 : Integer.parseInt(v.toString());
		name = (String) map.get("name");
	}

	public int getId() { return id; }
	public String getName() { return name; }
	public int getSubContentSize() { return subContentSize; }
	public void setSubContentSize(int size) { this.subContentSize = size; }
}
