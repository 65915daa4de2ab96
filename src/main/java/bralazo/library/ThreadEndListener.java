package bralazo.library;

/**
 * classes implement this interface can listen to thread end event
 * 
 *
 */
public interface ThreadEndListener {
    /**
     * override this method to specify an action when thread ends.
     * @param t thread that has a listener
     */
    public void threadEnd(Thread t);
}
