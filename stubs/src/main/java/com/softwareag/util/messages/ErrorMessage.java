/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.softwareag.util.messages;

import java.util.Locale;

/**
 * A message of the registry's catalogue. The stand-in has no catalogue texts: a message reads as
 * its code followed by its parameters.
 */
public class ErrorMessage {
	private final String code;
	private final Object[] parameters;

	public ErrorMessage(String code) {
		this(code, new Object[0]);
	}

	public ErrorMessage(String code, Object[] parameters) {
		this.code = code;
		this.parameters = parameters == null ? new Object[0] : parameters;
	}

	public String getMessage(Locale locale) {
		return getMessage();
	}

	public String getMessage() {
		StringBuilder sb = new StringBuilder(code);
		for (Object parameter : parameters) {
			sb.append(' ').append(parameter);
		}
		return sb.toString();
	}
}
