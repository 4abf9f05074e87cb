import java.util.TimerTask;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles dismissal of a canvas alert by clearing the alert flag, showing the canvas again and
 * then running the task.
 */
class DismissListener implements CommandListener {
	private final TimerTask task;	
	private final SecurityCanvas owner;

	DismissListener(SecurityCanvas owner, TimerTask task) {
		this.owner = owner;
		this.task = task;
	}

	
	public void commandAction(Command c, Displayable d) {
		if (c == Alert.DISMISS_COMMAND) {			
			SecurityCanvas.setShowingAlert(owner, false);
			SecurityCanvas.getMidlet(owner).resumeCanvas();
			// The 100 ms delay lets the canvas become current before the task runs.
			SecurityCanvas.getTimer(owner).schedule(task, 100);
		}		
	}
	
}
