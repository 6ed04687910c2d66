package unnamed;

/**
 * A box with a text and choices. State 0 is shown, 1 closed; choice is the choice in focus.
 */
public final class AlertBox {

    public static AlertBox last;
    /**
     * A new box starts closed, and chosen stays -1 until a choice is selected.
     */
    public int state = 1;
    public int choice;
    public int chosen = -1;
    public String text;

    /**
     * Reopens the box that was last given a text; before any has been, it does nothing.
     */
    public static void show() {
        if (last != null) {
            last.state = 0;
        }
    }

    public final void show(String text) {
        this.text = text;
        state = 0;
        last = this;
    }

    public final boolean isClosed() {
        return state != 0;
    }

    /** Select (8) picks the choice in focus. */
    public final void dispatch(int key, int[] result) {
        // Select is ignored while the box is closed, so a closed box never records a choice.
        if (key == 8 && state == 0) {
            select(choice);
        }
    }

    public final void select(int choice) {
        chosen = choice;
        state = 1;
    }
}
