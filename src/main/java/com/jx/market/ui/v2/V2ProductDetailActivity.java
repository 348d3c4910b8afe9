/*
 * Switches the collapsing toolbar's title and a button bar as the app bar scrolls between
 * expanded, partly collapsed and fully collapsed. The listener keeps the last state in a field and
 * updates views only when the newly computed state differs, so repeated offsets in the same band
 * change nothing.
 */
package com.jx.market.ui.v2;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ButtonBarLayout;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;

import com.jx.market.R;

public class V2ProductDetailActivity extends AppCompatActivity {
    public static enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Starts as null, so the first offset callback always applies one of the three states.
     */
    public CollapsingToolbarLayoutState state;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        final CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.toolbar_layout);

        final ButtonBarLayout buttonBar = findViewById(R.id.buttonBar);

        AppBarLayout appBarLayout = findViewById(R.id.app_bar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Offset 0 is fully expanded, an absolute offset of at least the total scroll
                // range is collapsed, and anything between is intermediate. Example: with a range
                // of 300, -120 is intermediate and -300 is collapsed.
                if (verticalOffset == 0) {
                    if (state != CollapsingToolbarLayoutState.EXPANDED) {
                        state = CollapsingToolbarLayoutState.EXPANDED;
                        collapsingToolbar.setTitle(getString(R.string.product_detail_2));
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (state != CollapsingToolbarLayoutState.COLLAPSED) {
                        collapsingToolbar.setTitle("");
                        buttonBar.setVisibility(View.VISIBLE);
                        state = CollapsingToolbarLayoutState.COLLAPSED;
                    }
                } else {
                    if (state != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        // The button bar is hidden only when moving from collapsed to
                        // intermediate.
                        if (state == CollapsingToolbarLayoutState.COLLAPSED) {
                            buttonBar.setVisibility(View.GONE);
                        }
                        collapsingToolbar.setTitle(getString(R.string.product_detail_3));
                        state = CollapsingToolbarLayoutState.INTERNEDIATE;
                    }
                }
            }
        });
    }
}
