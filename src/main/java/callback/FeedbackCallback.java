package callback;

/**
 * Receives the outcome of a feedback send.
 */
public interface FeedbackCallback<T> {
    void onResult(T result);
}
