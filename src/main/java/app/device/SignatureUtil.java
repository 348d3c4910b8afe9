/*
 * Reads this package's signatures, hashes the first certificate with SHA-1 and formats the 20
 * bytes as upper-case hex pairs joined by colons, 59 characters in all.
 */
package app.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

/**
 * The SHA-1 of this app's signing certificate, as the server expects it ("AA:BB:...").
 */
public class SignatureUtil {

    /** "" when the app carries no signature. */
    public static String getSignatureSha1(Context context) {
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(signatures[0].toByteArray());
            StringBuilder hex = new StringBuilder();
            for (byte b : sha1) {
                // The colon goes only between bytes: bytes 0x0A and 0xFF give "0A:FF".
                if (hex.length() > 0) hex.append(':');
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
