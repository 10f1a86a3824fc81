package interfaces;

import enums.KeyboardButton;

/**
 * Receives the taps of a {@link com.lib.views.KeyboardView}: first the key, then the notice that
 * the entered code may have changed.
 */
public interface KeyboardListener {
    void onKeyboardClick(KeyboardButton button);

    void onInputChanged();
}
