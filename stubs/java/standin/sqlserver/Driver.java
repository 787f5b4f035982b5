// Stands in for Microsoft's SQL Server JDBC driver: jdbc:standin:<mp|ep>:<H2 URL tail> opens H2 in MSSQLServer mode.
package standin.sqlserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

import org.h2.tools.RunScript;

public class Driver implements java.sql.Driver {

	private static final String PREFIX = "jdbc:standin:";
	// H2 URL of the last MP database opened; TSql links ITAP.dbo.<table> (read on EP by U2R, which opens MP first) to it.
	static volatile String mpUrl;

	static {
		try {
			DriverManager.registerDriver(new Driver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) return null;
		String rest = url.substring(PREFIX.length());
		String schema = rest.substring(0, rest.indexOf(':')), tail = rest.substring(schema.length() + 1);
		String h2 = "jdbc:h2:" + tail + ";MODE=MSSQLServer;DATABASE_TO_LOWER=TRUE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
				+ (tail.startsWith("mem:") ? ";DB_CLOSE_DELAY=-1" : tail.startsWith("file:") ? ";AUTO_SERVER=TRUE;WRITE_DELAY=0" : "")
				+ ";INIT=CREATE SCHEMA IF NOT EXISTS dbo\\;SET SCHEMA dbo";
		Connection c = open(h2);
		if (schema.equals("mp")) mpUrl = h2;
		synchronized (Driver.class) {
			try (Statement st = c.createStatement();
					ResultSet rs = st.executeQuery("select count(*) from information_schema.tables where table_schema='dbo'")) {
				if (rs.next() && rs.getInt(1) == 0) {
					load(c, "sql/" + schema + ".sql");
					load(c, "sql/" + schema + "-data.sql");
				}
			}
		}
		return TSql.wrap(c);
	}

	// The SQL Server user and password are ignored: every database is H2 user sa, so programs, tests and H2 tools open the same files.
	static Connection open(String h2) throws SQLException {
		Properties p = new Properties();
		p.setProperty("user", "sa");
		p.setProperty("password", "");
		return new org.h2.Driver().connect(h2, p);
	}

	private static void load(Connection c, String name) throws SQLException {
		try (InputStream in = Driver.class.getClassLoader().getResourceAsStream(name)) {
			if (in != null) RunScript.execute(c, new InputStreamReader(in, StandardCharsets.UTF_8));
		} catch (java.io.IOException e) {
			throw new SQLException(e);
		}
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
