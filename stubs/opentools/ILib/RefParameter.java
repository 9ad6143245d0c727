// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. An out parameter: the callee sets value.
package opentools.ILib;

public class RefParameter<T> {
	public T value;
}
