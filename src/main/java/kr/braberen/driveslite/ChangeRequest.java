package kr.braberen.driveslite;

import java.nio.channels.SocketChannel;

/**
 * A change that NioServer applies to a channel's selection key on its selector thread; type 2
 * changes the interest ops to ops.
 */
class ChangeRequest
{
	public SocketChannel socket;
	public int type;
	public int ops;

	public ChangeRequest(SocketChannel socket, int type, int ops)
	{
		this.socket = socket;
		this.type = type;
		this.ops = ops;
	}
}
