/*
 * Small static helpers for the current time, for splitting a datetime string and for printing a
 * date.
 */
package selvavia.editing.common;

import java.sql.Date;
import java.sql.Timestamp;

public class UEDateUtil {

	public static Timestamp getTodayTimestamp() {
		// Keeps the current time of day to the millisecond, not midnight of today.
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * Splits Timestamp.toString() text at the space: {date, time}.
	 */
	public static String[] splitDateTime(String datetime) {
		return datetime.split(" ");
	}

	public static String toString(Date date) {
		// A null date gives an empty string rather than the word null.
		return date == null ? "" : date.toString();
	}
}
