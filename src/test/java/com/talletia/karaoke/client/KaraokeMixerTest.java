package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import standin.Page;

public class KaraokeMixerTest {
	private KaraokeMixer page;

	@Before
	public void setUp() throws Exception {
		TestPage.setUp();
		page = (KaraokeMixer) Page.open("KaraokeMixer");
		// The take is shared by every KaraokeMixer in a JVM: each test starts from none, as a retry does.
		page.recordAgain();
	}

	/**
	 * Loads a silent song of the given seconds, so that what the speaker plays loud is the voice.
	 */
	private void loadSong(int seconds) throws Exception {
		byte[] silence = new byte[8000 * seconds];
		Arrays.fill(silence, (byte) 128);
		page.playerInit(TestPage.writeWav("song.wav", silence).toURI().toString());
		TestPage.waitFor("playerReady(true)");
	}

	@Test
	public void loadsASongRecordsOverItMixesPlaysAndSendsTheMix() throws Exception {
		loadSong(3);
		TestPage.waitFor("dispPlayTime(00:03)");

		page.recordVoicePrev();
		Thread.sleep(1500);
		page.stopBg();
		TestPage.waitFor("doStopPlayBack(STOP)");

		page.recComplete();
		page.playMixedTone();
		TestPage.waitFor("dispMixPlayTime(00:03)");
		assertTrue(TestPage.heard());

		page.upload();
		TestPage.waitFor("uploadResult(OK, upload_");
	}

	@Test
	public void aPauseWhileSingingGoesOnWithTheTake() throws Exception {
		loadSong(3);
		page.recordVoicePrev();
		// Paused between two progress ticks, so that one comes during the pause's one-second wait.
		Thread.sleep(700);
		page.pauseBg();
		page.resumeBg();
		assertEquals(0, TestPage.count("doStopPlayBack("));
		TestPage.waitFor("dispCurrTime(00:03)");
		page.stopBg();
	}

	@Test
	public void aTakeLongerThanTheSongStillMixesToTheSongsLength() throws Exception {
		loadSong(1);
		page.recordVoicePrev();
		Thread.sleep(250);
		// The voice goes on through the pause's one-second wait while the song holds: stopped then,
		// the take outlasts the song.
		page.pauseBg();
		page.stopBg();
		page.recComplete();
		page.playMixedTone();
		TestPage.waitFor("dispMixPlayTime(00:01)");
		page.stopMixedTone();
	}
}
