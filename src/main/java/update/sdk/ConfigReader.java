/*
 * Reads a value by key; the caller's target type picks T, unchecked.
 */
package update.sdk;

public interface ConfigReader {
    public <T> T  read(final String key);
}
