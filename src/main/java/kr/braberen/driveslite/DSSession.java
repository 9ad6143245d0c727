/*
 * Holds one connection's data: an ID string, an admin flag and its SocketChannel, each with a
 * plain setter and getter.
 */
package kr.braberen.driveslite;

import java.nio.channels.SocketChannel;

public class DSSession {

	// each session has unique uuid
	String uuid = "";
	// determine if admin or not
	boolean admin = false;
	/**
	 * Null until setSocketChannel is called.
	 */
	SocketChannel socketChannel = null;

	public void setAdmin(boolean value) {
		admin = value;
	}

	public boolean getAdmin() {
		return (admin);
	}

	public void setID(String value) {
		uuid = value;
	}

	public String getID() {
		return (uuid);
	}

	public void setSocketChannel(SocketChannel socket) {
		socketChannel = socket;
	}

	public SocketChannel getSocketChannel() {
		return (socketChannel);
	}

}
