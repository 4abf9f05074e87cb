/*
 * Timer task that starts detection on the canvas, clears its exiting flag, marks the session
 * active and stamps the start time that ElapsedTimeTask measures from.
 */
import java.util.TimerTask;

class ArmTask extends TimerTask
{
  private final SecurityCanvas engine;

  ArmTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    engine.startDetection();
    SecurityCanvas.setExiting(engine, false);
    SecurityCanvas.setActiveSession(engine, true);
    SecurityCanvas.setStartTime(engine, System.currentTimeMillis());
  }
}
