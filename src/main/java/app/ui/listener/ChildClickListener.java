package app.ui.listener;

import android.view.View;

/**
 * child view click listener
 */

public interface ChildClickListener {

    /**
     * Called when a child view inside an item is clicked.
     */
    void onItemChildClick(View view, int position);
}
