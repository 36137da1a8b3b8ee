package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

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
		// 128 is the middle of unsigned 8-bit samples, so this is silence; zeros would be the
		// loudest negative level.
		Arrays.fill(silence, (byte) 128);
		page.playerInit(TestPage.writeWav("song.wav", silence).toURI().toString());
		TestPage.waitFor("playerReady(true)");
	}

	/**
	 * Sings over the loaded song for the given time, then stops, mixes and plays the mix.
	 */
	private void singAndPlayTheMix(int millis) throws Exception {
		page.recordVoicePrev();
		Thread.sleep(millis);
		page.stopBg();
		page.recComplete();
		page.playMixedTone();
	}

	@Test
	public void loadsASongRecordsOverItMixesPlaysAndSendsTheMix() throws Exception {
		loadSong(3);
		TestPage.waitFor("dispPlayTime(00:03)");

		singAndPlayTheMix(1500);
		TestPage.waitFor("doStopPlayBack(STOP)");
		TestPage.waitFor("dispMixPlayTime(00:03)");
		// The song is silent, so only the voice's square wave, 100 from the middle, can pass
		// heard's threshold of 50.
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

	@Test
	public void aLowerSongVolumeIsAppliedOnceInTheMix() throws Exception {
		page.playerInit(TestPage.writeWav("loud.wav", TestPage.squareWave(8000)).toURI().toString());
		TestPage.waitFor("playerReady(true)");
		page.setBGVolume("50");
		// The voice all but silenced, so the loudest sample of the mix is the song's.
		page.setRecVolume("1");
		singAndPlayTheMix(500);
		page.upload();
		String name = TestPage.waitFor("uploadResult(OK, ").split("[(), ]+")[2];
		// Restored before the assertions: Capture's recording volume is static, so a failure would
		// leave 1 in force for later tests.
		page.setBGVolume("100");
		page.setRecVolume("100");
		byte[] mix = AudioSystem.getAudioInputStream(new File(TestPage.folder, "uploads/" + name)).readAllBytes();
		int loudest = 0;
		for (int i = 0; i < mix.length; i++) {
			// Distance from silence: 228 and 28 both give 100.
			loudest = Math.max(loudest, Math.abs((mix[i] & 0xff) - 128));
		}
		// The song's 100 at volume 50 gives 50, halved again under the voice.
		assertEquals(25, loudest, 4);
	}

	@Test
	public void singingOverTheSongAlreadyPlayingEndsOnce() throws Exception {
		loadSong(3);
		page.playBg();
		// Between the song's progress ticks, as a singer starts.
		Thread.sleep(300);
		page.recordVoicePrev();
		TestPage.waitFor("doStopPlayBack(STOP)");
		Thread.sleep(1500);
		// A second or more later, still the one stop: a later tick ended nothing again.
		assertEquals(1, TestPage.count("doStopPlayBack("));
	}

	@Test
	public void aSongOfUnknownLengthLoadsAndMixes() throws Exception {
		byte[] silence = new byte[8000];
		Arrays.fill(silence, (byte) 128);
		File song = new File(TestPage.folder, "song.au");
		// Written as a stream of unknown length, as a tool in a pipe writes it.
		OutputStream out = new FileOutputStream(song);
		// AU, as Java Sound writes a stream of unspecified length to an OutputStream as AU but not
		// as WAVE.
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), new Capture().getFormat(),
				AudioSystem.NOT_SPECIFIED), AudioFileFormat.Type.AU, out);
		out.close();
		page.playerInit(song.toURI().toString());
		TestPage.waitFor("dispPlayTime(00:01)");
		singAndPlayTheMix(500);
		TestPage.waitFor("dispMixPlayTime(00:01)");
		page.stopMixedTone();
	}

	@Test
	public void aFileThatIsNoSongIsNotReportedReady() throws Exception {
		loadSong(1);
		File notes = new File(TestPage.folder, "notes.txt");
		Files.write(notes.toPath(), "no song".getBytes());
		// Drops loadSong's playerReady(true), so only a line for the notes would count.
		TestPage.printed.reset();
		page.playerInit(notes.toURI().toString());
		assertEquals(0, TestPage.count("playerReady("));
	}
}
