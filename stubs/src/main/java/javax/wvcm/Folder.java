/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

import java.util.Iterator;

public interface Folder extends Resource {
	Iterator<Resource> doReadMemberList(PropertyNameList wantedProperties, boolean deep) throws WvcmException;
}
