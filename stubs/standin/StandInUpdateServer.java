/*
 * Stand-in for the app's update server: a small HTTP server on 127.0.0.1 that serves a folder.
 * GET /version sends the file "version" (the newest version code, then the text that tells what is
 * new), GET /apk the file "gcs.apk", GET /files/NAME/ the names of the files in the folder NAME, one
 * a line, and GET /files/NAME/FILE that file. Files are sent at 320 KB a second, as over a phone link.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public class StandInUpdateServer {
	private final HttpServer server;
	private final File folder;

	public StandInUpdateServer(File folder) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				serve(exchange);
			}
		});
		server.start();
	}

	/** The address to set as the app's update server. */
	public String getAddress() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void close() {
		server.stop(0);
	}

	private void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		File file = path.equals("/version") ? new File(folder, "version")
				: path.equals("/apk") ? new File(folder, "gcs.apk")
				: path.startsWith("/files/") ? new File(folder, path.substring("/files/".length())) : null;
		OutputStream out = exchange.getResponseBody();
		try {
			if (file == null || !file.exists() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
				exchange.sendResponseHeaders(404, -1);
			} else if (file.isDirectory()) {
				StringBuilder names = new StringBuilder();
				for (String name : file.list())
					names.append(name).append('\n');
				byte[] body = names.toString().getBytes("UTF-8");
				exchange.sendResponseHeaders(200, body.length);
				out.write(body);
			} else {
				exchange.sendResponseHeaders(200, file.length());
				InputStream in = new FileInputStream(file);
				try {
					byte[] chunk = new byte[16 * 1024];
					int n;
					while ((n = in.read(chunk)) > 0) {
						out.write(chunk, 0, n);
						out.flush();
						Thread.sleep(50);
					}
				} catch (InterruptedException e) {
					// stopped
				} finally {
					in.close();
				}
			}
		} finally {
			out.close();
		}
	}
}
