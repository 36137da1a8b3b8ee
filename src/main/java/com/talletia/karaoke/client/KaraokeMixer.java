/*
 * An applet that a web page drives through its public methods to play a background song, record a
 * voice over it, mix the two into one byte array, play that mix back and upload it. KaraokePlayer
 * holds the song, KaraokeRecorder the voice, and a BytePlayer plays the mixed bytes, while most
 * state sits in static fields shared by every method. A java.util.Timer running
 * MoveProgressBarTask or MoveMixProgressBarTask pushes the current time and slider position to the
 * page through JSObject calls, and every start cancels the previous timer first. The expected
 * order is playerInit, then recordVoicePrev, then recComplete to build the mix, then playMixedTone
 * or upload, with recordAgain discarding a take.
 */
package com.talletia.karaoke.client;

import java.applet.Applet;
import java.io.IOException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

import netscape.javascript.JSObject;

import org.tritonus.share.sampled.FloatSampleBuffer;

public class KaraokeMixer extends Applet {
	private static final long serialVersionUID = 3925042651811343252L;
	/**
	 * Accumulates the mixed samples. mixFloatSamples resizes it to the song's length, so
	 * playerInit or resetRecord must have created it before any mix.
	 */
	private static FloatSampleBuffer mixBuffer;
	private static FloatSampleBuffer recBuffer;
	private static FloatSampleBuffer bgBuffer;
	/**
	 * Raw PCM data of the voice, the song and the final mix; mixBytes is what playMixedTone plays
	 * and upload sends.
	 */
	private static byte[] recBytes;
	private static byte[] bgBytes;
	private static byte[] mixBytes;

	private static String bgFileName;
	/**
	 * Song length and position as last read from KaraokePlayer, passed to secToMin as seconds and
	 * kept so the slider value can be computed from the pair.
	 */
	private static double PLAY_TIME = 0;
	private static double CURRENT_TIME = 0;
	private static float MIXED_PLAY_TIME = 0;
	private static float MIXED_CURRENT_TIME = 0;
	/**
	 * Mirrors the BytePlayer codes for the mix: 0 stopped, 1 playing, 2 paused, as the pause and
	 * resume checks use them.
	 */
	private static int MIXED_PLAY_STATE = 0; 

	private static int RECORD_STATE = 0;
	private static int PLAY_STATE = 0; // STOPPED = 0; PLAYING = 1; PAUSED = 2;

	/**
	 * Percentages that the setters clamp to 0..100; they are reapplied to each new player or
	 * recorder.
	 */
	private static int recVolume = 100;
	private static int bgVolume = 100;
	private static int mixedVolume = 100;
	/**
	 * Multiplies the background samples in mixFloatSamples when a voice is mixed in, halving the
	 * song's amplitude.
	 */
	private final static float bgVolumeDec = 0.5f;
	/**
	 * Set by recordVoice; recComplete mixes only when it is true, and playerInit discards the take
	 * when it is true.
	 */
	private boolean isRecorded = false;

	private boolean ifPlayBtn = false;
	/**
	 * Set by playerReady so the wait loop in playerInit notifies the page once per load.
	 */
	private boolean isNotified = false;

	private KaraokePlayer karPlayer;
	private KaraokeRecorder karRecorder;
	private BytePlayer player;
	private Timer timer;
	
	/**
	 * Period in milliseconds of both progress timers.
	 */
	private static int timerDelay = 500;
  
	private float attenuationFactor = 1.0F;
	/**
	 * Decibels taken off per mixed stream; mixFloatSamples turns this into attenuationFactor.
	 */
	private float attenuationPerStream = 0.1F;
	private int outLength = 0;


	public void destroy() {
	}

	public String getAppletInfo() {
		return "This is my default applet created by Eclipse";
	}

	public void init() {
	}

	public void start() {
	}

	public void stop() {
	}

	/**
	 * Builds the mix only when a take was recorded, then stops the song's progress timer so no
	 * more time updates reach the page.
	 */
	private void recKarMix() {
		if (isRecorded) {
			mixAudio();
		}
		if (timer != null) {
			timer.cancel();
		}
	}

