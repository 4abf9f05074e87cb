/*
 * Stand-in (device): JSR-179 location, with the members that LocationTracker calls. A fix is the
 * position in the system properties phone.latitude and phone.longitude, read on each request;
 * without them the request fails as it does out of coverage.
 */
package javax.microedition.location;

public class LocationProvider {

	/**
	 * Criteria are ignored here; JSR-179 may give null when no provider fits them.
	 */
	public static LocationProvider getInstance(Criteria criteria) throws LocationException {
		return new LocationProvider();
	}

	public Location getLocation(int timeout) throws LocationException, InterruptedException {
		String latitude = System.getProperty("phone.latitude");
		String longitude = System.getProperty("phone.longitude");
		if (latitude == null || longitude == null) {
			throw new LocationException("No fix");
		}
		return new Location(new QualifiedCoordinates(Double.parseDouble(latitude), Double.parseDouble(longitude)));
	}

	public void reset() {
	}
}
