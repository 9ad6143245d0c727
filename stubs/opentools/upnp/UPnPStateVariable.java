// Part of the stand-in for the opentools UPnP library, which no registry serves: a small working
// replacement written from this app's calls. A state variable of a service, with the allowed values and range its SCPD declares.
package opentools.upnp;

public class UPnPStateVariable {
	final String name;
	final String type;
	final boolean evented;
	String[] allowedValues;
	String minRange;
	String maxRange;
	String step;

	public UPnPStateVariable(String name, String type, boolean evented) {
		this.name = name;
		this.type = type;
		this.evented = evented;
	}

	public String[] GetAllowedValues() {
		return allowedValues;
	}

	public String getMinRange() {
		return minRange;
	}

	public String getMaxRange() {
		return maxRange;
	}

	public String getStep() {
		return step;
	}
}
