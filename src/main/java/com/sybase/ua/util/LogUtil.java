package com.sybase.ua.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Debug logging for classes that keep a static logger, such as the class loaders.
 */
public class LogUtil {

	private final Log log = LogFactory.getLog(LogUtil.class);

	/**
	 * Logs the message at debug level.
	 */
	public void debug(String message) {
		if (log.isDebugEnabled()) {
			log.debug(message);
		}
	}
}
