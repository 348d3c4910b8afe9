package app.jx.market.ui.event;

/**
 * An overlay over the detail was dismissed.
 */
public class OverlayDismissEvent {
}
