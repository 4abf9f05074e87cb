import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * MIDlet entry point; holds the settings that are saved in the "SSSets" record store and switches
 * between screens.
 */
public class SecuritySystemMIDlet extends MIDlet implements Runnable {
	private final StringTable strings;
		
	private MainMenu mainScreen;
	private SecurityCanvas canvas;
	private boolean initialized = false;
	public boolean isBusy = false;	
	/**
	 * One shared generator for the whole application.
	 */
	private static final Random random = new Random();
	private boolean started = false;	
	public long ssExitDelay = 5, ssAlarmDelay = 3;
	private String lockCode = "";
	public int ssPercent = 1, ssRgbThreshold = 15;
	public boolean ssBackLight = false, ssCamera = true, ssNetwork = true, ssLocation = true, ssAccelometer = true, ssKeypad = true, ssTouchscreen = true, ssAds = true;
	public String ssKey = "";
	public boolean isCameraDevice, isNetworkDevice, isLocationDevice, isAccelometerDevice, isTouchScreenDevice, isAds = true;
	public String id = "";
	public int runID = 0;
	/**
	 * Runs the status task after each run with ads; made once, so no idle timer is left per run.
	 */
	private Timer statusTimer;
	/**
	 * Set in the constructor, so getInstance returns null until the platform creates the MIDlet.
	 */
	private static SecuritySystemMIDlet instance = null; 

	static Random getRandom() {
		return random;
	}

	public static SecuritySystemMIDlet getInstance(){
		return instance;
	}
	
	public SecuritySystemMIDlet() {
		instance = this;
		// string table for the device locale and encoding
		strings = new StringTable(System.getProperty("microedition.locale"),
				System.getProperty("microedition.encoding"));		
	}

	public void startApp() {
		Display display = Display.getDisplay(this);
		Displayable currentScreen = display.getCurrent();
		if (currentScreen == null) {
			// no screen set yet, so show the splash screen
			display.setCurrent(new SplashCanvas(this));
			
		} else {			
			// Returning from pauseApp, which stopped the canvas session, so the session is
			// restarted before the screen is shown again.
			if (currentScreen == this.canvas) {
				this.canvas.startSession();
			}
			display.setCurrent(currentScreen);
		}		
	}	

	public void pauseApp() {
		Display display = Display.getDisplay(this);
		Displayable currentDisplay = display.getCurrent();		
		if (currentDisplay == this.canvas) {
			this.canvas.stopSession();
		}
	}

	public void destroyApp(boolean unconditional) {
		if (this.canvas != null) {
			this.canvas.stopSession();
		}
	}

	public void quit() {
		destroyApp(false);
		notifyDestroyed();
	}

	/**
	 * Runs the initialization in a background thread
	 */
	public void run() {
		init();
	}

	/**
	 * Loads the settings and creates the screens, only once
	 */
	private synchronized void init() {		
		// Guarded and synchronized because both run() on a background thread and showMain() can
		// call it; the second caller returns without rebuilding screens.
		if (this.initialized) {
			return;
		}
		
		loadSettings();
		// Ads are turned off only when the user disabled them and the stored key matches this
		// device's identifier.
		if (!ssAds && ssKey.equals(getDeviceId())) {
			isAds = false;
		}
		
		// initialize main MENU
		this.mainScreen = new MainMenu(this, this.strings);
		
		// initialize Canvas
		this.canvas = new SecurityCanvas(this, this.strings);
		
		// Opening without create only checks whether settings were ever saved; on a first run the
		// sensor defaults are narrowed to what the device reports.
		try {
			RecordStore s = RecordStore.openRecordStore("SSSets", false);
			s.closeRecordStore();
		} catch (Exception e) {
			// no stored settings yet
			disableUnavailableSensors();
		}
		
		this.initialized = true;
	}
	
	void startThread() {
		new Thread(this).start();
	}
	
	void enterLockCode(String passwordCode) {
		canvas.enteredCode = passwordCode;
		canvas.passwordRequired = true;
		Display.getDisplay(this).setCurrent(canvas);		
		// A synthetic key press with code 0 lets the canvas check the entered code through its
		// normal key handling.
		canvas.keyPressed(0);
	}

	/**
	 * Initializes if needed and shows the main screen
	 */
	void showMain() {
		init(); 
		Display.getDisplay(this).setCurrent(mainScreen);
	}

	/**
	 * Shows canvas now
	 */
	void showCanvas() {
		Display.getDisplay(this).setCurrent(this.canvas);
	}

