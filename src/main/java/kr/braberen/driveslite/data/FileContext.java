/*
 * Holds a file name, a key and an open count; the two count methods change the count under the
 * object's lock, log the key and name, and return the new value.
 */
package kr.braberen.driveslite.data;

import com.belvatra.util.Log;

public class FileContext {

	private static final String TAG = "FileContext";

	private String FileName = null;
	public long myKey = 0;
	public int OpenCount = 0;

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		this.FileName = fileName;
	}

	public int OpenCountIncrese() {
		synchronized (this) {
			OpenCount++;
			Log.e(TAG, "FileContext Open count +++ : " + this.myKey + "  -  " + this.FileName);
			return OpenCount;
		}
	}

	public int OpenCountDecrese() {
		synchronized (this) {
			OpenCount--;
			Log.e(TAG, "FileContext Open count --- : " + this.myKey + "  -  " + this.FileName);
			return OpenCount;
		}
	}
}
