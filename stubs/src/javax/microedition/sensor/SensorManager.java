/*
 * Stand-in (device): JSR-256 sensors, with the members that the guard calls. The phone has an
 * accelerometer when microedition.sensor.version is set; org.microemu.cldc.sensor.Connection
 * reads its axes.
 */
package javax.microedition.sensor;

public class SensorManager {

	public static SensorInfo[] findSensors(String quantity, String contextType) {
		// A null quantity finds nothing here; JSR-256 then lists every sensor.
		if (System.getProperty("microedition.sensor.version") == null || !"acceleration".equals(quantity)) {
			return new SensorInfo[0];
		}
		return new SensorInfo[] {new SensorInfo() {
			public String getUrl() {
				return "sensor:acceleration";
			}
		}};
	}
}
