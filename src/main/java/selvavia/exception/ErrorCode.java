/*
 * Groups fixed error and not-found texts as public string constants, read by name without creating
 * an instance.
 */
package selvavia.exception;

public class ErrorCode {
	public static final String SEARCHNOTFOUND = "Search not found";
	public static final String CANNOTCONNECTDB = "ERROR: Unable to Connect to Database SC.";
	public static final String CANNOTUPDATETODB = "ERROR: Cannot update to db";
	public static final String CANNOTQUERYDB = "ERROR: Cannot query db";
	public static final String CANNOTMIGRATEDATA = "ERROR: Cannot migrate data to db";
}
