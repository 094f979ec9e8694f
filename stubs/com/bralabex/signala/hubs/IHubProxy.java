package com.bralabex.signala.hubs;

import java.util.List;

/**
 * Replacement (stubs/) for the SignalR client: one hub of a HubConnection.
 */
public interface IHubProxy {
	/** Routes the server event of that name (any case) to the callback. */
	void On(String eventName, HubOnDataCallback callback);

	/** Calls the hub method with the arguments; sent once the connection is up. */
	void Invoke(String method, List<String> args, HubInvokeCallback callback);
}
