// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Answers a control request on the device side; out values go into outParams.
package opentools.upnp;

import java.util.List;
import java.util.jar.Attributes;

import org.apache.http.message.BasicNameValuePair;

public interface GenericRemoteInvokeHandler {
	void OnGenericRemoteInvoke(UPnPAction sender, Attributes inParams, List<BasicNameValuePair> outParams) throws UPnPInvokeException;
}
