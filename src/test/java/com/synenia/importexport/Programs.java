package com.synenia.importexport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * Test helper: starts a program of the tool in its own JVM, as a user starts it, and writes
 * archives as the export writes them.
 */
class Programs {
	final int exitCode;
	final String out;
	final String err;

	private Programs(int exitCode, String out, String err) {
		this.exitCode = exitCode;
		this.out = out;
		this.err = err;
	}

	static Programs run(Path workDir, Class<?> program, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(program.getName());
		command.addAll(List.of(args));
		File errFile = workDir.resolve("stderr.txt").toFile();
		Process process = new ProcessBuilder(command).directory(workDir.toFile()).redirectError(errFile).start();
		String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		int exitCode = process.waitFor();
		return new Programs(exitCode, out, Files.readString(errFile.toPath()));
	}

	static final String URL = "http://localhost:53307/SyneNia/SyneNia";

	/** Imports an archive into the registry of a port with the options, as the user carl. */
	static Programs importArchive(Path workDir, int port, String archive, String... options) throws IOException, InterruptedException {
		List<String> args = new ArrayList<String>(List.of(options));
		args.addAll(List.of("http://localhost:" + port + "/SyneNia/SyneNia", archive, "carl", "secret"));
		return run(workDir, ImportOperation.class, args.toArray(new String[0]));
	}

	/** The stored object of a key in the registry of a port, null when it has none. */
	static String stored(Path workDir, int port, String key) throws IOException {
		Path file = workDir.resolve("registry/localhost_" + port + "/objects/" + key.replace(':', '_') + ".xml");
		return Files.exists(file) ? Files.readString(file) : null;
	}

	/** Writes objects (by key) into the stand-in registry folder of a port, files into its WebDAV. */
	static void seed(Path workDir, int port, Map<String, String> objects, Map<String, String> webdav) throws IOException {
		Path registry = workDir.resolve("registry").resolve("localhost_" + port);
		for (Map.Entry<String, String> object : objects.entrySet()) {
			write(registry.resolve("objects").resolve(object.getKey().replace(':', '_') + ".xml"), object.getValue());
		}
		for (Map.Entry<String, String> file : webdav.entrySet()) {
			write(registry.resolve("webdav").resolve(file.getKey().substring(1)), file.getValue());
		}
	}

	private static void write(Path file, String text) throws IOException {
		Files.createDirectories(file.getParent());
		Files.writeString(file, text);
	}

	/** The entries of an archive, by name. */
	static Map<String, String> entries(Path zip) throws IOException {
		Map<String, String> entries = new TreeMap<String, String>();
		try (ZipFile file = new ZipFile(zip.toFile())) {
			for (ZipEntry entry : Collections.list(file.entries())) {
				entries.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8));
			}
		}
		return entries;
	}

	static final String MANIFEST = "Compatibility-Level: 2\nSyneNia Version: 10.1\nClusteredLayout: yes\n";

	/** Writes an archive with the entries in their order. */
	static Path archive(Path zip, Map<String, String> entries) throws IOException {
		try (OutputStream file = Files.newOutputStream(zip); ZipOutputStream out = new ZipOutputStream(file)) {
			for (Map.Entry<String, String> entry : entries.entrySet()) {
				out.putNextEntry(new ZipEntry(entry.getKey()));
				out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
			}
		}
		return zip;
	}
}
