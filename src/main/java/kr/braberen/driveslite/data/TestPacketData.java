/*
 * Packs a command, a packet ID and a UTF-8 body into a 232-byte buffer: three 2-byte big-endian
 * fields, then the body, then zero padding.
 */
package kr.braberen.driveslite.data;

import com.belvatra.util.Log;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class TestPacketData {
	
	static final String TAG="TestPacketData";
	
	Byte[] packetbyte=new Byte[6];
	
	int mCommand=-1;
	int mPacketID=-1;
	int mBodyLength=-1;
	
	String mBody="";
	
	private int packetSendSize = 232;
	private int packetRcvSize = 232;
	
	public TestPacketData(int com, int id, String bodyString){
		mCommand=com;
		mPacketID=id;
		mBody=bodyString;
	}
	
	public byte[] getBytePacket(int sEndian){
		
		ByteBuffer buffer = ByteBuffer.allocate(packetSendSize);
		
		try {
			// byte order is always big endian; sEndian is not consulted
	    	if(1 == 0) {
				buffer.order(ByteOrder.LITTLE_ENDIAN);
	    	}
	    	else {
				buffer.order(ByteOrder.BIG_ENDIAN);
	    	}
	    	
	    	Log.e(TAG, "Byte order : " + buffer.order());
	    	
			// Counted in UTF-8 bytes; only 226 fit after the 6-byte header.
			mBodyLength = mBody.getBytes("UTF-8").length;
			byte[] converted = new byte[mBodyLength];

			System.arraycopy(mBody.getBytes("UTF-8"), 0, converted, 0, mBodyLength);
			
			// For command 3, ID 7 and body "ab", the bytes are 00 03 00 07 00 02 61 62, then
			// zeros.
			buffer.putShort((short)mCommand);
			buffer.putShort((short)mPacketID);
			buffer.putShort((short)mBodyLength);
			
			buffer.put(converted);

			buffer.flip();			
			
			// array returns the whole 232-byte backing array; flip only moves position and limit.
			return buffer.array();
			
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return null;
	}
}
