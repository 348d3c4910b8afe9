package app.jx.market.ui.event;

/**
 * A download task was removed from the list.
 */
public class ItemRemovedEvent {
}
