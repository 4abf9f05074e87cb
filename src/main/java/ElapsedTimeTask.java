/*
 * Timer task that passes the MIDlet's afterAd the whole seconds since the canvas start time; 2999
 * ms elapsed gives 2.
 */
import java.util.TimerTask;

class ElapsedTimeTask extends TimerTask
{
  private final SecurityCanvas engine;

  ElapsedTimeTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    SecurityCanvas.getMidlet(engine).afterAd((System.currentTimeMillis() - SecurityCanvas.getStartTime(engine)) / 1000);
  }
}
