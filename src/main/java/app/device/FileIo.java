package app.device;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Whole-file text reads and writes.
 */
public class FileIo {

    /** The file's text in the given charset, or null when it cannot be read. */
    public static String readText(String path, String charset) {
        try {
            // Reads the whole file into memory. An unknown charset name throws an unchecked
            // exception that is not caught here.
            return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName(charset));
        } catch (IOException e) {
            return null;
        }
    }

    /** Writes the text, replacing the file; false when it cannot be written. */
    public static boolean writeText(String path, String text, String charset) {
        try {
            // Creates or truncates the file. The parent directory must already exist.
            Files.write(new File(path).toPath(), text.getBytes(Charset.forName(charset)));
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
