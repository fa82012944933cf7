/*
 * Runs a local HTTP server that answers every path with 204 and no body and records each request
 * path, so tests can check which tracking URLs were fired. url builds addresses on the server's
 * port, and await blocks until enough pings have arrived. stop must be called to free the port.
 */
package com.belvovik.mobileads;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Test server on 127.0.0.1: records the paths of the tracking pings it receives.
 */
public class Pings {

	private final HttpServer server;
	private final List<String> paths = new ArrayList<>();

	public Pings() throws IOException {
		// Port 0 lets the system pick a free port, which url reads back from the server's address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// Requests are handled on the server's own threads, so the list is guarded by its
			// monitor, and notifyAll wakes a waiting await.
			synchronized (paths) {
				paths.add(exchange.getRequestURI().getPath());
				paths.notifyAll();
			}
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/**
	 * Waits (at most 5 s) for count pings, then 200 ms for any extra; returns the sorted paths.
	 */
	public List<String> await(int count) throws InterruptedException {
		synchronized (paths) {
			// Fifty waits of 100 ms cap the wait at about 5 s; the size is checked again on each
			// pass because wait can return early.
			for (int i = 0; i < 50 && paths.size() < count; i++) {
				paths.wait(100);
			}
		}
		// The extra pause outside the lock lets surplus pings arrive, so an exact-list assertion
		// also catches duplicates.
		Thread.sleep(200);
		synchronized (paths) {
			List<String> got = new ArrayList<>(paths);
			// Natural ordering makes results independent of request order, e.g. /start then
			// /impression comes back as /impression, /start.
			got.sort(null);
			return got;
		}
	}

	public void stop() {
		server.stop(0);
	}
}
