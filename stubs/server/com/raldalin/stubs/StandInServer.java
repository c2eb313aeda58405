/*
 * Stand-in for the notice server (ports 8003 and 8004) and the picture update server: not the real
 * servers. It listens on this machine only, records and prints each notice it gets, and serves the
 * files under stubs/updates: an update.xml of a newer version than the app's own, and its pictures.
 */
package com.raldalin.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StandInServer {

	private static StandInServer running;

	private final File root = new File("stubs/updates");
	private final List<String> notices = new CopyOnWriteArrayList<String>();

	/** Starts the server on ports 8003 and 8004, or gives the one already running. */
	public static synchronized StandInServer start() throws IOException {
		if (running == null) {
			running = new StandInServer();
		}
		return running;
	}

	private StandInServer() throws IOException {
		for (int port : new int[] { 8003, 8004 }) {
			HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			server.createContext("/", this::handle);
			server.start();
		}
	}

	/** The notices received so far, each as "port query". */
	public List<String> notices() {
		return notices;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		byte[] body;
		if (path.equals("/index.php")) {
			String notice = exchange.getLocalAddress().getPort() + " " + exchange.getRequestURI().getRawQuery();
			notices.add(notice);
			System.out.println("[stand-in server] notice " + notice);
			body = "ok".getBytes();
		} else {
			File file = new File(root, path);
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes();
			}
			System.out.println("[stand-in server] " + status + " " + path);
		}
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
