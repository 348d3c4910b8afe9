package app.jx.market.ui.event;

/**
 * MainActivity closed a category's app list.
 */
public class CategoryCustomEvent {
}
