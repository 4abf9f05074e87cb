/*
 * Settings screen that loads the MIDlet's ss* values into form items and keeps the sensor choices
 * consistent with the device's capabilities as the user changes them. On Back it validates the
 * lock code, maps the gauges to stored values, writes the record store and returns to the menu.
 * Default only refills the items. Gauge positions and stored values are linked by fixed tables
 * used in both directions, so the load and save switches must stay in step.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.TextField;

class SettingsForm extends Form implements CommandListener, ItemStateListener
{
  private SecuritySystemMIDlet midlet;
  private final StringTable strings;

  private TextField codeField;
  private TextField exitDelayField;
  private TextField alarmDelayField;
  private Gauge sensitivityGauge;
  private Gauge rgbGauge;
  private ChoiceGroup backlightChoice;
  private ChoiceGroup sensorChoice;

  /**
   * Holds a gauge position while loading but the stored ssPercent value while saving.
   */
  private int percentIndex;
  /**
   * Likewise a gauge position on load and an ssRgbThreshold value on save.
   */
  private int rgbIndex;

  private Command defaultCommand;
  private Command saveCommand;
  /**
   * Highest ticked sensor entry, recomputed after every sensor change and re-ticked when keypad
   * and touchscreen are both off.
   */
  private int selectedIndex;

  SettingsForm(SecuritySystemMIDlet midlet, StringTable strings)
  {
    super(strings.getString(StringTable.SETTINGS));

    this.midlet = midlet;
    this.strings = strings;
    midlet.isBusy = false;

    // Entry order fixes the indices used below: 0 ACCELEOMETER, 1 CAMERA, 2 NETWORK, 3 LOCATION, 4
    // KEYPAD, 5 TOUCHSCREEN.
    String[] sensors =
        {strings.getString(StringTable.ACCELEOMETER), strings.getString(StringTable.CAMERA), strings.getString(StringTable.NETWORK), strings.getString(StringTable.LOCATION), strings.getString(StringTable.KEYPAD), strings.getString(StringTable.TOUCHSCREEN), };

    sensorChoice = new ChoiceGroup(strings.getString(StringTable.GUARD), Choice.MULTIPLE, sensors, null);
    append(sensorChoice);

    sensorChoice.setSelectedIndex(0, midlet.ssAccelometer);
    sensorChoice.setSelectedIndex(1, midlet.ssCamera);
    sensorChoice.setSelectedIndex(2, midlet.ssNetwork);
    sensorChoice.setSelectedIndex(3, midlet.ssLocation);
    sensorChoice.setSelectedIndex(4, midlet.ssKeypad);
    sensorChoice.setSelectedIndex(5, midlet.ssTouchscreen);

    // Later checks overwrite earlier ones, so selectedIndex ends at the highest ticked entry; with
    // none ticked it stays 0.
    if (sensorChoice.isSelected(0))
    {
      selectedIndex = 0;
    }

    if (sensorChoice.isSelected(1))
    {
      selectedIndex = 1;
    }

    if (sensorChoice.isSelected(2))
    {
      selectedIndex = 2;
    }

    if (sensorChoice.isSelected(3))
    {
      selectedIndex = 3;
    }

    if (sensorChoice.isSelected(4))
    {
      selectedIndex = 4;
    }

    if (sensorChoice.isSelected(5))
    {
      selectedIndex = 5;
    }

    // Masked numeric field of at most 4 characters, prefilled with the current code; blank means
    // no code.
    codeField = new TextField(strings.getString(StringTable.LOCK_CODE), midlet.getLockCode(), 4, TextField.NUMERIC | TextField.PASSWORD | TextField.SENSITIVE);
    append(codeField);
    append(strings.getString(StringTable.LOCK_CODE_HINT));

    // The size limits cap the alarm delay at two digits (0 to 99) and the exit delay at one (0 to
    // 9).
    alarmDelayField = new TextField(strings.getString(StringTable.ALARM_SOUND_DELAY), Long.toString(midlet.ssAlarmDelay), 2, TextField.NUMERIC);
    append(alarmDelayField);

    exitDelayField = new TextField(strings.getString(StringTable.POSITION_DELAY), Long.toString(midlet.ssExitDelay), 1, TextField.NUMERIC);
    append(exitDelayField);

    // Stored sensitivity 1, 2, 3, 5 maps to gauge 4, 3, 2, 1. Any other value leaves percentIndex
    // at 0, which the explicit listener call below raises to 1.
    switch (midlet.ssPercent)
    {
      case 1:
        percentIndex = 4;
        break;
      case 2:
        percentIndex = 3;
        break;
      case 3:
        percentIndex = 2;
        break;
      case 5:
        percentIndex = 1;
        break;
    }

    sensitivityGauge = new Gauge(strings.getString(StringTable.GUARD_SENSITIVITY), true, 4, percentIndex);
    append(sensitivityGauge);

    // Stored threshold 0, 5, 8, 15, 25 maps to gauge 0 to 4; other values leave rgbIndex at 0.
    switch (midlet.ssRgbThreshold)
    {
      case 0:
        rgbIndex = 0;
        break;
      case 5:
        rgbIndex = 1;
        break;
      case 8:
        rgbIndex = 2;
        break;
      case 15:
        rgbIndex = 3;
        break;
      case 25:
        rgbIndex = 4;
        break;
    }

    rgbGauge = new Gauge(strings.getString(StringTable.THRESHOLD_LEVEL), true, 4, rgbIndex);
    append(rgbGauge);

    String[] backlight =
        {strings.getString(StringTable.FLASH)};

    backlightChoice = new ChoiceGroup(strings.getString(StringTable.ALARM_BACKLIGHT), Choice.MULTIPLE, backlight, null);
    append(backlightChoice);

    backlightChoice.setSelectedIndex(0, midlet.ssBackLight);

    defaultCommand = new Command(strings.getString(StringTable.DEFAULT), Command.SCREEN, 2);
    // Back is the save action; Default only changes the items on screen.
    saveCommand = new Command(strings.getString(StringTable.BACK), Command.BACK, 1);
    addCommand(saveCommand);
    addCommand(defaultCommand);

    setCommandListener(this);
    setItemStateListener(this);
    // MIDP does not call the listener for values set in code, so these calls apply the gauge
    // minimum and the sensor rules to the loaded values.
    itemStateChanged(sensitivityGauge);
    itemStateChanged(sensorChoice);
  }

  public void itemStateChanged(Item item)
  {
    if (item == sensitivityGauge)
    {
      // The sensitivity gauge may not rest at 0, since the save table has no entry for it.
      if (sensitivityGauge.getValue() == 0)
      {
        sensitivityGauge.setValue(1);
      }
    }

    if (item == sensorChoice)
    {
      // If keypad and touchscreen are both unticked, the remembered entry is ticked again.
      // Example: with only keypad ticked, selectedIndex is 4, so unticking keypad re-ticks it.
      // With selectedIndex 1, the camera is re-ticked instead.
      if (!sensorChoice.isSelected(4) && !sensorChoice.isSelected(5))
      {
        sensorChoice.setSelectedIndex(selectedIndex, true);
      }

      // Entries the device lacks are unticked afterwards, so they cannot stay selected even when
      // re-ticked just above.
      if (!midlet.isCameraDevice && sensorChoice.isSelected(1))
      {
        sensorChoice.setSelectedIndex(1, false);
      }

      if (!midlet.isNetworkDevice && sensorChoice.isSelected(2))
      {
        sensorChoice.setSelectedIndex(2, false);
      }

      if (!midlet.isLocationDevice && sensorChoice.isSelected(3))
      {
        sensorChoice.setSelectedIndex(3, false);
      }
      if (!midlet.isAccelometerDevice && sensorChoice.isSelected(0))
      {
        sensorChoice.setSelectedIndex(0, false);
      }

      if (!midlet.isTouchScreenDevice && sensorChoice.isSelected(5))
      {
        sensorChoice.setSelectedIndex(5, false);
      }

      // Recompute the highest ticked entry for the next change.
      if (sensorChoice.isSelected(0))
      {
        selectedIndex = 0;
      }

      if (sensorChoice.isSelected(1))
      {
        selectedIndex = 1;
      }

      if (sensorChoice.isSelected(2))
      {
        selectedIndex = 2;
      }

      if (sensorChoice.isSelected(3))
      {
        selectedIndex = 3;
      }

      if (sensorChoice.isSelected(4))
      {
        selectedIndex = 4;
      }

      if (sensorChoice.isSelected(5))
      {
        selectedIndex = 5;
      }
    }
  }

  public void commandAction(Command c, Displayable d)
  {
    if (c == defaultCommand)
    {
      // Defaults are exit delay 5, alarm delay 3, no code, sensitivity gauge 4 (saved as 1),
      // threshold gauge 3 (saved as 15), flash off, each sensor the device has, and keypad.
      exitDelayField.setString("5");
      alarmDelayField.setString("3");
      codeField.setString("");
      sensitivityGauge.setValue(4);
      rgbGauge.setValue(3);
      backlightChoice.setSelectedIndex(0, false);
      sensorChoice.setSelectedIndex(0, midlet.isAccelometerDevice);
      sensorChoice.setSelectedIndex(1, midlet.isCameraDevice);
      sensorChoice.setSelectedIndex(2, midlet.isNetworkDevice);
      sensorChoice.setSelectedIndex(3, midlet.isLocationDevice);
      sensorChoice.setSelectedIndex(4, true);
      sensorChoice.setSelectedIndex(5, midlet.isTouchScreenDevice);
    }

    if (c == saveCommand)
    {
      // A blank code is accepted. One to three digits reset the field to the stored code, show an
      // error and return before any setting is saved.
      if (!codeField.getString().equals(""))
      {
        if (codeField.getString().length() != 4)
        {
          codeField.delete(0, codeField.size());
          codeField.setString(midlet.getLockCode());
          showError(strings.getString(StringTable.CODE_LENGTH_ERROR));
          return;
        }
      }
      // Gauge 1, 2, 3, 4 becomes stored sensitivity 5, 3, 2, 1, the inverse of the load table.
      switch (sensitivityGauge.getValue())
      {
        case 1:
          percentIndex = 5;
          break;
        case 2:
          percentIndex = 3;
          break;
        case 3:
          percentIndex = 2;
          break;
        case 4:
          percentIndex = 1;
          break;
      }

      midlet.ssPercent = percentIndex;

      // Gauge 0 to 4 becomes threshold 0, 5, 8, 15, 25.
      switch (rgbGauge.getValue())
      {
        case 0:
          rgbIndex = 0;
          break;
        case 1:
          rgbIndex = 5;
          break;
        case 2:
          rgbIndex = 8;
          break;
        case 3:
          rgbIndex = 15;
          break;
        case 4:
          rgbIndex = 25;
          break;
      }

      midlet.ssRgbThreshold = rgbIndex;

      // Both fields are numeric and length-limited, so a value is digits after an optional minus
      // sign. An empty field, or one that starts with the minus sign, is saved as 0.
      if (!alarmDelayField.getString().equals("") && !alarmDelayField.getString().startsWith("-"))
      {
        midlet.ssAlarmDelay = Long.parseLong(alarmDelayField.getString());
      }
      else
      {
        midlet.ssAlarmDelay = 0;
      }

      if (!exitDelayField.getString().equals("") && !exitDelayField.getString().startsWith("-"))
      {
        midlet.ssExitDelay = Long.parseLong(exitDelayField.getString());
      }
      else
      {
        midlet.ssExitDelay = 0;
      }

      midlet.ssBackLight = backlightChoice.isSelected(0);
      midlet.ssAccelometer = sensorChoice.isSelected(0);
      midlet.ssCamera = sensorChoice.isSelected(1);
      midlet.ssNetwork = sensorChoice.isSelected(2);
      midlet.ssLocation = sensorChoice.isSelected(3);
      midlet.ssKeypad = sensorChoice.isSelected(4);
      midlet.ssTouchscreen = sensorChoice.isSelected(5);

      // The record store is written only after every value, code included, has been copied to the
      // MIDlet.
      midlet.setLockCode(codeField.getString());
      midlet.writeRecordStore();
      midlet.returnToMenu();
    }
  }

  private void showError(String error)
  {
    // The alert has no timeout and closes only through its dismiss command.
    Alert errorAlert = new Alert(strings.getString(StringTable.ERROR), error, null, null);
    errorAlert.setTimeout(Alert.FOREVER);
    errorAlert.setType(AlertType.ERROR);
    errorAlert.addCommand(Alert.DISMISS_COMMAND);
    midlet.showAlert(errorAlert);
  }
}
