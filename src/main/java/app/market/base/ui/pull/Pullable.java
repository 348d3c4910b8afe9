package app.market.base.ui.pull;

/**
 * A view that PullToRefreshLayout may pull: down to refresh while it shows its top, up to load
 * more while it shows its bottom.
 */
public interface Pullable {
    /**
     * True lets a downward drag start a refresh; isAtBottom does the same for loading more.
     */
    boolean isAtTop();

    boolean isAtBottom();
}
