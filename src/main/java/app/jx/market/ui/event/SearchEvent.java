package app.jx.market.ui.event;

/**
 * The user confirmed a search in the search dialog.
 */
public class SearchEvent {
    /**
     * The text exactly as confirmed; nothing here trims or checks it.
     */
    private final String keyword;

    public SearchEvent(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }
}
