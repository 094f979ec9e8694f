package com.bralabex.signala.hubs;

/**
 * Replacement (stubs/) for the SignalR client: the answer to one Invoke, on the main thread.
 * OnResult gets the method's result as JSON text (null when it returns nothing); OnError gets a
 * failed call or a call that could not be sent.
 */
public interface HubInvokeCallback {
	void OnResult(boolean succeeded, String response);

	void OnError(Exception ex);
}
