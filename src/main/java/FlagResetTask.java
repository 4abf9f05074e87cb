/*
 * Timer task that clears the canvas backlight flag read by GuardStartTask.
 */
import java.util.TimerTask;

class FlagResetTask extends TimerTask
{
  private final SecurityCanvas engine;

  FlagResetTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    SecurityCanvas.setBacklight(engine, false);
  }
}
