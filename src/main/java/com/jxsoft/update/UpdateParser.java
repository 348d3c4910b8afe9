package com.jxsoft.update;

import com.jxsoft.update.bean.Update;

/**
 * Turns the check URL's reply into an update, or null when there is none.
 */
public interface UpdateParser {
    /**
     * A thrown exception is reported to the listener as a check error; only null means no update.
     */
    Update parse(String response) throws Exception;
}
