package ru.xe.kon;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.net.URL;

import server.KonServer;

/**
 * Starts the server stand-in once per JVM (the Robolectric sandboxes share it through the system
 * properties) and points the app's server setting at it.
 */
public class StubServer {

	public static synchronized void start() throws Exception {
		// AsyncTasks run at once, their results come through the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		if (System.getProperties().get("kon.server") == null) {
			String url = System.getProperty("kon.server.url");
			HttpServer server = KonServer.start(url == null ? 0 : new URL(url).getPort());
			System.getProperties().put("kon.server", server);
			System.setProperty("kon.server.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
		}
	}

	/** Takes the server down until the next start(). */
	public static synchronized void stop() {
		((HttpServer) System.getProperties().remove("kon.server")).stop(0);
	}
}
