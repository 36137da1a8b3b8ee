/*
 * Reads a whole audio file from a URL into memory and plays it through a BytePlayer, tracking a
 * play state where 0 is stopped, 1 playing and 2 paused. The bytes, format, stream, start
 * position, state, ready flag and player are static, so every instance shares them and the latest
 * init replaces them. KaraokeMixer checks isReady after construction and takes the bytes, format
 * and karLength for mixing. The play, pause, resume and stop methods move PLAY_STATE, and
 * getPLAY_STATE refreshes it from the player.
 */
package com.talletia.karaoke.client;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public class KaraokePlayer {

	private static final long serialVersionUID = 1147656719827062030L;

	/**
	 * Sample count across all channels, equal to frames × frameSize × 8 / sample bits. For
	 * example, 1000 stereo 16-bit frames give 1000 × 4 × 8 / 16 = 2000.
	 */
	private int karLength = 0;

	private static byte[] bgBytes;

	private static AudioInputStream bgStream;
	private ByteArrayOutputStream byteOut = new ByteArrayOutputStream(8 * 1024);

	private static AudioFormat bgFormat;

	/**
	 * The position the background music starts playing from
	 */
	private static int curProg = 0;

	public static int PLAY_STATE = 0;

	public static boolean isReady = false;

	private int vol = 100;

	private static BytePlayer player = null;

	public KaraokePlayer(URL bgFile) {
		init(bgFile);
	}

	public KaraokePlayer(File bgFile) throws MalformedURLException {
		this(bgFile.toURL());
	}

	public void init(URL bgFile) {
		isReady = false;
		try {
			bgStream = AudioSystem.getAudioInputStream(bgFile);
			bgFormat = bgStream.getFormat();
			// The 8L keeps the product in long arithmetic before the division; the result is cast
			// to int.
			karLength = (int) (bgStream.getFrameLength()
					* bgStream.getFormat().getFrameSize() * 8L / bgStream
					.getFormat().getSampleSizeInBits());
			// The whole stream is read into bgBytes before it is closed.
			getBGStreamByteArray(bgStream);
			bgStream.close();
			// A stream of unknown length (-1 frames) is measured by what was read.
			if (karLength < 0)
				karLength = (int) (bgBytes.length * 8L / bgFormat.getSampleSizeInBits());
			PLAY_STATE = 0;
			player = new BytePlayer(bgBytes);
			// isReady is true only when this load succeeded; a failed load leaves it false.
			isReady = true;
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public int getKarLength() {
		return karLength;
	}
	
	public int getPLAY_STATE(){
		if(player!=null)
			PLAY_STATE = player.getPlayerState(); 
		return PLAY_STATE;
	}
	
	public void setPLAY_STATE(int x){
		PLAY_STATE = x;
		if(player!=null)
			player.setPLAYER_STATE(x);
	}

	/**
	 * Starts the background playing.
	 */
	public void playBg() {
		if (player != null) {
			// Starts only from the stopped state. A position stored by setProgress is applied
			// first, so playback begins there, and the volume is set only when it is not full.
			if (PLAY_STATE == 0) {
				PLAY_STATE = 1;
				if (curProg != 0)
					player.setMediaTime(curProg);
				player.play();
				if(vol!=100){
					player.setVol(vol);
				}
			}
		}
	}

	public void pauseBg() {
		if (PLAY_STATE == 1) {
			PLAY_STATE = 2;
			player.pause();
		}
	}

	public void resumeBg() {
		if (PLAY_STATE == 2) {
			PLAY_STATE = 1;
			player.resume();
		}
	}

	/**
	 * Rewinds to 0 before stopping. curProg is kept, so the next playBg seeks back to the last
	 * position set by setProgress.
	 */
	public void stopBg() {
		if (player != null && PLAY_STATE != 0) {

			PLAY_STATE = 0;
			player.setMediaTime(0);
			player.stop();
		}
	}

	public void setPlayerVolume(int x) {
		if (player != null) {
			player.setVol(x);
		}
	}

	public void setProgress(int x) {
		if (player == null)
			return;
		// Stored statically as the start point for later playBg calls as well.
		curProg = x;
		player.setMediaTime(x);
	}

	public byte[] getBGByteArray() {
		return bgBytes;
	}

	public double getSongDuration() {
		if (player == null)
			return 0;
		return player.getDuration();
	}

	public double getSongPlayDuration() {
		return player.getMediaTime();
	}
	
	public AudioFormat getBgFormat(){
		return bgFormat;
	}

	private void getBGStreamByteArray(AudioInputStream bgStream) {
		bgBytes = getStreamByteArray(bgStream);
	}

	/**
	 * Reads until read returns 0 or -1. If reading throws, the zero-filled array sized from
	 * karLength is returned in place of the partial data.
	 */
	private byte[] getStreamByteArray(AudioInputStream stream) {
		byteOut = new ByteArrayOutputStream(8 * 1024);
		byte[] bytes = new byte[Math.max(karLength, 0)];
		try {
			if (stream != null && stream.markSupported()) {
				stream.mark(0);
			}
			// Always use a 8 kB buffer when reading data.
			byte[] buffer = new byte[8 * 1024];
			int r;
			while ((r = stream.read(buffer)) > 0) {
				byteOut.write(buffer, 0, r);
			}
			bytes = byteOut.toByteArray();
		} catch (IOException e) {

			e.printStackTrace();
		}
		return bytes;
	}

}
