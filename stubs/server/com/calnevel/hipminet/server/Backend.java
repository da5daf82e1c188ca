// Backend replacement for tests and the start command: a small HTTP server on 127.0.0.1 that answers
// the app's REST paths from the in-memory State and serves the stored images.
package com.calnevel.hipminet.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class Backend {
	/** One REST path: computes the reply body from the request and the state. */
	public interface Path {
		String answer(Request r) throws Exception;
	}

	private final HttpServer server;
	private final State state;
	private final Map<String, Path> paths = new HashMap<String, Path>();

	private Backend(HttpServer server) throws IOException {
		this.server = server;
		state = new State(base());
		// Each area registers its own paths.
		UserPaths.register(this);
		MomentPaths.register(this);
		FriendPaths.register(this);
		MomentActionPaths.register(this);
		ProfilePaths.register(this);
		SharePaths.register(this);
		TwitterPaths.register(this);
		MessagePaths.register(this);
		ColleaguePaths.register(this);
		ProfileTabPaths.register(this);
		server.createContext("/", this::serve);
		server.start();
	}

	/** Starts the backend on 127.0.0.1; port 0 takes a free port. */
	public static Backend start(int port) throws IOException {
		return new Backend(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0));
	}

	public static void main(String[] args) throws IOException {
		System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8080).base());
	}

	public String base() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public State state() {
		return state;
	}

	public void stop() {
		server.stop(0);
	}

	/** Registers the handler of a path, e.g. "/rest/moments/view.json". */
	public void on(String path, Path handler) {
		paths.put(path, handler);
	}

	private void serve(HttpExchange x) throws IOException {
		try {
			String path = x.getRequestURI().getPath();
			byte[] file = state.file(path);
			Path handler = paths.get(path);
			if (file != null) {
				x.getResponseHeaders().set("Content-Type", path.endsWith(".png") ? "image/png" : "image/jpeg");
				send(x, 200, file);
			} else if (handler == null) {
				send(x, 404, "[]".getBytes(StandardCharsets.UTF_8));
			} else {
				Request r = new Request(x, state);
				String body;
				synchronized (state) {
					body = handler.answer(r);
				}
				x.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				send(x, x.getResponseHeaders().containsKey("Location") ? 302 : 200, body.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(x, 500, new byte[0]);
		} finally {
			x.close();
		}
	}

	private static void send(HttpExchange x, int code, byte[] body) throws IOException {
		x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = x.getResponseBody()) {
			out.write(body);
		}
	}
}
