import java.io.IOException;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;
import javax.microedition.sensor.Data;
import javax.microedition.sensor.SensorConnection;
import javax.microedition.sensor.SensorInfo;
import javax.microedition.sensor.SensorManager;

/**
 * The guard screen. A session is set up on a thread of its own (sensors opened, position delay
 * counted down), armed by ArmTask and watched by DetectionPollTask; the task classes beside this
 * one act on it through its static accessors.
 */
class SecurityCanvas extends Canvas implements Runnable, BooleanListener {
	/**
	 * Platform property that gives the network signal level.
	 */
	private static final String SIGNAL_PROPERTY = "com.nokia.mid.networksignal";
	private static final long POLL_PERIOD = 1000;
	private static final long ALARM_PERIOD = 2000;
	private static final long BLINK_PERIOD = 500;
	private static final long CAPTURE_TIMEOUT = 5000;
	private static final int LOCATION_TIMEOUT = 10;

	private final SecuritySystemMIDlet midlet;
	private final StringTable messages;
	private Timer timer;
	private Player alarmPlayer;
	private Player videoPlayer;
	private VideoControl videoControl;
	private LocationProvider2 locationProvider;
	private SensorConnection accelerometer;

	String enteredCode = "";
	boolean passwordRequired;
	boolean dismissed;
	boolean captureTimedOut;

	private String status = "";
	/**
	 * Each startSession and stopSession starts a new one, so a setup thread of an older session
	 * stops.
	 */
	private int session;
	private long startTime;
	private boolean alarmActive, sensorReady, armed, activeSession, exiting, busy, showingAlert, captureFailed;
	private boolean useCamera, useNetwork, useLocation, useAccelerometer, backlight, drawBorder;

	private int[] referenceFrame;
	private String referenceSignal;
	private double referenceLatitude, referenceLongitude;
	private double[] referenceAxes;

	SecurityCanvas(SecuritySystemMIDlet midlet, StringTable messages) {
		this.midlet = midlet;
		this.messages = messages;
		// the hardware the phone has, from the properties of its optional APIs
		midlet.isCameraDevice = "true".equals(System.getProperty("supports.video.capture"));
		midlet.isNetworkDevice = System.getProperty(SIGNAL_PROPERTY) != null;
		midlet.isLocationDevice = System.getProperty("microedition.location.version") != null;
		midlet.isAccelometerDevice = System.getProperty("microedition.sensor.version") != null;
		midlet.isTouchScreenDevice = hasPointerEvents();
	}

	/**
	 * Resets the state of the last run and makes the alarm player, once.
	 */
	void initResources() {
		dismissed = false;
		captureTimedOut = false;
		captureFailed = false;
		passwordRequired = false;
		showingAlert = false;
		backlight = false;
		drawBorder = false;
		// The player is made on the first run only and kept for later runs.
		if (alarmPlayer == null) {
			try {
				alarmPlayer = Manager.createPlayer(getClass().getResourceAsStream("/alarm.wav"), "audio/x-wav");
				alarmPlayer.realize();
			} catch (Exception e) {
				// without a player the alarm falls back to the MIDlet's own sound
				alarmPlayer = null;
			}
		}
	}

	/**
	 * Starts a session: the watchdog and the setup thread, which ends in ArmTask.
	 */
	void startSession() {
		// The counter is bumped before the setup thread starts, so a setup thread of an earlier
		// session sees the change and stops.
		session++;
		timer = new Timer();
		alarmActive = false;
		armed = false;
		activeSession = false;
		exiting = true;
		// The selection is copied because closeSensors clears these flags during the session.
		useCamera = midlet.ssCamera;
		useNetwork = midlet.ssNetwork;
		useLocation = midlet.ssLocation;
		useAccelerometer = midlet.ssAccelometer;
		show(StringTable.INITIATE);
		new ArmingThread(this).start();
		new Thread(this).start();
	}

