// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. One argument of an action, typed by a state variable.
package opentools.upnp;

public class UPnPArgument {
	final String name;
	final ArgumentDirection direction;
	final UPnPStateVariable stateVariable;

	public UPnPArgument(String name, ArgumentDirection direction, UPnPStateVariable stateVariable) {
		this.name = name;
		this.direction = direction;
		this.stateVariable = stateVariable;
	}
}
