package kr.braberen.driveslite;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.belvatra.util.ByteData;
import com.belvatra.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.channels.spi.SelectorProvider;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import kr.braberen.driveslite.data.XDrivePacketData;

/**
 * Nioserver starting class 
 */
public class NioServer implements Runnable {

	static final String TAG = "NioServer";

	// initial capacity of a body buffer; it grows as more body data arrives
	private static final int BODY_CHUNK_SIZE = 64 * 1024;

	// host address
	private InetAddress hostAddress;
	private int port;
	private String mServerIP;
	// channel selector
	private Selector selector;

	private ServerSocketChannel serverChannel;
	// changelist
	private List<ChangeRequest> pendingChanges = new LinkedList<ChangeRequest>();
	// send data write 
	private Map<SocketChannel, List<ByteBuffer>> pendingData = new HashMap<SocketChannel, List<ByteBuffer>>();
	// data handler

	private ProcessWorker worker;

	private boolean continued = true;

	// connection identification
	private static Map<SocketChannel, DSSession> sessionList = new HashMap<SocketChannel, DSSession>();
	// ipAddres check

	private static ArrayList<String> ipAddrList = new ArrayList<String>();
	// accumulated packet size
	public long TotalLength = 0;

	// Constructor
	public NioServer(InetAddress hostAddress, int port, ProcessWorker worker, Context cont)
			throws IOException {
		this.hostAddress = hostAddress;

		Log.e(TAG, "nioserver created");
		this.mServerIP = ServerActivity.getLocalIpAddress(cont);
		this.port = port;
		this.selector = this.initSelector();
		this.worker = worker;
	}

	/**
	 * setting for current connection info
	 * 
	 * @return Map
	 */
	public static Map<SocketChannel, DSSession> getSessionList() {
		return sessionList;
	}

	public int getPort() {
		return port;
	}

	public String getServerIpAndPort() {
		return mServerIP + ":" + port;
	}

	/**
	 * Send Data
	 * 
	 * @param socket
	 *            : current channel
	 * @param data
	 *            : want to transfer binary
	 */
	public void send(SocketChannel socket, byte[] data) {

		synchronized (this.pendingChanges) {

			// 2 = change interest ops
			this.pendingChanges.add(new ChangeRequest(socket,
					2, SelectionKey.OP_WRITE));

			synchronized (this.pendingData) {

				List<ByteBuffer> queue = this.pendingData.get(socket);
				if (queue == null) {
					queue = new ArrayList<ByteBuffer>();
					this.pendingData.put(socket, queue);
				}

				queue.add(ByteBuffer.wrap(data));

			}
		}

		this.selector.wakeup();
	}

