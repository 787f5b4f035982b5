package selvavia.editing.common;

import java.sql.Timestamp;

public class SelvaViaDateUtil {

	/**
	 * The current time to the millisecond; its toString() is a datetime literal SQL Server reads.
	 */
	public static Timestamp dbgetCurrentDateTimeStamp() {
		return new Timestamp(System.currentTimeMillis());
	}
}
