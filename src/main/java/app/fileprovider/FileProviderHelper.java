/*
 * Attaches a file to an intent as a content URI of this app's FileProvider, always granting read
 * access and granting write access only when writeAble is true.
 */
package app.fileprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Hands a file to another app (the package installer) through this app's FileProvider.
 */
public class FileProviderHelper {

    public static void setIntentDataAndType(Context context, Intent intent, String type, File file, boolean writeAble) {
        // The authority must match the app's declared provider.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (writeAble) {
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }
}
