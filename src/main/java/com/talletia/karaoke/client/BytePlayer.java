/*
 * Plays a byte array of PCM audio on a Java Sound line, with play, pause, resume, stop, seeking by
 * percent and volume changes. Every start goes through setGain. It cuts the tail of data at the
 * current second with subData, rescales it with VolumeController and hands it to playAudio.
 * playAudio starts a writer thread and a Timer whose RemindTask counts CURRENT_TIME up once per
 * second. The caller's thread, the writer thread and the timer thread all share PLAYER_STATE, and
 * the writer keeps writing only while it is 1.
 */
package com.talletia.karaoke.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

public class BytePlayer {
	private static final long serialVersionUID = -5839150306124001035L;
	private byte[] data;
	private byte[] tempData;
	/**
	 * 0 is stopped, 1 playing, and 2 paused or between ending one writer thread and starting the
	 * next.
	 */
	private volatile int PLAYER_STATE = 0;
	private boolean isReady = false;
	// This player's own writer thread: a second player does not wait for the first to end.
	private volatile boolean isPlaying = false;
	AudioInputStream bgOrgStream;
	private float PLAY_TIME = 5f;
	/**
	 * Seconds played, advanced by one on each RemindTask tick; setMediaTime can make it
	 * fractional.
	 */
	private float CURRENT_TIME = 0;
	private Timer timer;
	/**
	 * Timer period in milliseconds; it is also the byte size of each write and sets the one-second
	 * rewind in subData.
	 */
	private int delay = 1000;
	/**
	 * Static, so it holds the rate of the most recently initialised player and is shared by all
	 * players.
	 */
	private static int byteRate = 8000;
	private int vol = 100;
	/**
	 * -1 is AudioSystem.NOT_SPECIFIED, so the line picks its own buffer size.
	 */
	private static int nInternalBufferSize = -1;
	private SourceDataLine line = null;
	private AudioFormat format;
	private boolean isMute = false;
	public BytePlayer(byte[] data){
		this.data = data;
		this.isReady = true;
		init();
	}
	
	public BytePlayer(byte[] data, AudioFormat format){
		this.data = data;
		this.isReady = true;
		this.format = format;
		init();
	}
	
	public void setPLAYER_STATE(int player_state) {
		PLAYER_STATE = player_state;
	}
	
	public int getPlayerState(){
		return PLAYER_STATE;
	}
	
	public boolean isReady() {
		return isReady;
	}
	
