package app.jx.market.ui.event;

/**
 * A numbered notice from a detail screen.
 */
public class MessageEvent {
    /**
     * The number's meaning is agreed between sender and subscriber; nothing here checks its range.
     */
    public final int what;

    public MessageEvent(int what) {
        this.what = what;
    }
}
