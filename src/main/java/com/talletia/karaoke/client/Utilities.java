package com.talletia.karaoke.client;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

public class Utilities {

	/**
	 * True when the text, trimmed, is a whole number.
	 */
	public static boolean isInt(String s) {
		try {
			// A null text throws NullPointerException here instead of giving false.
			Integer.parseInt(s.trim());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String[] uploadData(byte[] data, URL codeBase) {
		return uploadData(data, codeBase, null);
	}

	/**
	 * Posts the take, wrapped as a WAV file in the format the applets record, to "upload" under the
	 * code base, with the code as the query parameter "code" when one is given. Returns the
	 * server's answer, one element a line, or the error's message when the server can't be reached.
	 */
	public static String[] uploadData(byte[] data, URL codeBase, String code) {
		try {
			String query = "";
			if (code != null && code.length() > 0) {
				query = "?code=" + URLEncoder.encode(code, "UTF-8");
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(codeBase, "upload" + query).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "audio/wav");
			AudioFormat format = new Capture().getFormat();
			AudioInputStream ais = new AudioInputStream(new ByteArrayInputStream(data), format,
					data.length / format.getFrameSize());
			OutputStream out = conn.getOutputStream();
			AudioSystem.write(ais, AudioFileFormat.Type.WAVE, out);
			out.close();
			// An error status throws here, so the answer is then the exception's message, not the
			// server's lines.
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			List<String> lines = new ArrayList<String>();
			String line;
			while ((line = in.readLine()) != null) {
				lines.add(line);
			}
			in.close();
			return lines.toArray(new String[lines.size()]);
		} catch (Exception e) {
			e.printStackTrace();
			// This single element is null when the exception has no message.
			return new String[] { e.getMessage() };
		}
	}
}
