/*
 * Background thread that runs a registration exchange through RegistrationHelper by polling a
 * status string for the session id. A first status of "0" leads to sending an SMS, then polling
 * until the status leaves "0" and afterwards leaves "1". "2" records the session id, turns ads off
 * and saves the record store; "3" reports an SMS failure and anything else a server failure. The
 * reported outcomes restore the screen that was current at start and, except on success, show a
 * dialog; timeouts and a SecurityException also clear the pending state.
 */
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

class ServerCheckThread extends Thread
{
  private final RegistrationHelper util;

  ServerCheckThread(RegistrationHelper util)
  {
    this.util = util;
  }

  public void run()
  {
    // Captured before the wait screen replaces it, so each reported outcome can return to it.
    Display display = Display.getDisplay(RegistrationHelper.getMidlet(util));
    Displayable displayable = display.getCurrent();
    int i;

    try
    {
      RegistrationHelper.setScreen(util, util.waitScreen);
      String s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
      // Any first status other than "0" goes straight to the server-failure dialog.
      if (s.equals("0"))
      {
        util.showMessage(displayable, util.busyText);
        // The SMS text is prefix, code, device id (fifteen zeros when it is empty), the
        // IA-X-contentName property, then MIDlet-Name with spaces removed followed directly by
        // MIDlet-Version in parentheses, then the session id, with single spaces between parts.
        if (!util.sendSms(new StringBuffer().append("sms://").append(util.smsNumber).toString(), new StringBuffer().append(util.smsPrefix).append(" ").append(util.smsCode).append(" ").append(util.getDeviceId().equals("") ? "000000000000000" : util.getDeviceId()).append(" ").append(RegistrationHelper.getMidlet(util).getAppProperty("IA-X-contentName")).append(" ").append(RegistrationHelper.replaceText(RegistrationHelper.getMidlet(util).getAppProperty("MIDlet-Name"), " ", "")).append("(").append(RegistrationHelper.getMidlet(util).getAppProperty("MIDlet-Version")).append(")").append(" ").append(util.sessionId).toString()))
        {
          // A false result from sendSms ends the exchange before any polling.
          util.restoreScreen(displayable);
          RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.smsFailedText, util.okLabel);
          return;
        }
        util.showMessage(displayable, util.sentText);
        // Poll the server while the status is still "0"
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("0"))
        {
          // At most 999 rounds with two fetches and a 500 ms sleep each, so about 8 minutes plus
          // network time. The loop leaves early on "1", "2" or "3".
          for (i=1;i<1000;i++)
          {
            s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
            if (s.equals("1")) break;
            s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
            if (s.equals("2") || s.equals("3")) break;
            sleep(500);
          }
        }
        // Each check from here fetches the status again, so it acts on the latest reply. A status
        // still "0" means the first loop ran out, and it is reported as a timeout.
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("0"))
        {
          util.clearPending();
          util.restoreScreen(displayable);
          RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.timeoutText, util.okLabel);
          return;
        }
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("1"))
        {
          // While the status stays "1", poll once a second for at most 9999 rounds, about 2 h 47
          // min plus network time.
          for (i=1;i<10000;i++)
          {
            s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
            if (!(s.equals("1"))) break;
            sleep(1000);
          }
        }
        // A status still "1" after that loop is also a timeout.
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("1"))
        {
          util.clearPending();
          util.restoreScreen(displayable);
          RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.timeoutText, util.okLabel);
          return;
        }
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("3"))
        {
          util.restoreScreen(displayable);
          RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.smsFailedText, util.okLabel);
          return;
        }
        s = util.fetch(new StringBuffer().append("?id=").append(util.sessionId).toString());
        if (s.equals("2"))
        {
          // For status "2", the session id becomes the MIDlet id, both ad flags go false and the
          // device id is kept as ssKey. All of this is written to the record store before the
          // success message.
          RegistrationHelper.getMidlet(util).id = util.sessionId;
          RegistrationHelper.getMidlet(util).isAds = false;
          RegistrationHelper.getMidlet(util).ssAds = RegistrationHelper.getMidlet(util).isAds;
          RegistrationHelper.getMidlet(util).ssKey = RegistrationHelper.getMidlet(util).getDeviceId();
          RegistrationHelper.getMidlet(util).writeRecordStore();
          util.restoreScreen(displayable);
          RegistrationHelper.setMessage(util, RegistrationHelper.replaceText(util.successFormat, "%s", util.successValue));
          return;
        }
        // A status that no branch above took is shown as a server failure.
        util.restoreScreen(displayable);
        RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.serverFailedText, util.okLabel);
      }
      else
      {
        util.restoreScreen(displayable);
        RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.serverFailedText, util.okLabel);
      }
    }
    catch (SecurityException ignored)
    {
      // A SecurityException, which MIDP throws when a permission is refused, also clears the
      // pending state; the IOException path below does not.
      util.clearPending();
      util.restoreScreen(displayable);
      RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.serverFailedText, util.okLabel);
    }
    catch (IOException ignored)
    {
      util.restoreScreen(displayable);
      RegistrationHelper.getMidlet(util).showDialog(util.dialogTitle, util.serverFailedText, util.okLabel);
    }
    catch (Exception ignored) {}
   }
}
