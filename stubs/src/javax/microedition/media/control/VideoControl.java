/*
 * Stand-in (device): the JSR-135 VideoControl that MicroEmulator lacks, with the members the
 * guard calls; standin.CameraPlayer implements it.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control {
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setVisible(boolean visible);

	byte[] getSnapshot(String imageType) throws MediaException;
}
