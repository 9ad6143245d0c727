// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. The answer to a remote invoke: errorCode 0 with the out values, or the UPnP error code.
package opentools.upnp;

import java.util.jar.Attributes;

public interface GenericInvokeHandler {
	void OnGenericInvoke(String methodName, int errorCode, Attributes parameters, Object userState, Object State);
}