	public void init(){
		if(format == null) {
			format = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED,
					8000.0F, 8, 1, 1, 8000.0F, false);
		} 
		// Bytes per second: sample rate times frame size. With the default 8000 Hz
		// and 1-byte frames this is 8000, so a byte offset is this value times seconds.
		byteRate = (int)(format.getSampleRate() * format.getFrameSize());
		if (data != null && data.length > 0 && format != null) {
			System.out.println("BP. Setting the Playtime ");
			// The byte count divided by the sample rate gives seconds when a frame is one byte:
			// 40000 bytes at 8000 Hz give 5.
			PLAY_TIME = data.length / format.getSampleRate();
		}
	}
	
	public void play(){
		if (timer != null){
			timer.cancel();
		}
		// Only a stopped, ready player starts, and setVol does the actual start because the state
		// is already 1.
		if(this.PLAYER_STATE == 0 && isReady) {
			this.PLAYER_STATE = 1;
			CURRENT_TIME = 0;
			setVol(vol);
		}
	}
	
	public void pause(){
		if (this.PLAYER_STATE == 1) {
			this.PLAYER_STATE = 2;
			try {
				// Sleeping one timer period gives the writer thread time to see the state change
				// and leave its loop.
				Thread.sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			this.PLAYER_STATE = 2;
			if(vol == 100){
				// Cutting the tail here also cancels the timer and flushes the line.
				subData();
			}
		}
	}
	
	public void resume() {
		if (this.PLAYER_STATE == 2) {
			this.PLAYER_STATE = 1;
			if (timer != null){
				timer.cancel();
			}
			// Restarting through setVol plays the tail from CURRENT_TIME at the stored volume.
			setVol(vol);
		}
	}
	
	public void stop(){
		if((this.PLAYER_STATE == 1) || (this.PLAYER_STATE == 2)) {
			this.PLAYER_STATE = 0;
			CURRENT_TIME = 0;
			if (timer != null){
				timer.cancel();
			}
			if(line != null){
				// flush drops queued bytes first, so drain does not wait for buffered audio to
				// play out.
				line.flush();
				line.drain();
				line.stop();
			}
		}
	}
	
	private void subData() {
		if (timer != null){
			timer.cancel();
		}
		if(line != null){
			line.flush();
			line.stop();
		}
		if(byteRate > 0) {
			// Example at 8000 bytes per second: CURRENT_TIME 3 gives offset 24000, which is
			// rewound one second to 16000. CURRENT_TIME 0.5 gives 4000, which stays, because 4000
			// minus 8000 is not positive.
			int offset = (int)(byteRate * CURRENT_TIME);
			// When the offset is at or past the end, tempData keeps whatever it held before.
			if(offset < data.length){
				int count = 0;
				if(offset> count){
					count = (delay / 1000 ) * byteRate;
				}
				if (offset - count >0){
					offset -= count;
				}
				tempData = new byte[data.length - offset];
				int j = 0;
				for(int i =offset ; i < data.length && j < tempData.length; i++, j++) {
					tempData[j] = data[i];
				}
			}
		}
		
	}
	
	private void playAudio(byte[] audio) {
		try {

			InputStream input = new ByteArrayInputStream(audio);

			// The frame count is the byte count over the frame size, so trailing bytes that do not
			// fill a frame are left out.
			final AudioInputStream ais = new AudioInputStream(input, format,
					audio.length / format.getFrameSize());

			// plays via the default mixer
			DataLine.Info info = new DataLine.Info(SourceDataLine.class,
					format, nInternalBufferSize);
			final SourceDataLine line = (SourceDataLine) AudioSystem.getLine(info);
			// Kept so that stop and subData halt this line at once.
			this.line = line;
			line.open(format, nInternalBufferSize);
			System.out.println(line.getControls());
			for (int i = 0; i < line.getControls().length; i++){
				System.out.println(line.getControls()[i]);
			}
				
			line.start();
			if (timer != null){
				timer.cancel();
			}
			// Timer is reset after each play
			timer = new Timer();
			// RemindTask runs at once and then every delay ms, adding one second to CURRENT_TIME
			// per tick.
			timer.schedule(new RemindTask(), 0, delay);
			// stop and close the line
			
			Runnable runner = new Runnable() {
				// Each read and write moves delay bytes, which is 1000 bytes, an eighth of a
				// second at the default rate.
				byte buffer[] = new byte[delay];

				public void run() {
					isPlaying = true;
					try {
						int count;
						while ((count = ais.read(buffer, 0, buffer.length)) != -1
								&& PLAYER_STATE == 1) {
							if (count > 0) {
								if (isMute == false) {
									line.write(buffer, 0, count);
								} else {
									// Muted chunks are overwritten with zero bytes and still
									// written, so the line plays the same length.
									if (buffer != null && buffer.length > 0) {
										for (int i = 0; i < buffer.length; i++) {
											buffer[i] = 0;
										}
										line.write(buffer, 0, count);
									}
								}
							}
						} // end while
						// Only running out of data ends playback; pause, seek and volume changes
						// have set 2 and play on from a new tail.
						if (PLAYER_STATE == 1)
							PLAYER_STATE = 0;
						line.flush();
						line.drain();
						line.stop();
						line.close();
						isPlaying = false;
					} catch (IOException e) {
						System.err.println("I/O problems: " + e);
						System.exit(-3);
					}
				} // end run
			};
			// 開啟一個 Thread
			while (isPlaying) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException ex) {
					// do nothing
				}
			}
			Thread playThread = new Thread(runner);
			playThread.start();
		} catch (LineUnavailableException e) {
			System.err.println("Line unavailable: " + e);
			// Playback ends and the page's progress task sees it stopped; the program goes on.
			PLAYER_STATE = 0;
		}

	}

	// Timer Task: Events after a Timer has expired
	class RemindTask extends TimerTask {
		public void run() {
			// Reaching PLAY_TIME calls stop, which sets state 0, so the increment below is
			// skipped.
			if ((CURRENT_TIME) >= PLAY_TIME) {
				stop();
				if (timer != null){
					timer.cancel();
				}
			}
			if (PLAYER_STATE == 1) {
				CURRENT_TIME++;
			}
		}
	}

	public float getDuration() {
		// Integer division gives whole seconds, truncated: 12000 bytes at 8000 per second give 1.
		if(data != null && data.length > 0)
			return (data.length / byteRate);
		else return 0;
		
	} 

	public float getMediaTime() {
		return CURRENT_TIME; // seconds

	}

	public void setMediaTime(int progress) {
		if(progress < 0)
			progress = 0;
		if(progress > 100)
			progress = 100;
		// Example: PLAY_TIME 10 and progress 50 give 5 seconds, and a playing player restarts
		// there through setVol.
		this.CURRENT_TIME = this.PLAY_TIME * progress / 100;
		if(PLAYER_STATE == 1){
			setVol(vol);
		}
	}
	
	public void setGain(int gain) {
			if(timer != null){
				timer.cancel();
			}
		
			vol = gain;
			// When the player is not playing, only vol is stored; it takes effect at the next
			// play, resume or seek.
			if(PLAYER_STATE == 1){
				// State 2 makes the running writer thread leave its loop without marking playback
				// finished.
				this.PLAYER_STATE = 2;
				subData();
				if (tempData != null && tempData.length > 0){
					VolumeController volCon = new VolumeController();
					// gain / 100f turns the 0 to 100 scale into a factor, so 70 becomes 0.7.
					tempData = volCon.changeVolume(tempData, gain / 100f);
					if(tempData != null && tempData.length > 0){
						// Waits until the running writer thread has left, as playAudio does.
						while (isPlaying) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
							} 
						}
						this.PLAYER_STATE = 1;
						playAudio(tempData);
					}
				}
			}
	}
	
	public void setVol(int vol) {
		setGain(vol);
	}

	public float getPLAY_TIME() {
		return PLAY_TIME;
	}

	public void setPLAY_TIME(float play_time) {
		PLAY_TIME = play_time;
	}

}
