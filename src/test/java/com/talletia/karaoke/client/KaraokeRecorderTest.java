/*
 * Checks KaraokeRecorder against the SoundCard microphone. Pauses must keep every stretch and
 * repeat none, and a recorder made with true must leave no extra thread after record and stop.
 */
package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class KaraokeRecorderTest {

	@Test
	public void twoPausesKeepAllThreeStretchesAndNothingTwice() throws Exception {
		KaraokeRecorder recorder = new KaraokeRecorder();
		recorder.setTotalRec(null);
		recorder.recordVoice();
		for (int i = 0; i < 3; i++) {
			Thread.sleep(500);
			recorder.pauseRec();
			Thread.sleep(300);
			if (i < 2) {
				recorder.resumeRec();
			}
		}
		// KaraokeMixer stops a paused take too: the last stretch is not taken again.
		recorder.stopRecVoice();
		int length = recorder.getTotalRec().length;
		// Three 500 ms stretches at 8000 bytes a second give 12000. A repeated stretch (16000) or
		// a lost one (8000) falls outside the window.
		assertTrue("three half-second stretches gave " + length + " bytes", length > 11000 && length < 13500);
	}

	@Test
	public void aRecorderThatStartedAtOnceLeavesNoCaptureRunning() throws Exception {
		int running = Thread.activeCount();
		KaraokeRecorder recorder = new KaraokeRecorder(true);
		recorder.recordVoice();
		recorder.stopRecVoice();
		assertEquals(running, Thread.activeCount());
	}
}
