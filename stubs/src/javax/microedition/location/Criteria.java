/*
 * Stand-in (device): JSR-179 location, with the members that LocationTracker calls. A fix is the
 * position in the system properties phone.latitude and phone.longitude, read on each request;
 * without them the request fails as it does out of coverage.
 */
package javax.microedition.location;

public class Criteria {
	/**
	 * Ignored in this stub; JSR-179 keeps it for choosing a provider.
	 */
	public void setCostAllowed(boolean costAllowed) {
	}
}
