/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package javax.wvcm;

import java.io.InputStream;
import java.io.OutputStream;

public interface ControllableResource extends Resource {
	void setContentType(String contentType);

	void doReadContent(PropertyNameList wantedProperties, OutputStream content) throws WvcmException;

	void doWriteContent(InputStream content, String contentIdentifier) throws WvcmException;
}
