// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. An action of a service; a device-side action carries the handler that answers it.
package opentools.upnp;

import java.util.ArrayList;
import java.util.List;

public class UPnPAction {
	final String name;
	final List<UPnPArgument> arguments;
	final GenericRemoteInvokeHandler handler;

	/** The argument list is copied, so the caller may clear and reuse its own. */
	public UPnPAction(String name, List<UPnPArgument> arguments, GenericRemoteInvokeHandler handler) {
		this.name = name;
		this.arguments = new ArrayList<UPnPArgument>(arguments);
		this.handler = handler;
	}
}
