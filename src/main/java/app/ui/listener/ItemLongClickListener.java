package app.ui.listener;

import android.view.View;

/**
 * item long click listener
 */
public interface ItemLongClickListener {
    /**
     * on item long click
     */
    void onItemLongClick(View view, int position);
}
