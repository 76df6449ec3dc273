package unnamed;

/**
 * Runs work on the UI thread and blocks the caller until it is done.
 */
public interface UiThreadRunner {
    /**
     * The calling thread blocks while r runs on the UI thread.
     */
    void postAndWait(Runnable r);
}
