package com.bralabex.signala.hubs;

import org.json.JSONArray;

/**
 * Replacement (stubs/) for the SignalR client: receives the arguments of a server event, on the
 * main thread.
 */
public interface HubOnDataCallback {
	void OnReceived(JSONArray args);
}
