/*
 * TabActivity base that fetches the Session in onCreate and again on each resume, and clears the
 * shared memory cache on low memory.
 */
package com.jx.market.common.widget;

import android.app.TabActivity;
import android.os.Bundle;

import com.jx.market.common.session.Session;

import app.market.api.MemoryCache;

public class BaseTabActivity extends TabActivity{
	public Session session;
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		session = Session.getInstance(this.getApplicationContext());
	}
	
	@Override
    public void onLowMemory() {
        super.onLowMemory();
        
        MemoryCache.getInstance().clear();
    }
	
	@Override
	public void onPause(){
		super.onPause();

	}

	
	@Override
	public void onResume(){
		super.onResume();
		// Fetched again so the field reflects the current Session instance after resuming.
		session = Session.getInstance(this.getApplicationContext());
	}
}
