// Backend replacement for tests and the start command: the paths of friendships and friend requests.
package com.calnevel.hipminet.server;

class FriendPaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/friend/add_friend.json", r -> {
			int from = r.viewer();
			int to = Integer.parseInt(r.get("friend_user_id"));
			if (!s.users.containsKey(to) || from == to) {
				return State.action("0", "Colleague not found");
			}
			if (s.areFriends(from, to) || s.hasRequest(from, to)) {
				return State.action("0", "You have already asked " + s.users.get(to).fullname);
			}
			s.addRequest(from, to);
			s.addNotif(to, from, 0, s.users.get(from).fullname + " wants to be your friend");
			return State.action("1", "Friend request sent to " + s.users.get(to).fullname);
		});
	}
}
