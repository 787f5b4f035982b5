import java.util.concurrent.TimeUnit;

public class TestEPServiceVersion3 {

	/**
	 * Milliseconds as days, hours, minutes, seconds and milliseconds, e.g. 3723004 gives
	 * "0 Days 1 Hours 2 Minutes 3 Seconds 4 Milliseconds".
	 */
	public static String getDurationBreakdown(long millis) {
		long days = TimeUnit.MILLISECONDS.toDays(millis);
		millis -= TimeUnit.DAYS.toMillis(days);
		long hours = TimeUnit.MILLISECONDS.toHours(millis);
		millis -= TimeUnit.HOURS.toMillis(hours);
		long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
		millis -= TimeUnit.MINUTES.toMillis(minutes);
		long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
		millis -= TimeUnit.SECONDS.toMillis(seconds);
		return days + " Days " + hours + " Hours " + minutes + " Minutes " + seconds + " Seconds " + millis + " Milliseconds";
	}
}
