/*
 * Accumulates recorded audio bytes across pauses into one static buffer shared by every instance,
 * using a record state of 0 (stopped), 1 (recording) or 2 (paused). startRec opens a fresh
 * Capture. pauseRec and stopRec stop the current Capture and append the bytes it returns through
 * mergeRec, and resumeRec opens a new Capture at the stored volume. Built with isPlay true, init
 * starts a capture without moving the state to 1, so recordVoice is what later begins a tracked
 * recording.
 */
package com.talletia.karaoke.client;

public class KaraokeRecorder {
	/**
	 * 0 means stopped, 1 recording, 2 paused; pause, resume and stop each check it before touching
	 * the capture.
	 */
	private int RECORD_STATE = 0;
	private static final long serialVersionUID = -3904668911401992190L;
	private Capture capture = new Capture();
	/**
	 * Static, so every recorder instance appends to and reads the same buffer.
	 */
	private static byte[] totalRec;
	private static boolean isRecording = true;
	private boolean noVolume = false;
	private int recVolume = 100;
	/* Constructor */
	public KaraokeRecorder(boolean isPlay) {
		noVolume = isPlay;
		init();
	}
	public KaraokeRecorder() {
		this(false);
	}

	public void init(){
		if(noVolume){//without volume, recording starts at once
			startRec();
		}
	}
	
	/* Public methods */
	public byte[] getTotalRec() {
		return totalRec;
	}

	public void setTotalRec(byte[] totalRec) {
		KaraokeRecorder.totalRec = totalRec;
	}
	
	public void recordVoice(){
		noVolume = false;
		// A stored volume of 0 sets noVolume back to true here, so startRec then leaves the state
		// at 0.
		setRecVolume(recVolume);
		startRec();
	}
	
	public void pauseRec() {
		if(RECORD_STATE == 1 && isRecording && capture!=null){
			RECORD_STATE = 2;
			byte[] recorded = capture.stopCaptureAudioRec();
			if(recorded!=null && recorded.length>0)
				mergeRec(recorded);
		}
	}
	
	public void resumeRec() {
		if(RECORD_STATE == 2 && isRecording){
			RECORD_STATE = 1;
			capture = new Capture();
			setRecVolume(recVolume);
			capture.captureAudioRec();
		}
	}
	
	public void stopRecVoice(){
		// Setting 1 lets stopRec pass its state check even from the stopped state, so the current
		// capture is still stopped and merged.
		RECORD_STATE = 1;
		stopRec();
	}
	
	public void setRecVolume(int x) {
		recVolume = x;
		if(x==0){
			setNoVolume(true);
		}
		if(capture!=null)
		capture.setRecVolume(x / 100f);
	}
	
	/* Private methods */
	private void setNoVolume(boolean noVolume){
		this.noVolume = noVolume;
		if(capture!=null)
			capture.setRecVolume(0);
	}
	
	private void mergeRec(byte[] recorded){
		if(recorded!=null && recorded.length>0){	
			//if rec is not empty
			if(totalRec!=null && totalRec.length>0){
				// Old bytes come first: 300 stored bytes plus 200 new ones make a 500-byte buffer
				// with the new data starting at offset 300.
				byte[] tempRec = new byte[totalRec.length + recorded.length];
				System.arraycopy(totalRec, 0, tempRec, 0, totalRec.length);
				System.arraycopy(recorded, 0, tempRec, totalRec.length, recorded.length);
				totalRec = tempRec;
			}else{
				totalRec = new byte[recorded.length];
				System.arraycopy(recorded, 0, totalRec, 0, recorded.length);
			}	
		}
	}
	
	private void emptyRec(){
		if(!noVolume && capture!=null){
			byte[] recorded = capture.stopCaptureAudioRec();
			if(recorded!=null && recorded.length>0){
				// Swaps the captured bytes for the same number of zero bytes, so the merged span
				// is silence of equal length.
				recorded = new byte[recorded.length];
				for (int i=0; i<recorded.length; i++)
					recorded[i]=0;
			}
			if(totalRec!=null && recorded!=null && recorded.length > 0)
				mergeRec(recorded);
		}
	}
	
	private void stopRec() {
		if((RECORD_STATE==1 || RECORD_STATE==2) && isRecording && capture!=null){
			RECORD_STATE = 0;
			byte[] recorded = capture.stopCaptureAudioRec();
			if(recorded!=null && recorded.length>0)
				mergeRec(recorded);
		}
	}
	
	private void startRec(){
		if(RECORD_STATE == 0 && isRecording){
			// Without volume the state stays 0, so pause and resume ignore this capture and a
			// later startRec can replace it.
			if(!noVolume)
			    RECORD_STATE = 1;
			// A capture that init started without volume is released before the new one.
			if(capture!=null)
				capture.stopCaptureAudioRec();
			capture = new Capture();
			capture.captureAudioRec();
		}
	}
	
	
}
