/*
 * Stand-in for the browser page that hosts an applet (the host: a browser with the Java plug-in).
 * Run as "standin.Page DIYRecorder" or "standin.Page KaraokeMixer": it makes that applet of
 * com.talletia.karaoke.client with a code base from the system property "codebase" (default
 * http://localhost:8080/), calls init() and start(), then reads standard input a line at a time,
 * "method" or "method text", and calls the applet's public method of that name, handing it the rest
 * of the line when it takes a String, as the page's buttons and sliders do. At the end of input it
 * calls stop() and destroy() and exits.
 */
package standin;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

public class Page {

	public static void main(String[] args) throws Exception {
		Applet applet = open(args[0]);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] parts = line.trim().split(" ", 2);
			if (parts[0].length() == 0) {
				continue;
			}
			String text = parts.length > 1 ? parts[1] : "";
			Method[] methods = applet.getClass().getMethods();
			boolean isCalled = false;
			for (int i = 0; i < methods.length && !isCalled; i++) {
				Class<?>[] params = methods[i].getParameterTypes();
				try {
					if (methods[i].getName().equals(parts[0]) && params.length == 1 && params[0] == String.class) {
						isCalled = true;
						methods[i].invoke(applet, text);
					} else if (methods[i].getName().equals(parts[0]) && params.length == 0) {
						isCalled = true;
						methods[i].invoke(applet);
					}
				} catch (InvocationTargetException e) {
					// As in a browser, a call that throws is reported and the page goes on.
					e.getCause().printStackTrace();
				}
			}
			if (!isCalled) {
				System.err.println("No public method " + parts[0]);
			}
		}
		applet.stop();
		applet.destroy();
		System.exit(0);
	}

	/**
	 * Makes the applet of com.talletia.karaoke.client with its stub, and calls init() and start().
	 */
	public static Applet open(String name) throws Exception {
		final URL codeBase = new URL(System.getProperty("codebase", "http://localhost:8080/"));
		Applet applet = (Applet) Class.forName("com.talletia.karaoke.client." + name).getDeclaredConstructor()
				.newInstance();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}

			public URL getDocumentBase() {
				return codeBase;
			}

			public URL getCodeBase() {
				return codeBase;
			}

			// Null for every name; a browser gives the page's param values.
			public String getParameter(String name) {
				return null;
			}

			// Null here; a browser gives every applet a context.
			public AppletContext getAppletContext() {
				return null;
			}

			public void appletResize(int width, int height) {
			}
		});
		applet.init();
		applet.start();
		return applet;
	}
}
