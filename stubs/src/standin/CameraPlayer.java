/*
 * Stand-in (device): the phone camera. Each snapshot is the image file that the system property
 * phone.camera.image names, read again on every call, so changing the file moves the picture.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VideoControl;

public class CameraPlayer implements Player, VideoControl {
	private int state = UNREALIZED;

	public byte[] getSnapshot(String imageType) throws MediaException {
		String name = System.getProperty("phone.camera.image");
		if (name == null) {
			throw new MediaException("No picture");
		}
		try {
			return Files.readAllBytes(new File(name).toPath());
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public Object initDisplayMode(int mode, Object arg) {
		return null;
	}

	public void setVisible(boolean visible) {
	}

	public Control getControl(String type) {
		return "VideoControl".equals(type) || VideoControl.class.getName().equals(type) ? this : null;
	}

	public Control[] getControls() {
		return new Control[] {this};
	}

	public void realize() {
		state = Math.max(state, REALIZED);
	}

	public void prefetch() {
		state = Math.max(state, PREFETCHED);
	}

	public void start() {
		state = STARTED;
	}

	public void stop() {
		state = PREFETCHED;
	}

	public void deallocate() {
		state = REALIZED;
	}

	public void close() {
		state = CLOSED;
	}

	public int getState() {
		return state;
	}

	public long setMediaTime(long now) {
		return 0;
	}

	public long getMediaTime() {
		return TIME_UNKNOWN;
	}

	public long getDuration() {
		return TIME_UNKNOWN;
	}

	public String getContentType() {
		return "video/raw";
	}

	public void setLoopCount(int count) {
	}

	public void addPlayerListener(PlayerListener listener) {
	}

	public void removePlayerListener(PlayerListener listener) {
	}
}
