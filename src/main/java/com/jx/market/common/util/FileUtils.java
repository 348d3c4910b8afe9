package com.jx.market.common.util;

import java.io.File;

/**
 * File helpers for the app's folders on external storage.
 */
public class FileUtils {

    /** Makes the folder and its parents; true when it exists afterwards. */
    public static boolean createDir(String path) {
        File dir = new File(path);
        // isDirectory comes first because mkdirs returns false for a folder that already exists.
        return dir.isDirectory() || dir.mkdirs();
    }
}
