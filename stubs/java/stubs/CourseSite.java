package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the course site (git.eshia.ir), which can't be reached here: an HTTP server on
 * 127.0.0.1 that serves the files under a folder by the request's path (a folder by its
 * default.htm), with Content-Length and Last-Modified, and answers a Range request (while an
 * If-Range date, if any, still matches) with 206 and the rest of the file. It sends files at a slow
 * link's pace, a kilobyte at a time. The app's URLs stay as written: useAsProxy() points the JVM's
 * http.proxyHost/http.proxyPort at it.
 */
public class CourseSite {
	static final int MILLIS_PER_KILOBYTE = 20;
	final File root;
	final HttpServer server;
	final ExecutorService pool = Executors.newCachedThreadPool();

	public CourseSite(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(pool);
		server.start();
	}

	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	public void stop() {
		server.stop(0);
		pool.shutdownNow();
	}

	void serve(HttpExchange exchange) throws IOException {
		File file = new File(root, exchange.getRequestURI().getPath());
		if (file.isDirectory())
			file = new File(file, "default.htm");
		if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		http.setTimeZone(TimeZone.getTimeZone("GMT"));
		String lastModified = http.format(new Date(file.lastModified()));
		long length = file.length(), start = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		String ifRange = exchange.getRequestHeaders().getFirst("If-Range");
		if (range != null && range.startsWith("bytes=") && (ifRange == null || ifRange.equals(lastModified)))
			start = Long.parseLong(range.substring(6, range.indexOf('-')));
		exchange.getResponseHeaders().set("Last-Modified", lastModified);
		exchange.getResponseHeaders().set("Content-Type",
				file.getName().endsWith(".htm") ? "text/html; charset=utf-8" : "application/octet-stream");
		if (start > 0)
			exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (length - 1) + "/" + length);
		exchange.sendResponseHeaders(start > 0 ? 206 : 200, length - start);
		try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = exchange.getResponseBody()) {
			in.seek(start);
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
				out.flush();
				Thread.sleep(MILLIS_PER_KILOBYTE);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (IOException e) {
			// the app stopped reading: a paused or cancelled download
		}
		exchange.close();
	}
}
