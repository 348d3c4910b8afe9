package app.jx.market.ui.event;

/**
 * MainActivity closed the detail opened from the search results.
 */
public class RefreshEvent {
}
