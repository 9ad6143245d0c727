/*
 * Plain holder that pairs an int result with a string result; fields are public and start as 0 and
 * null.
 */
package kr.braberen.driveslite;

public class ReadStringResult
{
	public int Result_int = 0;
	public String Result_Str = null;
	
	public int getResult_int() {
		return Result_int;
	}
	public void setResult_int(int result_int) {
		Result_int = result_int;
	}
	public void setResult_str(String result_Str) {
		Result_Str = result_Str;
	}
	public String getResult_str() {
		return Result_Str;
	}
	
	
}
