/*
 * Stand-in (device): JSR-179 location, with the members that LocationTracker calls. A fix is the
 * position in the system properties phone.latitude and phone.longitude, read on each request;
 * without them the request fails as it does out of coverage.
 */
package javax.microedition.location;

public class Coordinates {
	private final double latitude;
	private final double longitude;

	/**
	 * Unchecked here; JSR-179 throws for a latitude beyond ±90.
	 */
	public Coordinates(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
