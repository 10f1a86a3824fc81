package callback;

public interface ResultCallback {

  /**
   * @param error null on success, otherwise the failure
   */
  void onResult(Exception error);
}
