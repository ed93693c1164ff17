package com.sybase.ua;

/**
 * A callback interface; each implementation receives the connection that timed out.
 */
public interface ConnectionListener {
	/**
	 * Invoked when the given connection times out.
	 * @param connection the connection that timed out
	 */
	public void onConnectionTimedOut(AgentConnection connection);
}
