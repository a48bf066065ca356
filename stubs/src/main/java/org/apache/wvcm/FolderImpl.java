/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package org.apache.wvcm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;
import javax.wvcm.ControllableFolder;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/** A folder of the repository: a directory in the webdav/ folder. */
class FolderImpl extends ResourceImpl implements ControllableFolder {
	FolderImpl(Path root, String path) {
		super(root, path);
	}

	public String getContentType() {
		return FOLDER_TYPE;
	}

	/** The direct members of the folder. */
	public Iterator<Resource> doReadMemberList(PropertyNameList wantedProperties, boolean deep) throws WvcmException {
		List<Resource> members = new ArrayList<Resource>();
		try (Stream<Path> files = Files.list(file)) {
			files.sorted().forEach(member -> members.add(new ResourceImpl(root, path + "/" + member.getFileName()).resource()));
		} catch (IOException e) {
			throw notFound();
		}
		return members.iterator();
	}

	public void doCreateResource() throws WvcmException {
		if (Files.exists(file)) {
			throw new WvcmException(path, WvcmException.ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION);
		}
		try {
			Files.createDirectory(file);
		} catch (IOException e) {
			throw failed(e);
		}
	}
}
