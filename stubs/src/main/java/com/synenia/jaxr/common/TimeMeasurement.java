/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import org.apache.log4j.Logger;

/** Logs, at debug level, the time since the measurement started. */
public class TimeMeasurement {
	private static final Logger logger = Logger.getLogger(TimeMeasurement.class);

	private final String name;
	private final long start = System.currentTimeMillis();

	public TimeMeasurement(String name) {
		this.name = name;
	}

	public void log(String text) {
		if (logger.isDebugEnabled()) {
			logger.debug(name + text + ": " + (System.currentTimeMillis() - start) + " ms");
		}
	}
}
