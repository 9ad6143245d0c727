// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Direction of an action argument.
package opentools.upnp;

public enum ArgumentDirection {
	IN, OUT
}
