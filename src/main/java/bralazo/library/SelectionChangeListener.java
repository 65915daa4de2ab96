package bralazo.library;

/**
 * classes implement this interface can listen to selection change event of other objects
 * 
 *
 */
public interface SelectionChangeListener {
    /**
     * override this method to specify an action when some other objects change their selected objects.
     */
    public void selectionChanged();
}
