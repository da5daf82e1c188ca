// Backend replacement for tests and the start command: the paths that list colleagues (friends,
// the directory of business lines and the search by name).
package com.calnevel.hipminet.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class ColleaguePaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/friend/my_friend.json", r -> users(s, r.viewer(), u -> s.areFriends(r.viewer(), u.id)));
		b.on("/rest/directory/get_all.json", r -> {
			JsonArray a = new JsonArray();
			for (String tid : s.terms.keySet())
				a.add(State.obj("tid", tid, "name", s.terms.get(tid), "link_detail", s.base + "/rest/directory/get_member.json"));
			return a.toString();
		});
		// The link_detail of each directory term: the other colleagues in that business line.
		b.on("/rest/directory/get_member.json",
				r -> users(s, r.viewer(), u -> u.id != r.viewer() && u.tids.contains(r.get("tid"))));
		b.on("/rest/friend/search_colleague.json", r -> {
			String name = r.get("name") == null ? "" : r.get("name").trim().toLowerCase();
			return users(s, r.viewer(), u -> u.id != r.viewer()
					&& (u.fullname.toLowerCase().contains(name) || u.username.toLowerCase().contains(name)));
		});
	}

	/** The users that pass the test, sorted by name, with is_friend for the viewer. */
	private static String users(State s, int viewer, Predicate<State.User> test) {
		List<State.User> list = new ArrayList<State.User>();
		for (State.User u : s.users.values())
			if (test.test(u))
				list.add(u);
		list.sort(Comparator.comparing((State.User u) -> u.fullname.toLowerCase()));
		JsonArray a = new JsonArray();
		for (State.User u : list)
			a.add(s.userJson(u, viewer));
		return a.toString();
	}
}
