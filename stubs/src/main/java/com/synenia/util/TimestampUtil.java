/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.util;

import com.synenia.jaxr.infomodel.SyneNiaRegistryObject;

import java.util.GregorianCalendar;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.registry.JAXRException;
import javax.xml.registry.infomodel.RegistryObject;

public class TimestampUtil {
	/** The timestamp as an xs:dateTime in UTC. */
	public static String convertTimestampWithTimezone(java.sql.Timestamp timestamp) {
		return timestamp.toInstant().toString();
	}

	/** Whether the object was last modified after the time. */
	public static boolean isModifiedSince(RegistryObject object, java.sql.Timestamp timestamp) throws JAXRException {
		return ((SyneNiaRegistryObject) object).getLastModificationDate().after(timestamp);
	}

	/**
	 * The time of an xs:dateTime, or the time an xs:duration (with or without a leading '-') back
	 * from now; any other text is not a time.
	 */
	public static java.sql.Timestamp getTimestamp(String timeSpec) throws DatatypeConfigurationException {
		DatatypeFactory factory = DatatypeFactory.newInstance();
		try {
			if (timeSpec.matches("-?P.*")) {
				Duration duration = factory.newDuration(timeSpec);
				GregorianCalendar now = new GregorianCalendar();
				(duration.getSign() > 0 ? duration.negate() : duration).addTo(now);
				return new java.sql.Timestamp(now.getTimeInMillis());
			}
			return new java.sql.Timestamp(factory.newXMLGregorianCalendar(timeSpec).toGregorianCalendar().getTimeInMillis());
		} catch (IllegalArgumentException e) {
			throw new DatatypeConfigurationException("neither an xs:dateTime nor an xs:duration: " + timeSpec, e);
		}
	}
}