	/**
	 * Cancels the timer first so no tick runs while stopping, stops the song and the recorder, and
	 * reads the recorded bytes only after the recorder has stopped. The page is then told playback
	 * stopped. MoveProgressBarTask calls this too when the song ends.
	 */
	private void stopPlayRec() {
		System.out.println("KM. *******stopBg*******");
		if (timer != null) {
			timer.cancel();
		}
		if (karPlayer != null)
			karPlayer.stopBg();
		if (karRecorder != null) {
			karRecorder.stopRecVoice();
			recBytes = karRecorder.getTotalRec();
		}
		System.out.println("Recorded%%%%%%% :" + recBytes);
		doStopPlayBack();
	}

	/**
	 * Discards a take: stops all playback, empties the voice and mix data, clears the flags and
	 * states, and builds a fresh recorder with no total recording so the next take starts empty.
	 * The volumes are then reapplied to the new recorder and the existing song player.
	 */
	private void resetRecord() {
		if (karPlayer != null) {
			karPlayer.stopBg();
		}
		if (karRecorder != null) {
			karRecorder.stopRecVoice();
		}

		if (player != null)
			player.stop();

		mixBytes = new byte[0];
		recBytes = new byte[0];
		mixBuffer = new FloatSampleBuffer(1, 0, 8000);
		isRecorded = false;

		RECORD_STATE = 0;
		PLAY_STATE = 0;
		karRecorder = new KaraokeRecorder(ifPlayBtn);
		karRecorder.setTotalRec(null);
		setBGVolume(String.valueOf(bgVolume));
		setRecVolume(String.valueOf(recVolume));
	}

	/**
	 * Starts recording the voice while the background music plays.
	 */
	private void recordVoice() {
		// Set before anything starts so that recComplete mixes this take.
		isRecorded = true;
		if (karPlayer != null) {
			setBGVolume(String.valueOf(bgVolume));
			karPlayer.playBg();
			// The progress timer starts only when the song player reports state 1, playing.
			if (karPlayer.getPLAY_STATE() == 1) {
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// Each tick refreshes the time and slider on the page every timerDelay ms (500).
				// Every start makes a new Timer, so the old one is cancelled first.
				timer.scheduleAtFixedRate(new MoveProgressBarTask(), 0, 1
						* timerDelay);

			}
		}

		// Voice capture starts after the song has been started, using the current recording
		// volume.
		if (karRecorder != null) {
			setRecVolume(String.valueOf(recVolume));
			karRecorder.recordVoice();
		}
	}

