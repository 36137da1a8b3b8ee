/*
 * Runs uploadData against a loopback HttpServer that keeps the request's path, query and body and
 * answers with two lines. It checks the path, the code query, and that the body parses back as
 * 8000 Hz, 8-bit unsigned mono WAV holding the exact take. A second test points uploadData at a
 * port where nothing listens and expects the error as one non-null line.
 */
package com.talletia.karaoke.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UtilitiesTest {
	/**
	 * Filled on the server's thread by the handler and read after the server stops.
	 */
	private String path;
	private String query;
	private byte[] body;

	@Test
	public void uploadPostsTheTakeAsWavWithTheCodeAndReturnsTheAnswerLines() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				path = exchange.getRequestURI().getPath();
				query = exchange.getRequestURI().getQuery();
				body = exchange.getRequestBody().readAllBytes();
				// readLine splits this answer into the two elements "OK" and "stored.wav".
				byte[] answer = "OK\nstored.wav".getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		// 1, 128, 255 and 40 span the unsigned range, so any sign change or rescaling in the WAV
		// fails the byte comparison.
		byte[] take = new byte[] { 1, (byte) 128, (byte) 255, 40 };
		try {
			String[] result = Utilities.uploadData(take,
					new URL("http://localhost:" + server.getAddress().getPort() + "/karaoke/"), "1234");
			assertArrayEquals(new String[] { "OK", "stored.wav" }, result);
		} finally {
			// Stopped in finally, so a failed assertion doesn't leave the server bound.
			server.stop(0);
		}
		assertEquals("/karaoke/upload", path);
		assertEquals("code=1234", query);
		AudioInputStream wav = AudioSystem.getAudioInputStream(new ByteArrayInputStream(body));
		AudioFormat format = wav.getFormat();
		assertEquals(AudioFormat.Encoding.PCM_UNSIGNED, format.getEncoding());
		assertEquals(8000f, format.getSampleRate(), 0f);
		assertEquals(8, format.getSampleSizeInBits());
		assertEquals(1, format.getChannels());
		assertArrayEquals(take, wav.readAllBytes());
	}

	@Test
	public void uploadGivesTheErrorAsTheOnlyLineWhenNothingListens() throws Exception {
		// The socket is bound and closed to get a port with nothing listening, so the connection
		// is refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		int port = closed.getLocalPort();
		closed.close();
		// The two-argument form passes a null code, so no query is added.
		String[] result = Utilities.uploadData(new byte[] { 1 }, new URL("http://localhost:" + port + "/"));
		assertEquals(1, result.length);
		assertNotNull(result[0]);
	}
}
