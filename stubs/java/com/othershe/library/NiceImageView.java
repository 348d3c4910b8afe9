/* Stand-in for NiceImageView (com.othershe.library), which no registry serves: hands on to the served RoundedImageView. */
package com.othershe.library;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

public class NiceImageView extends RoundedImageView {
    public NiceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
