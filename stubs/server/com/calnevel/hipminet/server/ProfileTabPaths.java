// Backend replacement for tests and the start command: the paths behind the profile's tabs (the
// user's own moments, the notifications and the moment each one links to, friend requests, ending
// a friendship, and one colleague's profile).
package com.calnevel.hipminet.server;

import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class ProfileTabPaths {
	/** The moment one notification links to; add.json's moment_detail names the same path. */
	static final String DETAIL = "/rest/moments/detail.json";

	static void register(Backend b) {
		State s = b.state();
		// A small badge per kind of notification: one about a moment, one about a colleague.
		String momentBadge = s.storeImage(State.png(24, 24, 0x1565C0));
		String colleagueBadge = s.storeImage(State.png(24, 24, 0x2E7D32));
		b.on("/rest/moments/my_timeline.json", r -> {
			List<State.Moment> own = new ArrayList<State.Moment>(s.timeline(r.viewer()));
			own.removeIf(m -> m.userId != r.viewer());
			return s.momentsJson(State.page(own, r.get("page")), r.viewer()).toString();
		});
		b.on(DETAIL, r -> {
			State.Moment m = s.moments.get(Request.number(r.get("moment_id")));
			return m == null ? "[]" : s.momentsJson(Collections.singletonList(m), r.viewer()).toString();
		});
		// The user's notifications, newest first.
		b.on("/rest/notification/get_notification.json", r -> {
			List<State.Notif> list = new ArrayList<State.Notif>();
			for (State.Notif n : s.notifs)
				if (n.to == r.viewer())
					list.add(n);
			list.sort(Comparator.comparingLong((State.Notif n) -> n.created).thenComparingInt(n -> n.id).reversed());
			JsonArray a = new JsonArray();
			for (State.Notif n : list) {
				State.Moment m = s.moments.get(n.momentId);
				String badge = n.momentId == 0 ? colleagueBadge : momentBadge;
				a.add(State.obj("notif_id", n.id, "moment_id", n.momentId, "friend_id", n.actor, "friend_images",
						s.users.get(n.actor).images, "friend_emoticon", badge, "status", n.text, "status_images",
						m == null || m.photo.isEmpty() ? badge : m.photo, "created", n.created, "link_detail",
						n.momentId == 0 ? "" : s.base + DETAIL + "?moment_id=" + n.momentId));
			}
			return a.toString();
		});
		// The requests made to the user that still wait.
		b.on("/rest/friend/pending_friend.json", r -> {
			JsonArray a = new JsonArray();
			for (State.User u : s.users.values())
				if (s.hasRequest(u.id, r.viewer()))
					a.add(s.userJson(u, r.viewer()));
			return a.toString();
		});
		b.on("/rest/friend/accept_friend.json", r -> {
			int viewer = r.viewer(), from = Request.number(r.get("friend_user_id"));
			if (!s.hasRequest(from, viewer))
				return State.action("0", "There is no request to accept");
			s.removeRequest(from, viewer);
			s.removeRequest(viewer, from);
			s.addFriendship(viewer, from);
			s.addNotif(from, viewer, 0, s.users.get(viewer).fullname + " accepted your friend request");
			return State.action("1", s.users.get(from).fullname + " is now your friend");
		});
		// Ends a friendship, or refuses a request, in either direction.
		b.on("/rest/friend/unfriend.json", r -> {
			int viewer = r.viewer(), other = Request.number(r.get("friend_user_id"));
			boolean friends = s.areFriends(viewer, other), asked = s.hasRequest(viewer, other) || s.hasRequest(other, viewer);
			if (!friends && !asked)
				return State.action("0", "You are not friends");
			s.removeFriendship(viewer, other);
			s.removeRequest(viewer, other);
			s.removeRequest(other, viewer);
			return State.action("1", friends ? s.users.get(other).fullname + " is no longer your friend" : "Friend request declined");
		});
		// One colleague's profile: always exactly one entry, a blank one for an unknown id.
		b.on("/rest/friend/visit.json", r -> {
			State.User u = s.users.get(Request.number(r.get("friend_user_id")));
			if (u == null) {
				u = new State.User();
				u.username = u.fullname = u.images = u.cover = u.position = u.phone = u.email = u.namaUsaha = u.webUsaha = "";
			}
			JsonArray a = new JsonArray();
			a.add(s.userJson(u, r.viewer()));
			return a.toString();
		});
	}
}
