package unnamed;

/**
 * A page transition that runs until cancelled.
 */
public final class Transition {

    /**
     * A new transition runs at once. cancel is final, since nothing sets it running again.
     */
    private boolean running = true;

    public final void cancel() {
        running = false;
    }

    public final boolean isRunning() {
        return running;
    }
}
