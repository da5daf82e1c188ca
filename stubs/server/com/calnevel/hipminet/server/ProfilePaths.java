// Backend replacement for tests and the start command: the paths of the edit-profile screen (the
// profile's fields, its avatar and cover, and the sign-out).
package com.calnevel.hipminet.server;

import java.util.Base64;
import java.util.List;

class ProfilePaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/user-app/edit_profile.json", r -> {
			State.User u = s.users.get(r.viewer());
			if (u == null) {
				return State.action("0", "User not found");
			}
			u.email = r.get("email");
			u.fullname = r.get("fullname");
			u.position = r.get("position");
			u.phone = r.get("phone");
			u.namaUsaha = r.get("nama_usaha");
			u.webUsaha = r.get("web_usaha");
			if (r.get("password") != null && !r.get("password").isEmpty()) {
				u.password = r.get("password");
			}
			List<String> tids = r.all("core_business_tid\\[.*\\]");
			if (!tids.isEmpty()) {
				u.tids.clear();
				u.tids.addAll(tids);
			}
			return State.action("1", "Profile updated");
		});
		b.on("/rest/user-app/edit_profile_picture.json", r -> image(s, r, false));
		b.on("/rest/user-app/edit_cover_images.json", r -> image(s, r, true));
		b.on("/rest/user-app/logout.json", r -> {
			int user = r.viewer();
			String device = r.get("device_token");
			// The session of this sign-in ends, and pushes to this device stop.
			s.sessions.values().removeIf(x -> x.userId == user
					&& (x.token.equals(r.header("token")) || device != null && !device.isEmpty() && x.deviceToken.equals(device)));
			return State.action("1", "Logged out");
		});
	}

	/** Stores the Base64 image of the "images" field as the user's avatar or cover, at a new URL. */
	private static String image(State s, Request r, boolean cover) {
		State.User u = s.users.get(r.viewer());
		String text = r.get("images") == null ? "" : r.get("images").replaceAll("\\s", "");
		byte[] bytes;
		try {
			bytes = Base64.getDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			bytes = new byte[0];
		}
		if (u == null || bytes.length == 0) {
			return State.action("0", "No picture was received");
		}
		if (cover) {
			u.cover = s.storeImage(bytes);
			return State.action("1", "Your cover has been changed");
		}
		u.images = s.storeImage(bytes);
		return State.action("1", "Your profile picture has been changed");
	}
}
