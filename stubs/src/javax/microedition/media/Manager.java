/*
 * Stand-in (device): the phone's JSR-135 Manager. MicroEmulator's own Manager answers null to
 * "capture://video"; this one, ahead of it on the class path, answers with the camera of
 * standin.CameraPlayer and hands sound on to MicroEmulator's own sampled audio player.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import org.microemu.MIDletBridge;

import standin.CameraPlayer;

public final class Manager {

	/**
	 * Always empty here; JSR-135 lists the content types the phone supports.
	 */
	public static String[] getSupportedContentTypes(String protocol) {
		return new String[0];
	}

	/**
	 * Opens the camera for "capture://video" while the supports.video.capture property is "true".
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException {
		if (!"capture://video".equals(locator)) {
			throw new MediaException("Unsupported locator: " + locator);
		}
		if (!"true".equals(System.getProperty("supports.video.capture"))) {
			throw new MediaException("No camera");
		}
		return new CameraPlayer();
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		SampledAudioPlayer player = new SampledAudioPlayer();
		if (!player.open(stream, type)) {
			throw new MediaException("Cannot play " + type);
		}
		MIDletBridge.addMediaPlayer(player);
		return player;
	}
}
