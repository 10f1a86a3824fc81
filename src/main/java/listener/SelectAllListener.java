package listener;

/**
 * Told when a row's selection changes, with the row's new state.
 */
public interface SelectAllListener {
    void onSelectAllChanged(boolean selectAll);
}
