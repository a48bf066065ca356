/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Takes the registry connection options (-user, -password, -url) out of a command line and
 * hands back the other arguments in their order.
 */
public class CommandLineParameters {
	private static final String DEFAULT_URL = "http://localhost:53307/SyneNia/SyneNia";

	private String user = "";
	private String password = "";
	private String dbURL = DEFAULT_URL;
	private final List<String> remainArgs = new ArrayList<String>();

	public CommandLineParameters(String[] args) {
		for (int i = 0; i < args.length; i++) {
			boolean hasValue = i + 1 < args.length;
			if (hasValue && args[i].equalsIgnoreCase("-user")) {
				user = args[++i];
			} else if (hasValue && args[i].equalsIgnoreCase("-password")) {
				password = args[++i];
			} else if (hasValue && args[i].equalsIgnoreCase("-url")) {
				dbURL = args[++i];
			} else {
				remainArgs.add(args[i]);
			}
		}
	}

	public String getDbURL() {
		return dbURL;
	}

	public String getPassword() {
		return password;
	}

	public String getUser() {
		return user;
	}

	public String[] getRemainArgs() {
		return remainArgs.toArray(new String[0]);
	}

	public static String getUsage() {
		return "-user USER        user name for the registry connection\n"
				+ "-password PASSWORD password of that user\n"
				+ "-url URL          registry URL (default = " + DEFAULT_URL + ")";
	}
}
