package listener;

/**
 * Told when the product list fetch has finished.
 */
public interface ChatLockListener {
    void hideSysIcon();
}
