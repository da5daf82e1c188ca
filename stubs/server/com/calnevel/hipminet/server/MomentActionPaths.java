// Backend replacement for tests and the start command: the paths that act on one moment
// (appreciate, comment, delete).
package com.calnevel.hipminet.server;

/**
 * Each path first resolves the moment through moment(), null for an unknown acting user or a bad
 * moment_id, then acts and notifies the author unless the author acted.
 */
class MomentActionPaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/moments/add_moment_appreciation.json", r -> {
			State.Moment m = moment(s, r);
			if (m == null) {
				return State.action("0", "Moment not found");
			}
			s.appreciate(m.id, r.viewer(), r.get("status"));
			notifyAuthor(s, m, r.viewer(), "appreciated your moment");
			return State.action("1", "Appreciation added");
		});
		b.on("/rest/moments/add_moment_comment.json", r -> {
			State.Moment m = moment(s, r);
			String text = r.get("comment") == null ? "" : r.get("comment").trim();
			if (m == null) {
				return State.action("0", "Moment not found");
			}
			if (text.isEmpty()) {
				return State.action("0", "Comment is empty");
			}
			s.addComment(m.id, r.viewer(), text);
			notifyAuthor(s, m, r.viewer(), "commented on your moment");
			return State.action("1", "Comment added");
		});
		b.on("/rest/moments/delete.json", r -> {
			State.Moment m = moment(s, r);
			if (m == null) {
				return State.action("0", "Moment not found");
			}
			if (m.userId != r.viewer()) {
				return State.action("0", "You can only delete your own moment");
			}
			s.moments.remove(m.id);
			s.notifs.removeIf(n -> n.momentId == m.id);
			return State.action("1", "Moment deleted");
		});
	}

	/** The moment named by the moment_id field, or null (also when the acting user is unknown). */
	private static State.Moment moment(State s, Request r) {
		try {
			return !s.users.containsKey(r.viewer()) ? null : s.moments.get(Integer.parseInt(r.get("moment_id").trim()));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static void notifyAuthor(State s, State.Moment m, int actor, String what) {
		if (m.userId != actor) {
			s.addNotif(m.userId, actor, m.id, s.users.get(actor).fullname + " " + what);
		}
	}
}
