/*
 * Stand-in for the upload server at the applet's code base. Run as "standin.UploadServer PORT
 * FOLDER": an HTTP server on localhost that takes a POST to /upload, stores the body in FOLDER as
 * CODE_N.wav (the "code" parameter, or "upload" when none, and a running number) and answers OK,
 * the stored file's name and its size in bytes, one a line.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class UploadServer {
	private static int count = 0;

	public static void main(String[] args) throws IOException {
		final File folder = new File(args[1]);
		folder.mkdirs();
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		server.createContext("/upload", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String code = "upload";
				String query = exchange.getRequestURI().getRawQuery();
				if (query != null) {
					String[] params = query.split("&");
					for (int i = 0; i < params.length; i++) {
						if (params[i].startsWith("code=")) {
							code = URLDecoder.decode(params[i].substring(5), "UTF-8");
						}
					}
				}
				byte[] body = exchange.getRequestBody().readAllBytes();
				String name;
				synchronized (UploadServer.class) {
					name = code + "_" + (++count) + ".wav";
				}
				FileOutputStream file = new FileOutputStream(new File(folder, name));
				file.write(body);
				file.close();
				byte[] answer = ("OK\n" + name + "\n" + body.length + "\n").getBytes("UTF-8");
				exchange.sendResponseHeaders(200, answer.length);
				OutputStream out = exchange.getResponseBody();
				out.write(answer);
				out.close();
			}
		});
		server.start();
		System.out.println("Upload server on http://localhost:" + server.getAddress().getPort() + "/ storing in " + folder);
	}
}
