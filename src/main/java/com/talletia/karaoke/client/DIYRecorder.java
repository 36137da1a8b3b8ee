/*
 * Lets a web page record up to 60 seconds of voice, play the take back and upload it, bridging
 * page JavaScript to KaraokeRecorder and BytePlayer. The page calls the public methods, and the
 * applet answers by calling page functions through JSObject. One Timer field runs
 * MoveProgressBarTask during recording or MovePlayBackProgressBarTask during playback every 500
 * ms, and each new schedule first cancels the old timer. The take is copied into recBytes only
 * when recording stops, and playBack and uploadRec read it from there. Most state fields are
 * static, so instances loaded by the same class loader share them.
 */
package com.talletia.karaoke.client;

import java.applet.Applet;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

public class DIYRecorder extends Applet {
	private static final long serialVersionUID = -4276853965735216888L;
	/**
	 * Length of the playback in seconds; it is reset from player.getDuration whenever the total is
	 * shown to the page.
	 */
	private static float PLAY_TIME = 0f;// for media playBack
	private static float CURRENT_PLAY_TIME = 0;// for media playBack playTIme
												// temp
	private static int PLAY_STATE = 0;// for media playBack playState/time values
										// of MIX RECORDING
	private static byte[] recBytes;

	/**
	 * Fixed recording limit in seconds; MoveProgressBarTask ends recording once REC_CURRENT_TIME
	 * passes it.
	 */
	private final static float REC_PLAY_TIME = 60;// for MIX recording
	private static float REC_CURRENT_TIME = 0;// for MIX recording
	/**
	 * 1 while recording, 0 otherwise; stopPlayRec reads 0 as already stopped.
	 */
	private static int RECORD_STATE = 0;
	private static int recVolume = 70;
	private static int volume = 70;

	private boolean isRecorded = false;
	private boolean ifPlayBtn = false;
	private KaraokeRecorder karRecorder;
	private BytePlayer player;
	private Timer timer;
	/**
	 * Period of both progress tasks in milliseconds, which is why setCurrentPlayTime adds 0.5
	 * seconds per tick.
	 */
	private static int timerDelay = 500;
	private String smscode = "";

	@Override
	public void destroy() {
	}

	@Override
	public String getAppletInfo() {

		return "This is my default applet created by Eclipse";
	}

	@Override
	public void init() {
		// The stored recVolume is pushed into the new recorder so it starts at that level.
		karRecorder = new KaraokeRecorder(ifPlayBtn);
		setRecVolume(String.valueOf(recVolume));
		if (isRecorded) {
			resetRecord();
		}

	}

	@Override
	public void start() {

	}

	@Override
	public void stop() {
	}

