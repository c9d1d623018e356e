/*
 * Builds zero-padded date and time strings from one Calendar reading of the current local time,
 * with caller-chosen separators; the no-argument helpers fix those separators.
 */
package org.zenrarel.cta;

import java.util.Calendar;

public class TimeUtil {
    public static String timeFormat(int number)
    {
    	// Pads to two digits, e.g. 7 gives "07" and 12 stays "12".
    	if (number >= 10) {
    		return number + "";
    	}
    	return "0" + number;
    }
    
    public static String getCurrentTimeString(String dateSp, String sp, String timeSp, boolean hasTime)
    {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from zero, so adding 1 turns month index 2 into "03".
		String date = c.get(Calendar.YEAR) + dateSp + TimeUtil.timeFormat(c.get(Calendar.MONTH) + 1) + dateSp 
				+ TimeUtil.timeFormat(c.get(Calendar.DATE));
		if (hasTime) {
			String time = TimeUtil.timeFormat(c.get(Calendar.HOUR_OF_DAY)) + 
					timeSp + TimeUtil.timeFormat(c.get(Calendar.MINUTE)) + timeSp + 
					TimeUtil.timeFormat(c.get(Calendar.SECOND));
			date += (sp + time);
		}
		return date;
    }
    
    public static String getCurrentDateString()
    {
    	// This gives a YYYY_MM_DD string with no time part.
    	return TimeUtil.getCurrentTimeString("_", " ", ":", false);
    }

    public static String getCurrentTimeString()
    {
		// This gives an HH_MM_SS string on a 24-hour clock.
		Calendar c = Calendar.getInstance();
		String timeSp= "_";
		return TimeUtil.timeFormat(c.get(Calendar.HOUR_OF_DAY)) + 
						timeSp + TimeUtil.timeFormat(c.get(Calendar.MINUTE)) + timeSp + 
						TimeUtil.timeFormat(c.get(Calendar.SECOND));
    }

    public static String getCurrentDateTimeString()
    {
    	// This gives a "YYYY_MM_DD HH:MM:SS" string.
    	return TimeUtil.getCurrentTimeString("_", " ", ":", true);
    }
}
