package bralazo.library;

/**
 * classes implement this interface can listen to data change event of other objects
 * 
 *
 */
public interface DataChangeListener {
    /**
     * override this method to specify an action when some other objects changes their data.
     */
    public void dataChanged();
}