	private void recordVoice() {
		// Starting from a reset discards any earlier take and gives a fresh KaraokeRecorder.
		resetRecord();
		RECORD_STATE = 1;
		isRecorded = true;
		if (karRecorder != null) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			// Fixed-rate scheduling keeps ticks 500 ms apart on average, so the 0.5 second steps
			// follow wall time.
			timer.scheduleAtFixedRate(new MoveProgressBarTask(), 0,
					1 * timerDelay);
			setRecVolume(String.valueOf(recVolume));
			karRecorder.recordVoice();
		}

	}

	private void resetRecord() {
		if (karRecorder != null) {
			karRecorder.stopRecVoice();
		}
		if (player != null) {
			player.stop();
		}

		recBytes = new byte[0];
		isRecorded = false;
		RECORD_STATE = 0;
		PLAY_STATE = 0;
		REC_CURRENT_TIME = 0;

		// A new recorder replaces the stopped one so that the next take starts empty.
		karRecorder = new KaraokeRecorder(ifPlayBtn);
		karRecorder.setTotalRec(null);
		setRecVolume(String.valueOf(recVolume));
	}

	private void stopPlayRec() {
		// Returning when not recording keeps a second call from collecting bytes and notifying the
		// page again.
		if (RECORD_STATE == 0) {
			return;
		}
		RECORD_STATE = 0;
		if (timer != null) {
			timer.cancel();
		}
		if (karRecorder != null) {
			karRecorder.stopRecVoice();
			// The take is read from the recorder only here, after the recorder has stopped.
			recBytes = karRecorder.getTotalRec();
		}
		doRecStop();
	}

	// Start recording
	public void record() {
		// A take that already exists is discarded first; with an empty take, retryRecord shows an
		// error, but recording still starts.
		if (isRecorded) {
			retryRecord();
		}

		setTotalPlayTime();
		// doPrivileged runs the block with the applet's own permissions rather than the calling
		// page's, and invokeLater moves recordVoice onto the Swing event thread.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				// start the process in EDT.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						recordVoice();
					}
				});
				return this;
			}
		});
	}

	// Stop recording
	public void stopRec() {
		stopPlayRec();
	}

	// Retry a recording
	public void retryRecord() {
		if (recBytes != null && recBytes.length > 0) {
			resetRecord();
		} else {
			showErrorMsg("Error: You have not recorded anything. Please click on record directly");
		}
	}

	// Submit a recording
	public void recFinish() {
		if (RECORD_STATE == 1) {
			stopRec();
		}

		if (recBytes != null && recBytes.length > 0) {
			uploadRec();
		} else {
			showErrorMsg("Error: You have not recorded anything. Please click on record");
		}
	}

	// Playback recorded audio
	public void playBack() {
		if (RECORD_STATE == 1) {
			stopRec();
		}
		PLAY_STATE = 1;
		if (recBytes != null && recBytes.length > 0) {
			// A new player is built only when none exists or the last one has stopped; a player
			// that is playing or paused is left as it is.
			if (player == null) {
				player = new BytePlayer(recBytes);
				PLAY_TIME = player.getPLAY_TIME();
				setPlayBackTotalPlayTime();
				player.play();
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.scheduleAtFixedRate(new MovePlayBackProgressBarTask(), 0,
						1 * timerDelay);
				setPlayBackTotalPlayTime();
			} else if (player != null && player.getPlayerState() == 0) {
				player = new BytePlayer(recBytes);
				PLAY_TIME = player.getPLAY_TIME();
				setPlayBackTotalPlayTime();
				player.play();

				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.scheduleAtFixedRate(new MovePlayBackProgressBarTask(), 0,
						1 * timerDelay);

			}
		} else {
			showErrorMsg("Error: Please Record anything before Play");
		}
	}

	// Stop Playing back recorded audio
	public void stopPlayBack() {
		PLAY_STATE = 0;
		if (timer != null) {
			timer.cancel();
		}
		if (player != null && player.getPlayerState() != 0) {
			player.stop();

		}
		doStopPlayBack();
	}

	// Pause Playing back recorded audio
	public void pausePlayBackTone() {
		PLAY_STATE = 2;
		if (timer != null) {
			timer.cancel();
		}
		// Only a playing player is paused; the timer is cancelled in every case, so the page
		// slider stops moving.
		if (player != null && player.getPlayerState() == 1) {
			player.pause();
		}
	}

	// Resume Playing back recorded audio
	public void resumePlayBackTone() {
		PLAY_STATE = 1;
		// Progress is rescheduled only if the player really is paused.
		if (player != null && player.getPlayerState() == 2) {
			player.resume();
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new MovePlayBackProgressBarTask(), 0,
					1 * timerDelay);
		}
	}

	// Set the stream progress in percentage
	public void setPlayBackProgress(String s) {
		if (s != null && !s.trim().equals("")) {
			// The text must be a plain integer, or Integer.parseInt throws NumberFormatException;
			// BytePlayer clamps the value to 0 to 100.
			int x = Integer.parseInt(s);
			if (player != null) {
				player.setMediaTime(x);
			}
		}
	}

	// set the volume for format String og volume as 80
	public void setPlayBackVolume(String s) {
		if (s != null && !s.trim().equals("")) {
			// Text that is not an integer is ignored; numbers clamp to 0 to 100, so 150 becomes
			// 100.
			if (Utilities.isInt(s)) {
				s = s.trim();
				int x = Integer.parseInt(s);
				if (x > 100) {
					x = 100;
				}
				if (x < 0) {
					x = 0;
				}
				volume = x;
				if (player != null) {
					player.setVol(x);
				}
			}
		}
	}

	// set the recording volume for format String og volume as 80
	public void setRecVolume(String s) {
		if (s != null && !s.trim().equals("")) {
			// Text that is not a number makes Integer.parseInt throw NumberFormatException;
			// numbers clamp to 0 to 100.
			int x = Integer.parseInt(s);
			if (x > 100) {
				x = 100;
			}
			if (x < 0) {
				x = 0;
			}
			recVolume = x;
			if (karRecorder != null) {
				karRecorder.setRecVolume(x);
			}
		}
	}

	// Uploads the completed recording
	public void uploadRec() {
		// StopAll
		if (player != null) {
			player.stop();
		}
		if (recBytes != null && recBytes.length > 0) {
			// Sends the bytes with the code base and smscode, and passes the returned strings
			// unchanged to the page's uploadRecResult.
			String[] result = Utilities.uploadData(recBytes, getCodeBase(),
					smscode);
			NotifyRecUploadResult(result);
		}
	}

	// Public Function to set SMS code
	public void setCode(String param) {
		this.smscode = param;
	}

	class MoveProgressBarTask extends TimerTask {
		public void run() {
			// Recording in Progress
			// Check END of Recording
			if (RECORD_STATE == 1) {
				// The check runs before the increment, so the last tick shows 60.0 and the next
				// one ends recording at 60.5 through stopRec, which collects the take and tells the
				// page.
				if (REC_PLAY_TIME >= REC_CURRENT_TIME) {
					// Progress will continue
					setCurrentPlayTime();
					setProgressSliderVal();
				} else {
					if (timer != null) {
						timer.cancel();
					}
					stopRec();
				}
			} else {
				if (timer != null) {
					timer.cancel();
				}
			}
			if (RECORD_STATE == 0) {
				stopRec();
			}
		}
	}

	class MovePlayBackProgressBarTask extends TimerTask {
		public void run() {
			if (player != null) {
				// Copies the player's state on each tick so that a pause or the end of data is
				// noticed here.
				PLAY_STATE = player.getPlayerState();
				if (player != null && PLAY_STATE == 1) {
					// Progress updates while the media time has not passed getDuration's whole
					// seconds; after that the player is stopped.
					if (player.getDuration() >= player.getMediaTime()) {
						setPlayBackCurrentPlayTime();
						setPlayBackProgressSliderVal();
					} else {
						if (timer != null) {
							timer.cancel();
						}
						if (player != null) {
							player.stop();
						}
						PLAY_STATE = 0;
					}
				} else {
					// The timer ends whenever the player is not playing, but only a stopped player
					// also calls stopPlayBack, so a paused one keeps its page display.
					if (timer != null) {
						timer.cancel();
					}
					if (PLAY_STATE == 0)
						stopPlayBack();

				}
			} else {
				if (timer != null) {
					timer.cancel();
				}
			}

		}
	}

	private void setTotalPlayTime() {
		String pTime = "00:00";
		if (karRecorder != null) {
			// The total shown is always REC_PLAY_TIME, which displays as "01:00".
			pTime = secToMin(REC_PLAY_TIME);
		}
		// JSObject.getWindow gives the page window, and call invokes the named JavaScript function
		// with the array as its arguments.
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = pTime;
		win.call("dispRecPlayTime", out);
	}

	private void setCurrentPlayTime() {
		String cTime = "00:00";
		if (karRecorder != null) {
			// The time is formatted before the 0.5 second step, so the slider, which reads the
			// value after the step, runs half a second ahead of the clock.
			cTime = secToMin(REC_CURRENT_TIME);
			REC_CURRENT_TIME += 0.5f;
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = cTime;
		win.call("dispRecCurrTime", out);
	}

	private void setProgressSliderVal() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = String.valueOf(timeToSliderVal(REC_CURRENT_TIME,
				REC_PLAY_TIME));
		win.call("moveRecProgress", out);
	}

	private void doRecStop() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = "STOP";
		win.call("doRecStop", out);
	}

	private void setPlayBackTotalPlayTime() {
		String pTime = "00:00";
		if (player != null) {
			PLAY_TIME = player.getDuration();
			pTime = secToMin(PLAY_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = pTime;
		win.call("dispPlayBackPlayTime", out);
	}

	private void setPlayBackCurrentPlayTime() {
		String cTime = "00:00";
		if (player != null) {
			CURRENT_PLAY_TIME = player.getMediaTime();
			cTime = secToMin(CURRENT_PLAY_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = cTime;
		win.call("dispPlayBackCurrTime", out);
	}

	private void setPlayBackProgressSliderVal() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = String.valueOf(timeToSliderVal(CURRENT_PLAY_TIME, PLAY_TIME));
		win.call("movePlayBackProgress", out);
	}

	private void doStopPlayBack() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = "STOP";
		win.call("doStopPlayBack", out);
	}

	private void showErrorMsg(String str) {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = str;
		win.call("dispErrorMsg", out);
	}

	private void NotifyRecUploadResult(String[] result) {
		JSObject win = JSObject.getWindow(this);
		win.call("uploadRecResult", result);
	}

	private String secToMin(double sec) {
		// Example: 75.4 rounds to 75 and gives "01:15"; minutes are not capped, so 605 seconds
		// give "10:05".
		int seconds = (int) Math.round(sec);
		int min = seconds / 60;
		int secB = seconds % 60;
		String minS = "";
		String secS = "";
		if (min < 10)
			minS = "0" + min;
		else
			minS = String.valueOf(min);
		if (secB < 10)
			secS = "0" + secB;
		else
			secS = String.valueOf(secB);
		return minS + ":" + secS;
	}

	private int timeToSliderVal(double curr, double total) {
		// This check runs first, so curr 0 with total 0 returns 100; otherwise 30 of 60 gives 50.
		if (curr >= total)
			return 100;
		if (curr <= 0 || total <= 0)
			return 0;
		int result = (int) Math.round(100 * curr / total);
		if (result < 0)
			result = 0;
		if (result > 100)
			result = 100;
		return result;
	}
}
