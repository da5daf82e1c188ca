// Backend replacement for tests and the start command: one request, its headers and its form fields.
package com.calnevel.hipminet.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Request {
	private static final Pattern CHARSET = Pattern.compile("charset=\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern NAME = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

	public final String path;
	public final HttpExchange exchange;
	private final State state;
	/** The form fields in the order they came, as {name, value}. */
	public final List<String[]> form = new ArrayList<String[]>();
	/** The raw bytes of each multipart part, by name. */
	public final Map<String, byte[]> parts = new HashMap<String, byte[]>();

	Request(HttpExchange exchange, State state) throws IOException {
		this.exchange = exchange;
		this.state = state;
		path = exchange.getRequestURI().getPath();
		byte[] body = exchange.getRequestBody().readAllBytes();
		String type = header("Content-Type") == null ? "" : header("Content-Type");
		Matcher b = BOUNDARY.matcher(type);
		if (type.toLowerCase().startsWith("multipart/") && b.find()) {
			readParts(new String(body, StandardCharsets.ISO_8859_1), b.group(1));
		} else {
			Charset cs = charset(type);
			for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
				if (pair.isEmpty())
					continue;
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				form.add(new String[] { URLDecoder.decode(name, cs), URLDecoder.decode(value, cs) });
			}
		}
	}

	private void readParts(String body, String boundary) {
		for (String part : body.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find())
				continue;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
			parts.put(n.group(1), bytes);
			form.add(new String[] { n.group(1), new String(bytes, charset(part.substring(0, h))) });
		}
	}

	private static Charset charset(String header) {
		Matcher m = CHARSET.matcher(header);
		return m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** The first value of the field, or null when it was not sent. */
	public String get(String name) {
		for (String[] f : form)
			if (f[0].equals(name))
				return f[1];
		return null;
	}

	/** The values of every field whose name matches the pattern, in order (e.g. "im_with\\[.*\\]"). */
	public List<String> all(String namePattern) {
		List<String> values = new ArrayList<String>();
		for (String[] f : form)
			if (f[0].matches(namePattern))
				values.add(f[1]);
		return values;
	}

	/** The number in the text, or 0 when there is none. */
	public static int number(String text) {
		try {
			return Integer.parseInt(text.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The acting user: the user_id field, else the user whose access token came in the token header, else 0. */
	public int viewer() {
		try {
			return Integer.parseInt(get("user_id").trim());
		} catch (RuntimeException e) {
			State.Session s = state.sessions.get(String.valueOf(header("token")));
			return s == null ? 0 : s.userId;
		}
	}
}
