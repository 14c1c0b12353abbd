// Stand-in audio server for runs and tests, not part of the app: it plays the host of the audio
// sections' tracks. It serves the sample files in stubs/audio-server/samples/ (an ID3v2.3 tag
// with placeholder values, then a few silent MP3 frames) as GET /<anything>/trackN.mp3, and 404
// for anything else, on 127.0.0.1 only. The tracks' URLs are
// http://127.0.0.1:8089/<sectionId>/track1.mp3 and track2.mp3.
// Run it from the project folder: java stubs/audio-server/AudioServer.java [port]
package com.sollefen.dosendev;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AudioServer {
	private static final Path SAMPLES = Paths.get("stubs", "audio-server", "samples");
	private static final Pattern TRACK = Pattern.compile("/.+/(track\\d+\\.mp3)");

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("Audio server on http://127.0.0.1:"
				+ server.getAddress().getPort() + "/");
	}

	/** Starts the server; port 0 takes a free port, which getAddress().getPort() tells. */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Matcher track = TRACK.matcher(exchange.getRequestURI().getPath());
			Path file = track.matches() ? SAMPLES.resolve(track.group(1)) : null;
			if (!"GET".equals(exchange.getRequestMethod()) || file == null
					|| !Files.isRegularFile(file)) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] body = Files.readAllBytes(file);
				exchange.getResponseHeaders().set("Content-Type", "audio/mpeg");
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
		return server;
	}
}
