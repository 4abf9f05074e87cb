/*
 * Stand-in launcher: starts the stand-in server on the port of the http.proxyPort setting, then
 * MicroEmulator's phone window (org.microemu.app.Main) with the given arguments. A line
 * "name=value" typed on the console sets that device property of the running phone; "name="
 * takes it away.
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class Phone {

	public static void main(String[] args) throws Exception {
		StandInServer.start(Integer.getInteger("http.proxyPort"));
		Thread console = new Thread(() -> {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
				for (String line; (line = in.readLine()) != null;) {
					int split = line.indexOf('=');
					if (split < 1) {
						continue;
					}
					String name = line.substring(0, split).trim();
					String value = line.substring(split + 1).trim();
					if (value.isEmpty()) {
						System.clearProperty(name);
					} else {
						System.setProperty(name, value);
					}
				}
			} catch (Exception ignored) {
			}
		});
		console.setDaemon(true);
		console.start();
		org.microemu.app.Main.main(args);
	}
}
