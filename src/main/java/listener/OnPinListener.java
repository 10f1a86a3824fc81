package listener;

/**
 * Told when the lock overlay was dismissed without an unlock (ad or install tap).
 */
public interface OnPinListener {
    void onPinDismissed();
}
