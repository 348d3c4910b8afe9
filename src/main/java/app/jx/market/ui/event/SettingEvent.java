package app.jx.market.ui.event;

/**
 * MainActivity closed a settings page.
 */
public class SettingEvent {
}
