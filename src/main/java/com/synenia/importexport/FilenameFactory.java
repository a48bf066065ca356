package com.synenia.importexport;

/**
 * Factory for the filename handler.
 */
public class FilenameFactory {
	 /**
	  * Returns a new handler on each call. FilenameHandler holds no state.
	  */
	 public static IFilenameHandler getInstance() {
		 return new FilenameHandler();
	 }
}
