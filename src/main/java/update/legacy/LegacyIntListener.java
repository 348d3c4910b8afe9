/*
 * Deprecated callback with the same single-int onItem shape as IntListener.
 */
package update.legacy;

@Deprecated
public interface LegacyIntListener{
 public abstract void onItem(int status);
}
