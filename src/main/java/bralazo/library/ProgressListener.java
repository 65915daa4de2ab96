package bralazo.library;

/**
 * classes implement this interface can listen to progress data of other objects
 * 
 *
 */
public interface ProgressListener {
    /**
     * When an object want to show progress info, call this method.
     * @param value the value that shows current progress
     * @param max the maximum value as a divisor.
     */
    public void progress(int value, int max);
}
