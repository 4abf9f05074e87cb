/*
 * Timer task for one detection pass: each source enabled on the canvas gets its check, in the
 * order camera, network, location, accelerometer, independently of the others.
 */
import java.util.TimerTask;

class DetectionPollTask extends TimerTask
{
  private final SecurityCanvas engine;

  DetectionPollTask(SecurityCanvas engine)
  {
    this.engine = engine;
  }

  public void run()
  {
    if(SecurityCanvas.isUseCamera(engine))
    {
      engine.checkFrameChange();
    }

    if(SecurityCanvas.isUseNetwork(engine))
    {
      engine.checkSignal();
    }

    if(SecurityCanvas.isUseLocation(engine))
    {
      engine.checkLocationChange();
    }

    if(SecurityCanvas.isUseAccelerometer(engine))
    {
      engine.checkAxisChange();
    }
  }
}
