/*
 * Carries an int result code, 0 by default, and a byte array, null by default; the setter keeps
 * the caller's array reference.
 */
package kr.braberen.driveslite.data;

public class PacketResult {

	public int ResultCode = 0;
	public byte[] ResultData = null;
	
	public PacketResult() {
	}
	
	public void setResult_int(int result) {
		ResultCode = result;
	}
	
	public int getResult_int() {
		return ResultCode;
	}
	
	public void setResult_bytes(byte[] byteArray) {
		ResultData = byteArray;
	}
	
	public byte[] getResult_bytes() {
		return ResultData;
	}
}
