// Backend replacement for tests and the start command: the paths of the moments.
package com.calnevel.hipminet.server;

class MomentPaths {
	static void register(Backend b) {
		State s = b.state();
		b.on("/rest/moments/view.json", r -> s.momentsJson(State.page(s.timeline(r.viewer()), r.get("page")), r.viewer())
				.toString());
	}
}
