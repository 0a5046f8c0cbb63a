/*
 * Holds one test centre row: exam times, exam date, centre code and name, address, area name and a
 * receipt value, all kept as strings that stay null until set.
 */
package com.PelmeRa.utils;

public class CenterInfo {
	
	String times;
	String examdate;
	String centercode;
	String centername;
	String addr;
	
	String areaname;
	
	String receipt;
	
	public void setTimes(String times) {
		this.times = times;
	}
	
	public void setExamdate(String examdate) {
		this.examdate = examdate;
	}
	
	public void setCentercode(String centercode) {
		this.centercode = centercode;
	}
	
	public void setAreaname(String areaname) {
		this.areaname = areaname;
	}
	
	public void setCentername(String centername) {
		this.centername = centername;
	}
	
	public void setAddr(String addr) {
		this.addr = addr;
	}
	
	public void setReceipt(String receipt) {
		this.receipt = receipt;
	}
	
	
	public String getTimes() {
		return this.times;
	}
	
	public String getExamdate() {
		return this.examdate;
	}
	
	public String getCentercode() {
		return this.centercode;
	}
	
	public String getAreaname() {
		return this.areaname;
	}
	
	public String getCentername() {
		return this.centername;
	}
	
	public String getAddr() {
		return this.addr;
	}
	
	/**
	 * The only getter for receipt, under the name geteceipt.
	 */
	public String geteceipt() {
		return this.receipt;
	}

}
