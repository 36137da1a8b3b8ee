package com.talletia.karaoke.client;

import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import standin.UploadServer;

/**
 * The page's side of the applet tests: a microphone WAV of a loud square wave, the speaker's file,
 * an upload server at the code base, and the page lines that the applets print.
 */
class TestPage {
	static final ByteArrayOutputStream printed = new ByteArrayOutputStream();
	static File folder;
	static File speaker;

	/**
	 * Prepares the page once a test JVM, and forgets the page lines of earlier tests.
	 */
	static void setUp() throws Exception {
		printed.reset();
		// Once a JVM: a second run would wrap System.out again, putting every byte into printed
		// twice, and start another upload server.
		if (folder != null) {
			return;
		}
		folder = Files.createTempDirectory("karaoke").toFile();
		// Twenty seconds; the microphone gives silence after it.
		System.setProperty("mic", writeWav("voice.wav", squareWave(8000 * 20)).getPath());
		speaker = new File(folder, "speaker.raw");
		System.setProperty("speaker", speaker.getPath());
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		// Closed so the upload server can bind the free port.
		free.close();
		UploadServer.main(new String[] { String.valueOf(port), new File(folder, "uploads").getPath() });
		// The final slash makes upload resolve to /upload.
		System.setProperty("codebase", "http://localhost:" + port + "/");
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				printed.write(b);
			}
		}, true));
	}

	/**
	 * A loud square wave of 400 Hz, 100 either side of the middle.
	 */
	static byte[] squareWave(int length) {
		byte[] wave = new byte[length];
		for (int i = 0; i < length; i++) {
			// Ten samples high, ten low: 20 samples a period at 8000 a second is 400 Hz; 228 and
			// 28 are 128 plus and minus 100.
			wave[i] = (byte) ((i / 10) % 2 == 0 ? 228 : 28);
		}
		return wave;
	}

	static File writeWav(String name, byte[] data) throws Exception {
		File file = new File(folder, name);
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(data), new Capture().getFormat(), data.length),
				AudioFileFormat.Type.WAVE, file);
		return file;
	}

	/**
	 * Waits up to ten seconds for a page line that starts with the given text, and returns it.
	 */
	static String waitFor(String start) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			// Searches every line since the last reset, so an earlier match in the same test
			// answers at once.
			String[] lines = printed.toString().split("\n");
			for (int j = 0; j < lines.length; j++) {
				if (lines[j].startsWith(start)) {
					return lines[j];
				}
			}
			Thread.sleep(50);
		}
		fail("The page never got " + start);
		return null;
	}

	static int count(String start) {
		String[] lines = printed.toString().split("\n");
		int count = 0;
		for (int i = 0; i < lines.length; i++) {
			if (lines[i].startsWith(start)) {
				count++;
			}
		}
		return count;
	}

	/**
	 * True when the speaker plays a sample as loud as the recorded square wave within two seconds.
	 */
	static boolean heard() throws Exception {
		for (int j = 0; j < 40; j++) {
			byte[] played = Files.readAllBytes(speaker.toPath());
			for (int i = 0; i < played.length; i++) {
				if (Math.abs((played[i] & 0xff) - 128) > 50) {
					return true;
				}
			}
			Thread.sleep(50);
		}
		return false;
	}
}
