/*
 * Checks BytePlayer's timing and failure handling against the SoundCard speaker. Seeks and volume
 * changes during playback must each return within a second and leave state 1, and a second player
 * must start while the first still plays. A speaker file that can't be opened must end playback
 * with state 0.
 */
package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BytePlayerTest {

	@Test
	public void seeksAndVolumeChangesDuringPlaybackPlayOnAtOnce() throws Exception {
		// 8000 * 3 bytes is three seconds in the capture format of 8000 one-byte frames a second,
		// so playback outlasts the six 150 ms passes.
		BytePlayer player = new BytePlayer(new byte[8000 * 3]);
		player.play();
		for (int i = 0; i < 6; i++) {
			Thread.sleep(150);
			long start = System.currentTimeMillis();
			// Even passes seek to the start and odd passes set volume 90, so the six passes give
			// three of each.
			if (i % 2 == 0) {
				player.setMediaTime(0);
			} else {
				player.setVol(90);
			}
			assertTrue("a restart waited for the old tail to play out", System.currentTimeMillis() - start < 1000);
			assertEquals(1, player.getPlayerState());
		}
		player.stop();
	}

	@Test
	public void aSecondPlayerStartsWhileTheFirstPlays() throws Exception {
		BytePlayer song = new BytePlayer(new byte[8000 * 3]);
		song.play();
		long start = System.currentTimeMillis();
		BytePlayer mix = new BytePlayer(new byte[8000 * 3]);
		mix.play();
		assertTrue("the second player waited for the first to end", System.currentTimeMillis() - start < 1000);
		song.stop();
		mix.stop();
	}

	@Test
	public void aBusySpeakerEndsPlaybackAndTheProgramGoesOn() throws Exception {
		// The stand-in's speaker is busy when its file can't be opened, as a folder can't.
		System.setProperty("speaker", System.getProperty("java.io.tmpdir"));
		BytePlayer player = new BytePlayer(new byte[8000]);
		player.play();
		// Cleared straight after play, so a player made later gets a speaker that plays to no
		// file.
		System.clearProperty("speaker");
		// play must return without throwing, and the busy line must leave state 0.
		assertEquals(0, player.getPlayerState());
	}
}
