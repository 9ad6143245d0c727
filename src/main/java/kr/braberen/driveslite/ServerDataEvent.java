/*
 * Bundles a server, the socket that sent data, a command code, a packet id and the data bytes into
 * one record.
 */
package kr.braberen.driveslite;

import java.nio.channels.SocketChannel;

class ServerDataEvent 
{
	  public int packetID;
	  public int command;
	  
	  public NioServer server;
	  public SocketChannel socket;
	  public byte[] data;
	 
	  public ServerDataEvent(NioServer server, SocketChannel socket, int cmd, int packetID, byte[] data)
	  {
		  this.server = server;
		  this.socket = socket;
		  this.data = data;
		  this.packetID = packetID;
		  this.command = cmd;
	  }

}
