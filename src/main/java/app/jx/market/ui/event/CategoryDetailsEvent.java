package app.jx.market.ui.event;

/**
 * MainActivity closed an app detail opened from a category list.
 */
public class CategoryDetailsEvent {
}