	/**
	 * Stops the timers, the sound and the sensors.
	 */
	void stopSession() {
		// Bumping the counter stops a setup thread that is still opening sensors or counting down.
		session++;
		// timer is null before the first session.
		if (timer != null) {
			timer.cancel();
		}
		closeSensors();
		stopSound();
		alarmActive = false;
		armed = false;
		activeSession = false;
	}

	/**
	 * The setup of a session: opens the selected sensors and counts down the position delay.
	 */
	public void run() {
		// Remembers the session this thread belongs to, to notice a newer one.
		int current = session;
		show(StringTable.SETTING_UP);
		// opening may take long, and the session may have ended meanwhile
		if (!openSensors() || current != session) {
			return;
		}
		// Each step is one second, so a delay of 5 shows 5 down to 1 before arming.
		for (long left = midlet.ssExitDelay; left > 0; left--) {
			status = messages.getString(StringTable.POSITION_DELAY_TEXT) + " " + left;
			repaint();
			try {
				Thread.sleep(1000);
			} catch (InterruptedException ignored) {
			}
			// ended, or a sensor's trouble is shown
			if (current != session || showingAlert) {
				return;
			}
			// During the delay the signal has to stay at the level read when the sensors opened.
			if (useNetwork && !referenceSignal.equals(System.getProperty(SIGNAL_PROPERTY))) {
				showAlertFor(this, messages.getString(StringTable.FLOATING_SIGNAL));
				return;
			}
		}
		// ArmTask runs here rather than on the session timer, so that the tasks it schedules there
		// start even on platforms whose timer does not wake for tasks added by a running task
		new ArmTask(this).run();
	}

