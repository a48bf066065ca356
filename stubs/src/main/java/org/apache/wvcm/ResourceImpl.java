/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package org.apache.wvcm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Date;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.PropertyNameList;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/**
 * A location, file or folder of the repository: a file in the webdav/ folder. The content type
 * of a file follows its name, as a file-based WebDAV server gives it.
 */
class ResourceImpl implements Location, ControllableResource {
	static final String FOLDER_TYPE = "httpd/unix-directory";

	final Path root;
	final String path;
	final Path file;

	ResourceImpl(Path root, String path) {
		this.root = root;
		this.path = path;
		this.file = root.resolve(path.replaceFirst("^/+", "")).normalize();
	}

	public ControllableResource controllableResource() {
		return new ResourceImpl(root, path);
	}

	public Folder folder() {
		return new FolderImpl(root, path);
	}

	public Resource resource() {
		return Files.isDirectory(file) ? new FolderImpl(root, path) : new ResourceImpl(root, path);
	}

	WvcmException notFound() {
		return new WvcmException(path, WvcmException.ReasonCode.NOT_FOUND);
	}

	WvcmException failed(IOException e) {
		WvcmException failure = new WvcmException(path + ": " + e, WvcmException.ReasonCode.FORBIDDEN);
		failure.initCause(e);
		return failure;
	}

	public Resource doReadProperties(PropertyNameList wantedProperties) throws WvcmException {
		if (!Files.exists(file)) {
			throw notFound();
		}
		return resource();
	}

	public Date getLastModified() {
		return new Date(file.toFile().lastModified());
	}

	public String getContentType() {
		String type = URLConnection.guessContentTypeFromName(file.getFileName().toString());
		return type == null ? "application/octet-stream" : type;
	}

	public String getDisplayName() {
		return file.getFileName().toString();
	}

	/** Deletes the file, or the empty folder. */
	public void doUnbind() throws WvcmException {
		try {
			if (!Files.deleteIfExists(file)) {
				throw notFound();
			}
		} catch (IOException e) {
			throw failed(e);
		}
	}

	/** The type follows the file's name. */
	public void setContentType(String contentType) {
	}

	public void doReadContent(PropertyNameList wantedProperties, OutputStream content) throws WvcmException {
		if (!Files.isRegularFile(file)) {
			throw notFound();
		}
		try {
			Files.copy(file, content);
		} catch (IOException e) {
			throw failed(e);
		}
	}

	public void doWriteContent(InputStream content, String contentIdentifier) throws WvcmException {
		if (!Files.isDirectory(file.getParent())) {
			throw notFound();
		}
		try {
			Files.copy(content, file, StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			throw failed(e);
		}
	}
}
