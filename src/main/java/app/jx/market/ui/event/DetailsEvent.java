package app.jx.market.ui.event;

/**
 * MainActivity closed an app detail opened from a custom app list.
 */
public class DetailsEvent {
}
