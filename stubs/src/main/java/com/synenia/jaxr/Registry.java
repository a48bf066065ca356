/*
 * Stand-in for the registry's library, not its code: a plain in-process replacement written
 * from the calls of the import/export tool (see README.md, stubs/).
 */
package com.synenia.jaxr;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.registry.JAXRException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One registry, kept in the folder {@code <synenia.registry.dir>/<host>_<port>} of its URL:
 * objects/ holds one XML file per stored object, named by its key with ':' turned into '_',
 * webdav/ the repository tree, no-security-entry/ an empty file for each stored group, role or
 * permission that has no entry in the security store (yet). A new folder is first filled with the
 * predefined objects (those that a seed did not write already); the file predefined-filled marks
 * that this was done.
 */
public final class Registry {
	private static final Map<Path, Registry> REGISTRIES = new HashMap<Path, Registry>();

	private final Path objects;
	private final Path webdav;
	private final Path noSecurityEntry;
	private final Set<String> predefinedKeys = new HashSet<String>();
	/** the sessions open on this registry */
	private final Set<Session> sessions = Collections.newSetFromMap(new WeakHashMap<Session, Boolean>());

	private Registry(Path folder) throws Exception {
		objects = folder.resolve("objects");
		webdav = folder.resolve("webdav");
		noSecurityEntry = folder.resolve("no-security-entry");
		Path filled = folder.resolve("predefined-filled");
		boolean fill = !Files.exists(filled);
		Files.createDirectories(objects);
		Files.createDirectories(webdav);
		Files.createDirectories(noSecurityEntry);
		try (InputStream in = Registry.class.getResourceAsStream("predefined.xml")) {
			Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			for (Node node = root.getFirstChild(); node != null; node = node.getNextSibling()) {
				if (node instanceof Element) {
					String key = ((Element) node).getElementsByTagName("key").item(0).getTextContent().trim();
					predefinedKeys.add(key);
					if (fill && !exists(key)) {
						write(key, toText(node));
					}
				}
			}
		}
		Files.writeString(filled, "");
	}

	/** The registry of a URL: two URLs with another host or port are two registries. */
	public static synchronized Registry open(String url) throws JAXRException {
		try {
			URL u = new URL(url);
			int port = u.getPort() < 0 ? u.getDefaultPort() : u.getPort();
			Path folder = Paths.get(System.getProperty("synenia.registry.dir", "registry"), u.getHost() + "_" + port)
					.toAbsolutePath().normalize();
			Registry registry = REGISTRIES.get(folder);
			if (registry == null || !Files.isDirectory(registry.objects)) {
				registry = new Registry(folder);
				REGISTRIES.put(folder, registry);
			}
			return registry;
		} catch (MalformedURLException e) {
			throw new JAXRException("invalid registry URL " + url, e);
		} catch (Exception e) {
			throw new JAXRException("cannot open the registry of " + url, e);
		}
	}

	private static String toText(Node node) throws Exception {
		StringWriter out = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(node), new StreamResult(out));
		return out.toString();
	}

	public Path getWebdavFolder() {
		return webdav;
	}

	/** The file of a repository path ("/projects/a/b.wsdl"). */
	public Path getWebdavFile(String path) {
		return webdav.resolve(path.replaceFirst("^/+", "")).normalize();
	}

	/** Writes the file of a repository path, creating its folders. */
	public void writeWebdavFile(String path, String text) throws IOException {
		Path file = getWebdavFile(path);
		Files.createDirectories(file.getParent());
		Files.writeString(file, text, StandardCharsets.UTF_8);
	}

	public boolean isPredefined(String key) {
		return predefinedKeys.contains(key);
	}

	private Path file(String key) {
		return objects.resolve(key.replace(':', '_') + ".xml");
	}

	public boolean exists(String key) {
		return Files.isRegularFile(file(key));
	}

	/** When the object's file was last written, null when there is no such object. */
	public Instant lastModified(String key) {
		try {
			return exists(key) ? Files.getLastModifiedTime(file(key)).toInstant() : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The stored XML of a key, null when there is no such object. */
	public String read(String key) {
		try {
			return exists(key) ? Files.readString(file(key), StandardCharsets.UTF_8) : null;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void write(String key, String xml) {
		try {
			Files.writeString(file(key), xml, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	synchronized void open(Session session) {
		sessions.add(session);
	}

	/** A session wrote the object of a key: the other sessions read it again, unless they changed it. */
	synchronized void written(String key, Session writer) {
		for (Session session : sessions) {
			if (session != writer) {
				session.dropUnchanged(key);
			}
		}
	}

	/** The empty file that marks the object of a key as one without an entry in the security store. */
	private Path noSecurityEntryMarker(String key) {
		return noSecurityEntry.resolve(file(key).getFileName());
	}

	/** Whether the stored object of a key has its entry in the security store. */
	public boolean hasSecurityEntry(String key) {
		return !Files.exists(noSecurityEntryMarker(key));
	}

	public void setSecurityEntry(String key, boolean entry) {
		try {
			if (entry) {
				Files.deleteIfExists(noSecurityEntryMarker(key));
			} else {
				Files.write(noSecurityEntryMarker(key), new byte[0]);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void delete(String key) {
		setSecurityEntry(key, true);
		try {
			Files.deleteIfExists(file(key));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** The keys of all stored objects. */
	public List<String> keys() {
		List<String> keys = new ArrayList<String>();
		try (Stream<Path> files = Files.list(objects)) {
			files.forEach(f -> {
				String name = f.getFileName().toString();
				keys.add(name.substring(0, name.length() - ".xml".length()).replace('_', ':'));
			});
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return keys;
	}
}
