/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

import java.util.Date;

public interface Resource {
	Date getLastModified();

	Resource doReadProperties(PropertyNameList wantedProperties) throws WvcmException;

	String getContentType();

	String getDisplayName();

	void doUnbind() throws WvcmException;
}