	public void run() {
		while (this.continued) {
			try {

				synchronized (this.pendingChanges) {

					Iterator<ChangeRequest> changes = this.pendingChanges.iterator();

					while (changes.hasNext()) {

						ChangeRequest change = changes.next();

						switch (change.type) {

						case 2:

							SelectionKey key = change.socket.keyFor(selector);
							// the client may have gone before its reply was queued
							if (key != null && key.isValid())
								key.interestOps(change.ops);

							break;

						}
					}

					this.pendingChanges.clear();
				}

				this.selector.select();
				Iterator<SelectionKey> selectedKeys = this.selector
						.selectedKeys().iterator();

				while (selectedKeys.hasNext()) {
					SelectionKey selKey = selectedKeys.next();
					selectedKeys.remove();

					if (!selKey.isValid()) {
						selKey.channel().close();
						sessionList.remove(selKey.channel());
						Log.i(TAG, "close channel 1");
						continue;
					} else if (!selKey.channel().isOpen()) {
						selKey.channel().close();
						sessionList.remove(selKey.channel());
						Log.i(TAG, "close channel 2");
						continue;
					}

					if (selKey.isAcceptable()) {
						this.accept(selKey);
					} else if (selKey.isReadable()) {
						this.read(selKey);
					} else if (selKey.isWritable()) {
						this.write(selKey);

					}
				}
			} catch (ClosedSelectorException cse) {
				cse.printStackTrace();
				break;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				break;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * client connection
	 * 
	 * @param key
	 *            : current channel
	 * @throws IOException
	 */
	private void accept(SelectionKey key) throws IOException {
		// For an accept to be pending the channel must be a server socket
		// channel.

		ServerSocketChannel serverSocketChannel = (ServerSocketChannel) key
				.channel();

		Log.d(TAG, "Accepted");
		// Accept the connection and make it non-blocking
		SocketChannel socketChannel = serverSocketChannel.accept();
		socketChannel.socket().setKeepAlive(true);

		socketChannel.configureBlocking(false);

		boolean ipFound = false;

		String addr = socketChannel.socket().getInetAddress().getHostAddress()
				.toString();

		for (int i = 0; i < ipAddrList.size(); i++) {
			Log.d(TAG, "ip addr : " + ipAddrList.get(i));

			if (addr.equals(ipAddrList.get(i))) {
				Log.d(TAG, "found : " + addr);

				ipFound = true;

				break;
			}
		}

		if (ipAddrList.size() >= 2 && !ipFound) {
			XDrivePacketData xretPacket = new XDrivePacketData();
			byte[] send = xretPacket.setStoCPacket(
					XDrivePacketData.COMMAND_HELLO,
					XDrivePacketData.ERROR_LITE_CONNECTION_OVER,
					null,
					0,
					0);

			ByteBuffer buffer = ByteBuffer.wrap(send);

			socketChannel.write(buffer);
			socketChannel.close();

			Log.d(TAG, "cannot accepted");
		} else {
			// Register the new SocketChannel with our Selector, indicating
			// we'd like to be notified when there's data waiting to be read

			// DriveS

			DSSession currDSSession = new DSSession();
			currDSSession.setID(UUID.randomUUID().toString());
			currDSSession.setAdmin(false);
			currDSSession.setSocketChannel(socketChannel);

			// DriveS connected
			// add ip address and time

			if (!ipFound) {
				ipAddrList.add(addr);

				HashMap<String, String> map = new HashMap<String, String>();
				map.put("IPAddress", addr);

				String format = "yyyy-MM-dd HH:mm:ss";
				SimpleDateFormat sdfOriginal = new SimpleDateFormat(format);
				sdfOriginal.setTimeZone(TimeZone.getTimeZone("UTC"));
				String utcTime = sdfOriginal.format(new Date());

				map.put("DateTime", utcTime);

				FlurryAgent.logEvent("DriveS_PC_Connect", map, false);

				sessionList.put(socketChannel, currDSSession);

				TotalLength = 0;

				Log.d(TAG, "DriveS_PC_Connect: " + map.toString());

			}

			socketChannel.register(this.selector, SelectionKey.OP_READ);
		}

	}

	private void read(SelectionKey key) throws IOException {

		SocketChannel socketChannel = (SocketChannel) key.channel();
		int numRead = 0;

		try {
			// Attempt to read off the channel
			// header 26 byte
			ByteBuffer readBuffer = ByteBuffer.allocate(XDrivePacketData.PACKET_HEADER);
			try {
				numRead = socketChannel.read(readBuffer);

				if (numRead == -1 || numRead == 0) {
					// Remote entity shut the socket down cleanly. Do the
					// same from our end and cancel the channel.
					key.cancel();
					remove(socketChannel);
					socketChannel.close();
					return;
				} else if (numRead == -1) {
					return;
				}
				// the rest of a header split over segments
				while (readBuffer.hasRemaining()) {
					if (socketChannel.read(readBuffer) < 0) {
						throw new IOException("connection closed while reading header");
					}
				}

			} catch (SocketException exs) {
				key.selector().selectedKeys().clear();
				Log.e(TAG, "exception: " + exs.getMessage());
				exs.printStackTrace();

				key.cancel();
				remove(socketChannel);
				socketChannel.close();
				return;
			}

			Log.d(TAG, "HEAD Byte String: " + ByteData.bytePrint(readBuffer.array()));
			ByteBuffer buffer = ByteBuffer.allocate(readBuffer.array().length);
			buffer.order(ByteOrder.LITTLE_ENDIAN);
			
			buffer.put(readBuffer.array()[0]);
			buffer.put(readBuffer.array()[1]);  // type
		      
			buffer.put(ByteData.getbytes(readBuffer.array(), 2, 16)); // Guid
			
			int command = readBuffer.array()[0]; // command
		
			buffer.put(ByteData.getbytes(readBuffer.array(), 18, 4));// packetID
			
			buffer.put(ByteData.getbytes(readBuffer.array(), 22, 4));// bodyLength
			
            int bodyLength = buffer.getInt(22);
	int packetID = buffer.getInt(18);
			Log.d(TAG, "Read numRead : " + numRead + ", Command: " + command + " ,PacketID:" + packetID + ", BodyLenght : " + bodyLength);

			// Handle the command
			if ((command >= 0 && command <= 30) && readBuffer.array()[1] == 0) {
				int total = 0;

				ByteBuffer temp = null;
				if (bodyLength > 0) {// bodyLength
					temp = ByteBuffer.allocate(Math.min(bodyLength, BODY_CHUNK_SIZE)); //
					int newtotal;

					while (true) { // while is loop because some loss occur
						if (!temp.hasRemaining()) {
							temp = growBuffer(temp, bodyLength);
						}
						newtotal = socketChannel.read(temp);
						if (newtotal < 0) {
							throw new IOException("connection closed while reading body");
						}
						total = total + newtotal;
						if (total == bodyLength) {
							Log.d(TAG, "exit read body");
							TotalLength = TotalLength + bodyLength;
							break;
						} else {
							Log.d(TAG, "read body");
						}
					}
				}
				// queued receiving. nioworker buffer
				if (bodyLength > 0)
					worker.processData(this, socketChannel, command,
							packetID, temp.array());
				else
					worker.processData(this, socketChannel, command,
							packetID, null);

			} else {
				Log.w(TAG, "command error");
				key.cancel();
				remove(socketChannel);
				socketChannel.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
			key.cancel();
			remove(socketChannel);
			socketChannel.close();
			return;
		}

	}

	private static ByteBuffer growBuffer(ByteBuffer current, int maxLength) {
		int newCapacity = (int) Math.min((long) current.capacity() * 2, maxLength);
		ByteBuffer grown = ByteBuffer.allocate(newCapacity);
		current.flip();
		grown.put(current);
		return grown;
	}

	/**
	 * data send
	 * 
	 * @param key
	 *            : current channel
	 * @throws IOException
	 */
	private void write(SelectionKey key) throws IOException {

		SocketChannel socketChannel = (SocketChannel) key.channel();

		synchronized (this.pendingData) {

			List<ByteBuffer> queue = this.pendingData.get(socketChannel);

			while (!queue.isEmpty()) {
				ByteBuffer buf = queue.get(0);
				TotalLength = TotalLength + buf.remaining();
				while (buf.hasRemaining()) {
					socketChannel.write(buf);
				}

				queue.remove(0);

			}

			if (queue.isEmpty()) {
				key.interestOps(SelectionKey.OP_READ);
			}

		}
	}

	/**
	 * initializing selector
	 * 
	 * @return the selector with the server channel registered for accept
	 * @throws IOException
	 */
	private Selector initSelector() throws IOException {

		Selector socketSelector = SelectorProvider.provider().openSelector();

		// Create a new non-blocking server socket channel
		this.serverChannel = ServerSocketChannel.open();
		serverChannel.configureBlocking(false);

		// Bind the server socket to the specified address and port
		InetSocketAddress isa = new InetSocketAddress(this.hostAddress,
				this.port);

		this.serverChannel.socket().setReuseAddress(true);
		this.serverChannel.socket().bind(isa);

		// Register the server socket channel, indicating an interest in
		// accepting new connections
		serverChannel.register(socketSelector, SelectionKey.OP_ACCEPT);

		return socketSelector;
	}

	/**
	 * shut down server
	 */
	public void stop() {
		Log.d(TAG, "stop() called");

		HashMap<String, String> map = new HashMap<String, String>();

		map.put("TotalLength", Long.toString(TotalLength));

		String format = "yyyy-MM-dd HH:mm:ss";
		SimpleDateFormat sdfOriginal = new SimpleDateFormat(format);
		sdfOriginal.setTimeZone(TimeZone.getTimeZone("UTC"));
		String utcTime = sdfOriginal.format(new Date());

		map.put("DateTime", utcTime);

		FlurryAgent.logEvent("DriveS_PC_Disconnect", map, false);

		Log.d(TAG, "DriveS_PC_Disconnect: " + map.toString());

		try {

			// A PC that connects again after a restart must get a new session.
			ipAddrList.clear();

			if (sessionList.size() > 0) {

				Map<SocketChannel, DSSession> sessions = new HashMap<SocketChannel, DSSession>(sessionList);

				for (Map.Entry<SocketChannel, DSSession> entry : sessions.entrySet()) {
					SocketChannel current = entry.getKey();

					current.close();

					sessionList.remove(entry.getKey());
				}
			}

			this.selector.close();
			this.serverChannel.close();
			this.continued = false; // selector thread stop
		} catch (ConcurrentModificationException cme) {

			try {
				this.selector.close();
				this.serverChannel.close();
				this.continued = false; // selector thread stop

			} catch (IOException ioCme) {
				ioCme.printStackTrace();
			}

		} catch (Exception e) {
			try {
				this.selector.close();
				this.serverChannel.close();
				this.continued = false; // selector thread stop
			} catch (Exception ioCme) {
				ioCme.printStackTrace();
			}
		}

	}

	/**
	 * delete session key
	 * 
	 * @param key
	 *            : channel of the session
	 * @return the removed session, or null
	 */
	public static DSSession remove(SocketChannel key) {

		Log.d(TAG, "remove session");
		// delete ip
		for (int i = 0; i < ipAddrList.size(); i++) {

			if (key.socket().getInetAddress().getHostAddress().toString()
					.equals(ipAddrList.get(i))) {
				ipAddrList.remove(i);
				break;
			}

		}

		return sessionList.remove(key);
	}
}
