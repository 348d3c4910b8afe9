/* Part of the knob-encoder stand-in (see com.jx.knobencoder.KnobEventEncoder): one encoder per screen. */
package com.jx.knobencoder.helper;

import android.app.Activity;

import com.jx.knobencoder.KnobEventEncoder;

public class KnobEventEncoderHelper {
    public static KnobEventEncoder getEncoder(Activity activity) {
        return new KnobEventEncoder();
    }
}
