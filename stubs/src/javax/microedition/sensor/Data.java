/*
 * Stand-in (device): JSR-256 sensors, with the members that the guard calls. The phone has an
 * accelerometer when microedition.sensor.version is set; org.microemu.cldc.sensor.Connection
 * reads its axes.
 */
package javax.microedition.sensor;

public interface Data {
	double[] getDoubleValues();
}
