/*
 * Stand-in (device): the accelerometer behind "sensor:" URLs, which MicroEmulator's Connector
 * loads by its scheme. Each read gives one Data per axis from the system property
 * phone.acceleration ("x,y,z" in m/s2), read again on every call.
 */
package org.microemu.cldc.sensor;

import java.io.IOException;

import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;

import org.microemu.cldc.ClosedConnection;

public class Connection implements SensorConnection, ClosedConnection {

	public javax.microedition.io.Connection open(String name) {
		return this;
	}

	public Data[] getData(int bufferSize) throws IOException {
		String axes = System.getProperty("phone.acceleration");
		if (axes == null) {
			throw new IOException("No reading");
		}
		String[] values = axes.split(",");
		Data[] data = new Data[values.length];
		for (int i = 0; i < values.length; i++) {
			final double value = Double.parseDouble(values[i].trim());
			data[i] = new Data() {
				public double[] getDoubleValues() {
					return new double[] {value};
				}
			};
		}
		return data;
	}

	public void close() {
	}
}
