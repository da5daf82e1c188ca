// Backend replacement for tests and the start command: the data it keeps in memory, the methods that
// the paths and the tests use to change it, and the JSON shapes that the app's parsers read.
package com.calnevel.hipminet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class State {
	public static final int PAGE_SIZE = 10;

	public static class User {
		public int id;
		public String username, password, fullname, email, phone, position, namaUsaha, webUsaha, images, cover;
		public long created;
		public List<String> tids = new ArrayList<String>();
	}

	public static class Session {
		public int userId;
		public String token, session, deviceToken;
	}

	public static class Place {
		public int id;
		public String name, address;
		public double lat, lon;
	}

	public static class Moment {
		public int id, userId, placeId;
		public String body, photo;
		public long created;
		public List<Integer> with = new ArrayList<Integer>();
		/** user id → status "1" to "4", one per user. */
		public Map<Integer, String> appreciations = new LinkedHashMap<Integer, String>();
		/** Oldest first. */
		public List<Comment> comments = new ArrayList<Comment>();
	}

	public static class Comment {
		public int userId;
		public String text;
		public long created;
	}

	public static class Message {
		public int id, from, to;
		public String body;
		public long created;
	}

	public static class Notif {
		public int id, to, actor, momentId;
		public String text;
		public long created;
	}

	public final String base;
	/** tid → name */
	public final Map<String, String> terms = new LinkedHashMap<String, String>();
	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	/** access_token → session */
	public final Map<String, Session> sessions = new HashMap<String, Session>();
	public final Map<Integer, Place> places = new LinkedHashMap<Integer, Place>();
	public final Map<Integer, Moment> moments = new LinkedHashMap<Integer, Moment>();
	/** Friendships as "a:b" with a < b; friend requests as "from>to". */
	public final Set<String> friendships = new HashSet<String>(), requests = new LinkedHashSet<String>();
	public final List<Message> messages = new ArrayList<Message>();
	public final List<Notif> notifs = new ArrayList<Notif>();
	/** The mail the backend "sent", as "to: text". */
	public final List<String> mail = new ArrayList<String>();
	/** The statuses that the Twitter stand-in received (TwitterPaths), oldest first. */
	public final List<JsonObject> tweets = new ArrayList<JsonObject>();
	/** Stored images by URL path, e.g. "/files/7.png". */
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The next id of a moment, message or notification. */
	private int nextId = 1;

	/** Loads the starting data, backend-data.txt beside this class. */
	State(String base) throws IOException {
		this.base = base;
		System.setProperty("java.awt.headless", "true");
		try (BufferedReader in = new BufferedReader(new InputStreamReader(
				State.class.getResourceAsStream("backend-data.txt"), StandardCharsets.UTF_8))) {
			for (String line; (line = in.readLine()) != null;) {
				String[] f = line.trim().split("\\s*\\|\\s*");
				if (f[0].equals("term"))
					terms.put(f[1], f[2]);
				else if (f[0].equals("place"))
					addPlace(f[1], f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				else if (f[0].equals("user"))
					addUser(f[1], f[2], f[3], f[4], f[5], f[6], f[7], f[8], Arrays.asList(f[9].split(",")),
							Integer.parseInt(f[10], 16));
			}
		}
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	// ---- users and sessions

	/** Adds a user with a solid-colour avatar and cover of the given RGB colour. */
	public synchronized User addUser(String username, String password, String fullname, String email, String phone,
			String position, String namaUsaha, String webUsaha, List<String> tids, int rgb) {
		User u = new User();
		u.id = users.size() + 1;
		u.username = username;
		u.password = password;
		u.fullname = fullname;
		u.email = email;
		u.phone = phone;
		u.position = position;
		u.namaUsaha = namaUsaha;
		u.webUsaha = webUsaha;
		u.tids.addAll(tids);
		u.created = now();
		u.images = storeImage(png(120, 120, rgb));
		u.cover = storeImage(png(360, 150, new Color(rgb).darker().getRGB()));
		users.put(u.id, u);
		return u;
	}

	public synchronized User userByName(String username) {
		for (User u : users.values())
			if (u.username.equals(username))
				return u;
		return null;
	}

	/** A new session for the right username and password, else null. */
	public synchronized Session login(String username, String password, String deviceToken) {
		User u = userByName(username);
		if (u == null || !u.password.equals(password))
			return null;
		Session s = new Session();
		s.userId = u.id;
		s.token = UUID.randomUUID().toString().replace("-", "");
		s.session = UUID.randomUUID().toString().replace("-", "");
		s.deviceToken = deviceToken == null ? "" : deviceToken;
		sessions.put(s.token, s);
		return s;
	}

	/** Gives the user a new password and "mails" it, when the email is the user's own; else null. */
	public synchronized User resetPassword(String username, String email) {
		User u = userByName(username);
		if (u == null || email == null || !u.email.equalsIgnoreCase(email.trim()))
			return null;
		u.password = UUID.randomUUID().toString().substring(0, 8);
		mail.add(u.email + ": Your new HipmiNet password is " + u.password);
		return u;
	}

	// ---- friends

	private static String pair(int a, int b) {
		return Math.min(a, b) + ":" + Math.max(a, b);
	}

	public synchronized void addFriendship(int a, int b) {
		friendships.add(pair(a, b));
	}

	public synchronized void removeFriendship(int a, int b) {
		friendships.remove(pair(a, b));
	}

	public synchronized boolean areFriends(int a, int b) {
		return friendships.contains(pair(a, b));
	}

	public synchronized void addRequest(int from, int to) {
		requests.add(from + ">" + to);
	}

	public synchronized void removeRequest(int from, int to) {
		requests.remove(from + ">" + to);
	}

	public synchronized boolean hasRequest(int from, int to) {
		return requests.contains(from + ">" + to);
	}

	// ---- places, moments, messages, notifications

	public synchronized int addPlace(String name, String address, double lat, double lon) {
		Place p = new Place();
		p.id = places.size() + 1;
		p.name = name;
		p.address = address;
		p.lat = lat;
		p.lon = lon;
		places.put(p.id, p);
		return p.id;
	}

	/** Adds a moment created now; photo may be null or empty, placeId 0 for none. */
	public synchronized int addMoment(int author, String body, byte[] photo, List<Integer> with, int placeId) {
		Moment m = new Moment();
		m.id = nextId++;
		m.userId = author;
		m.body = body == null ? "" : body;
		m.photo = photo == null || photo.length == 0 ? "" : storeImage(photo);
		m.created = now();
		m.with.addAll(with);
		m.placeId = placeId;
		moments.put(m.id, m);
		return m.id;
	}

	/** Sets the user's one appreciation of the moment ("1" love, "2" sad, "3" shock, "4" smile). */
	public synchronized void appreciate(int momentId, int userId, String status) {
		moments.get(momentId).appreciations.put(userId, status);
	}

	public synchronized void addComment(int momentId, int userId, String text) {
		Comment c = new Comment();
		c.userId = userId;
		c.text = text;
		c.created = now();
		moments.get(momentId).comments.add(c);
	}

	/** The moments of the viewer and the viewer's friends, newest first. */
	public synchronized List<Moment> timeline(int viewer) {
		List<Moment> list = new ArrayList<Moment>();
		for (Moment m : moments.values())
			if (m.userId == viewer || areFriends(m.userId, viewer))
				list.add(m);
		list.sort(Comparator.comparingLong((Moment m) -> m.created).thenComparingInt(m -> m.id).reversed());
		return list;
	}

	/** The given 1-based page of PAGE_SIZE items; empty past the end. */
	public static <T> List<T> page(List<T> all, String page) {
		int p;
		try {
			p = Math.max(1, Integer.parseInt(page.trim()));
		} catch (RuntimeException e) {
			p = 1;
		}
		int from = Math.min(all.size(), (p - 1) * PAGE_SIZE);
		return all.subList(from, Math.min(all.size(), from + PAGE_SIZE));
	}

	public synchronized Message addMessage(int from, int to, String body) {
		Message m = new Message();
		m.id = nextId++;
		m.from = from;
		m.to = to;
		m.body = body == null ? "" : body;
		m.created = now();
		messages.add(m);
		return m;
	}

	public synchronized Notif addNotif(int to, int actor, int momentId, String text) {
		Notif n = new Notif();
		n.id = nextId++;
		n.to = to;
		n.actor = actor;
		n.momentId = momentId;
		n.text = text;
		n.created = now();
		notifs.add(n);
		return n;
	}

	// ---- images

	/** Stores an uploaded image (JPEG or PNG) and gives its URL, new on every call and with a query string. */
	public synchronized String storeImage(byte[] bytes) {
		int id = files.size() + 1;
		String path = "/files/" + id + (bytes.length > 1 && bytes[0] == (byte) 0x89 ? ".png" : ".jpg");
		files.put(path, bytes);
		return base + path + "?v=" + id;
	}

	public synchronized byte[] file(String path) {
		return files.get(path);
	}

	static byte[] png(int w, int h, int rgb) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---- JSON shapes (every scalar a string)

	public static JsonObject obj(Object... keyValues) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < keyValues.length; i += 2)
			o.addProperty((String) keyValues[i], String.valueOf(keyValues[i + 1]));
		return o;
	}

	/** The reply of an action: {status, message}. */
	public static String action(String status, String message) {
		return obj("status", status, "message", message).toString();
	}

	/** "1" when the two are friends (or the same user), else "0". */
	public synchronized String isFriend(int viewer, int other) {
		return viewer == other || areFriends(viewer, other) ? "1" : "0";
	}

	/** [{tid, name}] for the given tids. */
	public synchronized JsonArray termsJson(Iterable<String> tids) {
		JsonArray a = new JsonArray();
		for (String tid : tids)
			if (terms.containsKey(tid))
				a.add(obj("tid", tid, "name", terms.get(tid)));
		return a;
	}

	/** The login reply: the user's profile with the new session. */
	public synchronized JsonObject loginJson(Session s) {
		User u = users.get(s.userId);
		JsonObject o = obj("user_id", u.id, "username", u.username, "fullname", u.fullname, "email", u.email,
				"images", u.images, "cover_images", u.cover, "created", u.created, "access_token", s.token,
				"session", s.session, "phone", u.phone, "position", u.position, "nama_usaha", u.namaUsaha,
				"web_usaha", u.webUsaha, "fb_access_token", "", "twitter_access_token", "", "twitter_token_secret", "");
		o.add("core_business", termsJson(u.tids));
		o.add("list_core_business", termsJson(terms.keySet()));
		return o;
	}

	/** A user as the app's user lists read it, with is_friend relative to the viewer. */
	public synchronized JsonObject userJson(User u, int viewer) {
		JsonObject o = obj("user_id", u.id, "username", u.username, "fullname", u.fullname, "images", u.images,
				"cover_image", u.cover, "cover_images", u.cover, "is_friend", isFriend(viewer, u.id),
				"position", u.position, "phone", u.phone, "email", u.email, "nama_usaha", u.namaUsaha,
				"namausaha", u.namaUsaha, "web_usaha", u.webUsaha, "website", u.webUsaha);
		o.add("core_business", termsJson(u.tids));
		return o;
	}

	/** A moment as ParseMoment reads it, for the viewer; every key and every data_* array always present. */
	public synchronized JsonObject momentJson(Moment m, int viewer) {
		User a = users.get(m.userId);
		JsonObject o = obj("moment_id", m.id, "user_id", a.id, "username", a.username, "fullname", a.fullname,
				"images", a.images, "cover_images", a.cover, "body", m.body, "photo", m.photo, "created", m.created,
				"my_appreciation_status", m.appreciations.getOrDefault(viewer, "0"));
		JsonArray with = new JsonArray(), at = new JsonArray(), appreciations = new JsonArray(), comments = new JsonArray();
		for (int id : m.with) {
			User u = users.get(id);
			with.add(obj("user_id", u.id, "username", u.username, "fullname", u.fullname, "images", u.images,
					"cover_images", u.cover, "is_friend", isFriend(viewer, u.id)));
		}
		Place p = places.get(m.placeId);
		if (p != null)
			at.add(obj("place_id", p.id, "name", p.name, "address", p.address, "lat", p.lat, "lon", p.lon));
		for (Map.Entry<Integer, String> e : m.appreciations.entrySet())
			appreciations.add(obj("images", users.get(e.getKey()).images, "status", e.getValue()));
		for (Comment c : m.comments) {
			User u = users.get(c.userId);
			comments.add(obj("username", u.username, "fullname", u.fullname, "images", u.images, "comment", c.text,
					"created", c.created));
		}
		o.add("data_im_with", with);
		o.add("data_im_at", at);
		o.add("data_appreciations", appreciations);
		o.add("data_comments", comments);
		return o;
	}

	public synchronized JsonArray momentsJson(List<Moment> list, int viewer) {
		JsonArray a = new JsonArray();
		for (Moment m : list)
			a.add(momentJson(m, viewer));
		return a;
	}
}
