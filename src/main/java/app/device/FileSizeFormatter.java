package app.device;

import java.util.Locale;

/**
 * Sizes for people: bytes as B, KB, MB or GB with one decimal.
 */
public class FileSizeFormatter {

    public static String formatSize(long bytes) {
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = bytes;
        int unit = -1;
        // Stops at GB: 1536 bytes give 1.5KB, and 5 TB gives 5120.0GB.
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        // Locale.ROOT keeps the decimal point a dot in every locale.
        return String.format(Locale.ROOT, "%.1f%s", value, units[unit]);
    }
}
