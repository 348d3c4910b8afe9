package app.jx.market.ui.event;

/**
 * MainActivity closed the detail opened from the upgrade list.
 */
public class UpDataDetailsEvent {
}
