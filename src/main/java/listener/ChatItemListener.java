package listener;

/**
 * Told when a chat row's lock checkbox flips.
 */
public interface ChatItemListener {
    void onChatLockToggled(boolean isUnlocked, int position);
}
