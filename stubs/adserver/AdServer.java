package adserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plain stand-in for the ad server (an ad service, not rebuilt here): an HTTP server on loopback
 * that serves the files of one folder by path, query ignored, with "Range: bytes=N-", and prints
 * and keeps each request it gets, so ad requests and feedback are seen.
 */
public class AdServer {
	/** each request's path and query, in order */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	private final HttpServer server;

	public AdServer(int port, File folder) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ex -> {
			String uri = ex.getRequestURI().toString();
			requests.add(uri);
			System.out.println("ad server: GET " + uri);
			File f = new File(folder, ex.getRequestURI().getPath());
			String range = ex.getRequestHeaders().getFirst("Range");
			byte[] data = f.isFile() ? Files.readAllBytes(f.toPath()) : null;
			int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
			if (data == null || from >= Math.max(data.length, 1)) {
				ex.sendResponseHeaders(data == null ? 404 : 416, -1);
			} else {
				if (range != null) {
					ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
				}
				ex.sendResponseHeaders(range == null ? 200 : 206, data.length == from ? -1 : data.length - from);
				OutputStream out = ex.getResponseBody();
				out.write(data, from, data.length - from);
			}
			ex.close();
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** serves stubs/data on the port given (18080 by default) until stopped */
	public static void main(String[] args) throws IOException {
		new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080, new File("stubs/data"));
	}
}
