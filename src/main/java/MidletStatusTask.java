import java.util.TimerTask;

/**
 * Runs when the busy period ends and clears the busy flag on every run.
 */
class MidletStatusTask extends TimerTask
{
  private final SecuritySystemMIDlet midlet;

  MidletStatusTask(SecuritySystemMIDlet midlet)
  {
    this.midlet = midlet;
  }

  public void run()
  {
    // Only after a dismissed canvas with ads on: the first run shows ad removal, and later runs
    // show the full-screen ad (AlarmHandler).
    if (midlet.isAds && SecuritySystemMIDlet.getCanvas(midlet).dismissed)
    {
      if (midlet.runID == 1)
      {
        midlet.showAdsRemoval();
      }
      else
      {
        AlarmHandler.start(SecuritySystemMIDlet.getInstance());
      }
    }
    midlet.isBusy = false;
  }
}
