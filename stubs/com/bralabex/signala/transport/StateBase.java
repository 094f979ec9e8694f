package com.bralabex.signala.transport;

/**
 * Replacement (stubs/) for the SignalR client: one connection state, as HubConnection reports it.
 */
public class StateBase {
	public enum ConnectionState { Disconnected, Connecting, Connected, Reconnecting }

	private final ConnectionState state;

	public StateBase(ConnectionState state) {
		this.state = state;
	}

	public ConnectionState getState() {
		return state;
	}
}
