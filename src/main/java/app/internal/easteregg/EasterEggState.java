package app.internal.easteregg;

/**
 * The touch run that EasterEggTouchListener counts: when it started (0 for none) and how many
 * touches it holds.
 */
public class EasterEggState {
    /**
     * Static, so one run is shared by every listener. 0 marks no run in progress.
     */
    public static long startTime;
    public static int touchCount;
}
