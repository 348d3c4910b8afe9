/*
 * Callback taking one int; its meaning is left to whoever implements it.
 */
package update.legacy;

public interface IntListener {
    void onItem(int item);
}
