/*
 * Checked exception for plugin failures that keeps any given cause and folds its toString() into
 * the message.
 */
package com.sybase.ua.plugin;

public class AgentPluginException extends Exception {
	static final long serialVersionUID = 4282710970108593490L;

	public AgentPluginException(Exception _e) {
		super(_e.toString(), _e);
	}

	public AgentPluginException(String _msg) {
		super(_msg);
	}

	public AgentPluginException(String _msg, Exception _e) {
		// With message "Failed." and a cause, the message becomes "Failed.", a space, then the
		// cause's toString().
		super(_msg + " " + _e.toString(), _e);
	}

	public AgentPluginException(String _msg, Throwable _t) {
		super(_msg + " " + _t.toString(), _t);
	}

	public AgentPluginException(Throwable _t) {
		super(_t.toString(), _t);
	}
}
