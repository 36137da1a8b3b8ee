/*
 * Stand-in for the sound card, which these machines lack: a Java Sound MixerProvider with one mixer
 * that gives a speaker (SourceDataLine) and a microphone (TargetDataLine) for PCM formats. Both run
 * at the format's byte rate. The speaker appends what it plays to the file named by the system
 * property "speaker", and is busy when that file can't be opened; the microphone reads the WAV file
 * named by "mic" (silence without it, or past its end). Only the members that AudioSystem.getLine,
 * BytePlayer and Capture call do anything.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SoundCard extends MixerProvider {
	private static final Mixer.Info INFO = new Mixer.Info("SoundCard", "standin", "Stand-in sound card", "1.0") {
	};

	private static final Mixer MIXER = (Mixer) Proxy.newProxyInstance(SoundCard.class.getClassLoader(),
			new Class[] { Mixer.class }, new InvocationHandler() {
				public Object invoke(Object proxy, Method method, Object[] args) {
					String name = method.getName();
					if (name.equals("getMixerInfo")) {
						return INFO;
					}
					if (name.equals("getMaxLines")) {
						return AudioSystem.NOT_SPECIFIED;
					}
					if (name.equals("isLineSupported")) {
						return isSupported((Line.Info) args[0]);
					}
					if (name.equals("getLine")) {
						if (!isSupported((Line.Info) args[0])) {
							throw new IllegalArgumentException("Not supported: " + args[0]);
						}
						Class<?> lineClass = ((Line.Info) args[0]).getLineClass();
						return Proxy.newProxyInstance(SoundCard.class.getClassLoader(), new Class[] { lineClass },
								lineClass == SourceDataLine.class ? new Speaker() : new Microphone());
					}
					return otherwise(proxy, method, args);
				}
			});

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info == INFO) {
			return MIXER;
		}
		throw new IllegalArgumentException("No such mixer: " + info);
	}

	private static boolean isSupported(Line.Info info) {
		if (!(info instanceof DataLine.Info)
				|| (info.getLineClass() != SourceDataLine.class && info.getLineClass() != TargetDataLine.class)) {
			return false;
		}
		AudioFormat[] formats = ((DataLine.Info) info).getFormats();
		for (int i = 0; i < formats.length; i++) {
			if (!formats[i].getEncoding().equals(AudioFormat.Encoding.PCM_SIGNED)
					&& !formats[i].getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * What a member without behaviour gives: Object's own members work, the rest return nothing.
	 */
	private static Object otherwise(Object proxy, Method method, Object[] args) {
		String name = method.getName();
		if (name.equals("toString")) {
			return "standin." + proxy.getClass().getInterfaces()[0].getSimpleName();
		}
		if (name.equals("hashCode")) {
			return System.identityHashCode(proxy);
		}
		if (name.equals("equals")) {
			return proxy == args[0];
		}
		if (name.equals("getControls")) {
			return new Control[0];
		}
		// Members such as available, getBufferSize or getFramePosition give 0 here, not a real
		// line's figures.
		Class<?> type = method.getReturnType();
		if (type == boolean.class) {
			return false;
		}
		if (type == int.class) {
			return 0;
		}
		if (type == long.class) {
			return 0L;
		}
		if (type == float.class) {
			return 0f;
		}
		return null;
	}

	/**
	 * A line that runs at its format's byte rate while started.
	 */
	private abstract static class Device implements InvocationHandler {
		AudioFormat format;
		boolean isRunning = false;
		boolean isOpen = false;

		public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
			String name = method.getName();
			// The calls that block wait outside the lock.
			if (name.equals("write")) {
				return write((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
			}
			if (name.equals("read")) {
				return read((byte[]) args[0], (Integer) args[1], (Integer) args[2]);
			}
			if (name.equals("drain")) {
				drain();
				return null;
			}
			synchronized (this) {
				notifyAll();
				if (name.equals("open")) {
					format = (AudioFormat) args[0];
					isOpen = true;
					opened();
				} else if (name.equals("start")) {
					isRunning = true;
				} else if (name.equals("stop")) {
					isRunning = false;
				} else if (name.equals("close")) {
					isRunning = false;
					isOpen = false;
					closed();
				} else if (name.equals("flush")) {
					flushed();
				} else if (name.equals("getFormat")) {
					return format;
				} else if (name.equals("isOpen")) {
					return isOpen;
				} else if (name.equals("isRunning") || name.equals("isActive")) {
					return isRunning;
				}
				return otherwise(proxy, method, args);
			}
		}

		int byteRate() {
			return (int) (format.getFrameRate() * format.getFrameSize());
		}

		void opened() throws Exception {
		}

		void closed() throws IOException {
		}

		void flushed() {
		}

		int write(byte[] b, int off, int len) throws Exception {
			return 0;
		}

		int read(byte[] b, int off, int len) throws Exception {
			return 0;
		}

		void drain() throws Exception {
		}
	}

	/**
	 * Takes writes into a buffer of half a second and plays them out at the byte rate, so that write
	 * blocks while the buffer is full.
	 */
	private static class Speaker extends Device {
		byte[] buffer;
		int count = 0;
		FileOutputStream out;
		Thread playThread;

		/**
		 * A speaker file that can't be opened stands for a busy device.
		 */
		void opened() throws Exception {
			buffer = new byte[Math.max(byteRate() / 2, format.getFrameSize())];
			String speaker = System.getProperty("speaker");
			if (speaker != null) {
				try {
					out = new FileOutputStream(speaker, true);
				} catch (IOException e) {
					throw new LineUnavailableException("Speaker busy: " + e.getMessage());
				}
			}
			playThread = new Thread(new Runnable() {
				public void run() {
					play();
				}
			});
			playThread.setDaemon(true);
			playThread.start();
		}

		void closed() throws IOException {
			if (out != null) {
				out.close();
				out = null;
			}
		}

		void flushed() {
			count = 0;
		}

		synchronized int write(byte[] b, int off, int len) throws Exception {
			int done = 0;
			while (done < len && isOpen) {
				if (count == buffer.length) {
					wait();
					continue;
				}
				int n = Math.min(len - done, buffer.length - count);
				System.arraycopy(b, off + done, buffer, count, n);
				count += n;
				done += n;
			}
			return done;
		}

		synchronized void drain() throws Exception {
			// Returns at once on a stopped line, unlike Java Sound's drain, which then waits until
			// the line runs and its queue empties.
			while (count > 0 && isRunning && isOpen) {
				wait();
			}
		}

		/**
		 * Every 10 ms, plays the bytes that the byte rate has made due since the last time.
		 */
		void play() {
			long last = System.nanoTime();
			double due = 0;
			while (true) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return;
				}
				synchronized (this) {
					if (!isOpen) {
						return;
					}
					long now = System.nanoTime();
					due += (now - last) * byteRate() / 1e9;
					last = now;
					if (!isRunning || count == 0) {
						due = 0;
						continue;
					}
					int n = Math.min(count, (int) due);
					n -= n % format.getFrameSize();
					if (out != null && n > 0) {
						try {
							out.write(buffer, 0, n);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					System.arraycopy(buffer, n, buffer, 0, count - n);
					count -= n;
					due -= n;
					notifyAll();
				}
			}
		}
	}

	/**
	 * Gives bytes at the byte rate while started, read from the WAV file named by "mic".
	 */
	private static class Microphone extends Device {
		InputStream source;
		long startNanos;
		long given = 0;

		void opened() throws IOException {
			String mic = System.getProperty("mic");
			if (mic != null) {
				try {
					source = AudioSystem.getAudioInputStream(format, AudioSystem.getAudioInputStream(new File(mic)));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startNanos = System.nanoTime();
		}

		void closed() throws IOException {
			if (source != null) {
				source.close();
				source = null;
			}
		}

		/**
		 * Blocks until len bytes are due; after stop or close, gives what is due and returns at once.
		 */
		int read(byte[] b, int off, int len) throws Exception {
			while (true) {
				synchronized (this) {
					// Time since open counts, stopped or not, so a restart gives the stopped span
					// at once; a real line captures nothing while stopped.
					long due = (System.nanoTime() - startNanos) * byteRate() / 1000000000L - given;
					int n = (int) Math.min(len, due);
					// A length that is not whole frames is cut down here; Java Sound's read throws
					// IllegalArgumentException.
					n -= n % format.getFrameSize();
					if (n == len || !isRunning) {
						int filled = 0;
						while (source != null && filled < n) {
							int r = source.read(b, off + filled, n - filled);
							if (r < 0) {
								break;
							}
							filled += r;
						}
						byte silence = format.getEncoding().equals(AudioFormat.Encoding.PCM_UNSIGNED) ? (byte) 128 : 0;
						for (int i = filled; i < n; i++) {
							b[off + i] = silence;
						}
						given += n;
						return n;
					}
				}
				Thread.sleep(10);
			}
		}
	}
}
