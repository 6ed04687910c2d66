package unnamed;

/**
 * An item of the dialogs' list: its owner and status.
 */
public final class ActionItem {

    /**
     * Both fields are read and written directly, with no checks.
     */
    public int ownerId;
    public byte status;
}
