/*
 * Stand-in for SwipeMenuRecyclerView (com.yanzhenjie.recyclerview.swipe): the served 1.1.4 is
 * built on the old support library, so this small androidx RecyclerView does the part the app
 * uses: asking for more when the last row comes into view, until told there is no more.
 */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class SwipeMenuRecyclerView extends RecyclerView {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean hasMore = true;

    public SwipeMenuRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
                LayoutManager manager = getLayoutManager();
                Adapter<?> adapter = getAdapter();
                if (loading || !hasMore || loadMoreListener == null || adapter == null
                        || !(manager instanceof LinearLayoutManager)) {
                    return;
                }
                if (((LinearLayoutManager) manager).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loading = true;
                    loadMoreListener.onLoadMore();
                }
            }
        });
    }

    /** The library's default footer; rows come into view the same way without it. */
    public void useDefaultLoadMore() {
    }

    public void setLoadMoreListener(LoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /** The page asked for has come: dataEmpty when it held nothing, hasMore when others follow. */
    public void loadMoreFinish(boolean dataEmpty, boolean more) {
        loading = false;
        hasMore = more;
    }
}
