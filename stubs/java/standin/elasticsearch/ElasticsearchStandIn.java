// Stand-in for an Elasticsearch server (test classpath only): the few REST requests this code sends, documents in memory per index.
package standin.elasticsearch;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

/**
 * Answers: GET /{index}/_search?q=..., POST|PUT /{index}/{type}/{id}, POST /{index}/_search with a
 * query_string (field:value, * and ? wildcards, AND/OR, parentheses), sort and size, and
 * POST /{index}/_delete_by_query with a query_string. Start with {@link #start(int)} (0 = free port) or main [port].
 */
public class ElasticsearchStandIn {
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Map<String, JsonObject>> indices = new HashMap<>();
	private final HttpServer server;

	private ElasticsearchStandIn(HttpServer server) {
		this.server = server;
	}

	public static ElasticsearchStandIn start(int port) throws IOException {
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ElasticsearchStandIn es = new ElasticsearchStandIn(http);
		http.createContext("/", es::handle);
		http.start();
		return es;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Base URL of an index as the EP server row holds it, e.g. http://localhost:9200/ep/ */
	public String url(String index) {
		return "http://localhost:" + port() + "/" + index + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("es.port", 9200);
		System.out.println("Elasticsearch stand-in on http://localhost:" + start(port).port() + "/");
	}

	private void handle(HttpExchange ex) throws IOException {
		int status = 200;
		JsonObject out;
		try {
			String method = ex.getRequestMethod();
			String[] seg = Arrays.stream(ex.getRequestURI().getPath().split("/")).filter(s -> !s.isEmpty()).toArray(String[]::new);
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject req = body.isBlank() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
			synchronized (indices) {
				// A stored document is searchable at once and the reply carries no _version,
				// whereas Elasticsearch refreshes its searches after a delay and returns a
				// version.
				if (seg.length == 3 && !seg[1].startsWith("_") && (method.equals("POST") || method.equals("PUT"))) {
					Map<String, JsonObject> docs = indices.computeIfAbsent(seg[0], k -> new LinkedHashMap<>());
					boolean created = docs.put(seg[2], req) == null;
					status = created ? 201 : 200;
					out = obj("_index", seg[0], "_type", seg[1], "_id", seg[2], "result", created ? "created" : "updated");
				} else if (seg.length == 2 && (seg[1].equals("_search") || seg[1].equals("_delete_by_query") && method.equals("POST"))) {
					Map<String, JsonObject> docs = indices.get(seg[0]);
					if (docs == null) {
						status = 404;
						out = obj("error", obj("type", "index_not_found_exception", "index", seg[0]), "status", 404);
					} else if (seg[1].equals("_search")) {
						out = search(seg[0], docs, ex.getRequestURI().getRawQuery(), req);
					} else {
						Predicate<JsonObject> q = query(req, null);
						List<String> ids = new ArrayList<>();
						docs.forEach((id, d) -> { if (q.test(d)) ids.add(id); });
						ids.forEach(docs::remove);
						out = obj("took", 0, "deleted", ids.size(), "total", ids.size(), "failures", new JsonArray());
					}
				} else {
					status = 400;
					out = obj("error", "no handler found for uri [" + ex.getRequestURI() + "] and method [" + method + "]", "status", 400);
				}
			}
		} catch (RuntimeException e) {
			status = 400;
			out = obj("error", obj("type", "parse_exception", "reason", String.valueOf(e.getMessage())), "status", 400);
		}
		byte[] bytes = GSON.toJson(out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	private JsonObject search(String index, Map<String, JsonObject> docs, String rawQuery, JsonObject req) {
		Map<String, String> params = new HashMap<>();
		if (rawQuery != null) {
			for (String p : rawQuery.split("&")) {
				int eq = p.indexOf('=');
				params.put(URLDecoder.decode(eq < 0 ? p : p.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(p.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		Predicate<JsonObject> q = query(req, params.get("q"));
		List<Map.Entry<String, JsonObject>> found = new ArrayList<>();
		docs.entrySet().forEach(e -> { if (q.test(e.getValue())) found.add(e); });
		if (req.has("sort")) {
			Comparator<Map.Entry<String, JsonObject>> cmp = (a, b) -> 0;
			for (JsonElement s : req.getAsJsonArray("sort")) {
				String field;
				boolean desc = false;
				if (s.isJsonPrimitive()) {
					field = s.getAsString();
				} else {
					Map.Entry<String, JsonElement> f = s.getAsJsonObject().entrySet().iterator().next();
					field = f.getKey();
					JsonElement o = f.getValue().isJsonObject() ? f.getValue().getAsJsonObject().get("order") : f.getValue();
					desc = o != null && o.getAsString().equalsIgnoreCase("desc");
				}
				boolean d = desc;
				cmp = cmp.thenComparing((a, b) -> compare(a.getValue().get(field), b.getValue().get(field), d));
			}
			found.sort(cmp);
		}
		String size = params.containsKey("size") ? params.get("size") : req.has("size") ? req.get("size").getAsString() : null;
		// With no size in the query string or body, every match is returned, where Elasticsearch
		// returns 10 hits by default. A from offset is never read, so paging always starts at the
		// first hit.
		int n = size == null ? found.size() : Math.min(found.size(), Integer.parseInt(size));
		JsonArray hits = new JsonArray();
		for (Map.Entry<String, JsonObject> e : found.subList(0, n)) {
			// Each hit reports type "default" and a fixed score of 1.0, and unsorted hits keep
			// insertion order. Elasticsearch gives the type the document was stored under and
			// orders by computed relevance.
			hits.add(obj("_index", index, "_type", "default", "_id", e.getKey(), "_score", 1.0, "_source", e.getValue()));
		}
		// The hits array must stay the last member: Report_WordService reads the text after the last "hits".
		return obj("took", 0, "timed_out", false, "hits", obj("total", found.size(), "max_score", 1.0, "hits", hits));
	}

	private static int compare(JsonElement a, JsonElement b, boolean desc) {
		String x = text(a), y = text(b);
		if (x == null || y == null) {
			return x == null ? (y == null ? 0 : 1) : -1; // missing values last
		}
		int c;
		try {
			c = new BigDecimal(x).compareTo(new BigDecimal(y));
		} catch (NumberFormatException e) {
			c = x.compareTo(y);
		}
		return desc ? -c : c;
	}

	private static String text(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	/** The request's query_string (or q parameter) as a test on a document; no query matches all. */
	private static Predicate<JsonObject> query(JsonObject req, String q) {
		List<String> fields = null;
		JsonObject query = req.has("query") ? req.getAsJsonObject("query") : null;
		if (q == null && query != null && query.has("query_string")) {
			JsonObject qs = query.getAsJsonObject("query_string");
			q = qs.get("query").getAsString();
			if (qs.has("fields")) {
				fields = new ArrayList<>();
				for (JsonElement f : qs.getAsJsonArray("fields")) {
					for (String s : f.getAsString().split(",")) fields.add(s.trim());
				}
			}
		} else if (q == null && query != null && !query.has("match_all")) {
			throw new IllegalArgumentException("unsupported query " + query);
		}
		if (q == null || q.isBlank()) return d -> true;
		Parser p = new Parser(q, fields);
		Predicate<JsonObject> pred = p.or();
		p.ws();
		if (p.i < q.length()) throw new IllegalArgumentException("cannot parse query at " + p.i + ": " + q);
		return pred;
	}

	/** Lucene query syntax subset: field:value terms (quotes, \ escapes, * and ? wildcards), AND/&&, OR/||/blank, parentheses. */
	private static final class Parser {
		final String s;
		final List<String> fields;
		int i;

		Parser(String s, List<String> fields) {
			this.s = s;
			this.fields = fields;
		}

		void ws() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		boolean word(String w) {
			ws();
			int e = i + w.length();
			if (!s.startsWith(w, i) || (e < s.length() && !Character.isWhitespace(s.charAt(e)) && s.charAt(e) != '(')) return false;
			i = e;
			return true;
		}

		Predicate<JsonObject> or() {
			Predicate<JsonObject> p = and();
			while (true) {
				if (!word("OR") && !word("||")) {
					ws();
					if (i >= s.length() || s.charAt(i) == ')') return p;
				}
				p = p.or(and());
			}
		}

		Predicate<JsonObject> and() {
			Predicate<JsonObject> p = primary();
			while (word("AND") || word("&&")) p = p.and(primary());
			return p;
		}

		Predicate<JsonObject> primary() {
			ws();
			if (i < s.length() && s.charAt(i) == '(') {
				i++;
				Predicate<JsonObject> p = or();
				ws();
				if (i >= s.length() || s.charAt(i) != ')') throw new IllegalArgumentException("missing ) in " + s);
				i++;
				return p;
			}
			return term();
		}

		Predicate<JsonObject> term() {
			String field = null;
			StringBuilder re = new StringBuilder();
			boolean quoted = false;
			int start = i;
			while (i < s.length()) {
				int c = s.codePointAt(i);
				if (!quoted && (Character.isWhitespace(c) || c == '(' || c == ')')) break;
				i += Character.charCount(c);
				if (c == '\\' && i < s.length()) {
					c = s.codePointAt(i);
					i += Character.charCount(c);
					re.append(Pattern.quote(new String(Character.toChars(c))));
				} else if (c == '"') {
					quoted = !quoted;
				} else if (c == ':' && !quoted && field == null) {
					field = s.substring(start, i - 1).replace("\\", "");
					re.setLength(0);
				} else if (!quoted && (c == '*' || c == '?')) {
					re.append(c == '*' ? ".*" : ".");
				} else {
					re.append(Pattern.quote(new String(Character.toChars(c))));
				}
			}
			if (i == start) throw new IllegalArgumentException("expected a term at " + i + " in " + s);
			// Every field matches case-insensitively, on its whole value or on any word of it. In
			// Elasticsearch this depends on each field's mapping, and keyword fields match
			// case-sensitively.
			Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
			String f = field;
			return d -> {
				for (String name : f != null && !f.equals("*") ? List.of(f) : fields != null ? fields : new ArrayList<>(d.keySet())) {
					String v = text(d.get(name));
					if (v != null && matches(p, v)) return true;
				}
				return false;
			};
		}

		/** The whole value or one of its words (as an analyzer would split it) must match. */
		static boolean matches(Pattern p, String v) {
			if (p.matcher(v).matches()) return true;
			for (String w : v.split("[^\\p{L}\\p{N}_]+")) {
				if (!w.isEmpty() && p.matcher(w).matches()) return true;
			}
			return false;
		}
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int k = 0; k < kv.length; k += 2) {
			Object v = kv[k + 1];
			o.add((String) kv[k], v instanceof JsonElement ? (JsonElement) v : GSON.toJsonTree(v));
		}
		return o;
	}
}
