/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.util;

import javax.xml.registry.infomodel.RegistryObject;

public class TimestampUtil {
	/** The timestamp as an xs:dateTime in UTC. */
	public static String convertTimestampWithTimezone(java.sql.Timestamp timestamp) {
		return timestamp.toInstant().toString();
	}

	public static boolean isModifiedSince(RegistryObject object, java.sql.Timestamp timestamp) {
		throw new UnsupportedOperationException("TimestampUtil.isModifiedSince");
	}

	public static java.sql.Timestamp getTimestamp(String timeSpec) throws javax.xml.datatype.DatatypeConfigurationException {
		throw new UnsupportedOperationException("TimestampUtil.getTimestamp");
	}
}
