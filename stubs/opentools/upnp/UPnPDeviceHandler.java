// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Told when a control point finds a device that offers its service type, and when it leaves.
package opentools.upnp;

public interface UPnPDeviceHandler {
	void OnAddedDevice(UPnPDevice device);

	void OnRemovedDevice(UPnPDevice device);
}
