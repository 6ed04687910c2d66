/*
 * Repaints the media canvas once, and only while it is on screen; paint() schedules the next run.
 */
package BY.belsalor.file;

import java.util.TimerTask;

public class RepaintTask extends TimerTask {

    public void run() {
        if (MediaCanvas.instance.isShown()) {
            MediaCanvas.instance.repaint();
            MediaCanvas.instance.serviceRepaints();
        }
    }
}
