package eu.valriza.tools.wifiautopro;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Static date and time helpers. Every formatter uses the default locale, and each call builds its
 * own SimpleDateFormat, so no formatter state is shared between threads.
 */
public class AppMethodsDate 
{
	// Convert date to string  
    public static String DateTimeToStr(Date d_date)
    {
    	Locale loc = Locale.getDefault();
    	String s_last_mod = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc)).format(d_date);        
        return s_last_mod;
    }
    
    // Using in identifide files
	public static String getIdentifierDate()
	{
		Date d_now = new Date();
		Locale loc = Locale.getDefault();
	    // The underscore separates date from time. Milliseconds are included, so calls at least 1
	    // ms apart give different identifiers.
	    String s_last_mod = (new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss.SSS", loc)).format(d_now);        
	    return s_last_mod;
	}
	
	// Using in identifide files
	public static String getIdentifierTime()
	{
		Date d_now = new Date();
		Locale loc = Locale.getDefault();
	    // Holds only minutes, seconds and milliseconds, so the same value comes back every hour.
	    String s_last_mod = (new SimpleDateFormat("mm:ss.SSS", loc)).format(d_now);        
	    return s_last_mod;
	}
	
	// Get current date time
	public static Date getDateTime() 
    {
        final Date now = new Date();
        return now;
    }
	
	// Get current date in milliseconds
	public static long getTimeInMillis()
	{
		// Epoch milliseconds, the same value as System.currentTimeMillis(); it does not depend on
		// the time zone.
		long l_datetime = Calendar.getInstance().getTimeInMillis();
		return l_datetime;
	}
	
	// Convert calendar date to string  
    public static String CalendarToStr(Calendar c_cal)
    {
    	Locale loc = Locale.getDefault();
    	String s_last_mod = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", loc)).format(c_cal.getTime());        
        return s_last_mod;
    }
    
    // Convert calendar date to string  
    public static String CalendarToStr_V2(Calendar c_cal, String s_datetime_format)
    {
    	Locale loc = Locale.getDefault();
    	// s_datetime_format must be a valid SimpleDateFormat pattern. An invalid or null pattern
    	// throws to the caller, because nothing here catches it.
    	String s_last_mod = (new SimpleDateFormat(s_datetime_format, loc)).format(c_cal.getTime());        
        return s_last_mod;
    }
    
    // Convert calendar date to miliseconds 
    public static long CalendarToLong(Calendar c_cal)
    {
    	long l_return = c_cal.getTimeInMillis();
        return l_return;
    }
    
    // Convert miliseconds to date calendar 
    public static Calendar LongToCalendar(long l_time)
    {
    	Calendar c_return = Calendar.getInstance();
    	c_return.setTimeInMillis(l_time);
        return c_return;
    }
	
	// Return formated date
	public static String LongToString(long l_time, String s_format)
	{
		Locale loc = Locale.getDefault();
    	// Same pattern rule as CalendarToStr_V2. l_time is epoch milliseconds, rendered in the
    	// default time zone.
    	SimpleDateFormat sdfDate = new SimpleDateFormat(s_format, loc);
    	Date d_date = new Date(l_time);
		return sdfDate.format(d_date);
	}
	
	// Get current date-time calendar format
	public static Calendar getDateTimeCalendar()
	{
		Calendar c_return = Calendar.getInstance();
		return c_return;
	}
	
	// Return formated date
	public static String GetDateTime_V1(String s_format)
	{
		Locale loc = Locale.getDefault();
    	SimpleDateFormat sdfDate = new SimpleDateFormat(s_format, loc);
		Date now = new Date();
		return sdfDate.format(now);
	}
	
	// Get current date 
	public static String GetDateTime_V2()
	{
		String mYear = ""; 
		String mMonth = ""; 
		String mDay = ""; 
		String mHour = ""; 
		String mMinute = ""; 
		String mSecond = "";
		try
		{
			final Calendar c = Calendar.getInstance();  
			mYear = AppMethods.IntToStr(c.get(Calendar.YEAR)); // current year 
			mMonth = AppMethods.IntToStr(c.get(Calendar.MONTH) + 1); // current month (Calendar months start at 0)
			mDay = AppMethods.IntToStr(c.get(Calendar.DAY_OF_MONTH)); // current day 
			mHour = AppMethods.IntToStr(c.get(Calendar.HOUR_OF_DAY)); // current hour 
			mMinute = AppMethods.IntToStr(c.get(Calendar.MINUTE)); // current minute 
			mSecond = AppMethods.IntToStr(c.get(Calendar.SECOND)); // current second 
		}
		catch (Exception ex)
		{
		}
		// Change format on dd  
		if (mMonth.length() == 1) { mMonth = "0" + mMonth; }
		if (mDay.length() == 1) { mDay = "0" + mDay; }
		if (mHour.length() == 1) { mHour = "0" + mHour; }
		if (mMinute.length() == 1) { mMinute = "0" + mMinute; }
		if (mSecond.length() == 1) { mSecond = "0" + mSecond; }
		// Fields are zero-padded to two digits, e.g. MONTH 0 becomes 1 and then "01", and hour 7
		// becomes "07". The year is not padded.
		return mYear + "-" + mMonth + "-" + mDay + " " + mHour + ":" + mMinute 
				+ ":" + mSecond;
	}
	
	// Get current date-time calendar format with plus seconds
	public static Calendar getCalendarPlusSeconds(int i_seconds)
	{
		// Get current date-time from android
	    Calendar c_current_calendar = Calendar.getInstance();
	    c_current_calendar.setTimeInMillis(System.currentTimeMillis());
		
		// Set calendar date
		Calendar c_set_calendar = Calendar.getInstance();
		
		// Current date
		c_set_calendar.set(c_current_calendar.get(Calendar.YEAR), c_current_calendar.get(Calendar.MONTH), 
						   c_current_calendar.get(Calendar.DAY_OF_MONTH), c_current_calendar.get(Calendar.HOUR_OF_DAY),
						   c_current_calendar.get(Calendar.MINUTE), (c_current_calendar.get(Calendar.SECOND) + i_seconds));
		
		// The second value set above may exceed 59. A lenient Calendar rolls it over, so second 50
		// plus 20 gives the next minute at second 10, and a negative i_seconds moves backwards.
		// Milliseconds come from this calendar's own getInstance call and are not cleared.
		return c_set_calendar;
	}
	
	// Get some calendar
	public static Calendar getCalendarFromParameters(int i_year, int i_month, int i_day, int i_hour,
													 int i_minute, int i_second, int i_milisecond)
	{
		Calendar c_return = null;
		// Set calendar date
		try
		{ 
			c_return = Calendar.getInstance();
			
			c_return.set(Calendar.YEAR, i_year);
			// Callers pass months 1 to 12, while Calendar counts from 0, so 1 maps to JANUARY.
			c_return.set(Calendar.MONTH, i_month - 1);
			c_return.set(Calendar.DAY_OF_MONTH, i_day);
			c_return.set(Calendar.HOUR_OF_DAY, i_hour);
			c_return.set(Calendar.MINUTE, i_minute);
			c_return.set(Calendar.SECOND, i_second);
			c_return.set(Calendar.MILLISECOND, i_milisecond);
		}
		catch (Exception ex)
		{
			
		}
		
		return c_return;	
	}
	
	// Generating difference between two calendars
	public static long getDifferenceBetweenTwoDates(Calendar c_base, Calendar c_now, int i_mode)
	{
		// The result is positive when c_base is later than c_now, and a null c_now means the
		// current time. With i_mode 1, integer division truncates toward zero, so 2500 ms gives 2
		// and -2500 ms gives -2. Any other mode returns milliseconds. A null c_base ends in the
		// catch and returns 0.
		long l_return = 0;
		Calendar c_now_tmp = c_now;
		try
		{
			if (c_now_tmp == null)
			{
				// Take current time
				c_now_tmp = Calendar.getInstance();
			}
			
			int i_mode_service = 1;
			if (i_mode == 1) { i_mode_service = 1000; }
			
			// Difference in milliseconds, or in seconds when i_mode is 1
			l_return = (c_base.getTimeInMillis() - c_now_tmp.getTimeInMillis())/i_mode_service;
		}
		catch (Exception ex)
		{
			
		}
		return l_return;
	}
}
