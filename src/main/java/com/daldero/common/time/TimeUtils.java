package com.daldero.common.time;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

	/**
	 * Example: 90061000 ms gives "1d 1h 1m 1s". Zero units are skipped, so 3600000 gives "1h " and
	 * anything under a second gives "".
	 */
	public static String formatDuration(long ms) {
		if(ms < 0) {
			return "-";
		}
		
		long days = TimeUnit.MILLISECONDS.toDays(ms);
		ms -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(ms);
		ms -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(ms);
		ms -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(ms);
				
		StringBuilder sb = new StringBuilder(64);
		if(days > 0) {
			sb.append(days).append("d ");
		}
		if(hours > 0) {
			sb.append(hours).append("h ");
		}
		if(minutes > 0) {
			sb.append(minutes).append("m ");		
		}
		if(seconds > 0) {
			sb.append(seconds).append("s");		
		}
		
		return sb.toString();
	}

	public static String formatDate(Date date, String formatString) {
		// A fresh formatter on each call means no SimpleDateFormat instance is shared between
		// threads.
		return new SimpleDateFormat(formatString).format(date);
	}
	
	/**
	 * Both times must be "H:mm" in 24-hour form. A missing colon or a non-number throws.
	 * Milliseconds are kept from the current time.
	 */
	public static Date[] getTimeRange(String start, String end)
	{
		Calendar now = Calendar.getInstance();
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		String time[] = start.split(":");
		startCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
		startCal.set(Calendar.MINUTE, Integer.valueOf(time[1]));
		startCal.set(Calendar.SECOND, 0);
		
		time = end.split(":");
		endCal.set(Calendar.HOUR_OF_DAY, Integer.valueOf(time[0]));
		endCal.set(Calendar.MINUTE, Integer.valueOf(time[1]));
		endCal.set(Calendar.SECOND, 0);

		// Example: "22:00" to "06:00" runs from today 22:00 to tomorrow 06:00. A range that has
		// already ended today moves to tomorrow.
		if (startCal.before(endCal)) {
			// The range is tomorrow if end date is before current time.
			if (endCal.before(now)) {
				startCal.add(Calendar.DATE, 1);
				endCal.add(Calendar.DATE, 1);
			}
		} else if (startCal.after(endCal)) {
			// The range is from today to tomorrow.
			endCal.add(Calendar.DATE, 1);
		} else {
			// Start time and end times are equal. Set end seconds.
			endCal.set(Calendar.SECOND, 59);
		}
		return new Date[] { startCal.getTime(), endCal.getTime() };
	}
	
	/**
	 * Finds next date matching weekdays string and time given
	 * @param date Date whose time of day will be used
	 * @param weekdaysString String containing weekdays 
	 * @return Next matching date, or null if none is found
	 */
	public static Date findNextMatchingDate(Date date, String weekdaysString) {
    	// Each digit is a Calendar.DAY_OF_WEEK value, 1 for Sunday through 7 for Saturday. Other
    	// digits never match.
    	if(weekdaysString == null || date == null || weekdaysString.isEmpty() ||  weekdaysString.length() > 7)
    		return null;
    	Calendar requestedCal = Calendar.getInstance();
    	Calendar calendar = Calendar.getInstance();
    	try {
    		// Throw exception if not a number
    		Integer.parseInt(weekdaysString);
    		requestedCal.setTimeInMillis(date.getTime());
    		// Seconds and milliseconds stay those of the current time.
    		calendar.set(Calendar.HOUR_OF_DAY, requestedCal.get(Calendar.HOUR_OF_DAY)); 
    		calendar.set(Calendar.MINUTE, requestedCal.get(Calendar.MINUTE)); 
    	} catch(NumberFormatException e) {
    		return null;
    		
    	}
    	// Search for the next matching weekday
    	int tries = 0;
    	// Seven days would reach every weekday. A match today counts only if the time is still
    	// ahead.
    	while(tries < 10) {
    		if(weekdaysString.contains(Integer.toString(calendar.get(Calendar.DAY_OF_WEEK))) && (calendar.getTimeInMillis() > new Date().getTime())) {
    			return calendar.getTime();
    		}
    		calendar.add(Calendar.DAY_OF_WEEK, 1);
    		tries++;
    	}
    	return null;
	}
}
