package com.talletia.karaoke.client;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import standin.Page;

public class KaraokeMixerTest {

	@Before
	public void setUp() throws Exception {
		TestPage.setUp();
	}

	@Test
	public void loadsASongRecordsOverItMixesPlaysAndSendsTheMix() throws Exception {
		KaraokeMixer page = (KaraokeMixer) Page.open("KaraokeMixer");
		byte[] silence = new byte[8000 * 3];
		Arrays.fill(silence, (byte) 128);
		String song = TestPage.writeWav("song.wav", silence).toURI().toString();
		page.playerInit(song);
		TestPage.waitFor("playerReady(true)");
		TestPage.waitFor("dispPlayTime(00:03)");

		page.recordVoicePrev();
		Thread.sleep(1500);
		page.stopBg();
		TestPage.waitFor("doStopPlayBack(STOP)");

		page.recComplete();
		page.playMixedTone();
		TestPage.waitFor("dispMixPlayTime(00:03)");
		// The song is silent, so what the speaker plays loud is the voice in the mix.
		for (int i = 0; i < 40 && !TestPage.heard(); i++) {
			Thread.sleep(50);
		}
		assertTrue(TestPage.heard());

		page.upload();
		TestPage.waitFor("uploadResult(OK, upload_");
	}
}
