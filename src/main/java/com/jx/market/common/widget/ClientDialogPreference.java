/*
 * Dialog preference that, on the positive button, clears app caches or the search history, chosen
 * by which key constant the preference was declared with.
 */
package com.jx.market.common.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import app.device.AppCacheManager;
import app.device.AppInstallRecords;
import app.device.AppUtils;

public class ClientDialogPreference extends DialogPreference {
    public ClientDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String key = getKey();
        // Negative or neutral buttons, and keys matching neither constant, do nothing.
        if(which == DialogInterface.BUTTON_POSITIVE){
            // Clears three stores in turn: AppUtils's cache, then AppCacheManager's memory and
            // disk caches.
            if(CLEAR_CACHE_KEY.equals(key)){
                AppUtils.clearCache(getContext());
                AppCacheManager.getInstance().clearMemoryCache();
                AppCacheManager.getInstance().clearDiskCache();
            }
            else if(CLEAR_SEARCH_HISTORY_KEY.equals(key)){
                AppInstallRecords.clearSearchHistory(getContext());
            }
        }
    }

    public static final String CLEAR_CACHE_KEY = "manual_clear_cache";
    public static final String CLEAR_SEARCH_HISTORY_KEY = "manual_clear_search_history";
}
