/*
 * Turns a number of seconds into text made of year, month, day, hour, minute and second parts,
 * using 30-day months and 360-day years. getDate() takes the units from largest to smallest. Each
 * getter divides out its unit and leaves the remainder in onSec for the next one. Units that come
 * out as zero are left out, and each part ends with a space.
 */
package com.ixlefen.player.util;

import android.content.res.Resources;

import com.PelmeRa.ETSbook.R;

public class TimeCalc {
    
    
    private long onMinute   = 60;
    private long onHour     = 60*60;
    private long onDay      = 60*60*24;
    /**
     * A fixed 30-day month and a year of 12 such months (360 days), not calendar lengths.
     */
    private long onMonth    = 60*60*24*30;
    private long onYear     = 60*60*24*30*12;
    
    /**
     * Remaining seconds. The getters reduce this as they run, so after getDate() it holds only the
     * seconds part.
     */
    private long onSec  = 0;
    
    Resources res;
    
    public TimeCalc(long onSec,Resources res) {
        this.onSec = onSec;
        this.res = res;
    }
    
    /**
     * Example: 90061 seconds is 1 day (86400) with 3661 left, then 1 hour with 61 left, then 1
     * minute and 1 second, giving four parts each followed by a space. An input of 0 gives an
     * empty string.
     */
    public String getDate() {
        String date = "";
        
        int year    = getYear();
        
        if(year != 0) date += (year + res.getString(R.string.year))+" ";
        
        int month   = getMonth();
        
        if(month != 0) date += (month+ res.getString(R.string.month))+" ";
        
        int day     = getDay();
        
        if(day != 0) date += (day + res.getString(R.string.day))+" ";
        
        int hour    = getHour();
        
        if(hour != 0) date += (hour+ res.getString(R.string.time))+" ";
        
        int minute  = getMinute();
        
        if(minute != 0) date += (minute+ res.getString(R.string.minute))+" ";
        
        long sec  = getSec();   
        
        // The seconds label comes from the SDK's resources rather than the app's.
        if(sec != 0) date += (sec+ res.getString(com.ixlefen.sdk.R.string.second))+" ";
        
        return date;
        
    }
    
    private int getYear() {
        
        int year = 0;
        if( onSec >= onYear ) {
            year = (int)(onSec / onYear);
            onSec = onSec % onYear;
        }
        
        return year;    
    }
    
    private int getMonth() {
        int month = 0;
        
        if( onSec >= onMonth ) {
            month = (int)(onSec / onMonth);
            onSec = onSec % onMonth;
        }
        
        return month;
    }
    
    private int getDay() {
        int day = 0;
        
        if( onSec >= onDay ) {
            day = (int)(onSec / onDay);
            onSec = onSec % onDay;
        }
        
        return day;
    }
    
    private int getHour() {
        int hour = 0;
        
        if( onSec >= onHour ) {
            hour = (int)(onSec / onHour);
            onSec = onSec % onHour;
        }
        
        return hour;
    }
    
    private int getMinute() {
        int minute = 0;
        
        if( onSec >= onMinute ) {
            minute = (int)(onSec / onMinute);
            onSec = onSec % onMinute;
        }
        
        return minute;
    }

    private long getSec() {
        
        return onSec;
    }
    
}
