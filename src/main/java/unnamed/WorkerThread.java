package unnamed;

/**
 * Runs one task of a screen off the key thread: 20 lists a folder into a packet (target is
 * {FileBrowser, PacketWriter, path}); 5 pastes, 6 renames and 7 deletes (target is the FileBrowser).
 */
public final class WorkerThread extends Thread {

	private final int task;
	private final Object target;

	public WorkerThread(int task, Object target) {
		this.task = task;
		this.target = target;
	}

	public void run() {
		switch (task) {
		case 20: {
			// target must be the Object[] shown in the class comment here; a mismatch fails with
			// ClassCastException on this thread, not in the caller.
			Object[] p = (Object[]) target;
			((FileBrowser) p[0]).listDirectory((PacketWriter) p[1], (String) p[2]);
			break;
		}
		case 5:
			((FileBrowser) target).pasteFile();
			break;
		case 6:
			((FileBrowser) target).commitRename();
			break;
		case 7:
			((FileBrowser) target).deleteSelected();
			break;
		// Any other task number ends the thread without doing anything.
		default:
			break;
		}
	}
}
