package app.jx.market.ui.event;

/**
 * The detail's about page closed (MainActivity's about exits).
 */
public class AboutEvent {
}
