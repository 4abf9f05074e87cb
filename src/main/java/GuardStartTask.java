/*
 * Timer task driven by the backlight flag that FlagSetTask sets and FlagResetTask clears. While
 * the flag is set, it calls flashBacklight(500) unless a sensor is ready or a video player exists.
 * While the flag is clear, each run toggles the border flag.
 */
import java.util.TimerTask;

class GuardStartTask extends TimerTask
{
  private final SecurityCanvas engine;

  GuardStartTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    if ((SecurityCanvas.isBacklight(engine) && !SecurityCanvas.isSensorReady(engine)) && SecurityCanvas.getVideoPlayer(engine) == null)
    {
      SecurityCanvas.getMidlet(engine).flashBacklight(500);
    }

    if (!SecurityCanvas.isBacklight(engine))
    {
      if (!SecurityCanvas.isDrawBorder(engine))
      {
        SecurityCanvas.setDrawBorder(engine, true);
      }
      else
      {
        SecurityCanvas.setDrawBorder(engine, false);
      }
    }
  }
}
