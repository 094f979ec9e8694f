/*
 * Uses its own /connect, /invoke, /poll and /disconnect exchange instead of SignalR's negotiate
 * handshake, so it works only against a server that answers those paths.
 */
package com.bralabex.signala.hubs;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;

import com.bralabex.signala.transport.ProcessResult;
import com.bralabex.signala.transport.StateBase;
import com.bralabex.signala.transport.StateBase.ConnectionState;
import com.bralabex.signala.transport.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Replacement (stubs/) for the SignalR client: a hub connection over HTTP long polling, written
 * from its callers. The system property "signala.url", when set, replaces the url it is given.
 *
 * Wire protocol (JSON bodies, UTF-8, every path under the url):
 *   POST {url}/connect     {}                                       -> {"connectionId": "..."}
 *   POST {url}/invoke      {"connectionId", "hub", "method", "args": ["..."]}
 *                          -> {"ok": true, "result": any JSON or null} | {"ok": false, "error": "..."}
 *   GET  {url}/poll?id=... held by the server until events are queued or about 20 s pass
 *                          -> [{"hub", "event", "args": [...]}] ([] when none); 404 for an unknown id
 *   POST {url}/disconnect  {"connectionId"}                         -> {"ok": true}
 * States: Start reports Connecting, then Connected once /connect answers (it retries every 2 s till
 * then); a poll that fails or finds its id unknown reports Disconnected. Stop reports nothing, and
 * Reconnecting is never reported. Invokes wait for the connection and go out one at a time, in
 * order. State changes, events and invoke answers all arrive on the main thread.
 */
public class HubConnection {
	private static final long RETRY_MS = 2000;
	private static final long INVOKE_WAIT_MS = 30000;
	private static final ExecutorService INVOKER = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "signala-invoke");
		t.setDaemon(true);
		return t;
	});

	private final String url;
	private final LongPollingTransport transport;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, HubProxy> proxies = new HashMap<String, HubProxy>();
	private StateBase state = new StateBase(ConnectionState.Disconnected);
	private String connectionId;
	/** Counts starts and stops, so the thread of an ended run drops out. */
	private int run;

	public HubConnection(String url, Context context, LongPollingTransport transport) {
		String configuredUrl = System.getProperty("signala.url");
		this.url = configuredUrl != null ? configuredUrl : url;
		this.transport = transport;
	}

	public void OnError(Exception exception) {
	}

	public void OnStateChanged(StateBase oldState, StateBase newState) {
	}

	public synchronized IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
		if (state.getState() != ConnectionState.Disconnected) {
			throw new OperationApplicationException("Hub proxies are created before Start");
		}
		HubProxy proxy = new HubProxy(hubName);
		proxies.put(hubName.toLowerCase(Locale.US), proxy);
		return proxy;
	}

	public synchronized void Start() {
		if (state.getState() != ConnectionState.Disconnected) {
			return;
		}
		final int thisRun = ++run;
		setState(ConnectionState.Connecting);
		Thread t = new Thread(() -> work(thisRun), "signala-poll");
		t.setDaemon(true);
		t.start();
	}

	public synchronized void Stop() {
		run++;
		final String id = connectionId;
		connectionId = null;
		state = new StateBase(ConnectionState.Disconnected);
		notifyAll();
		if (id != null) {
			INVOKER.execute(() -> transport.disconnect(url, id));
		}
	}

	private void work(int thisRun) {
		String id = null;
		while (id == null) {
			if (!isRun(thisRun)) {
				return;
			}
			try {
				id = transport.connect(url);
			} catch (Exception e) {
				error(e);
				try {
					Thread.sleep(RETRY_MS);
				} catch (InterruptedException ie) {
					return;
				}
			}
		}
		synchronized (this) {
			if (run != thisRun) {
				transport.disconnect(url, id);
				return;
			}
			connectionId = id;
			setState(ConnectionState.Connected);
			notifyAll();
		}
		while (true) {
			List<JSONObject> events = new ArrayList<JSONObject>();
			ProcessResult result = transport.poll(url, id, events);
			if (!isRun(thisRun)) {
				return;
			}
			for (JSONObject event : events) {
				received(event);
			}
			if (result.disconnected || result.processingFailed) {
				synchronized (this) {
					if (run == thisRun) {
						connectionId = null;
						setState(ConnectionState.Disconnected);
					}
				}
				if (result.processingFailed) {
					error(new Exception("Poll failed at " + url));
				}
				return;
			}
		}
	}

	private synchronized boolean isRun(int thisRun) {
		return run == thisRun;
	}

	/** Called with the lock held; the report is posted in order. */
	private void setState(ConnectionState newState) {
		final StateBase oldState = state;
		final StateBase now = new StateBase(newState);
		state = now;
		main.post(() -> OnStateChanged(oldState, now));
	}

	private void error(final Exception e) {
		main.post(() -> OnError(e));
	}

	private void received(JSONObject event) {
		HubProxy proxy;
		synchronized (this) {
			proxy = proxies.get(event.optString("hub").toLowerCase(Locale.US));
		}
		final HubOnDataCallback callback = proxy == null ? null : proxy.handler(event.optString("event"));
		final JSONArray args = event.optJSONArray("args");
		if (callback != null) {
			main.post(() -> callback.OnReceived(args != null ? args : new JSONArray()));
		}
	}

	/** Waits until connected; fails at once when the connection is not started. */
	private synchronized String awaitConnection() throws Exception {
		long end = System.currentTimeMillis() + INVOKE_WAIT_MS;
		while (connectionId == null) {
			long left = end - System.currentTimeMillis();
			if (state.getState() == ConnectionState.Disconnected || left <= 0) {
				throw new IllegalStateException("Not connected to " + url);
			}
			wait(left);
		}
		return connectionId;
	}

	private class HubProxy implements IHubProxy {
		private final String hubName;
		private final Map<String, HubOnDataCallback> handlers = new HashMap<String, HubOnDataCallback>();

		HubProxy(String hubName) {
			this.hubName = hubName;
		}

		synchronized HubOnDataCallback handler(String eventName) {
			return handlers.get(eventName.toLowerCase(Locale.US));
		}

		@Override
		public synchronized void On(String eventName, HubOnDataCallback callback) {
			handlers.put(eventName.toLowerCase(Locale.US), callback);
		}

		@Override
		public void Invoke(final String method, final List<String> args, final HubInvokeCallback callback) {
			INVOKER.execute(() -> {
				try {
					final String result = transport.invoke(url, awaitConnection(), hubName, method, args);
					main.post(() -> callback.OnResult(true, result));
				} catch (final Exception e) {
					main.post(() -> callback.OnError(e));
				}
			});
		}
	}
}
