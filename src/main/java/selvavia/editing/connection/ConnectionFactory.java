package selvavia.editing.connection;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Opens the MP (ITAP), EP and EPH connections from the keys mp.*, ep.* and eph.* (url, user,
 * password) of config.properties, and closes result sets and statements quietly.
 */
public class ConnectionFactory {

	public static Connection getConnectionMP() throws SQLException {
		return getConnection("mp");
	}

	public static Connection getConnectionEP() throws SQLException {
		return getConnection("ep");
	}

	public static Connection getConnectionEPH() throws SQLException {
		return getConnection("eph");
	}

	private static Connection getConnection(String db) throws SQLException {
		Properties properties = FileProperties.getInstance().getConfigProperties();
		if (properties == null) {
			throw new SQLException("config.properties not found on the classpath");
		}
		return DriverManager.getConnection(properties.getProperty(db + ".url"), properties.getProperty(db + ".user"),
				properties.getProperty(db + ".password"));
	}

	public static void closeResultSet(ResultSet rs) {
		try {
			if (rs != null) {
				rs.close();
			}
		} catch (SQLException e) {
		}
	}

	public static void closeStatement(Statement stmt) {
		try {
			if (stmt != null) {
				stmt.close();
			}
		} catch (SQLException e) {
		}
	}
}
