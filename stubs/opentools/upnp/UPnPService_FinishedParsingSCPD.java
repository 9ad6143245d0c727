// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. Told when a service's SCPD has been fetched and
// parsed, or has failed to.
package opentools.upnp;

public interface UPnPService_FinishedParsingSCPD {
	void OnFinishedParsingSCPD(UPnPService sender, boolean status, Object userState);
}
