package selvavia;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import selvavia.editing.connection.ConnectionFactory;
import standin.elasticsearch.ElasticsearchStandIn;

/** Shared test set-up: the connections of config.properties, SQL runs and the search stand-in. */
public final class TestDb {

	private static Connection mp, ep, eph;
	private static ElasticsearchStandIn es;

	private TestDb() {
	}

	public static synchronized Connection mp() throws SQLException {
		return mp != null ? mp : (mp = ConnectionFactory.getConnectionMP());
	}

	public static synchronized Connection ep() throws SQLException {
		return ep != null ? ep : (ep = ConnectionFactory.getConnectionEP());
	}

	public static synchronized Connection eph() throws SQLException {
		return eph != null ? eph : (eph = ConnectionFactory.getConnectionEPH());
	}

	/** Runs each statement in turn. */
	public static void exec(Connection con, String... sql) throws SQLException {
		try (Statement st = con.createStatement()) {
			for (String s : sql) {
				st.execute(s);
			}
		}
	}

	/** Empties the tables, so that a test starts from its own rows only. */
	public static void clear(Connection con, String... tables) throws SQLException {
		for (String t : tables) {
			exec(con, "delete from " + t);
		}
	}

	/** Starts the search stand-in once, on a free port, and points EP's server row at it. */
	public static synchronized ElasticsearchStandIn search() throws Exception {
		if (es == null) {
			es = ElasticsearchStandIn.start(0);
		}
		exec(ep(), "update server set description='" + es.url("ep") + "' where name='elasticsearch_ep'");
		return es;
	}

	public interface Job {
		void run() throws Exception;
	}

	/** The lines that job printed. */
	public static String[] printed(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			job.run();
		} finally {
			System.setOut(out);
		}
		return buf.toString("UTF-8").trim().split("\\R");
	}

	/** The first column of the rows of sql, joined with "|". */
	public static String col(Connection con, String sql) throws SQLException {
		List<String> l = new ArrayList<>();
		try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery(sql)) {
			while (rs.next()) {
				l.add(rs.getString(1));
			}
		}
		return String.join("|", l);
	}
}
