// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Thrown by an action handler; the device answers with this UPnP error code and text.
package opentools.upnp;

public class UPnPInvokeException extends Exception {
	final int code;

	public UPnPInvokeException(int code, String text) {
		super(text);
		this.code = code;
	}
}
