// Backend replacement for tests and the start command: the paths of the users' own accounts.
package com.calnevel.hipminet.server;

class UserPaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/user-hipminet/login.json", r -> {
			State.Session session = s.login(r.get("username"), r.get("password"), r.get("device_token"));
			return session == null ? "[]" : s.loginJson(session).toString();
		});
		b.on("/rest_noauth/user-hipminet/forgot_password.json", r -> {
			State.User u = s.resetPassword(r.get("username"), r.get("email"));
			return u == null ? State.action("0", "This username and email do not match any account")
					: State.action("1", "A new password was sent to " + u.email);
		});
	}
}
