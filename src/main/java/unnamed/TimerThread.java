package unnamed;

/**
 * Runs one task of its target: 13 GestureController.runLoop(), 28 KeypadView.repeatLoop(). Started again after its task ended,
 * it runs the task once more.
 */
public final class TimerThread extends Thread {

	private final int task;
	private final Object target;
	private boolean started = false;

	public TimerThread(int task, Object target) {
		this.task = task;
		this.target = target;
	}

	/**
	 * Synchronized, so two callers cannot both take the first start.
	 */
	public synchronized void start() {
		if (!started) {
			started = true;
			super.start();
		} else if (!isAlive()) {
			// A Thread can be started only once, so a finished one runs its task again inside a
			// new Thread that calls this run.
			new Thread(this).start();
		}
	}

	public void run() {
		switch (task) {
			case 13:
				((GestureController) target).runLoop();
				break;
			case 28:
				((KeypadView) target).repeatLoop();
				break;
			default:
				break;
		}
	}
}
