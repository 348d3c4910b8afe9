package app.jx.market.ui.event;

/**
 * The knob turned: the title bars take their active (green) colour.
 */
public class GreenTintEvent {
}
