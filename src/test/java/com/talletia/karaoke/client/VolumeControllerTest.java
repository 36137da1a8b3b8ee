/*
 * Checks that changeVolume scales each unsigned sample's distance from the middle, 128.
 */
package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class VolumeControllerTest {

	@Test
	public void halfVolumeHalvesEachSampleDistanceFrom128() {
		// 228 is 100 above 128 and becomes 178 at half volume, 28 becomes 78, and 128 stays put.
		byte[] output = new VolumeController().changeVolume(new byte[] { (byte) 228, 28, (byte) 128 }, 0.5f);
		assertEquals(3, output.length);
		assertEquals(178, output[0] & 0xff, 1);
		assertEquals(78, output[1] & 0xff, 1);
		assertEquals(128, output[2] & 0xff, 1);
	}
}
