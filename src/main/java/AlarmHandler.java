import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The full-screen ad shown after a guarded run: "loading ads" until AdLoader has the picture, then
 * the picture. A key goes back to the menu; the select key opens the ad's page first.
 */
class AlarmHandler extends Canvas implements StateHandler {
	static boolean gifDecoded;
	static boolean gifReady;
	private static AlarmHandler instance;

	final SecuritySystemMIDlet midlet;
	final Displayable screen = this;
	/**
	 * Banner ads: the picture, then its click URL.
	 */
	final Vector ads = new Vector();
	private final AdLoader loader;

	private AlarmHandler(SecuritySystemMIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		loader = new AdLoader(midlet, getWidth(), getHeight());
	}

	static AlarmHandler getInstance() {
		return instance;
	}

	/**
	 * There is only one ad screen. It is made on the first start and kept, and every start begins
	 * a new request.
	 */
	static void start(SecuritySystemMIDlet midlet) {
		if (instance == null) {
			instance = new AlarmHandler(midlet);
		}
		instance.activate();
	}

	public void activate() {
		// Clearing the last picture first makes paint show the loading text. It also means a
		// failed request leaves no picture, so refresh() goes back to the menu instead of showing
		// the previous ad.
		loader.setAdImage(null);
		midlet.setScreen(this);
		loader.requestAd(true);
	}

	public void deactivate() {
		midlet.showMenu();
	}

	/**
	 * Called when a request is over: shows the picture, or goes back to the menu without one.
	 */
	public void refresh() {
		if (loader.getAdImage() == null) {
			deactivate();
		} else {
			repaint();
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, getWidth(), getHeight());
		Image image = loader.getAdImage();
		if (image != null) {
			g.drawImage(image, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.setColor(0xFFFFFF);
			g.drawString(SecurityCanvas.getMessages(SecuritySystemMIDlet.getCanvas(midlet)).getString(StringTable.LOADING_ADS), getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.BASELINE);
		}
	}

	protected void keyPressed(int keyCode) {
		// The select key opens the ad's page only when the ad has a click URL. Every key, the
		// select key included, then goes back to the menu.
		if (getGameAction(keyCode) == FIRE && loader.getClickUrl() != null) {
			try {
				// A page that cannot be opened still leads back to the menu.
				midlet.platformRequest(loader.getClickUrl());
			} catch (ConnectionNotFoundException ignored) {
			}
		}
		deactivate();
	}
}
