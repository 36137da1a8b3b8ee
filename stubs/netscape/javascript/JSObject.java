/*
 * Stand-in for the browser's JSObject bridge (a part of the host, a browser with the Java plug-in),
 * which no registry serves. The window it gives prints each call on standard output, one line a
 * call, as name(arg1, arg2): what the page's script function would be handed.
 */
package netscape.javascript;

import java.applet.Applet;

public class JSObject {

	public static JSObject getWindow(Applet applet) {
		return new JSObject();
	}

	public Object call(String name, Object[] args) {
		StringBuilder line = new StringBuilder(name).append("(");
		for (int i = 0; i < args.length; i++) {
			if (i > 0) {
				line.append(", ");
			}
			line.append(args[i]);
		}
		System.out.println(line.append(")"));
		// Null here; the plug-in's JSObject returns the script function's result.
		return null;
	}
}
