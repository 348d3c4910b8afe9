package app.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The form the device id takes in <external storage>/jx/uuid.dat, which other apps read through
 * AppShareService: Base64 of its UTF-8 text.
 */
public class UuidCodec {

    public static String encode(String uuid) {
        // NO_WRAP gives one line with no trailing newline.
        return Base64.encodeToString(uuid.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** The id, or null when the text is not a valid encoding. */
    public static String decode(String encoded) {
        try {
            // trim tolerates surrounding whitespace or a trailing newline in the file. Malformed
            // Base64 throws IllegalArgumentException.
            return new String(Base64.decode(encoded.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
