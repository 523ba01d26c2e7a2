/*
 * Stand-in for TypingDroid's online score server (http://scores.example/typingdroid/...), a
 * game's server that can't be had here. It keeps in memory the scores and records it is sent and
 * answers from them. Start it with: java stubs/server/scoreserver/ScoreServer.java PORT MIN_VERSION
 * and point the app's http.proxyHost / http.proxyPort at 127.0.0.1 and PORT.
 */
package scoreserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.function.Function;

public class ScoreServer {
	/** Today's sentence for each language (0 Korean, 1 English), picked by the date. */
	public static final String[][] TODAY = {
		{ "오늘도 즐겁게 타자를 연습합시다", "천천히 정확하게 치는 것이 빠르게 치는 길이다", "작은 습관이 큰 차이를 만든다" },
		{ "Practice a little every day", "Slow and steady typing wins the race", "Small habits make a big difference" }
	};

	final int minVersion;
	final HttpServer server;
	final List<Map<String, String>> scores = new ArrayList<>();
	public final List<Map<String, String>> records = new ArrayList<>();

	public ScoreServer(int port, int minVersion) throws IOException {
		this.minVersion = minVersion;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		route("utf8_score_insert.php", f -> insert(f, scores, "score", "PASS_KEY_SALT_SCORE"));
		route("utf8_insert.php", f -> insert(f, records, "typing_time", "PASS_KEY_SALT_INSERT"));
		route("utf8_score.php", f -> list(f, scores));
		route("utf8_record.php", f -> list(f, records));
		route("today_sentence.php", f -> {
			String[] sentences = TODAY[Integer.parseInt(f.get("l"))];
			return sentences[(int) (LocalDate.now(ZoneOffset.UTC).toEpochDay() % sentences.length)];
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		ScoreServer s = new ScoreServer(Integer.parseInt(args[0]), Integer.parseInt(args[1]));
		System.out.println("score server on 127.0.0.1:" + s.port());
	}

	/** Every answer is 200 with a text body; a request it can't read gets "invalid request". */
	private void route(String name, Function<Map<String, String>, String> answer) {
		server.createContext("/typingdroid/" + name, (HttpExchange ex) -> {
			String body;
			try {
				String query = ex.getRequestURI().getRawQuery();
				body = answer.apply(form(query != null ? query
						: new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			} catch (RuntimeException e) {
				body = "invalid request";
			}
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			ex.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		});
	}

	static Map<String, String> form(String text) {
		Map<String, String> f = new HashMap<>();
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				f.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return f;
	}

	/** Scores rank highest first; records rank per title, fastest first. */
	static boolean isScore(Map<String, String> row) {
		return row.containsKey("score");
	}

	static long value(Map<String, String> row) {
		return Long.parseLong(isScore(row) ? row.get("score") : row.get("typing_time"));
	}

	static boolean better(Map<String, String> a, Map<String, String> b) {
		return isScore(a) ? value(a) > value(b) : value(a) < value(b);
	}

	String insert(Map<String, String> f, List<Map<String, String>> list, String valueField, String salt) {
		for (String field : new String[] { "device", "ime_type", "user_id", "language", "version" })
			if (!f.containsKey(field)) return "invalid request";
		if (valueField.equals("typing_time") && !(f.containsKey("typing_title") && f.containsKey("mode")))
			return "invalid request";
		String date = f.get("date_time"), value = f.get(valueField);
		if (date == null || !date.matches("\\d{14}") || !md5(date + value + salt).equals(f.get("pass_key")))
			return "wrong pass key";
		value(f);
		if (Integer.parseInt(f.get("version")) < minVersion)
			return "old";
		synchronized (list) {
			list.add(f);
			int rank = 1;
			for (Map<String, String> row : list) {
				if (row.get("language").equals(f.get("language"))
						&& (isScore(f) || row.get("typing_title").equals(f.get("typing_title"))) && better(row, f))
					rank++;
			}
			return "#" + rank;
		}
	}

	/**
	 * The rows of the language (-1: all) that pass the where fields (typing_title, device, ime,
	 * mode, hw=0 for none typed on a H/W keyboard), best first; group=device or group=ime keeps
	 * the best of each, top=5 the five best of each title.
	 */
	String list(Map<String, String> f, List<Map<String, String>> list) {
		String lang = f.get("language");
		Map<String, String> where = form(f.getOrDefault("where", ""));
		List<Map<String, String>> rows = new ArrayList<>();
		TreeSet<String> titles = new TreeSet<>(), devices = new TreeSet<>(), imes = new TreeSet<>();
		synchronized (list) {
			for (Map<String, String> row : list) {
				if (!lang.equals("-1") && !lang.equals(row.get("language"))) continue;
				if (!isScore(row)) {
					titles.add(row.get("typing_title"));
					devices.add(row.get("device"));
					imes.add(row.get("ime_type"));
				}
				if (match(where, row, "typing_title") && match(where, row, "device") && match(where, row, "mode")
						&& (!where.containsKey("ime") || where.get("ime").equals(row.get("ime_type")))
						&& !("0".equals(where.get("hw")) && "H/W".equals(row.get("ime_type"))))
					rows.add(row);
			}
		}
		rows.sort((a, b) -> better(a, b) ? -1 : better(b, a) ? 1 : 0);
		boolean top = where.containsKey("top");
		String group = top ? "typing_title" : "ime".equals(where.get("group")) ? "ime_type" : where.get("group");
		int max = top ? Integer.parseInt(where.get("top")) : 1;
		if (top) // a stable sort: each title's rows stay best first
			rows.sort(Comparator.comparing((Map<String, String> row) -> row.get("typing_title")));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<list>\n");
		for (String t : titles) xml.append("<title name=\"" + esc(t) + "\"/>\n");
		for (String d : devices) xml.append("<device name=\"" + esc(d) + "\"/>\n");
		for (String i : imes) xml.append("<ime name=\"" + esc(i) + "\"/>\n");
		Map<String, Integer> shown = new HashMap<>();
		int rank = 0;
		for (Map<String, String> row : rows) {
			if (group != null) {
				int n = shown.merge(row.get(group), 1, Integer::sum);
				if (n > max) continue;
				rank = top ? n : rank + 1;
			} else {
				rank++;
			}
			String d = row.get("date_time");
			xml.append("<data date=\"" + d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + " "
					+ d.substring(8, 10) + ":" + d.substring(10, 12) + ":" + d.substring(12, 14) + "\""
					+ attr("device", row.get("device")) + attr("ime", row.get("ime_type"))
					+ attr("mode", row.getOrDefault("mode", "0")) + attr("title", row.getOrDefault("typing_title", ""))
					+ attr("time", value(row) + "") + attr("id", row.get("user_id"))
					+ attr("cmt", row.getOrDefault("user_cmt", "")) + attr("rank", rank + "") + "/>\n");
		}
		return xml.append("</list>").toString();
	}

	static boolean match(Map<String, String> where, Map<String, String> row, String field) {
		return !where.containsKey(field) || where.get(field).equals(row.get(field));
	}

	static String attr(String name, String value) {
		return " " + name + "=\"" + esc(value) + "\"";
	}

	static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
