package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BytePlayerTest {

	@Test
	public void seeksAndVolumeChangesDuringPlaybackPlayOnAtOnce() throws Exception {
		BytePlayer player = new BytePlayer(new byte[8000 * 3]);
		player.play();
		for (int i = 0; i < 6; i++) {
			Thread.sleep(150);
			long start = System.currentTimeMillis();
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
}
