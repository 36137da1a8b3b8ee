/*
 * Drives a DIYRecorder opened through Page and reads the page lines that JSObject prints. A take
 * recorded from the mic WAV must play back loud and upload under its code. A take must end by
 * itself at sixty seconds. Playing, retrying or finishing with no take must each print an error.
 */
package com.talletia.karaoke.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Before;
import org.junit.Test;

import standin.Page;

public class DIYRecorderTest {

	@Before
	public void setUp() throws Exception {
		TestPage.setUp();
	}

	@Test
	public void recordsPlaysBackAndSendsATakeWithItsCode() throws Exception {
		DIYRecorder page = (DIYRecorder) Page.open("DIYRecorder");
		page.setCode("1234");
		page.record();
		Thread.sleep(1500);
		page.stopRec();
		TestPage.waitFor("doRecStop(STOP)");

		page.playBack();
		TestPage.waitFor("dispPlayBackPlayTime(");
		assertTrue(TestPage.heard());

		page.recFinish();
		// Splitting on brackets, commas and spaces makes index 2 the stored name after "1234_" and
		// index 3 the size that the server reports.
		String[] answer = TestPage.waitFor("uploadRecResult(OK, 1234_").split("[(), ]+");
		File stored = new File(TestPage.folder, "uploads/" + answer[2]);
		assertEquals(String.valueOf(stored.length()), answer[3]);
		// 1.5 s at 8000 bytes a second is about 12000 bytes, so more than 8000 shows over a second
		// arrived.
		assertTrue(stored.length() > 8000);
	}

	@Test
	public void aTakeEndsByItselfAtTheSixtySecondCap() throws Exception {
		DIYRecorder page = (DIYRecorder) Page.open("DIYRecorder");
		page.record();
		// The mic WAV lasts 20 s and silence follows, so the take runs on to the cap with no
		// stopRec.
		Thread.sleep(60000);
		TestPage.waitFor("doRecStop(STOP)");
		page.playBack();
		TestPage.waitFor("dispPlayBackPlayTime(01:00)");
		page.stopPlayBack();
	}

	@Test
	public void withNothingRecordedPlayRetryAndFinishEachTellTheError() throws Exception {
		DIYRecorder page = (DIYRecorder) Page.open("DIYRecorder");
		// A retry drops any take that an earlier test left in the shared state.
		page.retryRecord();
		// Cleared so that the count sees only the three calls below.
		TestPage.printed.reset();
		page.playBack();
		page.retryRecord();
		page.recFinish();
		assertEquals(3, TestPage.count("dispErrorMsg("));
	}
}
