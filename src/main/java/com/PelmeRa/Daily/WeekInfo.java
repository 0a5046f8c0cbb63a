/*
 * Holds a day_of_week, its date string and a status that starts at 0.
 */
package com.PelmeRa.Daily;

public class WeekInfo {
	int day_of_week;
	String date;
	int status = 0;
}
