package app.ui.listener;

import android.view.View;

/**
 * item click listener
 */
public interface ItemClickListener {
    /**
     * on Item click
     */
    void onItemClick(View view, int position);
}
