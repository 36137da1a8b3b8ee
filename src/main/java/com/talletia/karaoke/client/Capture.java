package com.talletia.karaoke.client;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Captures the microphone in the applets' format. The recording volume is held once for every
 * Capture, since a recorder sets it before it makes a fresh Capture.
 */
public class Capture {
	/**
	 * Static: setRecVolume on any Capture sets it for every later stop; at exactly 1 the take is
	 * left as captured.
	 */
	private static float recVolume = 1f;
	private ByteArrayOutputStream captured = new ByteArrayOutputStream();
	private TargetDataLine line;
	private Thread captureThread;
	private volatile boolean isCapturing = false;

	/**
	 * 8000 Hz, 8-bit unsigned PCM, mono, one byte a frame.
	 */
	public AudioFormat getFormat() {
		// One byte a frame: a take's byte count is its frame count, and 8000 bytes is one second.
		return new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 8000.0F, 8, 1, 1, 8000.0F, false);
	}

	/**
	 * Opens the microphone and reads it on a thread of its own; returns at once.
	 */
	public void captureAudioRec() {
		try {
			AudioFormat format = getFormat();
			line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, format));
			line.open(format);
			line.start();
			// Set before the thread starts, or its loop could end before the first read.
			isCapturing = true;
			captureThread = new Thread(new Runnable() {
				byte buffer[] = new byte[1000];

				public void run() {
					while (isCapturing) {
						int count = line.read(buffer, 0, buffer.length);
						if (count > 0) {
							captured.write(buffer, 0, count);
						}
					}
				}
			});
			captureThread.start();
		} catch (LineUnavailableException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ends the capture and returns every byte captured since captureAudioRec and not yet returned, at
	 * the recording volume; empty when nothing was captured.
	 */
	public byte[] stopCaptureAudioRec() {
		// Cleared first, then the line closed, so a blocked read returns and the loop ends before
		// join.
		isCapturing = false;
		if (line != null) {
			line.stop();
			line.close();
		}
		if (captureThread != null) {
			try {
				captureThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		byte[] recorded = captured.toByteArray();
		// Handed on once: a recorder that stops a stopped Capture again gets nothing twice.
		captured.reset();
		if (recVolume != 1) {
			recorded = new VolumeController().changeVolume(recorded, recVolume);
		}
		return recorded;
	}

	public void setRecVolume(float volume) {
		recVolume = volume;
	}
}