	private boolean openSensors() {
		if (useCamera) {
			try {
				videoPlayer = Manager.createPlayer("capture://video");
				videoPlayer.realize();
				videoControl = (VideoControl) videoPlayer.getControl("VideoControl");
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);
				videoControl.setVisible(true);
				videoPlayer.start();
			} catch (Exception e) {
				return fail(StringTable.NO_CAMERA);
			}
			// the first picture; a phone may ask the user first, which the watchdog waits for
			if (takeSnapshot() == null) {
				return fail(StringTable.NO_CAMERA);
			}
		}
		if (useNetwork) {
			referenceSignal = System.getProperty(SIGNAL_PROPERTY);
			if (referenceSignal == null) {
				return fail(StringTable.NO_NETWORK);
			}
		}
		if (useLocation) {
			locationProvider = LocationProvider2.create();
			if (locationProvider == null) {
				return fail(StringTable.NO_LOCATION);
			}
			locationProvider.setListener(this);
			locationProvider.setInterval(LOCATION_TIMEOUT);
		}
		if (useAccelerometer) {
			try {
				SensorInfo[] sensors = SensorManager.findSensors("acceleration", null);
				// A phone without an accelerometer is no error: that sensor is dropped and the
				// others go on.
				useAccelerometer = sensors.length > 0;
				if (useAccelerometer) {
					accelerometer = (SensorConnection) Connector.open(sensors[0].getUrl());
				}
			} catch (IOException e) {
				useAccelerometer = false;
			}
		}
		return true;
	}

	private boolean fail(int message) {
		showAlertFor(this, messages.getString(message));
		return false;
	}

	/**
	 * Takes the reference reading of each selected sensor and starts polling them.
	 */
	void startDetection() {
		if (useCamera) {
			// The reference picture is taken again at arming, not kept from openSensors, so the
			// position delay does not count as a change.
			referenceFrame = takeSnapshot();
		}
		if (useLocation) {
			referenceLatitude = locationProvider.getLatitude();
			referenceLongitude = locationProvider.getLongitude();
		}
		if (useAccelerometer) {
			referenceAxes = readAxes();
		}
		armed = true;
		show(StringTable.ARMED);
		timer.schedule(new DetectionPollTask(this), POLL_PERIOD, POLL_PERIOD);
	}

	/**
	 * Compares a new picture with the one taken at arming: a pixel has changed when a colour
	 * differs by more than the threshold level, and more than ssPercent percent changed pixels
	 * raise the alarm.
	 */
	void checkFrameChange() {
		long start = System.currentTimeMillis();
		int[] frame = takeSnapshot();
		// closeSensors may clear useCamera while a snapshot is under way. The result is then
		// ignored.
		if (!useCamera) {
			return;
		}
		// while the watchdog waits the user may be answering the phone's questions
		if (!busy && System.currentTimeMillis() - start > CAPTURE_TIMEOUT) {
			captureTimedOut = true;
			showAlertFor(this, messages.getString(StringTable.CAMERA_TIMEOUT));
		} else if (frame == null || referenceFrame == null) {
			showAlertFor(this, messages.getString(StringTable.NO_CAMERA));
		} else {
			int threshold = midlet.ssRgbThreshold;
			int changed = 0;
			// Only the pixels both frames have are compared.
			for (int i = 0; i < frame.length && i < referenceFrame.length; i++) {
				int a = frame[i];
				int b = referenceFrame[i];
				if (Math.abs(((a >> 16) & 0xFF) - ((b >> 16) & 0xFF)) > threshold
						|| Math.abs(((a >> 8) & 0xFF) - ((b >> 8) & 0xFF)) > threshold
						|| Math.abs((a & 0xFF) - (b & 0xFF)) > threshold) {
					changed++;
				}
			}
			// For example, 100 pixels with ssPercent 10 raise the alarm from 11 changed pixels. A
			// frame of another size always raises it.
			if (frame.length != referenceFrame.length || changed * 100 > midlet.ssPercent * frame.length) {
				raiseAlarm();
			}
		}
	}

	private int[] takeSnapshot() {
		// sensorReady is true only while a snapshot is under way, and isSensorReady reports it.
		// The finally block resets it even when the capture fails.
		sensorReady = true;
		try {
			// A null encoding asks for the platform's default snapshot format.
			byte[] data = videoControl.getSnapshot(null);
			Image image = Image.createImage(data, 0, data.length);
			int[] pixels = new int[image.getWidth() * image.getHeight()];
			image.getRGB(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
			return pixels;
		} catch (Exception e) {
			captureFailed = true;
			return null;
		} finally {
			sensorReady = false;
		}
	}

	/**
	 * Once armed, any change of the signal level, or its loss, raises the alarm.
	 */
	void checkSignal() {
		// A lost signal reads as null, which differs from the reference too.
		if (!referenceSignal.equals(System.getProperty(SIGNAL_PROPERTY))) {
			raiseAlarm();
		}
	}

	/**
	 * The location check: a position other than the one at arming raises the alarm; otherwise
	 * the next fix is asked for.
	 */
	void checkLocationChange() {
		LocationProvider2 provider = locationProvider;
		if (provider == null) {
			return;
		}
		// The coordinates are compared exactly, so any new value counts as a move.
		if (provider.getLatitude() != referenceLatitude || provider.getLongitude() != referenceLongitude) {
			raiseAlarm();
		} else {
			provider.setInterval(LOCATION_TIMEOUT);
		}
	}

	/**
	 * The accelerometer check: the axes may move by ssPercent percent of the reading at arming.
	 */
	void checkAxisChange() {
		double[] axes = readAxes();
		if (axes == null || referenceAxes == null) {
			return;
		}
		double change = 0;
		double size = 0;
		// Both readings are expected to have the same number of axes.
		for (int i = 0; i < axes.length; i++) {
			change += Math.abs(axes[i] - referenceAxes[i]);
			size += Math.abs(referenceAxes[i]);
		}
		// For example, a reference of (0, 0, 9.8) with ssPercent 10 raises the alarm when the axes
		// move by more than 0.98 in total. An all-zero reference makes any change raise it.
		if (change * 100 > midlet.ssPercent * size) {
			raiseAlarm();
		}
	}

	private double[] readAxes() {
		try {
			Data[] data = accelerometer.getData(1);
			double[] axes = new double[data.length];
			for (int i = 0; i < data.length; i++) {
				// Only the first value of each channel is used.
				axes[i] = data[i].getDoubleValues()[0];
			}
			return axes;
		} catch (Exception e) {
			return null;
		}
	}

	public void onStateChange(boolean state) {
		// fixes of a closed provider fail too
		if (!state && locationProvider != null) {
			showAlertFor(this, messages.getString(StringTable.NO_LOCATION));
		}
	}

	protected void keyPressed(int keyCode) {
		// The first key after LockCodeForm only checks the code. A wrong code ends nothing, and
		// the next key starts over.
		if (passwordRequired) {
			// back from LockCodeForm
			passwordRequired = false;
			if (enteredCode.equals(midlet.getLockCode())) {
				endRun();
			}
			return;
		}
		userInput(midlet.ssKeypad);
	}

	protected void pointerPressed(int x, int y) {
		userInput(midlet.ssTouchscreen);
	}

	/**
	 * A key or a touch raises the alarm once armed when that sensor is selected; otherwise it asks
	 * for the lock code, or ends the run when none is set.
	 */
	private void userInput(boolean guarded) {
		if (dismissed) {
			return;
		}
		// Once the alarm sounds, keys and touches ask for the lock code instead.
		if (armed && guarded && !alarmActive) {
			raiseAlarm();
		} else if (midlet.getLockCode().length() > 0) {
			midlet.showLockCodeForm();
		} else {
			endRun();
		}
	}

	/**
	 * Shows the alarm; the sensors are closed so that the sound can play after the alarm delay,
	 * again every ALARM_PERIOD, while the border blinks or the backlight flashes.
	 */
	private synchronized void raiseAlarm() {
		// raiseAlarm and endRun are synchronized on this canvas, so an alarm cannot start on a run
		// that has just ended. It is raised once per run.
		if (alarmActive || dismissed) {
			return;
		}
		alarmActive = true;
		closeSensors();
		repaint();
		// Seconds are turned into milliseconds: 3 gives 3000 ms before the first sound.
		long delay = midlet.ssAlarmDelay * 1000;
		timer.schedule(new AlarmPlayTask(this), delay, ALARM_PERIOD);
		// The blinking starts at once, before the sound.
		timer.schedule(new GuardStartTask(this), 0, BLINK_PERIOD);
		if (midlet.ssBackLight) {
			timer.schedule(new FlagSetTask(this), delay);
		}
	}

	/**
	 * Ends the run after the right code, or any key when no code is set.
	 */
	private synchronized void endRun() {
		// Setting dismissed first makes userInput, raiseAlarm and showAlertFor ignore everything
		// that follows.
		dismissed = true;
		alarmActive = false;
		closeSensors();
		stopSound();
		if (midlet.isAds) {
			show(StringTable.LOADING_ADS);
		}
		timer.schedule(new FlagResetTask(this), 0);
		timer.schedule(new ElapsedTimeTask(this), 500);
	}

	private void closeSensors() {
		useCamera = false;
		useNetwork = false;
		useLocation = false;
		useAccelerometer = false;
		if (videoPlayer != null) {
			videoPlayer.close();
			videoPlayer = null;
		}
		if (locationProvider != null) {
			// The field is cleared before close, so onStateChange shows no alert for fixes of this
			// provider.
			LocationProvider2 provider = locationProvider;
			locationProvider = null;
			provider.close();
		}
		if (accelerometer != null) {
			try {
				accelerometer.close();
			} catch (IOException ignored) {
			}
			accelerometer = null;
		}
	}

	private void stopSound() {
		if (alarmPlayer != null) {
			try {
				alarmPlayer.stop();
			} catch (MediaException ignored) {
			}
		}
	}

	private void show(int message) {
		status = messages.getString(message);
		repaint();
	}

	protected void paint(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(alarmActive ? 0xCC0000 : 0x000000);
		g.fillRect(0, 0, width, height);
		if (drawBorder) {
			g.setColor(0xFFFF00);
			for (int i = 0; i < 4; i++) {
				// Four nested rectangles, each one pixel further in, make a 4-pixel border.
				g.drawRect(i, i, width - 1 - 2 * i, height - 1 - 2 * i);
			}
		}
		g.setColor(0xFFFFFF);
		g.drawString(status, width / 2, height / 2, Graphics.HCENTER | Graphics.BASELINE);
	}

	/**
	 * Shows a sensor's trouble and stops the sensors; its dismissal shows the guard again and ends
	 * the run.
	 */
	static void showAlertFor(SecurityCanvas canvas, String text) {
		// Only one alert is shown at a time, and none after the run has ended.
		if (canvas.showingAlert || canvas.dismissed) {
			return;
		}
		canvas.showingAlert = true;
		canvas.closeSensors();
		Alert alert = new Alert(canvas.messages.getString(StringTable.SECURITY_SYSTEM), text, null, AlertType.ERROR);
		alert.setTimeout(Alert.FOREVER);
		alert.addCommand(Alert.DISMISS_COMMAND);
		// Dismissing the alert runs an ElapsedTimeTask for this canvas.
		alert.setCommandListener(new DismissListener(canvas, new ElapsedTimeTask(canvas)));
		canvas.midlet.showAlert(alert);
	}

	static SecuritySystemMIDlet getMidlet(SecurityCanvas canvas) {
		return canvas.midlet;
	}

	static StringTable getMessages(SecurityCanvas canvas) {
		return canvas.messages;
	}

	static Timer getTimer(SecurityCanvas canvas) {
		return canvas.timer;
	}

	static long getStartTime(SecurityCanvas canvas) {
		return canvas.startTime;
	}

	static void setStartTime(SecurityCanvas canvas, long time) {
		canvas.startTime = time;
	}

	static Player getAlarmPlayer(SecurityCanvas canvas) {
		return canvas.alarmPlayer;
	}

	static Player getVideoPlayer(SecurityCanvas canvas) {
		return canvas.videoPlayer;
	}

	static boolean isAlarmActive(SecurityCanvas canvas) {
		return canvas.alarmActive;
	}

	static boolean isSensorReady(SecurityCanvas canvas) {
		return canvas.sensorReady;
	}

	static boolean isArmed(SecurityCanvas canvas) {
		return canvas.armed;
	}

	static boolean isActiveSession(SecurityCanvas canvas) {
		return canvas.activeSession;
	}

	static void setActiveSession(SecurityCanvas canvas, boolean active) {
		canvas.activeSession = active;
	}

	static void setExiting(SecurityCanvas canvas, boolean exiting) {
		canvas.exiting = exiting;
	}

	static void setBusy(SecurityCanvas canvas, boolean busy) {
		canvas.busy = busy;
	}

	static boolean isShowingAlert(SecurityCanvas canvas) {
		return canvas.showingAlert;
	}

	static void setShowingAlert(SecurityCanvas canvas, boolean showing) {
		canvas.showingAlert = showing;
	}

	static boolean isCaptureFailed(SecurityCanvas canvas) {
		return canvas.captureFailed;
	}

	static boolean isUseCamera(SecurityCanvas canvas) {
		return canvas.useCamera;
	}

	static boolean isUseNetwork(SecurityCanvas canvas) {
		return canvas.useNetwork;
	}

	static boolean isUseLocation(SecurityCanvas canvas) {
		return canvas.useLocation;
	}

	static boolean isUseAccelerometer(SecurityCanvas canvas) {
		return canvas.useAccelerometer;
	}

	static boolean isBacklight(SecurityCanvas canvas) {
		return canvas.backlight;
	}

	static void setBacklight(SecurityCanvas canvas, boolean backlight) {
		canvas.backlight = backlight;
	}

	static boolean isDrawBorder(SecurityCanvas canvas) {
		return canvas.drawBorder;
	}

	static void setDrawBorder(SecurityCanvas canvas, boolean draw) {
		canvas.drawBorder = draw;
		// Repainting here makes each blink of the border show.
		canvas.repaint();
	}
}
