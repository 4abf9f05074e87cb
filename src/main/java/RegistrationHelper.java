import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * The Ads Removal screen. Its Buy command starts a ServerCheckThread, which pays by SMS and asks
 * the registration server (the JAD's Billing-URL) for the session's status.
 */
class RegistrationHelper extends Form implements CommandListener {
	private final SecuritySystemMIDlet midlet;
	private final StringItem text;
	private final Command buyCommand = new Command("Buy", Command.OK, 1);
	private final Command backCommand = new Command("Back", Command.BACK, 2);
	private final String serverUrl;

	final Form waitScreen = new Form("Ads Removal");
	String sessionId;
	final String busyText = "Sending the SMS...";
	final String sentText = "SMS sent. Waiting for the payment...";
	final String smsNumber;
	final String smsPrefix;
	final String smsCode;
	final String dialogTitle = "Ads Removal";
	final String okLabel = "OK";
	final String smsFailedText = "The SMS could not be sent or paid.";
	final String timeoutText = "No answer from the server in time. Please try again later.";
	final String serverFailedText = "The server cannot be reached. Please try again later.";
	final String successFormat = "Thank you! The ads are removed from %s.";
	final String successValue;

	RegistrationHelper(SecuritySystemMIDlet midlet, String title) {
		super(title);
		this.midlet = midlet;
		// A property that is missing from the JAD is null here.
		serverUrl = midlet.getAppProperty("Billing-URL");
		smsNumber = midlet.getAppProperty("Billing-SMS-Number");
		smsPrefix = midlet.getAppProperty("Billing-SMS-Prefix");
		smsCode = midlet.getAppProperty("Billing-SMS-Code");
		successValue = midlet.getAppProperty("MIDlet-Name");
		// Gives the first attempt a session id. The mask keeps it non-negative, so it never has a
		// minus sign: -5 becomes 2147483643.
		clearPending();
		text = new StringItem(null, "Remove the ads for good with one SMS, charged at your operator's rate.");
		append(text);
		waitScreen.append("Please wait...");
		addCommand(buyCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		if (c == buyCommand) {
			// Each press of Buy starts its own thread, so the SMS and the server queries run off
			// the UI thread.
			new ServerCheckThread(this).start();
		} else {
			midlet.showMenu();
		}
	}

	/**
	 * Returns the registration server's status text for the query.
	 */
	String fetch(String query) throws IOException {
		// The query is appended to the Billing-URL unchanged.
		HttpConnection connection = (HttpConnection) Connector.open(serverUrl + query);
		try {
			// Any status other than 200 is reported as an IOException.
			if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.openInputStream();
			StringBuffer status = new StringBuffer();
			// Each byte becomes one char, so only single-byte text reads correctly.
			for (int c = in.read(); c != -1; c = in.read()) {
				status.append((char) c);
			}
			in.close();
			return status.toString().trim();
		} finally {
			// The connection is closed on errors as well.
			connection.close();
		}
	}

	/**
	 * Sends a text message; false when it could not be sent.
	 */
	boolean sendSms(String url, String message) {
		try {
			MessageConnection connection = (MessageConnection) Connector.open(url);
			TextMessage sms = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			sms.setPayloadText(message);
			connection.send(sms);
			connection.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shows the text for a while, then the screen.
	 */
	void showMessage(Displayable next, String message) {
		Alert alert = new Alert(dialogTitle, message, null, null);
		// After 3000 ms the alert gives way to next.
		alert.setTimeout(3000);
		Display.getDisplay(midlet).setCurrent(alert, next);
	}

	/**
	 * Shows the screen again and waits until it is current: setCurrent takes effect later, and the
	 * dialog shown next goes back to the current screen.
	 */
	void restoreScreen(Displayable screen) {
		Display display = Display.getDisplay(midlet);
		display.setCurrent(screen);
		// This blocks the calling thread, polling every 20 ms, until the screen is current. It
		// returns only once that happens.
		while (display.getCurrent() != screen) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException ignored) {
			}
		}
	}

	/**
	 * Drops the session that got no answer; the next attempt starts a new one.
	 */
	void clearPending() {
		sessionId = Integer.toString(SecuritySystemMIDlet.getRandom().nextInt() & 0x7FFFFFFF);
	}

	String getDeviceId() {
		return midlet.getDeviceId();
	}

	/**
	 * These static accessors give the helper's private state to the classes beside this one.
	 */
	static SecuritySystemMIDlet getMidlet(RegistrationHelper helper) {
		return helper.midlet;
	}

	static void setScreen(RegistrationHelper helper, Displayable screen) {
		helper.midlet.setScreen(screen);
	}

	static void setMessage(RegistrationHelper helper, String message) {
		helper.text.setText(message);
	}

	static String replaceText(String source, String pattern, String replacement) {
		return AdLoader.replaceAll(source, pattern, replacement);
	}
}
