package app.jx.market.ui.event;

/**
 * The user confirmed an operation (delete) in the confirm dialog or screen.
 */
public class ConfirmEvent {
}
