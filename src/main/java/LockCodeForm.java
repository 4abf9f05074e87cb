/*
 * Asks for the lock code in one masked numeric field and hands it to the MIDlet's enterLockCode
 * once four digits are present.
 */
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

/**
 * Single-field form that hands the code to the guard once exactly four digits are typed.
 */
class LockCodeForm extends Form implements ItemStateListener
{
  private SecuritySystemMIDlet midlet;
  private final StringTable strings;
  private TextField codeField;

  LockCodeForm(SecuritySystemMIDlet midlet, StringTable strings)
  {
    super(strings.getString(StringTable.LOCK_CODE));
    this.midlet = midlet;
    this.strings = strings;
    codeField = new TextField(null, null, 4, TextField.NUMERIC | TextField.PASSWORD | TextField.SENSITIVE);
    append(codeField);
    setItemStateListener(this);
    // MIDP does not notify the listener about values set in code, so the initial state is checked
    // once; with the empty field nothing happens.
    itemStateChanged(codeField);
  }

  public void itemStateChanged(Item item)
  {
    if (item == codeField)
    {
      // The field holds at most 4 characters, so this fires on each user edit that leaves it full.
      if (codeField.size() == 4)
      {
        midlet.enterLockCode(codeField.getString());
      }
    }
  }
}
