// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. The little HTTP/1.1 that UPnP needs (GET, SOAP POST,
// SUBSCRIBE, NOTIFY), one request a connection, served and sent on 127.0.0.1 only.
package opentools.upnp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

final class HttpLite implements Runnable {

	/** A request or an answer: status code (0 for a request), method, path, headers (upper case) and body. */
	static final class Message {
		int code;
		String method = "";
		String path = "";
		final Map<String, String> headers = new HashMap<String, String>();
		String body = "";

		Message(int code, String body) {
			this.code = code;
			this.body = body;
		}

		Message header(String name, String value) {
			headers.put(name.toUpperCase(), value);
			return this;
		}
	}

	interface Handler {
		Message handle(Message request) throws Exception;
	}

	private final ServerSocket server;
	private final Handler handler;

	HttpLite(int port, Handler handler) throws IOException {
		this.handler = handler;
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this, "upnp-http");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void close() {
		try {
			server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void run() {
		while (!server.isClosed()) {
			try {
				final Socket s = server.accept();
				// An accept under way while close() runs may still return a connection: drop it.
				if (server.isClosed()) {
					s.close();
					return;
				}
				new Thread(new Runnable() {
					public void run() {
						serve(s);
					}
				}, "upnp-http-client").start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try {
			s.setSoTimeout(10000);
			Message request = read(s.getInputStream(), true);
			Message answer;
			try {
				answer = handler.handle(request);
			} catch (Exception e) {
				e.printStackTrace();
				answer = new Message(500, "");
			}
			write(s.getOutputStream(), "HTTP/1.1 " + answer.code + (answer.code == 200 ? " OK" : " Error"), answer);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				s.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Sends one request and returns the answer; throws when the peer cannot be reached. */
	static Message request(String method, URL url, Message request) throws IOException {
		Socket s = new Socket();
		try {
			int port = url.getPort() < 0 ? 80 : url.getPort();
			s.connect(new InetSocketAddress(url.getHost(), port), 5000);
			s.setSoTimeout(15000);
			request.header("HOST", url.getHost() + ":" + port);
			String path = url.getFile().isEmpty() ? "/" : url.getFile();
			write(s.getOutputStream(), method + " " + path + " HTTP/1.1", request);
			return read(s.getInputStream(), false);
		} finally {
			s.close();
		}
	}

	private static void write(OutputStream out, String firstLine, Message m) throws IOException {
		byte[] body = m.body.getBytes(StandardCharsets.UTF_8);
		StringBuilder head = new StringBuilder(firstLine).append("\r\n");
		for (Map.Entry<String, String> h : m.headers.entrySet()) {
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		}
		head.append("CONTENT-LENGTH: ").append(body.length).append("\r\nCONNECTION: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.UTF_8));
		out.write(body);
		out.flush();
	}

	private static Message read(InputStream in, boolean isRequest) throws IOException {
		String[] first = line(in).split(" ", 3);
		Message m = new Message(isRequest ? 0 : Integer.parseInt(first[1]), "");
		if (isRequest) {
			m.method = first[0];
			m.path = first.length > 1 ? first[1] : "/";
		}
		for (String l = line(in); !l.isEmpty(); l = line(in)) {
			int colon = l.indexOf(':');
			if (colon > 0) {
				m.header(l.substring(0, colon).trim(), l.substring(colon + 1).trim());
			}
		}
		String length = m.headers.get("CONTENT-LENGTH");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		int left = length == null ? (isRequest ? 0 : Integer.MAX_VALUE) : Integer.parseInt(length);
		byte[] buf = new byte[4096];
		for (int n; left > 0 && (n = in.read(buf, 0, Math.min(buf.length, left))) > 0; left -= n) {
			body.write(buf, 0, n);
		}
		m.body = new String(body.toByteArray(), StandardCharsets.UTF_8);
		return m;
	}

	private static String line(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read()) {
			if (c < 0) {
				if (b.size() == 0) {
					throw new IOException("connection closed");
				}
				break;
			}
			if (c != '\r') {
				b.write(c);
			}
		}
		return new String(b.toByteArray(), StandardCharsets.UTF_8);
	}
}
