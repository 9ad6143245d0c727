// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Told the evented variables of a subscribed service.
package opentools.upnp;

import java.util.jar.Attributes;

public interface UPnPServiceEventHandler {
	void OnUPnPEvent(UPnPService sender, Attributes eventedParameters);
}
