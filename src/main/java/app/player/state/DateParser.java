package app.player.state;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Parse a string holding a date with multiple formats and returns
 * a Date instance, or the given default date if the string is empty
 * or cannot be parsed.
 */
public class DateParser {
	/**
	 * Format chosen by content: "+" means offset time, a space means "yyyy-MM-dd HH:mm:ss", ":"
	 * means "yyyy-MM-dd'T'HH:mm", else a plain date.
	 */
	public static Date parseDate(String dateStr, Date currentDate){
		if (dateStr != null && !dateStr.equalsIgnoreCase("")) {
			SimpleDateFormat sdf = dateStr.contains("+") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ")
					: dateStr.contains(" ") ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") : 
						dateStr.contains(":") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm") : new SimpleDateFormat("yyyy-MM-dd") ;
			try {
				// On parse failure the passed-in default is returned unchanged.
				currentDate = sdf.parse(dateStr);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return currentDate;
	}
}