	void resumeCanvas() {		
		Display.getDisplay(this).setCurrent(canvas);
	}

	
	void beginRun() {
		// isBusy blocks a second run or settings screen while one is active; returnToMenu or
		// afterAd clears it.
		if (!isBusy) {
			// runID increases on each run, so a run can be told apart from earlier ones.
			runID++;
			isBusy = true;			
			canvas.initResources();		
			Display.getDisplay(this).setCurrent(canvas);
			canvas.startSession();
		}
	}

	
	void showLockCodeForm() {
		Display.getDisplay(this).setCurrent(new LockCodeForm(this, strings));
	}

	
	void showHelp() {
		String title = strings.getString(StringTable.INSTRUCTIONS);
		String back = strings.getString(StringTable.BACK);
		String helpText = strings.getString(StringTable.DESCRIPTION);
		Displayable d = new InfoScreen(this, title, helpText,
				back);
		Display.getDisplay(this).setCurrent(d);
	}

	
	void showDialog(String title, String text, String okText) {
		MessageDialog dialog = new MessageDialog(this, title, text, okText, Display.getDisplay(this).getCurrent());
		Display.getDisplay(this).setCurrent(dialog);
	}

	
	void showAdsRemoval() {
		RegistrationHelper screen = new RegistrationHelper(this, "Ads Removal");
		Display.getDisplay(this).setCurrent(screen);
	}

	
	void showOptions() {
		if (!isBusy) {
			isBusy = true;
			Display.getDisplay(this).setCurrent(new SettingsForm(this, strings));
		}
	}

	/**
	 * Shows the about window
	 */
	void showAbout() {
		String title = "Security System";		
		String version = strings.getString(StringTable.VERSION) + getAppProperty("MIDlet-Version");
		String vendor = getAppProperty("MIDlet-Vendor");
		String text = title + ", " + version + "\n"
				+ strings.getString(StringTable.COPYRIGHT) + "\n"
				+ strings.getString(StringTable.WEBSITE) + "\n"
				+ vendor;
		Displayable d = new InfoScreen(this, strings
				.getString(StringTable.ABOUT), text,
				strings.getString(StringTable.BACK));
		Display.getDisplay(this).setCurrent(d);
	}

	
	void exit() {
		this.quit();
	}

	
	void afterAd(long timeDiffSec) {
		// With ads on, isBusy stays set here and is left to the scheduled status task; without ads
		// the menu is usable at once.
		this.canvas.stopSession();		
		// with ads enabled, schedule the status task shortly after returning to the menu
		if (isAds) {
			if (statusTimer == null) {
				statusTimer = new Timer();
			}
			statusTimer.schedule(new MidletStatusTask(this), 500);
		}
		this.showMenu();
		if (!isAds) {
			isBusy = false;
		}
	}

	/**
	 * Sets the current screen to the main screen again
	 */
	void showMenu() {
		Display.getDisplay(this).setCurrent(this.mainScreen);
	}

	void returnToMenu() {
		Display.getDisplay(this).setCurrent(this.mainScreen);
		isBusy = false;
	}
	
	void restoreMenu() {	
		Display.getDisplay(this).setCurrent(this.mainScreen);
	}	

	void setScreen(Displayable dis) {
		Display.getDisplay(this).setCurrent(dis);
	}

	/**
	 * Returns null when the image cannot be loaded, so callers must check for it.
	 */
	static Image loadImage(String name) {
		Image image = null;
		try {
			image = Image.createImage(name);
		} catch (IOException ignored) {
		}
		return image;
	}

	
	void showAlert(Alert al) {
		Displayable d = Display.getDisplay(this).getCurrent();
		// don't accidentally cover possible Alerts
		if (!(d instanceof Alert)) {
			Display.getDisplay(this).setCurrent(al);
		}
	}
	
	void flashBacklight(int time) {
		Display.getDisplay(this).flashBacklight(time);
	}
	
	void playAlarm() {
		AlertType.ALARM.playSound(Display.getDisplay(this));
	}
	
	void setLockCode(String code) {
    	lockCode = code;
	}
	
	String getLockCode() {
		return lockCode;
	}
	
	String getDeviceId() {
		// Falls back to the platform name when no identifier property is readable, so the result
		// is never empty unless that property is.
		if (getIMEI() == null || getIMEI().equals("null") || getIMEI().equals("")) {
			return System.getProperty("microedition.platform");
		} else {
			return getIMEI();
		}
	}
	
