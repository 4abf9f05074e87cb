/*
 * Draws a row of equal bars, of which paint fills the first step. start schedules a StripeStepTask
 * for this animator on a fresh timer every period ms, and advance cycles step from 0 to count.
 */
import java.util.Timer;

import javax.microedition.lcdui.Graphics;

public class StripeAnimator
{
  public long period = 250L;
  public int totalWidth = 0;
  public int height = 0;
  int gap = 0;
  int color = 0;
  int count = 0;
  int barWidth = 0;
  volatile int step = 0;
  Timer timer = null;

  public StripeAnimator(int width, int height, int gap, int count, int color)
  {
    totalWidth = width;
    this.height = height;
    this.count = count;
    this.color = color;
    this.gap = gap;
    // One leading gap, then count slots of bar plus gap. For example, width 100, gap 4 and count 8
    // give 96 / 8 - 4 = 8, with bars at x = 4, 16, ..., 88 ending at 96.
    barWidth = (width - gap) / count - gap;
  }

  public void paint(Graphics g)
  {
    g.setColor(color);
    for (int i = 0; i < step; i++)
    {
      g.fillRect(gap + (barWidth + gap) * i, 0, barWidth, height);
    }
  }

  public void start()
  {
    // Cancelling the old timer keeps one stepping task across repeated starts; period is read
    // here, so a later change needs another start.
    if (timer != null)
    {
      timer.cancel();
    }
    timer = new Timer();
    timer.schedule(new StripeStepTask(this), period, period);
  }

  void advance()
  {
    // Wraps after count, giving count + 1 states, so the row shows empty once per cycle.
    step = (step + 1) % (count + 1);
  }
}
