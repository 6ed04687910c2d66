package BY.belsalor.file;

import java.util.TimerTask;

public class RepaintTask
  extends TimerTask
{
  /**
   * Repaints only while the canvas is on screen, so a pending timer does nothing once another
   * screen is current.
   */
  public void run()
  {
    if (MediaCanvas.instance.isShown())
    {
      MediaCanvas.instance.repaint();
      MediaCanvas.instance.serviceRepaints();
    }
  }
}
