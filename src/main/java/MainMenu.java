import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

/**
 * The main menu: Guard, Settings, Instructions, About and Exit.
 */
class MainMenu extends List implements CommandListener {
	private final SecuritySystemMIDlet midlet;

	MainMenu(SecuritySystemMIDlet midlet, StringTable strings) {
		super(strings.getString(StringTable.SECURITY_SYSTEM), List.IMPLICIT);
		this.midlet = midlet;
		append(strings.getString(StringTable.GUARD), null);
		append(strings.getString(StringTable.SETTINGS), null);
		append(strings.getString(StringTable.INSTRUCTIONS), null);
		append(strings.getString(StringTable.ABOUT), null);
		append(strings.getString(StringTable.EXIT), null);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Only the selection of an item acts.
		if (c != List.SELECT_COMMAND) {
			return;
		}
		// The cases follow the order of the appends in the constructor. Reordering the items there
		// means changing these cases too.
		switch (getSelectedIndex()) {
		case 0:
			midlet.beginRun();
			break;
		case 1:
			midlet.showOptions();
			break;
		case 2:
			midlet.showHelp();
			break;
		case 3:
			midlet.showAbout();
			break;
		case 4:
			midlet.exit();
			break;
		}
	}
}
