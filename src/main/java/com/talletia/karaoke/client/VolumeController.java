/*
 * Scales the amplitude of raw audio bytes. The bytes are wrapped in an AudioInputStream and passed
 * through Tritonus's AmplitudeAudioInputStream with a linear factor. The result is then read back
 * into a byte array. The two-argument changeVolume assumes 8 kHz, 8-bit unsigned mono PCM, while
 * the three-argument form takes the format from the caller. getStreamByteArray drains a stream
 * into memory for both changeVolume and main, which loads a WAV file, scales it to 0.2 and writes
 * a new WAV beside it.
 */
package com.talletia.karaoke.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.tritonus.dsp.ais.AmplitudeAudioInputStream;

/**
 * Controls the amplitude of given audio data.
 */
public class VolumeController {

	/**
	 * Test harness for amplitude control over audio input streams.
	 */
	public static void main( String args[] ) throws Exception {
		VolumeController volCon = new VolumeController();
		File sourceFile = new File("E://Recorded.wav");
		AudioInputStream ais = AudioSystem.getAudioInputStream(sourceFile);
		byte input[] = volCon.getStreamByteArray(ais);
		// 0.2 brings each sample to a fifth of its amplitude while keeping the source file's
		// format.
		byte output[] = volCon.changeVolume(input, 0.2f, ais.getFormat());
		
		ByteArrayInputStream bais = new ByteArrayInputStream(output);
		AudioInputStream op = new AudioInputStream(bais,ais.getFormat(),output.length);
		try {
			AudioSystem.write(op, AudioFileFormat.Type.WAVE,new File("E://" + new Date().getTime() + "_Amp.wav"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public byte[] changeVolume(byte input[], float amplitude){
		// With a frame size of 1 byte and a rate of 8000 frames per second, the frame count equals
		// the byte count.
		AudioFormat format = new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED,
        		8000.0F, 8 , 1, 1, 8000.0F, false);
        return changeVolume(input, amplitude, format);
	}
	/**
	 * Scales the amplitude of the given audio data, read in the given format,
	 * and returns the resulting bytes (empty if the input is invalid).
	 */
	public byte[] changeVolume(byte input[], float amplitude, AudioFormat format) {
		System.out.println("VC.changeVolume() volume:"+amplitude +" Format:"+format+" data:" + input);
		byte[] output = new byte[0];
		if(input !=null && input.length>0 && format !=null){
			InputStream is = new ByteArrayInputStream(input);
			// Frame length is the byte count divided by frame size. For example, 8000 bytes at a
			// frame size of 4 give 2000 frames, and integer division drops any trailing partial
			// frame.
			AudioInputStream ais = new AudioInputStream(is,format, input.length / format.getFrameSize());
			AmplitudeAudioInputStream amplifiedAudioInputStream = new AmplitudeAudioInputStream(ais);
			// A linear factor of 1.0 leaves samples unchanged and 0.5 halves their amplitude.
			amplifiedAudioInputStream.setAmplitudeLinear(amplitude);
			output = getStreamByteArray(amplifiedAudioInputStream);
		}else{
			System.out.println("Invalid input details provided");
		}
		return output;
	}

	private byte[] getStreamByteArray(AudioInputStream ais){
		byte[] result  = new byte[0];
		try {
			if(ais !=null && ais.markSupported()){
					ais.mark(0);
			}
			// Reads to the end of the stream, since available() and a single read may each give
			// less than the whole audio.
			if(ais !=null && ais.available()>0) {
				// The first available() count sizes both the reusable read buffer and the starting
				// capacity of the output stream, which grows as further reads arrive.
				int needRead  = ais.available();
				System.out.println("BP. needRead "+needRead);
				if(result == null || result.length < needRead)
					result = new byte[needRead];
				ByteArrayOutputStream whole = new ByteArrayOutputStream(needRead);
				int read;
				while ((read = ais.read(result, 0, needRead)) > 0) {
					whole.write(result, 0, read);
				}
				result = whole.toByteArray();
				System.out.println("BP. Read"+ result.length);
				if(result.length > 0){
					System.out.println("BP. Successfully read the song");
				}				
			}else{
				// Reached when the stream is null or reports nothing available at the start, in
				// which case the empty array is returned.
				if(ais == null)
				System.out.println("BP. **************** Ais is null ");
				else
					System.out.println("BP. *********************** AIS avialable :"+ais.available());
			}
		} catch (IOException e) {
			// The stack trace is printed and no exception reaches the caller.
			e.printStackTrace();
		}
		
		return result;
	}
}
