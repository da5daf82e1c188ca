// Backend replacement for tests and the start command: the paths of the messages between colleagues.
package com.calnevel.hipminet.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * create.json appends a message and notifies the receiver; list.json and view.json read copies
 * from newestFirst, which orders by created seconds, then by id, so messages sent within one
 * second keep their order.
 */
class MessagePaths {
	static void register(Backend b) {
		State s = b.state();
		// One entry per counterpart with the last message, newest conversation first.
		b.on("/rest/message/list.json", r -> {
			int viewer = r.viewer();
			Map<Integer, State.Message> last = new LinkedHashMap<Integer, State.Message>();
			for (State.Message m : newestFirst(s.messages))
				if (m.from == viewer || m.to == viewer)
					last.putIfAbsent(m.from == viewer ? m.to : m.from, m);
			JsonArray a = new JsonArray();
			for (Map.Entry<Integer, State.Message> e : last.entrySet()) {
				JsonObject o = s.userJson(s.users.get(e.getKey()), viewer);
				o.addProperty("friend_user_id", String.valueOf(e.getKey()));
				o.addProperty("body", e.getValue().body);
				o.addProperty("created", String.valueOf(e.getValue().created));
				a.add(o);
			}
			return a.toString();
		});
		// The messages between the two users, newest first, each with its sender.
		b.on("/rest/message/view.json", r -> {
			int viewer = r.viewer(), other = Integer.parseInt(r.get("friend_user_id"));
			JsonArray a = new JsonArray();
			for (State.Message m : newestFirst(s.messages))
				if (m.from == viewer && m.to == other || m.from == other && m.to == viewer) {
					State.User u = s.users.get(m.from);
					a.add(State.obj("fullname", u.fullname, "images", u.images, "body", m.body, "created", m.created));
				}
			return a.toString();
		});
		b.on("/rest/message/create.json", r -> {
			int from = r.viewer(), to = Integer.parseInt(r.get("friend_user_id"));
			String body = r.get("body") == null ? "" : r.get("body").trim();
			if (!s.users.containsKey(to) || from == to)
				return State.action("0", "Colleague not found");
			if (body.isEmpty())
				return State.action("0", "Please write a message");
			s.addMessage(from, to, body);
			s.addNotif(to, from, 0, s.users.get(from).fullname + " sent you a message");
			return State.action("1", "Message sent");
		});
	}

	private static List<State.Message> newestFirst(List<State.Message> messages) {
		List<State.Message> list = new ArrayList<State.Message>(messages);
		list.sort(Comparator.comparingLong((State.Message m) -> m.created).thenComparingInt(m -> m.id).reversed());
		return list;
	}
}