	/**
	 * Tries each property name in turn until one gives a value other than null, "" or the text
	 * "null"; returns "" rather than null when none do.
	 */
	public static String getIMEI() {
		String imei = "";
		try{
			imei = System.getProperty("com.imei");
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("phone.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.nokia.IMEI");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.nokia.mid.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.nokia.mid.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.sonyericsson.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("IMEI");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.motorola.IMEI");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.samsung.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("com.siemens.imei");
			}
			if(imei == null || imei.equals("null") || imei.equals("")){
				imei = System.getProperty("imei");
			}
		}
		catch(Exception ex){
			return((imei == null) ? "" : imei);
		}
		return((imei == null) ? "" : imei);
	}
	
	private void disableUnavailableSensors() {
		if (!isAccelometerDevice) ssAccelometer = false;
		if (!isTouchScreenDevice) ssTouchscreen = false;
		// Location, camera and network are kept in a priority chain: each stays enabled only when
		// no higher sensor (accelerometer, then location, then camera) is available, so a fresh
		// install starts with one motion or position sensor.
		if (!isLocationDevice || isAccelometerDevice) ssLocation = false;
		if (!isCameraDevice || isLocationDevice || isAccelometerDevice) ssCamera = false;
		if (!isNetworkDevice || isCameraDevice || isLocationDevice || isAccelometerDevice) ssNetwork = false;
	}
	
	private void loadSettings() {
		RecordStore rs = null; 
	    ByteArrayInputStream bais = null; 
	    DataInputStream dis = null; 
	                   
	    try { 
	      rs= RecordStore.openRecordStore("SSSets", false); 
	 
	      // Only record 1 is read; a missing store or record leaves every field at its default,
	      // and a short record leaves the fields after the break at their defaults.
	      byte[] data = rs.getRecord(1); 
	      bais = new ByteArrayInputStream(data);
	      dis = new DataInputStream(bais);
	      
	      // Reads must follow the exact order and types of writeRecordStore; reordering or adding
	      // a field on one side only corrupts every value after it.
	      lockCode = dis.readUTF();
	      ssPercent = dis.readInt();
	      ssExitDelay = dis.readLong();
	      ssAlarmDelay = dis.readLong();
	      ssRgbThreshold = dis.readInt();
	      ssBackLight = dis.readBoolean();
	      ssCamera = dis.readBoolean();
	      ssNetwork = dis.readBoolean();
	      ssLocation = dis.readBoolean();
	      ssAccelometer = dis.readBoolean();
	      ssKeypad = dis.readBoolean();
	      ssTouchscreen = dis.readBoolean();
	      ssAds = dis.readBoolean();
	      ssKey = dis.readUTF();
	      id = dis.readUTF();
	      
	    } catch (IOException ioe) {         
	    } catch (RecordStoreException rse) {                    
	    } finally {           
	      if (dis!=null) {
	        try { dis.close(); } catch (IOException ioe) {}
	      }
	      if (bais!=null) {
	        try { bais.close(); } catch (IOException ioe) {}
	      }
	      if (rs!=null) {
	        try { rs.closeRecordStore(); } catch (RecordStoreException rse) {}
	      }
	    }                                                           
	}
 
	public void writeRecordStore() {     
	    RecordStore rs= null; 
	    ByteArrayOutputStream baos= null; 
	    DataOutputStream dos= null;       
	    
	    try {                                                     
	      rs= RecordStore.openRecordStore("SSSets", true);          
	      baos= new ByteArrayOutputStream();                        
	      dos= new DataOutputStream(baos);                            
      
	      // Field order here is the record format that loadSettings reads back; change both
	      // together.
	      dos.writeUTF(lockCode);
	      dos.writeInt(ssPercent);
    	  dos.writeLong(ssExitDelay);
	      dos.writeLong(ssAlarmDelay);
    	  dos.writeInt(ssRgbThreshold);
	      dos.writeBoolean(ssBackLight);
	      dos.writeBoolean(ssCamera);
	      dos.writeBoolean(ssNetwork);
	      dos.writeBoolean(ssLocation);
	      dos.writeBoolean(ssAccelometer);
	      dos.writeBoolean(ssKeypad);
	      dos.writeBoolean(ssTouchscreen);
	      dos.writeBoolean(ssAds);
	      dos.writeUTF(ssKey);
	      dos.writeUTF(id);
	      byte[] data= baos.toByteArray(); 
	      // The store holds a single record, so the first save adds record 1 and later saves
	      // overwrite it.
	      if (rs.getNumRecords()==0) rs.addRecord(data, 0, data.length);        
	      else rs.setRecord(1, data, 0, data.length);         
	    } catch (IOException ioe) {                              
	    } catch (RecordStoreException rse) {           
	    } finally {                                              
	      if (dos!=null) {
	        try { dos.close(); } catch (IOException ioe) {}
	      }
	      if (baos!=null) {
	        try { baos.close(); } catch (IOException ioe) {}
	      }
	      if (rs!=null) {
	        try { rs.closeRecordStore(); } catch (RecordStoreException rse) {}
	      }
	    }                                                         
	} 

	static SecurityCanvas getCanvas(SecuritySystemMIDlet midlet) {
		return midlet.canvas;
	}
}
