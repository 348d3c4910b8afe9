/*
 * Each static hook has an empty body, so any call returns at once with no effect.
 */
package app.guard;

/** Hooks that do nothing. */
public final class GuardStubs {
    public static void enterScope(String scope) { }
    public static void logEvent(String playerTag, Object token) { }
    public static void logEventDetailed(String playerTag, Object token, Object arg1, Object arg2) { }
    public static void reset() { }
}
