package app.jx.market.ui.event;

/**
 * A download changed state; the home rows refresh their buttons.
 */
public class DownloadStateEvent {
}
