/*
 * Subclasses supply hide and show. HideHandler calls hide() only for messages whose what is 1, and
 * control must be set before such a message arrives.
 */
package com.jx.market.ui.v2.util;

import android.os.Handler;
import android.os.Message;

public abstract class HideControl {

    public abstract void hide();

    public abstract void show();

    public class HideHandler extends Handler {

        public HideControl control;

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            if (msg.what == 1) {
                control.hide();
            }
        }
    }
}
