package lock;

import android.content.Context;

/**
 * Holds the one passcode lock shared by the overlay and the lock activities. getLock() is null
 * until enableLock is called.
 */
public class LockManager {
    private static LockManager instance;
    private AppLock lock;

    public static synchronized LockManager getInstance() {
        if (instance == null) {
            instance = new LockManager();
        }
        return instance;
    }

    public AppLock getLock() {
        return lock;
    }

    /**
     * Creates the lock. The screen class is the caller's own lock screen; it shows itself, so the
     * lock keeps no reference to it.
     */
    public void enableLock(Context context, Class<?> lockScreenClass) {
        lock = new AppLock(context);
    }
}
