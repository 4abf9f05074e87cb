/**
 * Watchdog thread that saves the MIDlet runID and sleeps 5 s. It then sets the canvas busy flag
 * and clears it 70 s later, or 100 s later when location is used. It shows the BAD_DEVICE alert
 * only if nothing moved on meanwhile: no active session, not armed, no alarm, same runID, MIDlet
 * still busy, no alert showing, not dismissed and no capture failure. captureTimedOut is set
 * first, so the alert fires at most once. Any exception, including interruption, ends the thread
 * silently.
 */
class ArmingThread extends Thread
{
  private final int runIdSnapshot;
  private final SecurityCanvas engine;

  ArmingThread(SecurityCanvas engine)
  {
    this.engine = engine;
    runIdSnapshot = SecurityCanvas.getMidlet(this.engine).runID;
  }

  public void run()
  {
    try
    {
      sleep(5000);
      SecurityCanvas.setBusy(engine, true);
      sleep(40000);
      sleep(30000);
      if (SecurityCanvas.isUseLocation(engine))
      {
        sleep(30000);
      }
      SecurityCanvas.setBusy(engine, false);
      if (!engine.captureTimedOut && !SecurityCanvas.isActiveSession(engine) && !SecurityCanvas.isArmed(engine) && !SecurityCanvas.isAlarmActive(engine) && SecurityCanvas.getMidlet(engine).runID == runIdSnapshot && SecurityCanvas.getMidlet(engine).isBusy && !SecurityCanvas.isShowingAlert(engine) && !engine.dismissed && !SecurityCanvas.isCaptureFailed(engine))
      {
        engine.captureTimedOut = true;
        SecurityCanvas.showAlertFor(engine, SecurityCanvas.getMessages(engine).getString(StringTable.BAD_DEVICE));
      }
    }
    catch (Exception ignored) {}
   }
}
