package kr.braberen.driveslite;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * The PC side of the file protocol: 26-byte little-endian headers (command, type, hash, packet ID,
 * body length), answers with a result code before their body.
 */
public class PcClient {
	final Socket socket = new Socket();
	final DataInputStream in;
	int packetID = 0;

	/** The answer to one request: its result code and a little-endian reader over its body. */
	public static class Answer {
		public final int command;
		public final int result;
		public final ByteBuffer body;

		Answer(int command, int result, ByteBuffer body) {
			this.command = command;
			this.result = result;
			this.body = body;
		}

		public String string() {
			byte[] b = new byte[body.get()];
			body.get(b);
			return new String(b, StandardCharsets.UTF_8);
		}
	}

	public PcClient(String fromAddress, int port) throws IOException {
		socket.bind(new InetSocketAddress(fromAddress, 0));
		socket.connect(new InetSocketAddress("127.0.0.1", port), 3000);
		socket.setSoTimeout(10000);
		in = new DataInputStream(socket.getInputStream());
	}

	/** Logs in with the session's handshake: HELLO, crypto select, USER login; returns the login's answer. */
	public Answer login(String id, String password) throws IOException {
		call(0, new Body().i(1).s("session"));
		call(1, new Body().b(1).i(0));
		return call(2, new Body().b(1).s(id).s(ProcessWorker.GetSHA1TXT(password)).b(0));
	}

	public Answer call(int command, Body body) throws IOException {
		byte[] b = body.out.toByteArray();
		ByteBuffer head = ByteBuffer.allocate(26 + b.length).order(ByteOrder.LITTLE_ENDIAN);
		head.put((byte) command).put((byte) 0).put(new byte[16]).putInt(++packetID).putInt(b.length).put(b);
		socket.getOutputStream().write(head.array());
		return read();
	}

	public Answer read() throws IOException {
		byte[] h = new byte[26];
		in.readFully(h);
		ByteBuffer head = ByteBuffer.wrap(h).order(ByteOrder.LITTLE_ENDIAN);
		byte[] rest = new byte[head.getInt(22)];
		in.readFully(rest);
		ByteBuffer r = ByteBuffer.wrap(rest).order(ByteOrder.LITTLE_ENDIAN);
		return new Answer(h[0], r.getInt(), r.slice().order(ByteOrder.LITTLE_ENDIAN));
	}

	public void close() throws IOException {
		socket.close();
	}

	/** A request body; strings go with a one-byte length. */
	public static class Body {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();

		public Body b(int v) {
			out.write(v);
			return this;
		}

		public Body i(int v) {
			out.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array());
			return this;
		}

		public Body l(long v) {
			out.writeBytes(ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array());
			return this;
		}

		public Body s(String v) {
			byte[] b = v.getBytes(StandardCharsets.UTF_8);
			out.write(b.length);
			out.writeBytes(b);
			return this;
		}

		public Body raw(byte[] b) {
			out.writeBytes(b);
			return this;
		}
	}
}
