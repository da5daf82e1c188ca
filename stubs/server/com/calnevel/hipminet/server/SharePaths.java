// Backend replacement for tests and the start command: the paths of sharing a moment, with the
// friends it tags and the place it is at.
package com.calnevel.hipminet.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/**
 * add.json keeps only known tagged ids and a known place, else 0, and notifies each tag;
 * nearest_im_at ranks places by squared distance with longitude scaled by cos(latitude): at 60° a
 * degree east counts half.
 */
class SharePaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/moments/add.json", r -> {
			int viewer = r.viewer();
			// Spaces go back to '+', since URL decoding turns Base64's '+' into spaces.
			String photo = r.get("photo") == null ? "" : r.get("photo").replace(' ', '+').replaceAll("\\s", "");
			List<Integer> with = new ArrayList<Integer>();
			for (String id : r.all("im_with\\[.*\\]"))
				if (s.users.containsKey(Request.number(id)))
					with.add(Request.number(id));
			int place = s.places.containsKey(Request.number(r.get("im_at"))) ? Request.number(r.get("im_at")) : 0;
			int id = s.addMoment(viewer, r.get("body"), Base64.getDecoder().decode(photo), with, place);
			for (int u : with)
				s.addNotif(u, viewer, id, s.users.get(viewer).fullname + " tagged you in a moment");
			return State.obj("status", "1", "message", "Moment shared", "moment_detail",
					s.base + "/rest/moments/detail.json?moment_id=" + id, "url_image", s.moments.get(id).photo).toString();
		});
		b.on("/rest/moments/get_user_im_with.json", r -> {
			JsonArray a = new JsonArray();
			for (State.User u : s.users.values())
				if (u.id != r.viewer() && s.areFriends(u.id, r.viewer()))
					a.add(s.userJson(u, r.viewer()));
			return a.toString();
		});
		b.on("/rest/moments/nearest_im_at.json", r -> {
			List<State.Place> list = new ArrayList<State.Place>(s.places.values());
			try {
				double lat = Double.parseDouble(r.get("lat")), lon = Double.parseDouble(r.get("lon"));
				double k = Math.cos(Math.toRadians(lat));
				list.sort(Comparator.comparingDouble(p -> Math.pow(p.lat - lat, 2) + Math.pow((p.lon - lon) * k, 2)));
			} catch (RuntimeException e) {
				// no position: every place, in the order they were made
			}
			return places(list);
		});
		b.on("/rest/moments/search_im_at.json", r -> {
			String q = String.valueOf(r.get("name")).trim().toLowerCase();
			List<State.Place> list = new ArrayList<State.Place>();
			for (State.Place p : s.places.values())
				if (p.name.toLowerCase().contains(q) || p.address.toLowerCase().contains(q))
					list.add(p);
			return places(list);
		});
		b.on("/rest/moments/create_im_at.json", r -> {
			double lat, lon;
			try {
				lat = Double.parseDouble(r.get("lat"));
				lon = Double.parseDouble(r.get("lon"));
			} catch (RuntimeException e) {
				lat = lon = 0;
			}
			int id = s.addPlace(r.get("name"), r.get("address"), lat, lon);
			return State.obj("status", "1", "message", "Place created", "place_id", id).toString();
		});
	}

	private static String places(Collection<State.Place> list) {
		JsonArray a = new JsonArray();
		for (State.Place p : list)
			a.add(State.obj("place_id", p.id, "name", p.name, "address", p.address, "lat", p.lat, "lon", p.lon));
		return a.toString();
	}
}
