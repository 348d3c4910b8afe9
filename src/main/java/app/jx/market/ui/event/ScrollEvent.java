package app.jx.market.ui.event;

/**
 * Asks the home screen to scroll fully in a direction (View.FOCUS_UP or View.FOCUS_DOWN).
 */
public class ScrollEvent {
    /**
     * View.FOCUS_UP or View.FOCUS_DOWN, the values ScrollView.fullScroll takes.
     */
    private final int direction;

    public ScrollEvent(int direction) {
        this.direction = direction;
    }

    public int getDirection() {
        return direction;
    }
}
