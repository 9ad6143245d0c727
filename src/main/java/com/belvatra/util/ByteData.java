/*
 * Converts between Java values and little-endian byte arrays, builds string fields (fixed-width
 * zero-padded, or prefixed with a 7-bit length), slices byte ranges and renders bytes as
 * comma-separated text. Every method is static and keeps no state; Read7BitEncodedInt also writes
 * each value it decodes through Log.e.
 */
package com.belvatra.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteData {
	
	/**
	 * Copies len bytes starting at off into a new array; off plus len must lie within data or
	 * arraycopy throws.
	 */
	public static byte[] getbytes(byte[] data, int off, int len) {

		byte[] temp = new byte[len];
		System.arraycopy(data, off, temp, 0, len);
		
		return temp;
	}

	/**
	 * As getbytes(byte[], ...), over the buffers' backing arrays taken one after another.
	 */
	public static byte[] getbytes(ByteBuffer[] data, int off, int len) {

		byte[] temp = new byte[len];
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		// Each whole backing array is joined regardless of position or limit, so off counts from
		// the first array's start; e.g. two 4-byte buffers with off 3 and len 2 give byte 3 of the
		// first and byte 0 of the second.
		for (ByteBuffer buffer : data)
			all.write(buffer.array(), 0, buffer.array().length);
		System.arraycopy(all.toByteArray(), off, temp, 0, len);
		
		return temp;
	}
	
	/**
	 * Builds a fixed-width field of exactly nSize bytes in the default charset, zero-padded, e.g.
	 * ("AB", 4) gives 'A','B',0,0. Returns null when nSize <= 0.
	 */
	public static byte[] getByteString(String szData, int nSize) throws IOException{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;

		if(nSize <= 0){
			return buff;
		}

		// A null string counts as zero bytes, so it yields nSize zero bytes.
		byte[] bytes = szData == null ? new byte[0] : szData.getBytes();
		int nLen = bytes.length;

		// Longer strings are cut to nSize bytes after encoding, so the field never grows past
		// nSize.
		if(nLen > nSize){
			nLen = nSize;
		}
		baos.write(bytes, 0, nLen);
		while(nLen < nSize){
			baos.write(0);
			nLen++;
		}

		buff = baos.toByteArray();
		
		baos.close();

		return buff;
	}
	
	/**
	 * Because nSize and nLen both come from the string's char count, the result holds the string's
	 * default-charset bytes with no padding, and an empty string returns null.
	 */
	public static byte[] stringToByteArray(String szData) throws IOException{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		
		int nSize = szData.length();

		if(nSize <= 0){
			return buff;
		}

		int nLen = szData == null ? 0 : szData.length();

		if(nLen > nSize){
			nLen = nSize;
			szData = szData.substring(0, nLen);
		}
		if(szData != null){
			baos.write(szData.getBytes());
		}
		while(nLen < nSize){
			baos.write(0);
			nLen++;
		}

		buff = baos.toByteArray();
		
		baos.close();

		return buff;
	}
	
	public static byte[] stringToByteArray_sizePlus(String szData) throws IOException {
		return stringToByteArray_sizePlus(szData, szData.length());
	}
	
	/**
	 * The prefix counts encoded bytes, not chars, and is followed by the default-charset bytes.
	 */
	public static byte[] stringToByteArray_sizePlus(String szData, int nSize) throws IOException{
		
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buff = null;
		byte[] stringData = szData.getBytes();
		
		// 7-bit encoded length prefix
		int value;
		// Low 7 bits go first, with 0x80 set while more follow, and write keeps only the low 8
		// bits; e.g. length 300 writes 0xAC, then 300 >> 7 = 2 is written as 0x02.
		for(value=stringData.length; value>=0x80; value >>=7){
			baos.write(value | 0x80);
		}
		
		baos.write(value);
		baos.write(stringData);
		
		
		buff = baos.toByteArray();
		
		baos.close();

		return buff;
	}
	
	/**
	 * Least significant byte first; e.g. 1 gives 1,0,0,0.
	 */
	public static byte[] intToByteArray(int value) {

		ByteBuffer buff = ByteBuffer.allocate(4);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		buff.putInt(value);
		
		return buff.array();
	}
	
	public static byte[] shortToByteArray(short value) {

		ByteBuffer buff = ByteBuffer.allocate(2);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		buff.putShort(value);
		
		return buff.array();
	}
	
	public static byte[] longToByteArray(long value) {

		ByteBuffer buff = ByteBuffer.allocate(8);
		buff.order(ByteOrder.LITTLE_ENDIAN);
		buff.putLong(value);
		
		return buff.array();
	}
	
	/**
	 * Needs at least 8 bytes or getLong throws; only the first 8 are read, little-endian.
	 */
	public static long byteToLong(byte[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		buffer.order(ByteOrder.LITTLE_ENDIAN);  
		buffer.put(data);
		return buffer.getLong(0);
	}
	
	public static int byteToInt(byte[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		
		buffer.order(ByteOrder.LITTLE_ENDIAN);  
		buffer.put(data);
		return buffer.getInt(0);
	}
	
	/**
	 * The short is sign-extended into the int, so bytes 0xFF,0xFF give -1; fewer than 2 bytes
	 * throws.
	 */
	public static int byteToShort(byte[] data) {
		ByteBuffer buffer = ByteBuffer.allocate(data.length);
		
		buffer.order(ByteOrder.LITTLE_ENDIAN);  
		buffer.put(data);
		return buffer.getShort(0);
		
		
	}
	
	/**
	 * Decodes the one 7-bit group that a single byte holds; the bytes that a set 0x80 bit
	 * announces are not passed in.
	 */
	public static int Read7BitEncodedInt(byte byteData){
		int num = 0;
		int numSize = 0;
		
		do {
			num = num | ((byteData & 0x7f) << (7 * numSize));
			numSize++;
			
			Log.e("Read7BitEncodedInt", "num: " + num);
		} while (numSize < 1 && 0 != (byteData & 0x80)); // 위에서 계산하고, 1000 0000과 AND연산해서 0이아닌경우
		
		return num;
	}
	
	/**
	 * Writes signed decimal values, each followed by a comma, e.g. {1,-1} gives "1,-1,".
	 */
	public static String bytePrint(byte[] data) {
		StringBuffer buffer = new StringBuffer();
		
		for(int i=0; i<data.length; i++) {
			buffer.append(data[i]);
			buffer.append(",");
		}
		
		return buffer.toString();
	}
	
	public static String bytePrint(ByteBuffer[] data) {
		StringBuffer buffer = new StringBuffer();
		
		for(int i=0; i<data.length; i++) {
			// Appends each buffer's toString text, not its contents.
			buffer.append(data[i]);
			buffer.append(",");
		}
		
		return buffer.toString();
	}
	
	
}
