/*
 * Timer task that sets the canvas backlight flag, letting GuardStartTask flash.
 */
import java.util.TimerTask;

class FlagSetTask extends TimerTask
{
  private final SecurityCanvas engine;

  FlagSetTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    SecurityCanvas.setBacklight(engine, true);
  }
}
