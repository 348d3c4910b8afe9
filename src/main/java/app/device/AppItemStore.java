package app.device;

import com.jx.market.common.entity.AppItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * The rows of an installed-apps list: apps by key, in the order they were added.
 */
public class AppItemStore {
    private final LinkedHashMap<String, AppItem> items = new LinkedHashMap<String, AppItem>();
    /**
     * Snapshot of the values for positional access. Null means stale, and it is rebuilt on the
     * next getItem.
     */
    private ArrayList<AppItem> ordered;

    /** Adds the app, or replaces the one with the same key in its place. */
    public void putItem(String key, AppItem item) {
        items.put(key, item);
        ordered = null;
    }

    public void removeItem(String key) {
        items.remove(key);
        ordered = null;
    }

    public AppItem getItem(int position) {
        if (ordered == null) {
            ordered = new ArrayList<AppItem>(items.values());
        }
        // Throws IndexOutOfBoundsException for a position outside 0..size()-1.
        return ordered.get(position);
    }

    /** The app stored under this key, or null. */
    public AppItem findItem(String key) {
        return items.get(key);
    }

    public int size() {
        return items.size();
    }
}
