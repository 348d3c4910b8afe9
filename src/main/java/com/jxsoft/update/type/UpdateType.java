package com.jxsoft.update.type;

/**
 * How a found update is offered: autoupdate asks the user in a dialog; autowifidown downloads it
 * at once in the background.
 */
public enum UpdateType {
    autoupdate,
    /**
     * Downloads at once without showing the dialog.
     */
    autowifidown
}
