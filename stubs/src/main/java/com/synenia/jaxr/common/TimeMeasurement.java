/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

public class TimeMeasurement {
	public TimeMeasurement(String name) {
		throw new UnsupportedOperationException("TimeMeasurement.TimeMeasurement");
	}

	public void log(String text) {
		throw new UnsupportedOperationException("TimeMeasurement.log");
	}
}
