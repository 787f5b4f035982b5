// Stands in for SQL Server's T-SQL: wraps H2 connections and rewrites the T-SQL shapes this code sends that H2 rejects.
package standin.sqlserver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class TSql {

	private static final int F = Pattern.CASE_INSENSITIVE | Pattern.DOTALL;
	// declare @t table(..) [stmt;] INSERT INTO x[(..)] OUTPUT inserted.c INTO @t[(..)] VALUES(..) select s from @t
	private static final Pattern OUTPUT = Pattern.compile("\\s*declare\\s+(@\\w+)\\s+table\\s*\\((?:[^()]|\\([^()]*\\))*\\)\\s*;?(.*?)"
			+ "(insert\\s+into\\s+[\\w\\[\\].]+\\s*(?:\\([^)]*\\))?)\\s*output\\s+inserted\\.(\\*|[\\w\\[\\]]+)\\s+into\\s+\\1\\s*(?:\\([^)]*\\))?"
			+ "(.*)\\s+select\\s+(.*?)\\s+from\\s+\\1\\s*", F);
	// declare @v INT update x set .., @v = e where .. select @v as n  (e reads the row before the update)
	private static final Pattern VAR = Pattern.compile("\\s*declare\\s+(@\\w+)\\s+\\w+\\s*;?\\s*(update\\s.*?\\sset\\s.*?)\\s*,\\s*\\1\\s*=\\s*(.*?)"
			+ "\\s+(where\\s.*?)\\s*select\\s+\\1\\s+as\\s+(\\w+)\\s*", F);
	private static final Pattern IF = Pattern.compile("\\s*if\\s+(not\\s+)?exists\\s*\\(", F);
	private static final Pattern BLOCK = Pattern.compile("\\s*begin\\b(.*)\\bend\\s*", F);
	private static final Pattern TOKEN = Pattern.compile("'[^']*(?:''[^']*)*'|[()]|\\b(?:begin|end|else)\\b", F);
	private static final Pattern NOSEP = Pattern.compile("\\A(\\s*delete\\s+from\\s[^;]*?)\\s+(insert\\s+into\\s)", F);
	private static final Pattern STUFF = Pattern.compile("stuff\\(\\(select\\s+'(.)'\\s*\\+\\s*(.*?)\\s+from\\s+(.*?)\\s+for\\s+xml\\s+path\\(''\\)\\)"
			+ "\\s*,\\s*1\\s*,\\s*1\\s*,\\s*''\\s*\\)", F);
	private static final Pattern ALIAS = Pattern.compile("\\bas\\s+$", F);
	private static final Pattern COLLATE = Pattern.compile("\\s+collate\\s+\\w+", F);
	private static final Pattern DOT = Pattern.compile("\\bfrom\\s+\\.(?=[\\w\\[])", F);
	private static final Pattern ITAP = Pattern.compile("\\bitap\\.dbo\\.(\\w+)", F);

	private TSql() {
	}

	static Connection wrap(Connection c) {
		return (Connection) Proxy.newProxyInstance(TSql.class.getClassLoader(), new Class<?>[] { Connection.class }, (p, m, a) -> {
			if (m.getName().startsWith("prepare")) a[0] = text((String) a[0], c);
			Object r = call(c, m, a);
			return r instanceof Statement && m.getName().equals("createStatement") ? statement((Statement) r) : r;
		});
	}

	private static Statement statement(Statement st) {
		return (Statement) Proxy.newProxyInstance(TSql.class.getClassLoader(), new Class<?>[] { Statement.class }, (p, m, a) -> {
			String n = m.getName();
			if (a != null && a.length > 0 && a[0] instanceof String && (n.startsWith("execute") || n.equals("addBatch"))) {
				a[0] = n.equals("addBatch") ? text((String) a[0], st.getConnection()) : run(st, (String) a[0]);
				if (a[0] == null) { // IF without a branch to run
					Class<?> t = m.getReturnType();
					// When no branch is chosen, nothing runs and the call reports false, 0 or null
					// according to its return type.
					return t == boolean.class ? false : t == int.class ? 0 : t == long.class ? 0L : null;
				}
			}
			return call(st, m, a);
		});
	}

	private static Object call(Object o, Method m, Object[] a) throws Throwable {
		try {
			return m.invoke(o, a);
		} catch (InvocationTargetException e) {
			throw e.getCause();
		}
	}

	// Runs the steps before the last one itself and returns the last statement to run, or null if there is none.
	static String run(Statement st, String sql) throws SQLException {
		sql = text(sql, st.getConnection());
		Matcher m = IF.matcher(sql);
		if (m.lookingAt()) {
			int close = close(sql, m.end() - 1);
			String rest = sql.substring(close + 1);
			int e = topElse(rest);
			boolean found;
			try (Statement q = st.getConnection().createStatement(); ResultSet rs = q.executeQuery(sql.substring(m.end(), close))) {
				found = rs.next();
			}
			String branch = found != (m.group(1) != null) ? (e < 0 ? rest : rest.substring(0, e)) : (e < 0 ? null : rest.substring(e + 4));
			if (branch == null) return null;
			Matcher b = BLOCK.matcher(branch);
			return run(st, b.matches() ? b.group(1) : branch);
		}
		if ((m = OUTPUT.matcher(sql)).matches()) {
			if (!m.group(2).replace(";", " ").isBlank()) st.execute(m.group(2));
			String col = m.group(4).equals("*") ? m.group(6) : m.group(4) + " AS " + m.group(6);
			return "SELECT " + col + " FROM FINAL TABLE (" + m.group(3) + " " + m.group(5) + ")";
		}
		if ((m = VAR.matcher(sql)).matches())
			return "SELECT " + m.group(3) + " AS " + m.group(5) + " FROM OLD TABLE (" + m.group(2) + " " + m.group(4) + ")";
		return sql;
	}

	// One-statement rewrites: separator, STUFF/FOR XML, and outside literals 'alias', COLLATE, FROM .x, ITAP.dbo.x.
	static String text(String sql, Connection c) throws SQLException {
		sql = NOSEP.matcher(sql).replaceAll("$1; $2");
		// FOR XML PATH('') escapes characters such as & and < in the joined text, while listagg
		// here joins them unchanged.
		sql = STUFF.matcher(sql).replaceAll("(select listagg($2, '$1') from $3)");
		StringBuilder out = new StringBuilder();
		for (int at = 0, q;; at = literalEnd(sql, q)) {
			q = sql.indexOf('\'', at);
			String code = sql.substring(at, q < 0 ? sql.length() : q);
			// COLLATE clauses are removed, so comparisons use the database's default collation
			// whatever collation the clause named.
			code = DOT.matcher(COLLATE.matcher(code).replaceAll("")).replaceAll("from ");
			Matcher itap = ITAP.matcher(code);
			while (itap.find() && Driver.mpUrl != null) link(c, itap.group(1).toLowerCase());
			out.append(itap.replaceAll("itap.$1"));
			if (q < 0) return out.toString();
			String s = sql.substring(q, literalEnd(sql, q));
			out.append(ALIAS.matcher(code).find() && s.matches("'\\w+'") ? s.substring(1, s.length() - 1) : s);
		}
	}

	private static int literalEnd(String s, int q) {
		for (int e = s.indexOf('\'', q + 1);; e = s.indexOf('\'', e + 2)) {
			if (e < 0) return s.length();
			if (e + 1 >= s.length() || s.charAt(e + 1) != '\'') return e + 1;
		}
	}

	private static void link(Connection c, String table) throws SQLException {
		try (Statement st = c.createStatement()) {
			st.execute("CREATE SCHEMA IF NOT EXISTS itap");
			// ITAP tables are linked READONLY, so writes through ITAP.dbo names fail here, while
			// SQL Server allows them wherever the login has permission.
			st.execute("CREATE TEMPORARY LINKED TABLE IF NOT EXISTS itap." + table + "('org.h2.Driver', '" + Driver.mpUrl.replace("'", "''")
					+ "', 'sa', '', 'dbo', '" + table + "') READONLY");
		}
	}

	private static int close(String s, int open) {
		Matcher t = TOKEN.matcher(s);
		t.region(open, s.length());
		int depth = 0;
		while (t.find()) {
			if (t.group().equals("(")) depth++;
			else if (t.group().equals(")") && --depth == 0) return t.start();
		}
		return s.length() - 1;
	}

	private static int topElse(String s) {
		Matcher t = TOKEN.matcher(s);
		int depth = 0;
		while (t.find()) {
			String g = t.group().toLowerCase();
			if (g.equals("(") || g.equals("begin")) depth++;
			else if (g.equals(")") || g.equals("end")) depth--;
			else if (g.equals("else") && depth == 0) return t.start();
		}
		return -1;
	}
}
