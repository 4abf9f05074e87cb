import java.util.TimerTask;

import javax.microedition.media.MediaException;

/**
 * Plays the alarm only while the canvas has not been dismissed, the MIDlet is busy, and the alarm
 * is active.
 */
class AlarmPlayTask extends TimerTask
{
  private final SecurityCanvas engine;

  AlarmPlayTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    if (!engine.dismissed && SecurityCanvas.getMidlet(engine).isBusy && SecurityCanvas.isAlarmActive(engine))
    {
      try
      {
        // While a sensor or video is using the device, playback is postponed by a new alarm task
        // 300 ms later, since a scheduled task cannot be scheduled again.
        if (SecurityCanvas.isSensorReady(engine) || SecurityCanvas.getVideoPlayer(engine) != null)
        {
          if (SecurityCanvas.getAlarmPlayer(engine) != null)
          {
            SecurityCanvas.getTimer(engine).schedule(new AlarmPlayTask(engine), 300);
          }
        }
        else
        {
          if (SecurityCanvas.getAlarmPlayer(engine) != null)
          {
            SecurityCanvas.getAlarmPlayer(engine).start();
          }
          else
            SecurityCanvas.getMidlet(engine).playAlarm();
        }
      }
      catch (MediaException e)
      {
        // If the player fails to start, the alarm falls back to the MIDlet's own playback.
        SecurityCanvas.getMidlet(engine).playAlarm();
      }
    }
  }
}
