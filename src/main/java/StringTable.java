/**
 * Text table whose ids are consecutive shorts from 0, looked up through getString. Each instance
 * builds the full English text array, sized by COUNT. Ids are assigned during class initialization
 * by incrementing index in declaration order. Inserting a constant therefore shifts every later
 * id, and COUNT must remain last.
 */
class StringTable
{
  /**
   * Counter that hands out ids; it must be declared before the constants, since static fields
   * initialize in textual order.
   */
  private static short index = 0;

  /**
   * ABOUT takes 0 and each following constant one more, so BACK is 1 and LOADING_ADS is 41.
   */
  static final short ABOUT = index;
  static final short BACK = ++index;
  static final short GUARD = ++index;
  static final short EDIT = ++index;
  static final short EXIT = ++index;
  static final short INSTRUCTIONS = ++index;
  static final short ERROR = ++index;
  static final short SETTINGS = ++index;
  static final short GUARD_SENSITIVITY = ++index;
  static final short LOCK_CODE = ++index;
  static final short ALARM_SOUND_DELAY = ++index;
  static final short POSITION_DELAY = ++index;
  static final short ALARM_BACKLIGHT = ++index;
  static final short DEFAULT = ++index;
  static final short SECURITY_SYSTEM = ++index;
  static final short THRESHOLD_LEVEL = ++index;
  static final short FLASH = ++index;
  static final short CAMERA = ++index;
  static final short NETWORK = ++index;
  static final short LOCATION = ++index;
  static final short ACCELEOMETER = ++index;
  static final short TOUCHSCREEN = ++index;
  static final short KEYPAD = ++index;
  static final short VERSION = ++index;
  static final short COPYRIGHT = ++index;
  static final short ALL_RIGHTS_RESERVED = ++index;
  static final short WEBSITE = ++index;
  static final short DESCRIPTION = ++index;
  static final short LOCK_CODE_HINT = ++index;
  static final short CODE_LENGTH_ERROR = ++index;
  static final short EMPTY = ++index;
  static final short CAMERA_TIMEOUT = ++index;
  static final short NO_NETWORK = ++index;
  static final short NO_LOCATION = ++index;
  static final short FLOATING_SIGNAL = ++index;
  static final short INITIATE = ++index;
  static final short POSITION_DELAY_TEXT = ++index;
  static final short SETTING_UP = ++index;
  static final short ARMED = ++index;
  static final short NO_CAMERA = ++index;
  static final short BAD_DEVICE = ++index;
  static final short LOADING_ADS = ++index;

  /**
   * One past the last id, 42, so it sizes the array; a new id belongs before it.
   */
  static final short COUNT = ++index;

  private static StringTable instance = null;

  /**
   * Filled by loadStrings during instance creation, before the constructor body runs. The static
   * ids are already set then, because the class initializes first.
   */
  private String[] strings = loadStrings();

  /**
   * The locale and encoding arguments are not used; every instance holds the same English text.
   */
  StringTable(String locale, String encoding)
  {
  }

  private String[] loadStrings()
  {
    // Every id from ABOUT to LOADING_ADS is assigned below; an id left unassigned would read back
    // as null.
    String[] strings = new String[COUNT];

    strings[ABOUT] = "About";
    strings[BACK] = "Back";
    strings[GUARD] = "Guard";
    strings[EDIT] = "Edit";
    strings[EXIT] = "Exit";
    strings[INSTRUCTIONS] = "Instructions";
    strings[ERROR] = "Error";
    strings[SETTINGS] = "Settings";
    strings[GUARD_SENSITIVITY] = "Guard Sensitivity";
    strings[LOCK_CODE] = "Lock Code";
    strings[ALARM_SOUND_DELAY] = "Alarm Sound Delay";
    strings[POSITION_DELAY] = "Position Delay";
    strings[ALARM_BACKLIGHT] = "Alarm Backlight";
    strings[DEFAULT] = "Default";
    strings[SECURITY_SYSTEM] = "Security System";
    strings[THRESHOLD_LEVEL] = "Threshold Level";
    strings[FLASH] = "Flash";
    strings[CAMERA] = "Camera";
    strings[NETWORK] = "Network";
    strings[LOCATION] = "Location";
    strings[ACCELEOMETER] = "Acceleometer";
    strings[TOUCHSCREEN] = "Touchscreen";
    strings[KEYPAD] = "Keypad";
    strings[VERSION] = "V";
    strings[COPYRIGHT] = "Copyright © 2012";
    strings[ALL_RIGHTS_RESERVED] = "All rights reserved.";
    strings[WEBSITE] = "www.securityapp.example";
    strings[LOCK_CODE_HINT] = "Enter your four-digit lock code, or leave field blank, if none.";
    strings[CODE_LENGTH_ERROR] = "Code field must be four-digits long, or blank.";
    strings[EMPTY] = "";
    strings[CAMERA_TIMEOUT] = "Camera timeout.";
    strings[NO_NETWORK] = "No network.";
    strings[NO_LOCATION] = "No location service.";
    strings[FLOATING_SIGNAL] = "Floating signal.";
    strings[INITIATE] = "initiate";
    strings[POSITION_DELAY_TEXT] = "position delay";
    strings[SETTING_UP] = "setting up";
    strings[ARMED] = "armed";
    strings[NO_CAMERA] = "No camera.";
    strings[BAD_DEVICE] = "Bad device or too secure.";
    strings[LOADING_ADS] = "loading ads";
    // DESCRIPTION is assigned last although its id lies between WEBSITE and LOCK_CODE_HINT; array
    // slots follow the ids, not the order of these lines.
    strings[DESCRIPTION] =
        "The Security System is designed to protect the mobile phones with acceleometer, digital cameras, network signal, location service, touchscreen or keypad. This software can help to prevent unauthorized use and attempted thievery of mobile devices.\n" + "To run the guard select \"Guard\" from the main menu. Then the initialization process should be created. You may be prompted to allow the software to use a camera or location service. Answer \"Yes\". The position delay should begin soon. If you are prompted many times with the same message then it means that your phone security level is too high. You should answer \"No\", quit the software, and lower the security level. Then you should try again to run the guard. The countdown of position delay starts after that. During the countdown you will see the number of seconds remaining until the activation of guard. Place the phone by camera front side down on a non-moving horizontal surface until the countdown ends. Depending on the settings, the system shows alert, plays alarm sound, and periodically flash backlight when the phone touched or they movement detected. Input the lock code when you need to return to the main menu, or press any key or touch touchscreen, if no lock code was set up previously. If the system lock code is set then to unlock the phone, key in the lock code when prompted, but alternatively the native phone security can be used to lock/unlock the phone and a keypad to avoid an unauthorized use.\n" + "PLEASE NOTE: the Security System is not replacement for the conventional security; not all functions are available on all phones; the camera can produce an annoying clicking sound; this system should not be used in enough dark enclosed spaces; it will not work in movable objects like bags, cases, etc.; it will not operate and should give false alarms on transparent surfaces like glass tables; it will not operate and should give false alarms in a floating or weak network or location service signal areas; it should noticeably increase the battery power consumption; it should affect the function or performance of the operating system or applications that are running on the phone.\n";

    return strings;
  }

  /**
   * Takes an int so the short constants widen without casts. Ids outside 0 to COUNT - 1, such as
   * COUNT itself (42), throw IllegalArgumentException.
   */
  String getString(int id)
  {
    if ((id < 0) || (id >= strings.length))
    {
      throw new IllegalArgumentException("ID = " + id + " is out of bounds.");
    }
    return strings[id];
  }
}
