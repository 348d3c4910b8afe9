/*
 * create returns the shown implementation, whose volatile flag lets a release set on one thread be
 * seen by ensureNotReleased on another thread, which then throws IllegalStateException.
 */
package app.guard;

/** Remembers whether something was released and rejects use after release. */
public abstract class ReleaseGuard {
    public static ReleaseGuard create() { return new ReleaseGuardImpl(); }
    public abstract void setReleased(boolean released);
    public abstract void ensureNotReleased();

    public static class ReleaseGuardImpl extends ReleaseGuard {
        public volatile boolean released;
        @Override public void setReleased(boolean released) { this.released = released; }
        @Override public void ensureNotReleased() { if (released) throw new IllegalStateException("Already released"); }
    }
}