	/**
	 * Loads the background song from the given URL and notifies the page
	 * once it is ready.
	 */
	public void playerInit(String source) {
		// Cleared so that this load can notify the page again.
		isNotified = false;
		bgFileName = source;
		System.err
				.println("Applet Input Parameters  bgFileName :" + bgFileName);
		// A null or blank source loads nothing, but the mix buffer below is still recreated.
		if (bgFileName != null && !bgFileName.trim().equals("")) {
			try {
				karPlayer = new KaraokePlayer(new URL(bgFileName));
				karRecorder = new KaraokeRecorder(ifPlayBtn);
				setBGVolume(String.valueOf(bgVolume));
				setRecVolume(String.valueOf(recVolume));

				// isReady is a static flag that KaraokePlayer.init clears at the start and sets
				// only on success, so a failed load skips the notification. On success the loop
				// calls playerReady once, which sets isNotified, and the next pass breaks out.
				while (KaraokePlayer.isReady) {
					if (!isNotified) {
						playerReady();
					} else
						break;

				}
				setTotalPlayTime();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// A fresh buffer with one channel, no samples and a rate of 8000.
		mixBuffer = new FloatSampleBuffer(1, 0, 8000);
		// Loading a song after a take discards that take.
		if (isRecorded) {
			resetRecord();
		}
	}

	/**
	 * Starts recording the voice on the event dispatch thread inside a
	 * privileged block.
	 */
	public void recordVoicePrev() {
		// The privileged action only queues recordVoice on Swing's event dispatch thread and
		// returns at once, so recording begins after this method has returned.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						recordVoice();
					}
				});
				return this;
			}
		});
	}

	public void recordAgain() {
		resetRecord();
	}

	public void recComplete() {
		recKarMix();
	}

	/**
	 * Plays the song without recording, setting the volume before playback starts.
	 */
	public void playBg() {
		if (karPlayer != null) {
			karPlayer.setPlayerVolume(bgVolume);
			karPlayer.playBg();
			if (karPlayer.getPLAY_STATE() == 1) {
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.scheduleAtFixedRate(new MoveProgressBarTask(), 0, 1
						* timerDelay);
			}
		}
	}

	/**
	 * Pauses the song and the recorder together and stops the timer so the page's slider stops.
	 */
	public void pauseBg() {
		karPlayer.pauseBg();
		karRecorder.pauseRec();
		if (timer != null) {
			timer.cancel();
		}

	}

	/**
	 * Resumes both, reapplies the volumes and restarts the progress timer only if the song is
	 * playing again.
	 */
	public void resumeBg() {
		karPlayer.resumeBg();
		karRecorder.resumeRec();
		setBGVolume(String.valueOf(bgVolume));
		setRecVolume(String.valueOf(recVolume));
		if (karPlayer.getPLAY_STATE() == 1) {
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new MoveProgressBarTask(), 0, 1
					* timerDelay);
		}
	}

	public void stopBg() {
		stopPlayRec(); 
	}

	/**
	 * Sets the volume to the provided x value in the range 0 to 100
	 * 
	 * @param x
	 *            the volume
	 */
	public void setRecVolume(String x) {
		// Text that is not a number makes Integer.parseInt throw NumberFormatException. Values are
		// clamped, so "150" becomes 100 and "-5" becomes 0.
		if (x != null && !x.trim().equals("")) {
			int i = Integer.parseInt(x);
			if (i > 100)
				i = 100;
			if (i < 0)
				i = 0;
			recVolume = i;
			if (karRecorder != null) {
				karRecorder.setRecVolume(i);
			}
		}
	}

	public void setBGVolume(String x) {
		if (x != null && !x.trim().equals("")) {
			// Only text that Utilities.isInt accepts is applied; anything else leaves the volume
			// unchanged.
			if (Utilities.isInt(x)) {
				x = x.trim();
				int i = Integer.parseInt(x);
				if (i > 100)
					i = 100;
				if (i < 0)
					i = 0;
				bgVolume = i;
				if (karPlayer != null) {
					karPlayer.setPlayerVolume(i);
				}
			}
		}
	}

	/**
	 * Moves the background playback to the given position.
	 * 
	 * @param partTime
	 *            the position
	 */
	public void setProgress(String partTime) {
		// The value is passed unchanged to KaraokePlayer.setProgress, which also keeps it as the
		// start point for the next playBg.
		if (partTime != null && !partTime.trim().equals("")) {
			int x = Integer.parseInt(partTime);
			if (karPlayer != null) {
				karPlayer.setProgress(x);
			}
		}
	}

	public void playMixedTone() {
		MIXED_PLAY_STATE = 1;
		// A new BytePlayer is built only when none exists or the last one has stopped; the total
		// time is sent to the page on each new player, as a new take may be of another song.
		if (mixBytes != null && mixBytes.length > 0) {
			if (player == null) {
				player = new BytePlayer(mixBytes);
				player.play();
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.scheduleAtFixedRate(new MoveMixProgressBarTask(), 0, 1
						* timerDelay);
				setMixTotalPlayTime();
			} else if (player != null && player.getPlayerState() == 0) {
				player = new BytePlayer(mixBytes);
				player.play();
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				timer.scheduleAtFixedRate(new MoveMixProgressBarTask(), 0, 1
						* timerDelay);
				setMixTotalPlayTime();
			}
		}
	}

	/**
	 * The timer is cancelled even when the player is not playing, so the slider stops in every
	 * case.
	 */
	public void pauseMixedTone() {
		MIXED_PLAY_STATE = 2;
		if (timer != null) {
			timer.cancel();
		}

		if (player != null && player.getPlayerState() == 1)
			player.pause();

	}

	public void resumeMixedTone() {
		MIXED_PLAY_STATE = 1;
		if (player != null && player.getPlayerState() == 2) {
			player.resume();
			if (timer != null) {
				timer.cancel();
			}
			timer = new Timer();
			timer.scheduleAtFixedRate(new MoveMixProgressBarTask(), 0, 1
					* timerDelay);
		}
	}

	/**
	 * Also reached from MoveMixProgressBarTask once the player reports state 0, so the page learns
	 * that the mix ended.
	 */
	public void stopMixedTone() {
		MIXED_PLAY_STATE = 0;
		if (timer != null) {
			timer.cancel();
		}

		if (player != null && player.getPlayerState() != 0)
			player.stop();

		doStopMixedPlayBack();
	}

	public void setMixedProgress(String val) {
		if (val != null && !val.trim().equals("")) {
			int x = Integer.parseInt(val);
			if (player != null)
				player.setMediaTime(x);
		}
	}

	public void setMixedVolume(String x) {
		if (x != null && !x.trim().equals("")) {
			if (Utilities.isInt(x)) {
				x = x.trim();
				int i = Integer.parseInt(x);
				if (i > 100)
					i = 100;
				if (i < 0)
					i = 0;
				mixedVolume = i;
				if (player != null)
					player.setVol(i);
			}
		}
	}

	/**
	 * Stops both players, then sends the mixed bytes to the applet's code base with
	 * Utilities.uploadData. Each result string is logged, and the whole array is passed to the
	 * page's uploadResult. Without a mix nothing is sent and the page is not told.
	 */
	public void upload() {

		if (karPlayer != null) {
			karPlayer.stopBg();
		}
		if (player != null) {
			player.stop();
		}
		if (mixBytes != null && mixBytes.length > 0) {
			String[] result = Utilities.uploadData(mixBytes, getCodeBase());
			System.out.println("Result : " + result);
			for (int i = 0; i < result.length; i++) {
				System.out.println(result.length + " length :::::: " + "Result : "
						+ result[i]);
			}
			NotifyUploadResult(result);
		}
	}

	/**
	 * Runs on the timer thread every timerDelay ms. While the song plays and its position has not
	 * passed its duration, each tick updates the time and slider on the page. Once the position
	 * passes the duration, it stops the recorder and the song. Any state other than playing
	 * cancels the timer. State 0, whether set here or by the player, then calls stopPlayRec; a
	 * pause only cancels the timer.
	 */
	class MoveProgressBarTask extends TimerTask {

		public void run() {

			PLAY_STATE = karPlayer.getPLAY_STATE();
			if (karPlayer != null && PLAY_STATE == 1) {
				if (karPlayer.getSongDuration() >= karPlayer
						.getSongPlayDuration()) {
					setCurrentPlayTime();
					setProgressSliderVal();
				} else {
					if (timer != null) {
						timer.cancel();
					}
					if (karRecorder != null)
						karRecorder.stopRecVoice();
					if (karPlayer != null)
						karPlayer.stopBg();
					PLAY_STATE = 0;
					System.out
							.println("KM.********** PLAYER State changed :"
									+ PLAY_STATE);
				}
			} else {
				if (timer != null) {
					timer.cancel();
				}
			}

			if (PLAY_STATE == 0) {
				stopPlayRec();
			}

		}
	}

	/**
	 * Does for the mix what MoveProgressBarTask does for the song. While the mix plays and its
	 * position is within the duration, it updates the page. Otherwise it cancels the timer, and a
	 * stopped state leads to stopMixedTone, which tells the page.
	 */
	class MoveMixProgressBarTask extends TimerTask {

		public void run() {

			if (player == null) {
				if (timer != null) {
					timer.cancel();
				}
			}
			MIXED_PLAY_STATE = player.getPlayerState();
			if (player != null && MIXED_PLAY_STATE == 1) {
				if (player.getDuration() >= player.getMediaTime()) {
					setMixCurrentPlayTime();
					setMixProgressSliderVal();
				} else {
					if (timer != null) {
						timer.cancel();
					}
					if (player != null)
						player.stop();
					MIXED_PLAY_STATE = 0;
				}
			} else {
				if (timer != null) {
					timer.cancel();
				}
				if (MIXED_PLAY_STATE == 0) {
					stopMixedTone();
				}
			}

		}
	}

	/**
	 * Calls the page's JavaScript function playerReady with the single argument "true".
	 */
	private void playerReady() {
		isNotified = true;
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = String.valueOf(true);
		win.call("playerReady", out);
	}

	/**
	 * Sends "00:00" when no song is loaded.
	 */
	private void setTotalPlayTime() {
		String pTime = "00:00";
		if (karPlayer != null) {
			PLAY_TIME = karPlayer.getSongDuration();
			pTime = secToMin(PLAY_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = pTime;
		win.call("dispPlayTime", out);
	}

	private void setCurrentPlayTime() {
		String cTime = "00:00";
		if (karPlayer != null) {
			CURRENT_TIME = karPlayer.getSongPlayDuration();
			cTime = secToMin(CURRENT_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = cTime;
		win.call("dispCurrTime", out);
	}

	private void setProgressSliderVal() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		// For example, a position of 30 in a song of 120 gives a slider value of 25.
		out[0] = String.valueOf(timeToSliderVal(CURRENT_TIME, PLAY_TIME));
		win.call("moveProgress", out);
	}

	private void doStopPlayBack() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = "STOP";
		win.call("doStopPlayBack", out);
	}

	
	private void setMixTotalPlayTime() {
		String pTime = "00:00";
		if (player != null) {
			MIXED_PLAY_TIME = player.getDuration();
			pTime = secToMin(MIXED_PLAY_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = pTime;
		win.call("dispMixPlayTime", out);
	}

	private void setMixCurrentPlayTime() {
		String cTime = "00:00";
		if (player != null) {
			MIXED_CURRENT_TIME = player.getMediaTime();
			cTime = secToMin(MIXED_CURRENT_TIME);
		}
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = cTime;
		win.call("dispMixCurrTime", out);
	}

	private void setMixProgressSliderVal() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = String.valueOf(timeToSliderVal(MIXED_CURRENT_TIME,
				MIXED_PLAY_TIME));
		win.call("moveMixProgress", out);
	}

	private void doStopMixedPlayBack() {
		JSObject win = JSObject.getWindow(this);
		String[] out = new String[1];
		out[0] = "STOP";
		win.call("doStopMixedPlayBack", out);
	}

	/**
	 * The upload result array is passed unchanged as the JavaScript call's arguments.
	 */
	private void NotifyUploadResult(String[] result) {
		JSObject win = JSObject.getWindow(this);
		win.call("uploadResult",result);
	}
	
	/**
	 * Volumes below 100 are applied to the raw bytes through VolumeController before conversion;
	 * bgVolume 60, for example, passes a factor of 0.6, while at 100 the bytes are used as they
	 * are. The song is decoded with its own format and the voice with the format from a new
	 * Capture. Empty inputs are left out, so the list holds zero, one or two buffers, with the
	 * song first when present.
	 */
	private void mixAudio() {
		recBytes = karRecorder.getTotalRec();
		bgBytes = karPlayer.getBGByteArray();

		if (bgVolume < 100 || recVolume < 100) {
			VolumeController volCon = new VolumeController();
			if (bgVolume < 100)
				bgBytes = volCon.changeVolume(bgBytes, (float) bgVolume / 100);
			if (recVolume < 100)
				recBytes = volCon.changeVolume(recBytes,
						(float) recVolume / 100);
		}

		List<FloatSampleBuffer> inputFloats = new ArrayList<FloatSampleBuffer>();

		// Adding song to be mixed
		if (bgBytes != null && bgBytes.length > 0) {
			bgBuffer = new FloatSampleBuffer(1, 0, 8000);
			bgBuffer.initFromByteArray(bgBytes, 0, bgBytes.length,
					karPlayer.getBgFormat());
			inputFloats.add(bgBuffer);
		}

		// Adding vocal voice to be mixed
		if (recBytes != null && recBytes.length > 0) {
			recBuffer = new FloatSampleBuffer(1, 0, 8000);
			recBuffer.initFromByteArray(recBytes, 0, recBytes.length,
					(new Capture()).getFormat());
			inputFloats.add(recBuffer);
		}

		mixFloatSamples(inputFloats);
	}

	/**
	 * Sizes mixBytes from the song's length and channel count, then resizes mixBuffer without
	 * keeping old samples and fills it with silence, so each mix starts from zero. Returns -1 when
	 * there are no inputs, 0 when every input is empty, and otherwise the byte length derived from
	 * the song.
	 */
	private int mixFloatSamples(List<FloatSampleBuffer> inputFloats) {
		outLength = karPlayer.getKarLength();

		mixBytes = new byte[outLength * karPlayer.getBgFormat().getChannels()];

		mixBuffer.changeSampleCount(outLength
				/ karPlayer.getBgFormat().getFrameSize(), false);
		mixBuffer.makeSilence();

		// With two streams this is 10^(-0.2/20), which is about 0.977.
		attenuationFactor = decibel2linear(-1 * attenuationPerStream
				* inputFloats.size());
		int maxMixed = 0;
		int streamIndex = 0;

		for (FloatSampleBuffer readBuffer : inputFloats) {
			// A null entry still advances streamIndex, so index 0 keeps meaning the first list
			// entry, the song.
			if (readBuffer == null) {
				streamIndex++;
				continue;
			}
			if (maxMixed < readBuffer.getSampleCount())
				maxMixed = readBuffer.getSampleCount();

			// mixBuffer is created with one channel, so only channel 0 of each input is added.
			int maxChannels = Math.min(mixBuffer.getChannelCount(),
					readBuffer.getChannelCount());
			for (int channel = 0; channel < maxChannels; channel++) {
				float[] readSamples = readBuffer.getChannel(channel);
				// The first stream is the background song; lower it when a voice is mixed in
				if (inputFloats.size() > 1 && streamIndex == 0) {
					for (int i = 0; i < readSamples.length; i++)
						readSamples[i] = readSamples[i]
								* bgVolumeDec;
				}
				float[] mixSamples = mixBuffer.getChannel(channel);
				int maxSamples = Math.min(mixBuffer.getSampleCount(),
						readBuffer.getSampleCount());
				// Each sample is scaled and added. A song sample of 0.4, halved to 0.2, plus a
				// voice sample of 0.3 gives (0.2 + 0.3) × 0.977, about 0.489.
				for (int sample = 0; sample < maxSamples; sample++) {
					mixSamples[sample] += (attenuationFactor * readSamples[sample]);
				}
			}
			streamIndex++;
		}

		if (maxMixed == 0) {
			if (inputFloats.size() == 0)
				return -1;
			else
				return 0;
		}
		int length = outLength * karPlayer.getBgFormat().getFrameSize();
		// maxMixed is the longest input's sample count; no more than the mix buffer holds is
		// converted, so a longer recording is cut to the song's length.
		mixBuffer.convertToByteArray(0, Math.min(maxMixed, mixBuffer.getSampleCount()), mixBytes, 0,
				karPlayer.getBgFormat());

		return length;
	}

	/**
	 * Rounds to whole seconds and pads with zeros: 125.6 becomes 126 and then "02:06". Minutes are
	 * not capped, so 6000 seconds gives "100:00".
	 */
	private String secToMin(double sec) {
		int s = (int) Math.round(sec);
		int minute = s / 60;
		int second = s % 60;
		String minS = "";
		String secS = "";

		if (minute < 10)
			minS = "0" + minute;
		else
			minS = String.valueOf(minute);

		if (second < 10)
			secS = "0" + second;
		else
			secS = String.valueOf(second);

		return minS + ":" + secS;
	}

	/**
	 * Returns a percentage from 0 to 100. 45 of 180 gives 25, and a position at or past the total
	 * gives 100, even when both are 0.
	 */
	private int timeToSliderVal(double curr, double total) {
		if (curr >= total) {
			return 100;
		} else if (curr <= 0 || total <= 0) {
			return 0;
		} else {
			int result = (int) Math.round((curr * 100) / total);
			if (result < 0)
				result = 0;
			if (result > 100)
				result = 100;
			return result;
		}
	}

	/**
	 * Converts decibels to an amplitude factor: -6 dB gives about 0.501 and 0 dB gives 1.
	 */
	private float decibel2linear(float decibels) {
		return (float) Math.pow(10.0D, decibels / 20.0D);
	}
	
}
