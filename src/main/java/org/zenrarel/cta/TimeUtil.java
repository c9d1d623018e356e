package org.zenrarel.cta;

import java.util.Calendar;

public class TimeUtil {
    public static String timeFormat(int timestr)
    {
    	if (timestr >= 10) {
    		return new String(timestr + "");
    	}
    	return new String("0" + timestr);
    }
    
    public static String getCurrentTimeString(String dateSp, String sp, String timeSp, boolean hasTime)
    {
		Calendar c = Calendar.getInstance();
		String date = new String(c.get(Calendar.YEAR) + dateSp + TimeUtil.timeFormat((c.get(Calendar.MONTH) + 1)) + dateSp 
				+ TimeUtil.timeFormat(c.get(Calendar.DATE)));
		if (hasTime) {
			String time = new String(TimeUtil.timeFormat(c.get(Calendar.HOUR_OF_DAY)) + 
					timeSp + TimeUtil.timeFormat(c.get(Calendar.MINUTE)) + timeSp + 
					TimeUtil.timeFormat(c.get(Calendar.SECOND)));
			date += (sp + time);
		}
		return date;
    }
    
    public static String getCurrentDateString()
    {
    	return TimeUtil.getCurrentTimeString("_", " ", ":", false);
    }

    public static String getCurrentTimeString()
    {
		Calendar c = Calendar.getInstance();
		String timeSp= "_";
		String time = new String(TimeUtil.timeFormat(c.get(Calendar.HOUR_OF_DAY)) + 
						timeSp + TimeUtil.timeFormat(c.get(Calendar.MINUTE)) + timeSp + 
						TimeUtil.timeFormat(c.get(Calendar.SECOND)));
		return time;
    }

    public static String getCurrentDateTimeString()
    {
    	return TimeUtil.getCurrentTimeString("_", " ", ":", true);
    }
}
