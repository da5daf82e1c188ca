// Backend replacement for tests and the start command: stands in for Twitter's OAuth 1.0a paths
// (request token, authorize, access token) and its status update, for the app's consumer key. It
// checks each token and HMAC-SHA1 signature; authorize approves at once, as a new account, and
// redirects to the callback. The tweets it receives go to State.tweets.
package com.calnevel.hipminet.server;

import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

class TwitterPaths {
	private static final String CONSUMER_KEY = "hipminet-android", CONSUMER_SECRET = "hipminet-android-secret";
	private static final Pattern PARAM = Pattern.compile("(\\w+)=\"([^\"]*)\"");
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);

	/** A request token until it is exchanged, then an access token of its account. */
	private static class Token {
		final String key = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
		String callback, verifier;
		int account;
	}

	static void register(Backend b) {
		State s = b.state();
		Map<String, Token> tokens = new HashMap<String, Token>();
		b.on("/oauth/request_token", r -> {
			Token t = new Token();
			t.callback = oauth(r, s, tokens).get("oauth_callback");
			tokens.put(t.key, t);
			return "oauth_token=" + t.key + "&oauth_token_secret=" + t.secret + "&oauth_callback_confirmed=true";
		});
		b.on("/oauth/authorize", r -> {
			Matcher m = Pattern.compile("oauth_token=([^&]*)").matcher(String.valueOf(r.exchange.getRequestURI().getQuery()));
			Token t = m.find() ? tokens.get(m.group(1)) : null;
			if (t == null || t.account != 0 || t.callback == null)
				throw new IllegalArgumentException("unknown request token");
			t.verifier = UUID.randomUUID().toString();
			r.exchange.getResponseHeaders().set("Location", t.callback + "?oauth_token=" + t.key + "&oauth_verifier=" + t.verifier);
			return "";
		});
		b.on("/oauth/access_token", r -> {
			Map<String, String> p = oauth(r, s, tokens);
			Token t = tokens.get(p.get("oauth_token"));
			if (t == null || t.account != 0 || t.verifier == null || !t.verifier.equals(p.get("oauth_verifier")))
				throw new IllegalArgumentException("the request token is not authorized");
			tokens.remove(t.key);
			Token access = new Token();
			access.account = (int) tokens.values().stream().filter(x -> x.account != 0).count() + 1;
			tokens.put(access.key, access);
			return "oauth_token=" + access.key + "&oauth_token_secret=" + access.secret + "&user_id=" + access.account
					+ "&screen_name=account" + access.account;
		});
		b.on("/1.1/statuses/update.json", r -> {
			Token t = tokens.get(oauth(r, s, tokens).get("oauth_token"));
			if (t == null || t.account == 0)
				throw new IllegalArgumentException("not an access token");
			String created = ZonedDateTime.now().format(DATE);
			JsonObject user = State.obj("id", t.account, "id_str", t.account, "name", "account" + t.account,
					"screen_name", "account" + t.account, "created_at", created);
			// Twitter refuses a status longer than 280 characters, but this stub stores text of
			// any length.
			JsonObject status = State.obj("id", s.tweets.size() + 1, "id_str", s.tweets.size() + 1, "text", r.get("status"),
					"created_at", created);
			status.add("user", user);
			s.tweets.add(status);
			return status.toString();
		});
	}

	/**
	 * The fields of the request's OAuth Authorization header and its form, once its consumer key, its
	 * token (when it names one) and its signature with the consumer secret and the token's secret
	 * are checked.
	 */
	private static Map<String, String> oauth(Request r, State s, Map<String, Token> tokens) throws Exception {
		Map<String, String> header = new HashMap<String, String>();
		Matcher m = PARAM.matcher(String.valueOf(r.header("Authorization")));
		while (m.find())
			header.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
		Token token = tokens.get(String.valueOf(header.get("oauth_token")));
		// Unlike Twitter, which rejects a stale oauth_timestamp or a reused oauth_nonce, this stub
		// checks neither and accepts a replayed request.
		if (!CONSUMER_KEY.equals(header.get("oauth_consumer_key")) || token == null && header.containsKey("oauth_token"))
			throw new IllegalArgumentException("unknown consumer or token");
		List<String> pairs = new ArrayList<String>();
		Map<String, String> p = new HashMap<String, String>(header);
		for (Map.Entry<String, String> e : header.entrySet())
			if (!e.getKey().equals("oauth_signature") && !e.getKey().equals("realm"))
				pairs.add(encode(e.getKey()) + "=" + encode(e.getValue()));
		for (String[] f : r.form) {
			pairs.add(encode(f[0]) + "=" + encode(f[1]));
			p.put(f[0], f[1]);
		}
		pairs.sort(null);
		String base = r.exchange.getRequestMethod() + "&" + encode(s.base + r.path) + "&" + encode(String.join("&", pairs));
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec((encode(CONSUMER_SECRET) + "&" + (token == null ? "" : encode(token.secret)))
				.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
		if (!Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8))).equals(header.get("oauth_signature")))
			throw new IllegalArgumentException("bad signature");
		return p;
	}

	private static String encode(String text) {
		return URLEncoder.encode(text, StandardCharsets.UTF_8).replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}
}
